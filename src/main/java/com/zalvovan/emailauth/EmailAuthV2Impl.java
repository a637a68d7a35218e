/*
 * Runs the email auth channel: it opens pages of the email auth server in the web view kit and
 * ties the resulting account to the player's channel links. execute builds a page URL from the
 * action, the server URL held by SessionImpl, the game code, the player ID and the current access
 * token, then shows the page on the main thread. onClosed keeps the returned access token and user
 * key in memory and answers the request's callback. signIn has to come after such a page, since it
 * persists that pair through ChannelDataManager and looks up the player linked to the user key;
 * getToken, autoSignIn and setChannel read the stored pair, and signOut clears both copies.
 */
package com.zalvovan.emailauth;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.EmailAuth;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.auth.ChannelNetwork;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.emailauth.uiview.EmailAuthContents;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

/**
 * The "EmailAuth" channel: its screens (sign-in, account settings, recovery email) are pages of the
 * email auth server ("emailAuthUrl" of the GC2 constants) shown in the web view kit. The sign-in
 * page hands back the account's access token and user key, which connectToChannel("EmailAuth")
 * then links to the player as its mailUser channel id.
 */
public class EmailAuthV2Impl implements IChannel {
    private static final String TAG = EmailAuthV2Impl.class.getName();
    /**
     * Returned by getCode and parsed as an int for the channel request in setChannel, so it must
     * stay numeric.
     */
    private static final String CHANNEL_CODE = "9";
    private static final EmailAuthV2Impl instance = new EmailAuthV2Impl();

    /**
     * Set only by a finished sign-in page and cleared by signOut; null means no sign-in has
     * happened since the last clear, and getToken then falls back to storage.
     */
    private String accessToken;
    private String userKey;

    public static EmailAuthV2Impl getInstance() {
        return instance;
    }

    private EmailAuthV2Impl() {}

    /**
     * Returns -1 for an unknown action or a missing server URL, and otherwise 0 as soon as the
     * page is queued; the outcome reaches the request only later, through its callback.
     */
    public int execute(final Request request) {
        final String path;
        switch (request.action) {
            case EmailAuth.AUTHENTICATE: path = "authenticate"; break;
            case EmailAuth.ACCOUNT_SETTING: path = "account"; break;
            case EmailAuth.SET_RECOVERY_EMAIL: path = "recovery"; break;
            default:
                Log.e(TAG, "execute: not supported action " + request.action);
                return -1;
        }
        String emailAuthUrl = SessionImpl.getInstance().getUrl("emailAuthUrl");
        if (TextUtils.isEmpty(emailAuthUrl)) {
            Log.e(TAG, "execute: emailAuthUrl is empty");
            return -1;
        }
        EmailAuthToken token = getToken();
        // Before any sign-in the token is empty, so the URL ends in accessToken= with no value,
        // for example .../authenticate?gameCode=G&playerId=P&accessToken=.
        final String url = emailAuthUrl + "/" + path + "?gameCode=" + ConfigurationImpl.getInstance().getGameCode()
                + "&playerId=" + SessionImpl.getInstance().getPlayerID() + "&accessToken=" + token.accessToken;

        // Android views must be built on the main thread, so the page is posted to the main looper
        // whichever thread called execute.
        new Handler(Looper.getMainLooper()).post(() -> WebView.contents(new EmailAuthContents(url))
                .listener(new OnWebViewEventListener() {
                    @Override
                    public void onEvent(WebViewState state, WebViewResult result) {
                        // A close goes through onClosed; a failure passes the web view's code and
                        // message on with no data. Other states are ignored.
                        if (state == WebViewState.CLOSED) {
                            onClosed(request, result);
                        } else if (state == WebViewState.FAILED && request.callback != null) {
                            request.callback.onReceived(new Response(result.getResultCode(), result.getMessage(), null));
                        }
                    }
                }).show());
        return 0;
    }

    /** A page that finished closes with its data; the close button, back or cancel is CANCELED. */
    @SuppressWarnings("unchecked")
    private void onClosed(Request request, WebViewResult result) {
        // Data that is not a map is treated as absent.
        Map<String, Object> data = result.getData() instanceof Map ? (Map<String, Object>) result.getData() : null;
        Response response;
        // Any code other than RESULT_CODE_DONE, such as a close by the user, becomes CANCELED with
        // no data.
        if (result.getResultCode() != EmailAuthContents.RESULT_CODE_DONE) {
            response = new Response(EmailAuth.CANCELED, "Canceled", null);
        } else {
            // The pair is replaced only when an access token came back; a done page without one
            // still reports SUCCESS and keeps the previous pair.
            if (data != null && data.get("accessToken") != null) {
                accessToken = (String) data.get("accessToken");
                userKey = (String) data.get("userKey");
            }
            response = new Response(EmailAuth.SUCCESS, "Success", data);
        }
        if (request.callback != null) {
            request.callback.onReceived(response);
        }
    }

    /**
     * The in-memory pair wins; otherwise the stored token is paired with the stored connected
     * channel ID, and an empty token comes back when neither exists or no context is available.
     */
    public EmailAuthToken getToken() {
        if (accessToken != null) {
            return new EmailAuthToken(accessToken, userKey);
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        String storedToken = context == null ? null : ChannelDataManager.getChannelToken(context, getName());
        if (storedToken == null) {
            return new EmailAuthToken();
        }
        return new EmailAuthToken(storedToken, ChannelDataManager.getConnectedChannelID(context, getName()));
    }

    /**
     * Only accessToken and userKey are answered; any other key is left out of the map, and an
     * empty set gives an empty map.
     */
    public Map<String, Object> getValues(Set<String> keys) {
        EmailAuthToken token = getToken();
        Map<String, Object> values = new HashMap<>();
        for (String key : keys) {
            if ("accessToken".equals(key)) values.put(key, token.accessToken);
            if ("userKey".equals(key)) values.put(key, token.userKey);
        }
        return values;
    }

    @Override
    public String getName() {
        return EmailAuth.CHANNEL_NAME;
    }

    @Override
    public String getCode() {
        return CHANNEL_CODE;
    }

    @Override
    public String getIdKey() {
        // The same key under which setChannel sends the stored user key.
        return "mailUserKey";
    }

    @Override
    public void initialize() {}

    /** Links the account of the last sign-in page; without one there is nothing to connect. */
    @Override
    public void signIn(Session.ConnectToChannelListener connectToChannelListener) {
        // Only the in-memory pair counts here, so after a restart a stored token alone does not
        // let signIn succeed.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (accessToken == null || context == null) {
            connectToChannelListener.onConnect(new Result(65537, "EmailAuth is not authenticated"), new ArrayList<Session.ChannelConnectOption>());
            return;
        }
        // Persisting the pair first lets getToken and setChannel find it later, even after the
        // in-memory copy is gone.
        ChannelDataManager.setConnectedChannelID(context, getName(), userKey);
        ChannelDataManager.setChannelToken(context, getName(), accessToken);
        ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userKey, connectToChannelListener);
    }

    @Override
    public void autoSignIn(Session.ChannelSignInListener channelSignInListener) {
        EmailAuthToken token = getToken();
        // Success whenever either copy holds a non-empty token; no server call is made.
        Result result = TextUtils.isEmpty(token.accessToken) ? new Result(65537, "EmailAuth is not authenticated") : new Result(0, "Success");
        channelSignInListener.onChannelSignIn(result, getName());
    }

    @Override
    public void signOut(Session.DisconnectFromChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Both the memory copy and the stored copy are cleared, so getToken returns the empty
        // token afterward.
        accessToken = null;
        userKey = null;
        if (context != null) {
            ChannelDataManager.setConnectedChannelID(context, getName(), null);
            ChannelDataManager.setChannelToken(context, getName(), null);
        }
        if (listener != null) {
            listener.onDisconnect(new Result(0, "Success"));
        }
    }

    @Override
    public void setChannel(String playerId, String targetPlayerID, String gameToken, final Session.ConnectToChannelListener connectToChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, String> extras = new HashMap<>();
        // Both values come from storage, so this relies on an earlier signIn having stored them;
        // without it the extras carry whatever ChannelDataManager returns for a missing entry.
        extras.put("mailUserKey", ChannelDataManager.getConnectedChannelID(context, getName()));
        extras.put("emailAccessToken", ChannelDataManager.getChannelToken(context, getName()));
        ChannelNetwork.INSTANCE.setChannel(PlatformDetails.INSTANCE.getGatewayUrl(), ConfigurationImpl.getInstance().getGameCode(),
                playerId, SessionImpl.getInstance().getDeviceKey(), gameToken, Integer.parseInt(CHANNEL_CODE), targetPlayerID,
                Utils.getAndroidID(context), extras, (Result result, JSONObject data) -> {
                    // A missing body or missing errorCode counts as -1. A transport success with a
                    // non-zero code becomes a failure: for errorCode 3 the message reads
                    // "...errorCode: 3, " followed by the server's errorMessage. A transport
                    // failure passes through unchanged.
                    int errorCode = data == null ? -1 : data.optInt("errorCode", -1);
                    Result netResult = result.isSuccess() && errorCode != 0
                            ? new Result(65538, "Zalvovan Auth Server errorCode: " + errorCode + ", " + (data == null ? "" : data.optString("errorMessage")))
                            : result;
                    connectToChannelListener.onConnect(netResult, new ArrayList<Session.ChannelConnectOption>());
                    // The callback is a Kotlin function type returning Unit, so a Java lambda must
                    // return Unit.INSTANCE.
                    return Unit.INSTANCE;
                });
    }

    @Override
    public boolean checkConfiguration() {
        return true;
    }

    @Override
    public void print() {}

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {}
}
