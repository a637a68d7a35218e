/*
 * Drives PushNotification against the push endpoints that StubServers provides. newPlayer creates
 * or reuses the shared Session and resets it, and signIn signs in and then waits until the device
 * is registered. setAllow and getAllow turn the callback APIs into return values. Every wait goes
 * through waitFor, which idles the main looper between checks so that callbacks posted to it can
 * run. Allow flags need the order newPlayer, signIn, then the allow calls; calling setAllow before
 * signIn is tested as a failure of its own.
 */
package com.zalvovan.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.pushnotification.PushNotification.AllowType;
import com.zalvovan.pushnotification.PushNotification.AllowTypes;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.Host;

import stubserver.StubServers;

/**
 * Push registration and allow flags against the push server stand-in, after the session is
 * created and signed in as the game does.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Upper bound for every waitFor: 30 seconds.
     */
    private static final long TIMEOUT_MS = 30000;

    @BeforeClass
    public static void startServer() {
        StubServers.start();
    }

    /**
     * Checks the condition, idles the main looper and sleeps 20 ms until it holds or the deadline
     * passes; the final assertTrue checks once more, so a condition met right at the deadline
     * still passes.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the lambdas passed in need no checked
                // exception.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * A callback result counts as arrived once it is non-null, so a callback that sets null would
     * time out here.
     */
    private static <T> T await(AtomicReference<T> ref) {
        waitFor(() -> ref.get() != null);
        return ref.get();
    }

    /** A created session with a new player that has not signed in yet. */
    private static Context newPlayer() {
        Host.startProviders();
        // setup() takes the activity through its creation lifecycle before it is handed to
        // Session.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        Configuration.setGameCode("banana");
        AtomicReference<Result> created = new AtomicReference<>();
        Session.createSession(activity, created::set);
        // If an instance exists right after createSession, its callback is not waited for;
        // otherwise the test waits and fails with the Result's text unless creation succeeded.
        if (Session.getInstance() == null) {
            assertTrue(await(created).toString(), created.get().isSuccess());
        }
        Session.getInstance().setActivity(activity);
        Session.getInstance().resetSession();
        return activity.getApplicationContext();
    }

    /** Signs in; the sign-in's new game token registers the device, whose saved push info the allow flags need. */
    private static void signIn(Context context) {
        AtomicReference<Result> signedIn = new AtomicReference<>();
        Session.getInstance().signIn(signedIn::set);
        assertTrue(await(signedIn).toString(), signedIn.get().isSuccess());
        // A successful sign-in is not enough, because registration completes on its own, so the
        // helper also waits for isRegistered.
        waitFor(() -> PushNotification.INSTANCE.isRegistered(context));
    }

    private static Result setAllow(Context context, AllowType notice, AllowType game, AllowType night) {
        AtomicReference<Result> result = new AtomicReference<>();
        // The Kotlin callback must return Unit, hence Unit.INSTANCE.
        PushNotification.INSTANCE.setAllowPushNotification(context, new AllowTypes(notice, game, night), r -> {
            result.set(r);
            return Unit.INSTANCE;
        });
        return await(result);
    }

    private static Object[] getAllow(Context context) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The Result goes to index 0 and the AllowTypes to index 1, so a single AtomicReference
        // carries both answers.
        PushNotification.INSTANCE.getAllowPushNotification(context, (r, types) -> {
            result.set(new Object[] {r, types});
            return Unit.INSTANCE;
        });
        return await(result);
    }

    @Test
    public void allowFlagsSetAreReadBackFromTheServer() {
        Context context = newPlayer();
        signIn(context);

        Result set = setAllow(context, AllowType.ON, AllowType.OFF, AllowType.ON);
        assertTrue(set.toString(), set.isSuccess());

        Object[] got = getAllow(context);
        assertTrue(got[0].toString(), ((Result) got[0]).isSuccess());
        // AllowTypes are compared by equals on all three flags.
        assertEquals(new AllowTypes(AllowType.ON, AllowType.OFF, AllowType.ON), got[1]);
    }

    @Test
    public void setAllowBeforeSignInFailsWithItsDetailCode() {
        Context context = newPlayer();

        Result result = setAllow(context, AllowType.ON, AllowType.ON, AllowType.ON);
        assertEquals(1048578, result.getCode());
        // base -8902000 plus validate's -3: no game token yet
        assertEquals(-8902003, result.getDetailCode());
    }

    @Test
    public void signInRegistersTheDeviceAndAnUnchangedRegistrationIsNotSentAgain() {
        Context context = newPlayer();
        // the kit is in use before sign-in, so the sign-in's new game token registers the device
        assertFalse(PushNotification.INSTANCE.isRegistered(context));
        signIn(context);

        AtomicReference<Result> registered = new AtomicReference<>();
        PushNotification.INSTANCE.registerForRemoteNotification(context, r -> {
            registered.set(r);
            return Unit.INSTANCE;
        });
        assertTrue(await(registered).isSuccess());
        // The second registration, with nothing changed, still succeeds; the test takes detail
        // code 2 as the answer that it was not sent again.
        assertEquals(2, registered.get().getDetailCode());
    }

    @Test
    public void aTypeLeftAsNoneKeepsItsSetting() {
        Context context = newPlayer();
        signIn(context);
        assertTrue(setAllow(context, AllowType.OFF, AllowType.OFF, AllowType.OFF).isSuccess());
        // Notice and night are NONE here, so they keep the OFF from the previous call, while game
        // changes to ON.
        assertTrue(setAllow(context, AllowType.NONE, AllowType.ON, AllowType.NONE).isSuccess());

        Object[] got = getAllow(context);
        assertEquals(new AllowTypes(AllowType.OFF, AllowType.ON, AllowType.OFF), got[1]);
        // the packed flag the next registration sends: 1000000 + notice*100 + game*10 + night
        assertEquals(1000010, context.getSharedPreferences("marblePush.ko_Kr.real", Context.MODE_PRIVATE)
                .getInt("pushAllowFlag", -1));
    }
}
