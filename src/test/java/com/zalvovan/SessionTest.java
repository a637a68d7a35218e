/*
 * Each asynchronous answer is caught in an AtomicReference that await fills by running the main
 * looper. startActivity, signedIn and signIn build one shared signed-in Session, which ProfileTest
 * and SessionTestAccess also reuse. The j-tests go through the public API only. The r-tests reach
 * into SessionImpl, NetworkHelper, UIView and AppEvents. Every test after j01 starts from signedIn
 * and leaves the session signed in for the next.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.NetworkHelper;

import org.json.JSONObject;

import example.Host;

import stubserver.StubServers;

/**
 * The session jobs through Session's public API against the platform server stand-in, then the
 * rules they rest on. The SDK keeps its session in singletons, so the methods run in name order,
 * in a sandbox of their own (its own instrumentation config): j01 starts from no session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalvovan.core")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {
    @BeforeClass
    public static void startServer() {
        StubServers.start();
    }

    /**
     * Waits up to 30 seconds for a callback to fill the reference and returns the value. It fails
     * with "no callback" if the reference is still null, so a callback that hands over null looks
     * the same as one that never came.
     */
    static <T> T await(AtomicReference<T> ref) {
        long deadline = System.currentTimeMillis() + 30000;
        while (ref.get() == null && System.currentTimeMillis() < deadline) {
            // Robolectric holds tasks posted to the main looper until it is idled. Without this,
            // answers delivered on the main thread would never reach the callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped in an AssertionError so that await and its callers need no throws
                // clause.
                throw new AssertionError(e);
            }
        }
        assertNotNull("no callback", ref.get());
        return ref.get();
    }

    /** The activity, with the normal permissions the system grants at install. */
    static Activity startActivity() {
        Host.startProviders();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        return activity;
    }

    /**
     * The two checks are independent. A missing session is created first, and then a session with
     * an empty game token (for example right after resetSession) is signed in. An existing
     * signed-in session is returned untouched.
     */
    static Session signedIn() {
        if (Session.getInstance() == null) {
            AtomicReference<Result> created = new AtomicReference<>();
            Session.createSession(startActivity(), created::set);
            assertTrue(await(created).toString(), created.get().isSuccess());
        }
        Session session = Session.getInstance();
        if (TextUtils.isEmpty(session.getGameToken())) {
            signIn(session);
        }
        return session;
    }

    static void signIn(Session session) {
        AtomicReference<Result> signedIn = new AtomicReference<>();
        session.signIn(signedIn::set);
        assertTrue(await(signedIn).toString(), signedIn.get().isSuccess());
    }

    @Test
    public void j01_createSession() {
        Activity activity = startActivity();
        // An empty game code makes createSession fail with code 196610 and detail code -100101,
        // and leave no instance behind. This only holds because j01 runs first, before any session
        // exists.
        Configuration.setGameCode("");
        AtomicReference<Result> failed = new AtomicReference<>();
        Session.createSession(activity, failed::set);
        assertEquals(196610, await(failed).getCode());
        assertEquals(-100101, failed.get().getDetailCode());
        assertNull(Session.getInstance());

        // The same activity with a non-empty game code succeeds. The country code and IP address
        // are then read from what the server answered.
        Configuration.setGameCode("banana");
        AtomicReference<Result> created = new AtomicReference<>();
        Session.createSession(activity, created::set);
        assertTrue(await(created).toString(), created.get().isSuccess());
        assertNotNull(Session.getInstance());
        // the GC2 answer: the stand-in locates 127.0.0.1 in KR
        assertEquals("KR", Session.getInstance().getCountryCode());
        assertEquals("127.0.0.1", Session.getInstance().getIPAddress());
    }

    @Test
    public void j02_signIn() {
        Session session = signedIn();
        String playerID = session.getPlayerID();
        // The player id is expected to be 32 characters long.
        assertEquals(32, playerID.length());
        assertFalse(TextUtils.isEmpty(session.getGameToken()));
        // the server took the joined country from the GC2 country the sign-in sent
        assertEquals(session.getCountryCode(), session.getJoinedCountryCode());
        assertFalse(TextUtils.isEmpty(session.getRegion()));

        // Signing in again keeps the same player but issues a new game token.
        String gameToken = session.getGameToken();
        signIn(session);
        assertEquals(playerID, session.getPlayerID());
        assertNotEquals(gameToken, session.getGameToken());
    }

    @Test
    public void j04_otpCopiesThePlayerToAnotherDevice() {
        Session session = signedIn();
        String playerA = session.getPlayerID();
        AtomicReference<String> otp = new AtomicReference<>();
        // The listener hands over a result, the OTP and the histories. Only the OTP is kept, and
        // its length must equal Session.OTP_LENGTH.
        session.issueOTP((result, OTP, histories) -> {
            assertTrue(result.toString(), result.isSuccess());
            otp.set(OTP);
        });
        assertEquals(Session.OTP_LENGTH, await(otp).length());

        // another device: a new player B
        session.resetSession();
        signIn(session);
        assertNotEquals(playerA, session.getPlayerID());

        AtomicReference<Session.OTPInfo> info = new AtomicReference<>();
        // Player B looks up A's OTP, which names A as its owner without switching the session yet.
        session.requestOTPInfo(otp.get(), (result, otpInfo, restrict) -> {
            assertTrue(result.toString(), result.isSuccess());
            info.set(otpInfo);
        });
        assertEquals(playerA, await(info).getPlayerID());

        AtomicReference<Result> copied = new AtomicReference<>();
        // The copy switches the session to player A at once. The sign-in after it must still give
        // A.
        session.copyPlayerIDWithOTP(otp.get(), (result, restrict) -> copied.set(result));
        assertTrue(await(copied).toString(), copied.get().isSuccess());
        assertEquals(playerA, session.getPlayerID());
        signIn(session);
        assertEquals(playerA, session.getPlayerID());

        // the copy shows in A's histories
        AtomicReference<List<Session.OTPAuthenticationHistory>> histories = new AtomicReference<>();
        // Only the third argument, the histories list, is kept from this second issue.
        session.issueOTP((result, OTP, list) -> histories.set(list));
        assertEquals(1, await(histories).size());
    }

    @Test
    public void j04b_otpWrongCodesRestrictTheInput() {
        Session session = signedIn();
        // The same wrong code is sent five times. Attempts 1 to 4 answer 393217. Attempt 5 answers
        // 393219, with a fail count of 5 and a retry time set. Fresh references each round make
        // await see only that round's answer.
        for (int i = 1; i <= 5; i++) {
            AtomicReference<Result> received = new AtomicReference<>();
            AtomicReference<Session.RestrictOTPInput> restricted = new AtomicReference<>();
            session.requestOTPInfo("ZZZZZZZZ", (result, otpInfo, restrict) -> {
                // The restriction is stored before the result because await watches received. Once
                // received is set, restricted already holds this round's value.
                restricted.set(restrict);
                received.set(result);
            });
            await(received);
            if (i < 5) {
                assertEquals(393217, received.get().getCode());
            } else {
                assertEquals(393219, received.get().getCode());
                assertEquals(5, restricted.get().getFailCount());
                assertFalse(TextUtils.isEmpty(restricted.get().getRetryDateTime()));
            }
        }
        // a code of the wrong length never reaches the server
        AtomicReference<Result> copied = new AtomicReference<>();
        // The code expected here is the same 393217 that the first four wrong codes gave.
        session.copyPlayerIDWithOTP("SHORT", (result, restrict) -> copied.set(result));
        assertEquals(393217, await(copied).getCode());
    }

    @Test
    public void j05_worldAndConfiguration() {
        Session session = signedIn();
        // The stored world comes back lower-cased: "World-7" is read as "world-7".
        session.setWorld("World-7");
        assertEquals("world-7", session.getWorld());
        // The 19-character name is refused, and the previous world stays in place.
        session.setWorld("world-name-too-long");
        assertEquals("world-7", session.getWorld());
        session.removeWorld();
        assertTrue(TextUtils.isEmpty(session.getWorld()));

        Configuration.setLanguage(Configuration.Language.KOREAN);
        assertEquals(Configuration.Language.KOREAN, Configuration.getLanguage());
        Configuration.setMarket("onestore");
        assertEquals("onestore", Configuration.getMarket());
        // The market is put back to "googleplay" once the read-back has been checked.
        Configuration.setMarket("googleplay");

        // logging can't be turned on in the real zone
        Configuration.setUseLog(false);
        // Logging starts off, so the false read after the real zone comes from the zone rule and
        // not from earlier state. The test ends in the dev zone with logging on.
        Configuration.setZone("real");
        Configuration.setUseLog(true);
        assertFalse(Configuration.getUseLog());
        Configuration.setZone("dev");
        Configuration.setUseLog(true);
        assertTrue(Configuration.getUseLog());
    }

    @Test
    public void j11_cipherData() {
        Session session = signedIn();
        // The RC4_40 key is 5 characters long. Its ciphertext is lowercase hex and decrypts back
        // to the plain text.
        Cipher rc4 = session.getCipherData(CipherType.RC4_40);
        assertEquals(5, rc4.getSecretKey().length());
        String encrypted = rc4.encrypt("hello world");
        assertTrue(encrypted.matches("[0-9a-f]+"));
        assertEquals("hello world", rc4.decrypt(encrypted));

        // The AES_128_CBC key is 16 characters long. Only the round trip and a changed output are
        // checked, not the form of the ciphertext.
        Cipher aes = session.getCipherData(CipherType.AES_128_CBC);
        assertEquals(16, aes.getSecretKey().length());
        encrypted = aes.encrypt("hello world");
        assertNotEquals("hello world", encrypted);
        assertEquals("hello world", aes.decrypt(encrypted));

        // the keys change with each sign-in
        signIn(session);
        // The Cipher fetched before the sign-in is compared with one fetched after it.
        assertNotEquals(rc4.getSecretKey(), session.getCipherData(CipherType.RC4_40).getSecretKey());
    }

    @Test
    public void r1_signInCompletesTheSession() {
        Session session = signedIn();
        // The status is read directly from SessionImpl, which the public Session does not expose.
        assertEquals(SessionStatus.SIGNIN_COMPLETE, SessionImpl.getInstance().getStatus());
        // a reset after sign-in announces the new player as initialized again
        String playerID = session.getPlayerID();
        // The reset gives a new player id at once, without a sign-in, and clears the game token.
        session.resetSession();
        assertNotEquals(playerID, session.getPlayerID());
        assertTrue(TextUtils.isEmpty(session.getGameToken()));
        // Signing in again leaves the session signed in for the tests after this one.
        signIn(session);
    }

    @Test
    public void r2_geoValuesSetAreReadBack() {
        Session session = signedIn();
        // Values set on SessionImpl are visible through Session's getters.
        SessionImpl.getInstance().setCountryCode("JP");
        SessionImpl.getInstance().setClientIP("10.0.0.7");
        assertEquals("JP", session.getCountryCode());
        assertEquals("10.0.0.7", session.getIPAddress());
        // These restore the country code and IP address that j01 read from the server.
        SessionImpl.getInstance().setCountryCode("KR");
        SessionImpl.getInstance().setClientIP("127.0.0.1");
    }

    @Test
    public void r3_requestWithoutAnswerGivesItsCode() {
        signedIn();
        AtomicReference<Result> received = new AtomicReference<>();
        // The body starts non-null, so the assertNull below proves the callback really passed null
        // rather than never writing it.
        AtomicReference<JSONObject> body = new AtomicReference<>(new JSONObject());
        // The host cannot be resolved, so the request fails before any answer arrives. The
        // callback is a Kotlin function type, so the lambda must return Unit.INSTANCE.
        new NetworkHelper<>("https://no-such-host.example/x", "GET", NetworkHelper.getCONVERTER_JSON_OBJECT())
                .execute((result, data) -> {
                    body.set(data);
                    // The result is stored after the body, so the body is already set when await
                    // sees the result.
                    received.set(result);
                    return kotlin.Unit.INSTANCE;
                });
        assertEquals(65539, await(received).getCode());
        assertNull(body.get());
    }

    @Test
    public void r4_uiViewLocationWithoutPluginFails() {
        signedIn();
        AtomicReference<String> event = new AtomicReference<>();
        // Each listener method stores a different word, and await returns as soon as any of them
        // fires. Only "failed" is accepted for location 99999.
        UIView.show(99999, new UIView.UIViewListener() {
            public void onOpened() { event.set("opened"); }
            public void onClosed() { event.set("closed"); }
            public void onFailed() { event.set("failed"); }
            public void onRewarded() { event.set("rewarded"); }
        });
        assertEquals("failed", await(event));
    }

    @Test
    public void r5_deepLinksReachAppEvents() {
        signedIn();
        AtomicReference<Boolean> rewarded = new AtomicReference<>();
        AtomicReference<Uri> deepLink = new AtomicReference<>();
        // Both listeners are set before the intents are delivered.
        AppEvents.setRewardListener(() -> rewarded.set(true));
        AppEvents.setDeepLinkListener(deepLink::set);
        Activity activity = startActivity();
        // A purchase URI on the app.event.manager host reaches the reward listener. The second
        // URI, on another host, reaches the deep link listener with its path and query intact.
        Session.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("nmbanana://app.event.manager/purchase?resultCode=0")));
        assertTrue(await(rewarded));
        Session.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("nmbanana://event/page?id=3")));
        assertEquals("/page", await(deepLink).getPath());
        assertEquals("3", deepLink.get().getQueryParameter("id"));
    }
}
