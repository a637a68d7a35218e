/*
 * Shows a channel-connect web page in a dialog in one of three variants (default, guest and link
 * popup) and handles the deep links that open, close or call back from it. show() dispatches on a
 * location value offset by setLocation(). Each branch runs a chain of guard checks; a failed check
 * logs, reports a detail code to an optional crash reporter found by reflection, calls onFailed()
 * and returns. A branch that passes wraps the caller's listener, stores it in savedListener and
 * calls showChannelConnectPopup(), which builds the page URL and creates the dialog on the main
 * thread. The one singleton shares the dialog, listener, callback and locally connected channel
 * codes across show(), onDeepLink() and the session callbacks, and the session callbacks reset
 * some of that state.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.channelconnect.ChannelConnectDataManager;
import com.zalvovan.channelconnect.ChannelConnectDeepLinkManager;
import com.zalvovan.channelconnect.ChannelConnectDialog;
import com.zalvovan.channelconnect.ChannelConnectLog;
import com.zalvovan.channelconnect.ChannelConnectNetwork;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.util.Utils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached only through getInstance(), because the constructor is private. It serves as
 * both the popup plug-in and the deep-link handler, so the dialog opened by show() and the one
 * opened by a "/show" deep link share the same fields.
 */
public class ChannelConnect implements IUIView, IDeepLink {
    /**
     * Fixed offsets 0, 1 and 2 that setLocation() adds to the host's start value to produce the
     * three public location numbers.
     */
    private static final int LOC_DEFAULT_POPUP = 0;
    private static final int LOC_GUEST_POPUP = 1;

    private static final int LINK_GUEST_POPUP = 2;
    /**
     * These stay 0 until setLocation() runs, because static ints start at zero. After
     * setLocation(100, ...) they are 100, 101 and 102, and show() and onDeepLink() compare
     * incoming locations against them.
     */
    public static int DEFAULT_POPUP;
    public static int GUEST_POPUP;
    public static int LINK_POPUP;

    private static final String TAG = ChannelConnect.class.getName();
    /**
     * Starts true and is set to false the first time a reflective crash-report call throws.
     * Nothing sets it back, so once the reporter is missing every later report is skipped for the
     * life of the process.
     */
    private static volatile boolean containsCrashReportSDK = true;

    public static final String VERSION = "1.4.3.4100.1";

    /**
     * Set on the main thread in showChannelConnectPopup() and cleared in the dialog's dismiss
     * listener. close(), onDestroy(), onConfigurationChanged() and the "/close" deep link act on
     * it only when it is non-null.
     */
    private ChannelConnectDialog channelConnectDialog;
    /**
     * Holds the "callback" query value of the last "/show" deep link so getCallback() can return
     * it while that popup is open. Every popup close path and the "/close" deep link set it to
     * null.
     */
    private String callbackKit;
    /**
     * The wrapper listener of the last popup opened through show(). A "/callback" deep link fires
     * its onClosed(), and that onClosed() sets this field back to null.
     */
    private UIView.UIViewListener savedListener;
    /**
     * Static, so it is shared across instances. onCreatedSession() captures it, and the dismiss
     * listener restores it. If no session was ever created it stays 0, and setRequestedOrientation
     * treats 0 as SCREEN_ORIENTATION_LANDSCAPE.
     */
    private static int savedOrientation;
    /**
     * Null until setViewConfiguration() runs, or until show() or a "/show" deep link builds a
     * default one. It must be non-null before showChannelConnectPopup() posts, because the posted
     * code calls isUseRotation() on it.
     */
    private ChannelConnectConfiguration configuration;
    /**
     * Comma-joined channel codes added through addConnectedChannelCodeAtChannelConnectPopup(). A
     * non-empty value makes isConnectedAnyChannel() return true and is put ahead of the server's
     * list in makeConnectedChannels(). Both session init and session sign set it back to null.
     */
    private String connectedChannelCodeAtChannelConnectPopup = null;

    private ChannelConnect() {
        // The constructor runs once, when the holder class loads, so this version line is logged
        // at most once per process.
        Log.i(TAG, "[Plug-in Version] ChannelConnect : " + VERSION);
    }

    @Override
    public void setLocation(int startLocationValue, int endLocationValue) {
        // Worked example: with setLocation(10, ...) the default, guest and link popups become 10,
        // 11 and 12. The end value is not read here.
        DEFAULT_POPUP = LOC_DEFAULT_POPUP + startLocationValue;
        GUEST_POPUP = LOC_GUEST_POPUP + startLocationValue;
        LINK_POPUP = LINK_GUEST_POPUP + startLocationValue;

        // The three computed locations are logged only when host logging is on.
        if (Configuration.getUseLog()) {
            com.zalvovan.Log.i(TAG, "ChannelConnect Default : " + DEFAULT_POPUP);
            com.zalvovan.Log.i(TAG, "ChannelConnect Guest : " + GUEST_POPUP);
            com.zalvovan.Log.i(TAG, "ChannelConnect Link : " + LINK_POPUP);
        }
    }

    /**
     * Reads the boolean "defaultPopupEnable" from the "channelViewConf" JSON string stored in the
     * session. The result is false when that string is empty, when the key is missing, or when
     * parsing fails; a parse failure is also reported as a handled exception.
     */
    boolean defaultPopupEnable() {
        boolean ret = false;

        SessionImpl session = SessionImpl.getInstance();

        String channelViewConf = session.getUrl("channelViewConf");

        // An empty or null config skips parsing, so the false default stands.
        if (TextUtils.isEmpty(channelViewConf) == false) {
            try {
                JSONObject jobj = new JSONObject(channelViewConf);

                ret = jobj.optBoolean("defaultPopupEnable", ret);

            } catch (JSONException e) {
                e.printStackTrace();
                reportHandledException(e);
            }
        }

        return ret;
    }

    /**
     * Same lookup as defaultPopupEnable() but for the "guestPopupEnable" key, with the same false
     * result on an empty, missing or malformed config.
     */
    boolean guestPopupEnable() {
        boolean ret = false;

        SessionImpl session = SessionImpl.getInstance();

        String channelViewConf = session.getUrl("channelViewConf");

        if (TextUtils.isEmpty(channelViewConf) == false) {
            try {
                JSONObject jobj = new JSONObject(channelViewConf);

                ret = jobj.optBoolean("guestPopupEnable", ret);

            } catch (JSONException e) {
                e.printStackTrace();
                reportHandledException(e);
            }
        }

        return ret;
    }

    /**
     * Returns the daily-independent cap on how many times the default popup may be shown to one
     * player. It falls back to 3 when the config is empty, the key is absent or the JSON is
     * malformed. For example {"maxDefaultPopupCount":5} gives 5.
     */
    int maxDefaultPopupCount() {
        int ret = 3;

        SessionImpl session = SessionImpl.getInstance();

        String channelViewConf = session.getUrl("channelViewConf");

        if (TextUtils.isEmpty(channelViewConf) == false) {
            try {
                JSONObject jobj = new JSONObject(channelViewConf);

                ret = jobj.optInt("maxDefaultPopupCount", ret);

            } catch (JSONException e) {
                e.printStackTrace();
                reportHandledException(e);
            }
        }

        return ret;
    }

    /**
     * Stores today as yyyyMMdd, for example 20240131 style. show() later compares the stored value
     * with a freshly formatted today using string equality. Locale.US keeps the digits ASCII, so
     * both sides format the same way.
     */
    private void setDefaultPopupsExposedDateAsToday(@NonNull Context context, @NonNull String playerID) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String date = format.format(new java.util.Date());
        ChannelConnectDataManager.setExposedDateOfDefaultPopup(context, playerID, date);
    }

    /**
     * Read-then-write of the per-player counter. It runs only from the dialog's dismiss listener
     * for the default popup, so each dismissed default popup adds exactly one.
     */
    private void increaseExposedCountOfDefaultPopup(@NonNull Context context, @NonNull String playerID) {
        int count = ChannelConnectDataManager.getExposedCountOfDefaultPopup(context, playerID);
        ChannelConnectDataManager.setExposedCountOfDefaultPopup(context, playerID, count + 1);
    }

    @Override
    public void show(final int location, @Nullable final UIView.UIViewListener uiViewListener) {
        // Built lazily because the main-thread code in showChannelConnectPopup() dereferences
        // configuration.
        if (configuration == null) {
            configuration = new ChannelConnectConfiguration.Builder().build();
        }

        // Compared against the value set by setLocation(). Before setLocation() all three
        // locations are 0, so location 0 matches this default branch first.
        if (location == DEFAULT_POPUP) {
            // An empty game token means the session is not authenticated. Every branch fails fast
            // on it before touching the activity or storage.
            if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                String logMessage = "DefaultPopup | status=notAuthenticated";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    // Each early exit passes its own distinct detail code, so a crash-report entry
                    // identifies which check stopped the popup.
                    reportPlatformLogAtCrashReport(logMessage, -2201001);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            if (!defaultPopupEnable()) {
                String logMessage = "DefaultPopup | status=disabled";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2201002);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            // The activity comes from the shared manager and may be gone, for example between
            // screens, which is why it is checked before use.
            Activity activity = ActivityManager.getInstance().getActivity();
            if (activity == null) {
                String logMessage = "DefaultPopup | status=activityIsNull";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2201003);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            // The application context is kept for storage calls because the anonymous network
            // callback below outlives this call and may run after the activity changes.
            final Context appContext = activity.getApplicationContext();
            final String playerID = SessionImpl.getInstance().getPlayerID();

            if (TextUtils.isEmpty(playerID)) {
                String logMessage = "DefaultPopup | status=playerIDIsNullOrEmpty";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2201004);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            // Worked example: with a stored count of 3 and a max of 3, 3 >= 3 fails here. When the
            // server reports every reward taken, the code below writes the max into the counter,
            // so this check blocks all later calls for that player.
            final int exposedCountOfDefaultPopup = ChannelConnectDataManager.getExposedCountOfDefaultPopup(appContext, playerID);
            final int maxDefaultPopupCount = maxDefaultPopupCount();

            if (exposedCountOfDefaultPopup >= maxDefaultPopupCount) {
                String logMessage = "DefaultPopup | status=exceedExposureLimit (" + exposedCountOfDefaultPopup + "/" + maxDefaultPopupCount + ")";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2201005);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            // Once-per-day rule: the popup is rejected when the stored exposure date is today. The
            // stored date is dereferenced directly, so the data manager must return a non-null
            // string.
            final String exposedDateOfDefaultPopup = ChannelConnectDataManager.getExposedDateOfDefaultPopup(appContext, playerID);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            final String date = format.format(new java.util.Date());

            if (exposedDateOfDefaultPopup.equals(date)) {
                String logMessage = "DefaultPopup | status=alreadyExposed (" + exposedDateOfDefaultPopup + ")";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2201006);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            // The do-not-show-today date is stored per channel-connect URL rather than per player,
            // so it applies to every popup variant under that URL.
            if (userClickedDoNotShowToday(appContext)) {
                String logMessage = "DefaultPopup | status=doNotShowToday";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2201007);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            // A player with no connected channel skips the server status request, since there is
            // nothing to check against rewards, and the popup is shown at once.
            if (!isConnectedAnyChannel()) {
                // The wrapper forwards every event to the caller. On close it also clears
                // savedListener and callbackKit so a later "/callback" deep link does nothing.
                final UIView.UIViewListener listener = new UIView.UIViewListener() {
                    @Override
                    public void onOpened() {
                        if (uiViewListener != null) {
                            uiViewListener.onOpened();
                        }
                    }

                    @Override
                    public void onClosed() {
                        savedListener = null;
                        callbackKit = null;

                        if (uiViewListener != null) {
                            uiViewListener.onClosed();
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (uiViewListener != null) {
                            uiViewListener.onFailed();
                        }
                    }

                    @Override
                    public void onRewarded() {
                        if (uiViewListener != null) {
                            uiViewListener.onRewarded();
                        }
                    }
                };

                savedListener = listener;

                showChannelConnectPopup(activity, location, listener);
                return;
            }

            // The status request identifies game, player, character and device locale. Character
            // ID may be null when the log cache has no entry.
            ChannelConnectNetwork.Status status = new ChannelConnectNetwork.Status();
            status.gameCode = Configuration.getGameCode();
            status.playerId = playerID;
            status.characterId = getCharacterID();
            status.localeCode = Locale.getDefault().toString();

            // Channels are sent only when at least one code is known, either locally or from the
            // auth server.
            String channels = makeConnectedChannels();
            if (!TextUtils.isEmpty(channels)) {
                status.channels = channels;
            }

            // Asynchronous; the popup decision is made in onReceive. Because
            // showChannelConnectPopup() posts to the main looper itself, it does not matter which
            // thread delivers this result.
            ChannelConnectNetwork.getStatus(getChannelConnectUrl(), status, new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String receivedBody) {
                    if (result.isSuccess()) {
                        try {
                            JSONObject root = new JSONObject(receivedBody);
                            // A missing errorCode becomes -1 and falls into the server-fail
                            // branch, so only an explicit 0 counts as success.
                            int code = root.optInt("errorCode", -1);

                            if (code == 0) {
                                // getJSONObject and getJSONArray throw when resultData or
                                // channelRewards is missing, and that lands in the
                                // json-parsing-fail branch rather than the server-fail one.
                                JSONArray array = root.getJSONObject("resultData").getJSONArray("channelRewards");
                                // All-reward test: it passes only when every entry's status is "R"
                                // or "E", ignoring case. For [{"status":"R"},{"status":"e"}] it
                                // passes; for [{"status":"R"},{"status":"N"}] it stops at the
                                // second entry. An empty array also passes.
                                boolean getAllReward = true;
                                for (int i = 0; i < array.length(); ++i) {
                                    JSONObject one = array.getJSONObject(i);
                                    String rewardStatus = one.getString("status");

                                    if (TextUtils.isEmpty(rewardStatus)) {
                                        getAllReward = false;
                                        break;
                                    }

                                    if (!(rewardStatus.equalsIgnoreCase("R") || rewardStatus.equalsIgnoreCase("E"))) {
                                        getAllReward = false;
                                        break;
                                    }
                                }

                                if (getAllReward) {
                                    // Writing the max, rather than incrementing, makes the
                                    // exposure-limit check reject every later default popup for
                                    // this player without another server call.
                                    ChannelConnectDataManager.setExposedCountOfDefaultPopup(appContext, playerID, maxDefaultPopupCount);

                                    String logMessage = "DefaultPopup | status:getAllReward";

                                    if (Configuration.getUseLog()) {
                                        com.zalvovan.Log.i(TAG, logMessage);
                                    }

                                    if (containsCrashReportSDK) {
                                        reportPlatformLogAtCrashReport(logMessage, -2201008);
                                    }

                                    if (uiViewListener != null) {
                                        uiViewListener.onFailed();
                                    }
                                    return;
                                }

                                // This is the same wrapper as the unconnected path and is set up
                                // only after a successful status call that still has rewards
                                // pending.
                                final UIView.UIViewListener listener = new UIView.UIViewListener() {
                                    @Override
                                    public void onOpened() {
                                        if (uiViewListener != null) {
                                            uiViewListener.onOpened();
                                        }
                                    }

                                    @Override
                                    public void onClosed() {
                                        savedListener = null;
                                        callbackKit = null;

                                        if (uiViewListener != null) {
                                            uiViewListener.onClosed();
                                        }
                                    }

                                    @Override
                                    public void onFailed() {
                                        if (uiViewListener != null) {
                                            uiViewListener.onFailed();
                                        }
                                    }

                                    @Override
                                    public void onRewarded() {
                                        if (uiViewListener != null) {
                                            uiViewListener.onRewarded();
                                        }
                                    }
                                };

                                savedListener = listener;

                                // The activity was captured before the network call and may be
                                // finishing by now. showChannelConnectPopup() checks isFinishing()
                                // and reports onFailed in that case.
                                showChannelConnectPopup(activity, location, listener);
                            } else {
                                String logMessage = "DefaultPopup | status=server fail, error code : " + code;

                                if (Configuration.getUseLog()) {
                                    com.zalvovan.Log.i(TAG, logMessage);
                                }

                                if (containsCrashReportSDK) {
                                    reportPlatformLogAtCrashReport(logMessage, -2201009);
                                }

                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            reportHandledException(e);

                            String logMessage = "DefaultPopup | status=json parsing fail";

                            if (Configuration.getUseLog()) {
                                com.zalvovan.Log.i(TAG, logMessage);
                            }

                            if (containsCrashReportSDK) {
                                reportPlatformLogAtCrashReport(logMessage, -2201010);
                            }

                            if (uiViewListener != null) {
                                uiViewListener.onFailed();
                            }
                        }
                    } else {
                        // A transport-level failure reports the result's code in the log text,
                        // kept apart from the server's own errorCode above.
                        String logMessage = "DefaultPopup | status=network fail, error code : " + result.getCode();

                        if (Configuration.getUseLog()) {
                            com.zalvovan.Log.i(TAG, logMessage);
                        }

                        if (containsCrashReportSDK) {
                            reportPlatformLogAtCrashReport(logMessage, -2201011);
                        }

                        if (uiViewListener != null) {
                            uiViewListener.onFailed();
                        }
                    }
                }
            });
            return;
        }

        // The guest popup is for players with no connected channel. Unlike the default popup it
        // has no exposure count, no once-per-day check and no server call.
        if (location == GUEST_POPUP) {
            if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                String logMessage = "GuestPopup | status=notAuthenticated";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2202001);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            // Any connected channel, whether local or from the auth server, disqualifies the
            // player as a guest.
            if (isConnectedAnyChannel()) {
                String logMessage = "GuestPopup | status=notGuest";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2202002);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            // The enabled flag is checked after the guest test, so a connected player is reported
            // as notGuest even when the guest popup is disabled.
            if (guestPopupEnable() == false) {
                String logMessage = "GuestPopup | status=disabled";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2202003);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            Activity activity = ActivityManager.getInstance().getActivity();

            if (activity == null) {
                String logMessage = "GuestPopup | status=activityIsNull";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2202004);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            Context context = activity.getApplicationContext();
            // The guest popup honours the same URL-keyed do-not-show-today date as the other
            // variants.
            if (userClickedDoNotShowToday(context)) {
                String logMessage = "GuestPopup | status=doNotShowToday";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2202005);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            // This wrapper is identical to the default popup's: it clears the shared listener and
            // callback on close and forwards everything else.
            final UIView.UIViewListener listener = new UIView.UIViewListener() {
                @Override
                public void onOpened() {
                    if (uiViewListener != null) {
                        uiViewListener.onOpened();
                    }

                }

                @Override
                public void onClosed() {
                    savedListener = null;
                    callbackKit = null;

                    if (uiViewListener != null) {
                        uiViewListener.onClosed();
                    }
                }

                @Override
                public void onFailed() {
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }

                @Override
                public void onRewarded() {
                    if (uiViewListener != null) {
                        uiViewListener.onRewarded();
                    }
                }
            };

            savedListener = listener;

            showChannelConnectPopup(activity, location, listener);
            return;
        }

        // The link popup checks only authentication, activity and the do-not-show-today date. It
        // ignores the enable flags and connection state.
        if (location == LINK_POPUP) {
            if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                String logMessage = "LinkPopup | status=notAuthenticated";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2203001);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            Activity activity = ActivityManager.getInstance().getActivity();
            if (activity == null) {
                String logMessage = "LinkPopup | status=activityIsNull";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2203002);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            Context context = activity.getApplicationContext();
            if (userClickedDoNotShowToday(context)) {
                String logMessage = "LinkPopup | status=doNotShowToday";

                if (Configuration.getUseLog()) {
                    com.zalvovan.Log.i(TAG, logMessage);
                }

                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2203003);
                }

                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            // Same forwarding wrapper; storing it in savedListener lets a "/callback" deep link
            // close out this popup.
            final UIView.UIViewListener listener = new UIView.UIViewListener() {
                @Override
                public void onOpened() {
                    if (uiViewListener != null) {
                        uiViewListener.onOpened();
                    }
                }

                @Override
                public void onClosed() {
                    savedListener = null;
                    callbackKit = null;

                    if (uiViewListener != null) {
                        uiViewListener.onClosed();
                    }
                }

                @Override
                public void onFailed() {
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }

                @Override
                public void onRewarded() {
                    if (uiViewListener != null) {
                        uiViewListener.onRewarded();
                    }
                }
            };

            savedListener = listener;

            showChannelConnectPopup(activity, location, listener);
            return;
        }

        // This is reached when location matches none of the three computed values, for example any
        // non-zero value before setLocation() has run.
        String logMessage = "Not Supported location : " + location;

        if (Configuration.getUseLog()) {
            com.zalvovan.Log.i(TAG, logMessage);
        }

        if (containsCrashReportSDK) {
            reportPlatformLogAtCrashReport(logMessage, -2204001);
        }

        if (uiViewListener != null) {
            uiViewListener.onFailed();
        }
    }

    /**
     * Uses the session's "channel_connect_url" when present and otherwise a built-in default. The
     * result also keys the do-not-show-today storage.
     */
    public String getChannelConnectUrl() {
        String url = SessionImpl.getInstance().getUrl("channel_connect_url");
        if (TextUtils.isEmpty(url)) {
            url = "https://channel-reward.example";
        }
        return url;
    }

    /**
     * Read from the shared log-extension cache and may be null or empty. makeChannelConnectUrl()
     * omits the parameter when it is empty.
     */
    public String getCharacterID() {
        String characterID = LogExtensionCache.getInstance().get("I_NMCharacterID");
        return characterID;
    }

    /**
     * Builds a comma list of locally added codes first, then each non-empty key of the auth
     * server's channel JSON. Duplicates are not removed. For a local "A" and server keys B and C
     * the result is "A,B,C", with the server key order following the JSONObject iteration. If the
     * server string fails to parse, only the local part is returned.
     */
    public String makeConnectedChannels() {
        String channelsStringCache = SessionImpl.getInstance().getConnectedChannelsByAuthServer();
        StringBuilder sb = new StringBuilder();

        if (connectedChannelCodeAtChannelConnectPopup != null)  {
            sb.append(connectedChannelCodeAtChannelConnectPopup);
        }

        try {
            JSONObject channelsJSON = new JSONObject(channelsStringCache);

            Iterator channels = channelsJSON.keys();
            while (channels.hasNext()) {
                String channelName = (String) channels.next();

                if (TextUtils.isEmpty(channelName)) {
                    continue;
                }

                // The comma is added only when something precedes the key, so the list never
                // starts with a separator, even when there are no local codes.
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(channelName);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            reportHandledException(e);
        }

        return sb.toString();
    }

    /**
     * Returns true at once when any local code exists, without reading the server data. Otherwise
     * it returns true on the first non-empty key in the auth server's channel JSON. A parse
     * failure leaves the result false, which treats the player as a guest.
     */
    public boolean isConnectedAnyChannel() {
        boolean bRet = false;

        if (TextUtils.isEmpty(connectedChannelCodeAtChannelConnectPopup)) {
            String channels = SessionImpl.getInstance().getConnectedChannelsByAuthServer();

            try {
                JSONObject channelsJSON = new JSONObject(channels);

                Iterator channelsIterator = channelsJSON.keys();
                while (channelsIterator.hasNext()) {
                    String channelName = (String) channelsIterator.next();

                    if (TextUtils.isEmpty(channelName)) {
                        continue;
                    }

                    bRet = true;
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                reportHandledException(e);
            }
        } else {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Builds the page address from the base URL plus "/channelreward" and query parameters. Worked
     * example: game G, player P and locale en_US give
     * base/channelreward?gameCode=G&playerId=P&localeCode=en_US&os=AOS, followed by characterId
     * and channels when non-empty. Values are appended as they are.
     */
    public String makeChannelConnectUrl() {
        String characterId = getCharacterID();

        SessionImpl sessionImpl = SessionImpl.getInstance();

        StringBuilder sb = new StringBuilder();
        sb.append(getChannelConnectUrl());
        sb.append("/channelreward");
        sb.append("?gameCode=").append(Configuration.getGameCode());
        sb.append("&playerId=").append(sessionImpl.getPlayerID());
        // Locale.getDefault() is appended through its toString(), for example en_US.
        sb.append("&localeCode=").append(Locale.getDefault());

        if (!TextUtils.isEmpty(characterId)) {
            sb.append("&characterId=").append(characterId);
        }

        /***** OS 넣기 *****/
        sb.append("&os=AOS");

        String channels = makeConnectedChannels();
        if (!TextUtils.isEmpty(channels)) {
            sb.append("&channels=").append(channels);
        }

        return sb.toString();
    }

    /**
     * Loads the date the user last chose not to see the popup, stored under the channel-connect
     * URL, and compares it with today as yyyyMMdd. The loaded value is dereferenced, so storage
     * must return a non-null string, for example an empty one when nothing is saved.
     */
    private boolean userClickedDoNotShowToday(@NonNull Context context) {
        String modifiedDate = ChannelConnectDataManager.loadTransactions(context, getChannelConnectUrl());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Date date = new java.util.Date();
        String today = format.format(date);
        return modifiedDate.equals(today);
    }

    /**
     * Builds the URL on the calling thread, then creates and shows the dialog on the main looper,
     * so it may be called from a network callback. It returns true as soon as the work is posted.
     * A later failure, such as a finishing activity, reaches the caller only through onFailed().
     */
    boolean showChannelConnectPopup(@NonNull final Activity activity, final int location, @Nullable final UIView.UIViewListener uiViewListener) {
        final String url = makeChannelConnectUrl();
        com.zalvovan.Log.v(TAG, "url :" + url);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Newer platforms get the Material no-action-bar theme, and older ones a
                // translucent no-title theme.
                int theme = android.R.style.Theme_Translucent_NoTitleBar;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    theme = android.R.style.Theme_Material_NoActionBar;
                }

                // With rotation enabled the dialog follows the sensor. Otherwise the activity is
                // pinned to the orientation captured at session creation while the popup is up.
                if (configuration.isUseRotation()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    activity.setRequestedOrientation(savedOrientation);
                }

                // The dialog receives the listener so it can report events. It is stored in the
                // field so close(), onDestroy() and the "/close" deep link can reach it.
                channelConnectDialog = new ChannelConnectDialog(activity, theme, url, configuration, uiViewListener);
                // Runs however the dialog goes away: user action, close(), onDestroy() or a
                // "/close" deep link. It restores orientation, logs the view, and for the default
                // popup records the exposure.
                channelConnectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        activity.setRequestedOrientation(savedOrientation);

                        // The view is logged at dismissal with its location, so a dialog that is
                        // never dismissed is never logged.
                        ChannelConnectLog.showPopup(Configuration.getGameCode(), location);

                        // Exposure is recorded on dismissal, not on opening. Worked example: a
                        // count of 1 becomes 2 and the date becomes today, so another default
                        // popup on the same day stops at the alreadyExposed check.
                        if (location == DEFAULT_POPUP) {
                            String playerID = SessionImpl.getInstance().getPlayerID();
                            Context appContext = activity.getApplicationContext();

                            if ((!TextUtils.isEmpty(playerID)) && (appContext != null)) {
                                setDefaultPopupsExposedDateAsToday(appContext, playerID);
                                increaseExposedCountOfDefaultPopup(appContext, playerID);
                            }
                        }

                        // Clearing the field stops close() and the deep links from acting on a
                        // dismissed dialog.
                        channelConnectDialog = null;
                    }
                });

                // A finishing activity cannot host a dialog, so the caller gets onFailed() instead
                // of onOpened().
                if (activity.isFinishing()) {
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                } else {
                    // The window is marked not focusable while show() attaches it, then made
                    // focusable again right after, so the dialog can take input once it is on
                    // screen.
                    channelConnectDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    channelConnectDialog.show();
                    channelConnectDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    if (uiViewListener != null) {
                        // onOpened() is sent only after show() returns, so the wrappers never
                        // report an open for a dialog that was not shown.
                        uiViewListener.onOpened();
                    }
                }
            }
        });
        return true;
    }

    @Override
    public void close() {
        if (channelConnectDialog != null && channelConnectDialog.isShowing()) {
            channelConnectDialog.close();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (channelConnectDialog != null) {
            channelConnectDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        if (channelConnectDialog != null && channelConnectDialog.isShowing()) {
            channelConnectDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns true once per change of VERSION: it stores the new value as soon as it differs, so
     * the next call returns false. The stored version is dereferenced, so storage must return a
     * non-null string.
     */
    boolean isNewVersion(Context context) {
        String oldversion = ChannelConnectDataManager.getVersion(context);
        String newversion = VERSION;

        if (!oldversion.equals(newversion)) {
            ChannelConnectDataManager.setVersion(context, newversion);
            return true;
        }

        return false;
    }

    @Override
    public void onCreatedSession() {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity != null) {
            savedOrientation = activity.getRequestedOrientation();
        }
    }

    @Override
    public void onInitializedSession() {
        connectedChannelCodeAtChannelConnectPopup = null;
    }

    @Override
    public void onSignedSession() {
        connectedChannelCodeAtChannelConnectPopup = null;

        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            ChannelConnectLog.sendNewVersion("ChannelConnect", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    /**
     * Appends a code to the local comma list: starting empty, "A" gives "A" and then "B" gives
     * "A,B". Repeated codes are appended again.
     */
    public void addConnectedChannelCodeAtChannelConnectPopup(String channelCode) {
        if (TextUtils.isEmpty(connectedChannelCodeAtChannelConnectPopup)) {
            connectedChannelCodeAtChannelConnectPopup = channelCode;
        } else {
            connectedChannelCodeAtChannelConnectPopup += "," + channelCode;
        }
    }

    @Override
    public void onUpdatedSession(int updateType) {
    }

    @Override
    public void onDeepLink(Uri uri) {
        com.zalvovan.Log.d(TAG, "onDeepLink: " + uri);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            com.zalvovan.Log.w(TAG, "activity is null");
        } else {
            Context context = activity.getApplicationContext();
            if (uri == null) {
                String logMessage = "Uri is null";
                com.zalvovan.Log.w(TAG, logMessage);
                if (containsCrashReportSDK) {
                    reportPlatformLogAtCrashReport(logMessage, -2205001);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String unexpectedErrno = activity.getString(Utils.getStringId(context, "nm_channel_connect_unexpected_error"));
                String confirm = activity.getString(Utils.getStringId(context, "nm_channel_connect_confirm"));
                builder.setMessage(unexpectedErrno + " [-2205001]")
                        // Set up the buttons
                        .setNegativeButton(confirm, null);
                builder.create().show();
            } else {
                // A URI without a path cannot be routed, so it gets its own error alert rather
                // than the undefined-path one.
                String path = uri.getPath();
                if (TextUtils.isEmpty(path)) {
                    String logMessage = "Path is null or empty.";
                    com.zalvovan.Log.w(TAG, logMessage);
                    if (containsCrashReportSDK) {
                        reportPlatformLogAtCrashReport(logMessage, -2205002);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String unexpectedErrno = activity.getString(Utils.getStringId(context, "nm_channel_connect_unexpected_error"));
                    String confirm = activity.getString(Utils.getStringId(context, "nm_channel_connect_confirm"));
                    builder.setMessage(unexpectedErrno + " [-2205002]")
                            // Set up the buttons
                            .setNegativeButton(confirm, null);
                    builder.create().show();

                } else {
                    // Matching is exact and case-sensitive on the full path, so "/show/" or
                    // "/Show" falls through to the undefined-path alert.
                    switch (path) {
                        case "/show":
                            // Any of these may be null when the parameter is absent. Only location
                            // is required, and callback and close are optional.
                            String locationStr = uri.getQueryParameter("location");
                            final String callback = uri.getQueryParameter("callback");
                            String close = uri.getQueryParameter("close");
                            com.zalvovan.Log.d(TAG, "/show location: " + locationStr + ", callback: " + callback + ", close: " + close);

                            try {
                                // Integer.parseInt throws NumberFormatException for null as well
                                // as for non-numeric text, so a missing location lands in the
                                // catch below.
                                int location = Integer.parseInt(locationStr);

                                // Only the link popup can be opened by deep link. Default and
                                // guest locations are rejected with the not-supported alert.
                                if (location == LINK_POPUP) {
                                    if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                                        String logMessage = "GameToken is null or empty";
                                        com.zalvovan.Log.w(TAG, logMessage);

                                        if (containsCrashReportSDK) {
                                            reportPlatformLogAtCrashReport(logMessage, -2205005);
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        String unexpectedErrno = activity.getString(Utils.getStringId(context, "nm_channel_connect_unexpected_error"));
                                        String confirm = activity.getString(Utils.getStringId(context, "nm_channel_connect_confirm"));
                                        builder.setMessage(unexpectedErrno + " [-2205005]")
                                                // Set up the buttons
                                                .setNegativeButton(confirm, null);
                                        builder.create().show();
                                        return;
                                    }

                                    // Saved before the popup opens so getCallback() returns it
                                    // while the dialog is shown. The listener below clears it on
                                    // close.
                                    callbackKit = callback;

                                    // A non-empty close value starts a deep link built from it
                                    // before the popup opens.
                                    if (!TextUtils.isEmpty(close)) {
                                        com.zalvovan.Log.d(TAG, "start close deepLink.");
                                        ChannelConnectDeepLinkManager.startDeepLink(ChannelConnectDeepLinkManager.getCloseUri(close));
                                    }

                                    // Built lazily here as in show(), because the posted dialog
                                    // code needs configuration.
                                    if (configuration == null) {
                                        configuration = new ChannelConnectConfiguration.Builder().build();
                                    }

                                    // This listener is not stored in savedListener, so a
                                    // "/callback" deep link does not reach it. On close it starts
                                    // a deep link built from the callback value when one was
                                    // given.
                                    showChannelConnectPopup(activity, location, new UIView.UIViewListener() {
                                        @Override
                                        public void onOpened() {
                                            com.zalvovan.Log.d(TAG, "onDeepLink ChannelConnect Opened");
                                        }

                                        @Override
                                        public void onClosed() {
                                            com.zalvovan.Log.d(TAG, "onDeepLink ChannelConnect Closed");
                                            if (!TextUtils.isEmpty(callback)) {
                                                com.zalvovan.Log.d(TAG, "start callback deepLink.");
                                                ChannelConnectDeepLinkManager.startDeepLink(ChannelConnectDeepLinkManager.getCallbackUri(callback));
                                            }
                                            callbackKit = null;
                                        }

                                        @Override
                                        public void onFailed() {
                                            com.zalvovan.Log.d(TAG, "onDeepLink ChannelConnect Failed");
                                        }

                                        @Override
                                        public void onRewarded() {
                                            com.zalvovan.Log.d(TAG, "onDeepLink ChannelConnect Rewarded");
                                        }
                                    });
                                } else {
                                    String logMessage = "NotSupported location : " + location;
                                    com.zalvovan.Log.w(TAG, logMessage);
                                    if (containsCrashReportSDK) {
                                        reportPlatformLogAtCrashReport(logMessage, -2205004);
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    String unexpectedErrno = activity.getString(Utils.getStringId(context, "nm_channel_connect_unexpected_error"));
                                    String confirm = activity.getString(Utils.getStringId(context, "nm_channel_connect_confirm"));
                                    builder.setMessage(unexpectedErrno + " [-2205004]")
                                            // Set up the buttons
                                            .setNegativeButton(confirm, null);
                                    builder.create().show();
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                String logMessage = "Location is not number : " + locationStr;
                                com.zalvovan.Log.w(TAG, logMessage);
                                if (containsCrashReportSDK) {
                                    reportPlatformLogAtCrashReport(logMessage, -2205003);
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                String unexpectedErrno = activity.getString(Utils.getStringId(context, "nm_channel_connect_unexpected_error"));
                                String confirm = activity.getString(Utils.getStringId(context, "nm_channel_connect_confirm"));
                                builder.setMessage(unexpectedErrno + " [-2205003]")
                                        // Set up the buttons
                                        .setNegativeButton(confirm, null);
                                builder.create().show();
                            }
                            break;
                        // Dismissing runs the dialog's dismiss listener, which restores
                        // orientation and logs the view. callbackKit is cleared even when no
                        // dialog exists.
                        case "/close":
                            if (channelConnectDialog != null) {
                                channelConnectDialog.dismiss();
                            }
                            callbackKit = null;
                            break;
                        // Calls only the saved wrapper's onClosed(), which notifies the caller and
                        // clears savedListener and callbackKit. The dialog itself is not dismissed
                        // here.
                        case "/callback":
                            if (savedListener != null) {
                                savedListener.onClosed();
                            }
                            break;
                        default:
                            String logMessage = "Undefined path : " + path;
                            com.zalvovan.Log.w(TAG, logMessage);
                            if (containsCrashReportSDK) {
                                reportPlatformLogAtCrashReport(logMessage, -2205006);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String unexpectedErrno = activity.getString(Utils.getStringId(context, "nm_channel_connect_unexpected_error"));
                            String confirm = activity.getString(Utils.getStringId(context, "nm_channel_connect_confirm"));
                            builder.setMessage(unexpectedErrno + " [-2205006]")
                                    // Set up the buttons
                                    .setNegativeButton(confirm, null);
                            builder.create().show();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Static setter that logs the call and replaces the singleton's configuration. Passing null is
     * not rejected; the next show() or "/show" deep link then builds a default one.
     */
    public static void setViewConfiguration(ChannelConnectConfiguration configuration) {
        final String METHOD_NAME = "void ChannelConnect.setViewConfiguration()";
        final String parameters = "Parameters"
                + "\nconfiguration : " + configuration;
        com.zalvovan.Log.APICalled(METHOD_NAME, parameters);
        com.zalvovan.Log.d(TAG, parameters);

        ChannelConnect.getInstance().configuration = configuration;
    }

    /**
     * Holder idiom: the instance is created when getInstance() first touches this class, and class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class ChannelConnectHolder {
        static final ChannelConnect instance = new ChannelConnect();
    }

    public static ChannelConnect getInstance() {
        return ChannelConnectHolder.instance;
    }

    /**
     * Finds the crash reporter's static reportPlatformLog method by name and invokes it with a
     * null receiver. Empty messages and a zero code are skipped. Any exception, such as a missing
     * class or method, turns containsCrashReportSDK off so callers stop trying.
     */
    private static void reportPlatformLogAtCrashReport(String message, int detailCode) {
        if (!TextUtils.isEmpty(message) && detailCode != 0) {
            try {
                Class crashReportClass = Class.forName("net.zalvovan.crash.CrashReporter");
                Method reportPlatformLog = crashReportClass.getDeclaredMethod("reportPlatformLog", String.class, String.class, int.class, String.class);
                reportPlatformLog.invoke(null, "show", "NETMARBLES_DOMAIN", detailCode, message);
            } catch (Exception e) {
                containsCrashReportSDK = false;
            }
        }
    }

    /**
     * Same reflective lookup for logHandledException. It ignores and swallows every failure and
     * does not check or change containsCrashReportSDK, so it is tried on every call.
     */
    private static void reportHandledException(Exception e) {
        try {
            Class crashReportClass = Class.forName("net.zalvovan.crash.CrashReporter");
            Method logHandledException = crashReportClass.getDeclaredMethod("logHandledException", Throwable.class);
            logHandledException.invoke(null, e);
        } catch (Exception e1) {
        }
    }

    /**
     * Returns the callback value of the open deep-link popup, or null once any popup close or a
     * "/close" deep link has cleared it.
     */
    public String getCallback() {
        return callbackKit;
    }
}
