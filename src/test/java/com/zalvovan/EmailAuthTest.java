/*
 * Opens the email auth screens and drives their web page by hand. It posts the sign-in form to the
 * stub server, hands the redirect's deep link to the web view client, and checks the Response
 * given to the request's callback. A successful sign-in leaves a token whose userKey must then
 * connect as the session's mailUser channel. A token the server never issued connects with an
 * error, and closing a screen reports CANCELED.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.emailauth.Request;
import com.zalvovan.emailauth.Response;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The email auth screens open in the web view kit and their result comes back; a signed-in
 * email account then connects as the player's mailUser channel.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAuthTest {
    @BeforeClass
    public static void startServer() {
        // an activity context with its display, as the web view kit reads the screen size from it
        System.setProperty("robolectric.createActivityContexts", "true");
        // Starts the stub servers once for every test in the class.
        SessionTest.startServer();
    }

    /**
     * Runs a request whose callback fills the returned reference later. It asserts the request was
     * accepted (0), then runs the main looper until a dialog newer than before is showing, failing
     * after 30 seconds.
     */
    private static AtomicReference<Response> execute(int action) {
        AtomicReference<Response> received = new AtomicReference<>();
        Request request = new Request();
        request.action = action;
        request.callback = received::set;
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals(0, EmailAuth.execute(request));
        long deadline = System.currentTimeMillis() + 30000;
        // Comparing with the dialog seen before keeps a screen left from an earlier test from
        // counting as this one.
        while (ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing()) {
            assertTrue("the screen did not open", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received;
    }

    private static android.webkit.WebView page(Dialog dialog) {
        return dialog.findViewById(com.zalvovan.emailauth.R.id.nm_email_auth_webview);
    }

    @Test
    public void signInPageHandsBackTheAccountWhichConnectsAsMailUser() throws Exception {
        Session session = SessionTest.signedIn();
        AtomicReference<Response> received = execute(EmailAuth.AUTHENTICATE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String url = shadowOf(page(dialog)).getLastLoadedUrl();
        // The URL itself is the message when this fails.
        assertTrue(url, url.startsWith(SessionImpl.getInstance().getUrl("emailAuthUrl") + "/authenticate?"));

        // the page's form posts the address; the server ends the page with the SDK's deep link
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), "/emailauth/signin?gameCode="
                + Configuration.getGameCode() + "&playerId=" + session.getPlayerID()).openConnection();
        // Not following redirects keeps the 3xx answer, whose Location header is the deep link.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            // "@" is sent percent-encoded as %40, as a form post requires.
            out.write("email=player%40example.com".getBytes(StandardCharsets.UTF_8));
        }
        String deepLink = post.getHeaderField("Location");
        // Feeds the deep link to the web view client as if the page had navigated to it, which
        // completes the request.
        shadowOf(page(dialog)).getWebViewClient().shouldOverrideUrlLoading(page(dialog), deepLink);

        Response response = SessionTest.await(received);
        assertEquals(EmailAuth.SUCCESS, response.resultCode);
        String userKey = (String) response.resultData.get("userKey");
        // The userKey in the response must match the token EmailAuth stored.
        assertEquals(userKey, EmailAuth.getToken().userKey);

        AtomicReference<Result> connected = new AtomicReference<>();
        session.connectToChannel(EmailAuth.CHANNEL_NAME, (result, options) -> connected.set(result));
        assertTrue(SessionTest.await(connected).toString(), connected.get().isSuccess());
        // The auth server's list of connected channels must map mailUser to the same userKey.
        assertEquals(userKey, new JSONObject(session.getConnectedChannelsByAuthServer()).getString("mailUser"));
    }

    @Test
    public void aTokenTheEmailServerNeverIssuedIsRefused() throws Exception {
        Session session = SessionTest.signedIn();
        AtomicReference<Response> received = execute(EmailAuth.AUTHENTICATE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(page(dialog)).getWebViewClient().shouldOverrideUrlLoading(page(dialog),
                "nm" + Configuration.getGameCode() + "://nmwebview/emailauth?accessToken=forged&userKey=forged");
        assertEquals(EmailAuth.SUCCESS, SessionTest.await(received).resultCode);

        AtomicReference<Result> connected = new AtomicReference<>();
        session.connectToChannel(EmailAuth.CHANNEL_NAME, (result, options) -> connected.set(result));
        // The server refuses the connection, and the test finds its reason in the result's text.
        assertTrue(SessionTest.await(connected).toString(), connected.get().toString().contains("emailAccessToken was not issued"));
    }

    @Test
    public void closingAScreenIsCanceled() {
        SessionTest.signedIn();
        AtomicReference<Response> received = execute(EmailAuth.SET_RECOVERY_EMAIL);
        // Pressing the close button ends the screen without a deep link.
        ShadowDialog.getLatestDialog().findViewById(com.zalvovan.emailauth.R.id.nm_email_auth_close).performClick();

        Response response = SessionTest.await(received);
        assertEquals(EmailAuth.CANCELED, response.resultCode);
        assertNull(response.resultData);
    }
}
