/*
 * Shows a forum web page in a full-screen dialog over the current activity, reached either through
 * the static show methods or through deep links handled by onDeepLink. Both paths end in
 * showDialog, which posts to the main thread, sets session cookies, may change the activity's
 * requested orientation, and builds the dialog held in forumWebViewDialog. Activity lifecycle
 * callbacks are forwarded to that dialog only while it is showing. Its dismiss listener clears the
 * field and restores the orientation captured in onCreatedSession. All state sits on the single
 * instance returned by getInstance, so savedListener, callbackKit and the dialog are shared by
 * every caller.
 */
package com.zalvovan.forum.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalvovan.ForumGuild;
import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.forum.Impl.ConfigurationImpl;
import com.zalvovan.forum.view.common.ForumWebViewDataManager;
import com.zalvovan.forum.view.common.ForumWebViewDeepLinkManager;
import com.zalvovan.forum.view.common.ForumWebViewDialog;
import com.zalvovan.forum.view.common.ForumWebViewLog;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as both a UI view plugin and a deep link plugin. The private constructor and the holder
 * class make getInstance the only way to obtain it, so ForumWebView.this inside callbacks is
 * always that same instance.
 */
public class ForumWebView implements IUIView, IDeepLink {

    public static final String VERSION = "1.4.4.4100.1";
    /**
     * Holds the kit id passed to setLocation; it is public, static and mutable.
     */
    public static int FORUM_WEBVIEW = 0;
    private static final String TAG = ForumWebView.class.getName();
    private ForumViewConfiguration configuration;
    private UIView.UIViewListener savedListener;
    /**
     * Callback value from the last /show deep link that successfully opened a page. It is cleared
     * by /close, by the deep link dialog's onClosed, and by the wrapper listener in show, and it
     * is read through getCallback.
     */
    private String callbackKit;
    /**
     * Dialog currently on screen, or null; showDialog sets it and the dismiss listener clears it.
     */
    private ForumWebViewDialog forumWebViewDialog;
    /**
     * These type values are passed unchanged to the dialog: /show type 1 maps to TYPE_OFFICIAL and
     * type 2 to TYPE_GUILD.
     */
    public static final int TYPE_OFFICIAL = 10;
    public static final int TYPE_GUILD = 20;
    /**
     * The constructor sets this to true, so orientation handling is on unless
     * setUseOrientation(false) is called.
     */
    private boolean useOrientation;
    /**
     * Requested orientation captured in onCreatedSession. It is reapplied on dismiss, and also
     * when the dialog opens without rotation.
     */
    private static int savedOrientation;

    @Override
    public void setLocation(int kitId, int location) {
        // Only the kit id is stored; location is ignored.
        FORUM_WEBVIEW = kitId;
    }

    @Override
    public void show(int location, @Nullable UIView.UIViewListener listener) {
        // This overload has no url to load, so it only logs and reports onFailed to a non-null
        // listener.
        Log.w(TAG, "Cannot know url to load");
        Log.w(TAG, "Use this API: show(String url, UIViewListener listener)");
        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void close() {
        // The isShowing check means a dialog that was created but never shown is left alone.
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing()) {
            forumWebViewDialog.close();
        }
    }

    @Override
    public void onResume() {
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing()) {
            forumWebViewDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing()) {
            forumWebViewDialog.onPause();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing()) {
            forumWebViewDialog.close();
        }
    }

    /**
     * newConfig is not forwarded; the dialog is only told that a change happened.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing()) {
            forumWebViewDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing()) {
            forumWebViewDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the message from string resources looked up by name, then appends the code in
     * brackets, giving "<message> [-6210100]". If a resource is missing, NotFoundException is
     * caught and printed and no dialog appears.
     */
    private void showAlertDialog(Activity activity, String code) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            String message = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_forum_webview_unexpected_error"));
            String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_forum_webview_confirm"));

            alertDialogBuilder.setMessage(message + " [" + code + "]");
            alertDialogBuilder.setPositiveButton(confirm, null);

            // Skips attaching a new window to an activity that is already finishing.
            if (!activity.isFinishing()) {
                alertDialogBuilder.create().show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * IDeepLink
     */
    @Override
    public void onDeepLink(Uri uri) {
        // Routes on the URI path alone; only /show reads query parameters. Each failure shows an
        // alert with its own code and returns.
        Log.d(TAG, "onDeepLink: " + uri);
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-6210100");
            return;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-6210101");
            return;
        }
        // Handles three paths: /show, /close and /callback. Any other non-empty path falls to
        // default with code -6210102.
        switch (path) {
            case "/show":
                final String type = uri.getQueryParameter("type");
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");
                Log.d(TAG, "/show type: " + type + ", callback: " + callback + ", close: " + close);
                // The session must already hold a game token; otherwise no forum lookup is
                // started.
                if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                    Log.w(TAG, "not authenticated.");
                    //error
                    showAlertDialog(activity, "-6211001");
                    return;
                }
                try {
                    // A missing type reaches here as null, and Integer.parseInt(null) throws
                    // NumberFormatException. So an absent type and a non-numeric type both end in
                    // the catch with code -6211101, the same code as an unknown number such as 3.
                    int _type = Integer.parseInt(type);
                    // deep link type 1: official forum, 2: guild forum
                    if (_type == 1) {
                        // The lookup is asynchronous. The dialog opens later from onReceived, and
                        // callbackKit is set only when the lookup succeeds.
                        ForumGuild.officialCafeId(new ForumGuild.OfficialCafeIdListener() {

                            @Override
                            public void onReceived(Result result, String officialCafeId) {
                                if (result.isSuccess()) {
                                    // For example, a base URL of ".../forum" and an id of "123"
                                    // give ".../forum/123".
                                    String url = ConfigurationImpl.getInstance().getForumWebViewURL() + "/" + officialCafeId;
                                    Log.d(TAG, "url : " + url);
                                    ForumWebView.this.callbackKit = callback;
                                    ForumWebView.this.showDeepLink(activity, url, close, TYPE_OFFICIAL, callback);
                                } else {
                                    Log.w(TAG, "Fail to get forum data.");
                                    //error
                                    showAlertDialog(activity, "-6211103");
                                    // This return only leaves the callback; onDeepLink has already
                                    // returned by then.
                                    return;
                                }
                            }
                        });
                    } else if (_type == 2) {
                        // guildId is checked only for type 2, before the existence query is sent.
                        final String guildId = uri.getQueryParameter("guildId");
                        if (TextUtils.isEmpty(guildId)) {
                            Log.w(TAG, "guildId is null or empty.");
                            //error
                            showAlertDialog(activity, "-6211102");
                            return;
                        }
                        ForumGuild.checkGuildExistence(guildId, new ForumGuild.CheckGuildExistenceListener() {
                            @Override
                            public void onReceived(Result result, boolean guild) {
                                if (result.isSuccess()) {
                                    if (guild) {
                                        // The game code and guild id are joined by an underscore.
                                        // For example, game code "abc" and guildId "42" give base
                                        // + "/abc_42".
                                        String url = ConfigurationImpl.getInstance().getForumWebViewURL() + "/" + com.zalvovan.Configuration.getGameCode() + "_" + guildId;
                                        Log.d(TAG, "url : " + url);
                                        ForumWebView.this.callbackKit = callback;
                                        ForumWebView.this.showDeepLink(activity, url, close, TYPE_GUILD, callback);
                                    } else {
                                        Log.w(TAG, "Not existed guild.");
                                        //error
                                        showAlertDialog(activity, "-6211104");
                                        return;
                                    }
                                } else {
                                    Log.w(TAG, "Fail to get forum data.");
                                    //error
                                    showAlertDialog(activity, "-6211103");
                                    return;
                                }
                            }
                        });
                    } else {
                        Log.w(TAG, "not defined type.");
                        //error
                        showAlertDialog(activity, "-6211101");
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.w(TAG, "invalid type.");
                    //error
                    showAlertDialog(activity, "-6211101");
                    return;
                }
                break;
            case "/close":
                // dismiss fires the dismiss listener set in showDialog, which restores the
                // orientation and nulls the field. callbackKit is cleared even when no dialog
                // exists.
                if (forumWebViewDialog != null) {
                    forumWebViewDialog.sendCloseLog();
                    forumWebViewDialog.dismiss();
                }
                this.callbackKit = null;
                break;
            case "/callback":
                // Only the listener saved by the static show path is notified here. showDeepLink
                // never sets savedListener.
                if (savedListener != null) {
                    savedListener.onClosed();
                }
                break;
            default:
                Log.w(TAG, "undefined path.");
                //error
                showAlertDialog(activity, "-6210102");
                break;
        }
    }

    /**
     * When close is non-empty, its deep link is started at once. That happens before the posted
     * dialog creation runs on the main thread. The page always uses a default configuration.
     */
    public void showDeepLink(Activity activity, String url, String close, int type, final String callback) {
        if (!TextUtils.isEmpty(close)) {
            Log.d(TAG, "start close deeplink.");
            ForumWebViewDeepLinkManager.startDeepLink(ForumWebViewDeepLinkManager.getCloseUri(close));
        }
        ForumViewConfiguration configuration = new ForumViewConfiguration.Builder().build();
        showDialog(activity, url, configuration, type, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                Log.d(TAG, "onDeepLink ForumWebView Opened");
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "onDeepLink ForumWebView Closed");
                // On close, the callback deep link is started only when the /show link carried a
                // callback value.
                if (!TextUtils.isEmpty(callback)) {
                    Log.d(TAG, "start callback deeplink.");
                    ForumWebViewDeepLinkManager.startDeepLink(ForumWebViewDeepLinkManager.getCallbackUri(callback));
                }
                ForumWebView.this.callbackKit = null;
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "onDeepLink ForumWebView Failed");
            }

            @Override
            public void onRewarded() {
                Log.d(TAG, "onDeepLink ForumWebView Rewarded");
                // Every reward from a deep link opened page fires the rewarded deep link; no value
                // from the page is passed along.
                Uri uri = ForumWebViewDeepLinkManager.getRewardedUri();
                ForumWebViewDeepLinkManager.startDeepLink(uri);
            }
        });
    }

    @Override
    public void onCreatedSession() {
        // isNewVersion also stores VERSION, so the new-version log is sent once per change of the
        // stored version string.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            String pluginName = "Forum";
            String version = VERSION;
            String gameCode = com.zalvovan.core.ConfigurationImpl.getInstance().getGameCode();
            ForumWebViewLog.sendNewVersion(pluginName, version, gameCode);
        }

        ActivityManager activityManager = ActivityManager.getInstance();
        // The orientation requested at session creation becomes the restore target used by
        // showDialog and the dismiss listener.
        ForumWebView.savedOrientation = activityManager.getActivity().getRequestedOrientation();
    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int state) {

    }

    // For Deep Link
    public String getCallback() {
        return callbackKit;
    }

    /**
     * Configuration for ForumWebView
     * <p/>
     * <p>
     * Refer to {@link ForumViewConfiguration} or {@link ForumViewConfiguration.Builder}.
     * </p>
     *
     * @param configuration Configuration for ForumWebView
     */
    @Deprecated
    public void setConfiguration(ForumViewConfiguration configuration) {
        // Only getConfiguration reads this field. Both show paths take or build their own
        // configuration.
        Log.w(TAG, "setConfiguration api is deprecated at 1.4.0");
        this.configuration = configuration;
    }

    /**
     * Get configuration for ForumWebView
     *
     * @return Configuration for ForumWebView.
     */
    public ForumViewConfiguration getConfiguration() {
        return this.configuration;
    }

    /**
     * Sets the configuration for ForumWebView.
     *
     * @param configuration Configuration for webview
     */
    @Deprecated
    public static void setViewConfiguration(ForumViewConfiguration configuration) {
        // Static form that delegates to the singleton's setConfiguration.
        ForumWebView.getInstance().setConfiguration(configuration);
    }

    /**
     * Show ForumWebView
     *
     * @param url              Forum url to load
     * @param type             target type      TYPE_OFFICIAL or TYPE_GUILD
     * @param uiViewListener listener to know ForumWebView state
     */
    public static void show(final String url, int type, final UIView.UIViewListener uiViewListener) {
        // Uses a freshly built default configuration.
        ForumViewConfiguration configuration = new ForumViewConfiguration.Builder().build();
        show(url, configuration, type, uiViewListener);
    }

    /**
     * Show ForumWebView
     *
     * @param url              Forum url to load
     * @param configuration    Configuration for ForumWebView
     * @param type             target type      TYPE_OFFICIAL or TYPE_GUILD
     * @param uiViewListener listener to know ForumWebView state
     */
    public static void show(final String url, ForumViewConfiguration configuration, int type, final UIView.UIViewListener uiViewListener) {
        // Checks run in order: activity, url, then game token. The first one that fails calls
        // onFailed and returns without showing anything.
        Log.d(TAG, "url : " + url + "\nconfiguration : " + configuration + "\nlistener : " + uiViewListener);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.w(TAG, "not authenticated.");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // Suppresses the page for the rest of the day. The stored date for this url is compared
        // with today formatted as yyyyMMdd, and a match reports onClosed, not onFailed, without
        // opening the dialog.
        String lastForumTransactionsDate = ForumWebViewDataManager.loadTransactions(activity.getApplicationContext(), url);
        // The default locale and time zone are used, so the day boundary follows the device clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        Date currentDate = new Date();
        String currentForumTransactionsDate = sdf.format(currentDate);

        if (lastForumTransactionsDate.equals(currentForumTransactionsDate)) {
            Log.i(TAG, "Not Show Today");
            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }
            return;
        }

        // Wraps the caller's listener. onClosed first clears savedListener and callbackKit on the
        // singleton; the other events pass straight through when a listener exists.
        final UIView.UIViewListener listener = new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }

            @Override
            public void onClosed() {
                ForumWebView.getInstance().savedListener = null;
                ForumWebView.getInstance().callbackKit = null;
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
        // Stored before the dialog opens so that a /callback deep link arriving while the page is
        // up can reach this listener.
        ForumWebView.getInstance().savedListener = listener;
        ForumWebView.getInstance().showDialog(activity, url, configuration, type, listener);
    }

    private void showDialog(final Activity activity, final String url, final ForumViewConfiguration configuration, final int type, final UIView.UIViewListener uiViewListener) {
        // All dialog work is posted to the main looper, so it runs on the UI thread whichever
        // thread called show or the lookup callbacks.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                // Falls back to the translucent theme below API 21 and uses the Material
                // no-action-bar theme from Lollipop on.
                int theme = android.R.style.Theme_Translucent_NoTitleBar;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    theme = android.R.style.Theme_Material_NoActionBar;
                }

                // Session cookies are set before the dialog is created with the url.
                Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);
                Log.d(TAG, "useOrientation :" + useOrientation);
                // When orientation handling is on, a configuration with rotation enabled lets the
                // sensor decide. A null configuration, or one without rotation, reapplies the
                // saved orientation.
                if (useOrientation) {
                    Log.d(TAG, "change Android Orientation");
                    if (configuration != null && configuration.isUseRotation()) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        activity.setRequestedOrientation(savedOrientation);
                    }
                }

                ForumWebView instance = ForumWebView.getInstance();
                // Replaces any previous reference, so only the newest dialog receives lifecycle
                // forwards and deep link /close.
                instance.forumWebViewDialog = new ForumWebViewDialog(activity, theme, url, configuration, type, uiViewListener);
                instance.forumWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // useOrientation is read at dismiss time, so a change made while the
                        // dialog is open takes effect here.
                        if (useOrientation) {
                            Log.d(TAG, "restore saved Orientation");
                            ActivityManager activityManager = ActivityManager.getInstance();
                            activityManager.getActivity().setRequestedOrientation(savedOrientation);
                        }

                        // Clearing the field lets the lifecycle methods and /close treat the page
                        // as gone.
                        ForumWebView.this.forumWebViewDialog = null;
                    }
                });

                if (!activity.isFinishing()) {
                    // show without focus first, then allow focus once the dialog is attached
                    instance.forumWebViewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    instance.forumWebViewDialog.show();
                    instance.forumWebViewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // onOpened is reported right after show(), without waiting for any page load.
                    if (uiViewListener != null) {
                        uiViewListener.onOpened();
                    }
                } else {
                    // On a finishing activity the dialog is never shown; the field still holds it,
                    // but isShowing keeps the lifecycle forwards from reaching it.
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Writing the new version here means that a second call with the same VERSION returns false.
     */
    boolean isNewVersion(Context ctx) {
        String currentVersionOfApp = VERSION;
        String lastVersionOfApp = ForumWebViewDataManager.getVersion(ctx);

        if (!lastVersionOfApp.equals(currentVersionOfApp)) {
            ForumWebViewDataManager.setVersion(ctx, currentVersionOfApp);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Affects the next showDialog and any dismiss that happens after this call.
     */
    public void setUseOrientation(boolean useOrientation) {
        Log.d(TAG, "setUseOrientation " + useOrientation);
        this.useOrientation = useOrientation;
    }

    // The below codes are for singleton instance
    private ForumWebView() {
        android.util.Log.i(TAG, "[Plug-in Version] Forum : " + VERSION);
        useOrientation = true;
    }

    /**
     * The holder class is loaded on first use, so the instance is created lazily, and JVM class
     * initialization makes that creation thread-safe.
     */
    public static ForumWebView getInstance() {
        return ForumWebViewHolder.instance;
    }

    private static class ForumWebViewHolder {
        static final ForumWebView instance = new ForumWebView();
    }

}
