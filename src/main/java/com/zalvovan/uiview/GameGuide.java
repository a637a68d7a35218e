/*
 * Opens a web-based game guide in a dialog over the current activity, either through the public
 * show calls or through deep links, as a single lazily created instance. Both paths check for an
 * activity, a game token and the session's "gameGuideUrl", build the page URL from that base, the
 * game code and an optional menu fragment, then post dialog creation to the main thread. The
 * instance keeps the tracked dialog, the view configuration, the callback value of the last /show
 * deep link and the listener of the last show call, which a /callback deep link fires. Lifecycle
 * calls reach the dialog only while it is showing, and session creation reports the version when
 * the stored one differs.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.gameguide.GameGuideDataManager;
import com.zalvovan.uiview.gameguide.GameGuideDeepLinkManager;
import com.zalvovan.uiview.gameguide.GameGuideDialog;
import com.zalvovan.uiview.gameguide.GameGuideLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class GameGuide implements IUIView, IDeepLink {

    /**
     * Logged at construction, compared with the stored version in isNewVersion, and sent with the
     * new-version log.
     */
    public static final String VERSION = "1.4.3.4007.1";
    private static final String TAG = GameGuide.class.getName();
    /**
     * Written by setLocation with its min argument; a /show deep link is accepted only when its
     * location equals this value, which stays 0 until setLocation runs.
     */
    public static int GAME_GUIDE = 0;
    /**
     * Callback query value of the latest /show deep link, returned by getCallback; cleared by
     * /close and when either listener reports onClosed.
     */
    private String callbackKit;
    /**
     * Wrapper listener from the last showGameGuide call; a deep-link /show does not replace it. A
     * /callback deep link fires its onClosed, which sets it back to null.
     */
    private UIView.UIViewListener savedListener;

    /**
     * Only the holder calls this, so the version line is logged once per process.
     */
    private GameGuide() {
        android.util.Log.i(TAG, "[Plug-in Version] GameGuide : " + VERSION);
    }

    public static GameGuide getInstance() {
        return GameGuideViewHolder.instance;
    }

    //Holder
    private static class GameGuideViewHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the instance is
         * created lazily and exactly once under JVM class-initialization rules.
         */
        static final GameGuide instance = new GameGuide();
    }

    /**
     * UIViewLocation 을 설정한다. (Internal method)
     *
     * @param min 최소값 지정
     * @param max 최대값 지정
     */
    @Override
    public void setLocation(int min, int max) {
        // Only min is kept; max is ignored.
        GAME_GUIDE = min;
    }

    /**
     * 게임 가이드를 띄운다. (Internal method)
     *
     * @param location 위치 값 (사용하지 않음)
     * @param listener 결과를 전달받기 위해 상속받은 클래스
     */
    @Override
    public void show(int location, @Nullable UIView.UIViewListener listener) {
        // No menu ID is passed, so the guide opens at the game's root page without a "#cont/"
        // fragment.
        showGameGuide(null, listener);
    }

    /**
     * 지정한 메뉴로 게임 가이드를 띄운다.
     *
     * @param menuID 메뉴 ID
     */
    public static void show(String menuID, @Nullable UIView.UIViewListener listener) {
        String apiName = "void GameGuide.show()";
        String message = "Parameters\nmenuID : " + menuID;
        Log.APICalled(apiName, message);
        Log.d(TAG, message);
        // Routes to the same checks and dialog path as the interface show, with the menu appended
        // as a fragment.
        getInstance().showGameGuide(menuID, listener);
    }

    //GameGuide
    private GameGuideViewConfiguration configuration;

    /**
     * 게임 가이드 화면 설정을 적용하기 위한 GameGuideViewConfiguration 클래스를 등록한다.
     *
     * @param gameGuideViewConfiguration 설정 클래스
     */
    public static void setViewConfiguration(GameGuideViewConfiguration gameGuideViewConfiguration) {
        String apiName = "void GameGuide.setViewConfiguration()";
        String message = "Parameters\nconfiguration : " + gameGuideViewConfiguration;
        Log.APICalled(apiName, message);
        Log.d(TAG, message);
        // Passing null here is harmless: the next show builds and caches a default configuration.
        getInstance().configuration = gameGuideViewConfiguration;
    }

    /**
     * At most one dialog is tracked; a new show replaces it, and its dismiss listener clears the
     * field only if it is still the current one.
     */
    private GameGuideDialog gameGuideDialog;

    private void showGameGuide(String menuID, UIView.UIViewListener listener) {
        if (configuration == null) {
            // Cached in the field, so later shows and deep links reuse this default instead of
            // building another.
            configuration = new GameGuideViewConfiguration.Builder().build();
        }
        showGameGuide(menuID, configuration, listener);
    }

    //GameGuide 띄우기
    private void showGameGuide(final String menuID, final GameGuideViewConfiguration configuration,
            final UIView.UIViewListener uiViewListener) {
        // Checks run in order (activity, token, URL); each failure reports onFailed and returns
        // before anything is built or shown.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }
        SessionImpl session = SessionImpl.getInstance();
        String gameToken = session.getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.w(TAG, "not authenticated.");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }
        String nmGameGuideUrl = session.getUrl("gameGuideUrl");
        if (TextUtils.isEmpty(nmGameGuideUrl)) {
            Log.e(TAG, "gameGuideUrl is null or empty.");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // Example: base "host/guide" with game code "G1" and menu "m5" gives
        // "host/guide/G1#cont/m5"; a base "host/guide/" gets no second slash.
        StringBuilder builder = new StringBuilder();
        builder.append(nmGameGuideUrl);
        if (nmGameGuideUrl.endsWith("/")) {
            builder.append(ConfigurationImpl.getInstance().getGameCode());
        } else {
            builder.append("/").append(ConfigurationImpl.getInstance().getGameCode());
        }
        if (!TextUtils.isEmpty(menuID)) {
            builder.append("#cont/").append(menuID);
        }
        String url = builder.toString();
        Log.d(TAG, "GameGuideUrl : " + url);

        //Check
        Context context = activity.getApplicationContext();
        // The date stored for this exact URL is compared with today's date as yyyyMMdd in the
        // default locale; on a match the guide is skipped and onClosed, not onFailed, is reported.
        // Because the full URL is the key, each menu ID is tracked separately, and
        // loadTransactions must return a non-null string since equals is called on it.
        String lastShowDate = GameGuideDataManager.loadTransactions(context, url);
        SimpleDateFormat simdateformat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date sysdate = new Date();
        String sysdateStr = simdateformat.format(sysdate);
        if (lastShowDate.equals(sysdateStr)) {
            Log.i(TAG, "Not Show Today");
            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }
            return;
        }

        // Forwards each event to the caller's listener; onClosed also clears savedListener and
        // callbackKit, so a later /callback deep link does not report the close again.
        UIView.UIViewListener listener = new UIView.UIViewListener() {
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

        // Kept so a /callback deep link can trigger this wrapper's onClosed.
        savedListener = listener;

        showGameGuideDialog(activity, url, configuration, listener);
    }

    private void showGameGuideDialog(final Activity activity, final String url,
            final GameGuideViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        // Dialog work runs on the main thread whatever thread called show, so onOpened or onFailed
        // arrives after show has already returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Session cookies are applied before the dialog is built.
                Map<String, String> hashMap = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, hashMap);

                int themeResId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_NoActionBar
                        : android.R.style.Theme_Translucent_NoTitleBar;

                // Any guide still showing is dismissed first, so only one is open at a time.
                if (gameGuideDialog != null && gameGuideDialog.isShowing()) {
                    gameGuideDialog.dismiss();
                }
                gameGuideDialog = new GameGuideDialog(activity, themeResId, url, configuration, uiViewListener);
                gameGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The dismiss callback can run after a newer dialog has been assigned; the
                        // identity check keeps an old dialog from clearing the new one's
                        // reference.
                        if (gameGuideDialog == dialogInterface) {
                            gameGuideDialog = null;
                        }
                    }
                });

                if (!activity.isFinishing()) {
                    // The window is made non-focusable while show attaches it, and focusable again
                    // right after.
                    gameGuideDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    gameGuideDialog.show();
                    gameGuideDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // onOpened is reported as soon as show returns; a finishing activity gets
                    // onFailed and no dialog is shown.
                    if (uiViewListener != null) {
                        uiViewListener.onOpened();
                    }
                } else {
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            }
        });
    }

    //LifeCycle
    @Override
    public void close() {
        // show 중일때 닫기
        if (gameGuideDialog != null && gameGuideDialog.isShowing()) {
            // Does nothing when no dialog is showing.
            gameGuideDialog.close();
        }
    }

    @Override
    public void onResume() {
        // show 중일때 정보 전달
        if (gameGuideDialog != null && gameGuideDialog.isShowing()) {
            // Forwarded only while showing, as are onPause and onConfigurationChanged below.
            gameGuideDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        // show 중일때 정보 전달
        if (gameGuideDialog != null && gameGuideDialog.isShowing()) {
            gameGuideDialog.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // show 중일때 닫기
        if (gameGuideDialog != null && gameGuideDialog.isShowing()) {
            // Same as close: a showing guide is closed when the activity is destroyed.
            gameGuideDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // show 중일때 정보 전달
        if (gameGuideDialog != null && gameGuideDialog.isShowing()) {
            gameGuideDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreatedSession() {
        // Check new version
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            String kit = "GameGuide";
            String version = VERSION;
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            GameGuideLog.sendNewVersion(kit, version, gameCode);
        }
    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int newState) {

    }

    /**
     * The message is the resource "nm_game_guide_unexpected_error" followed by the code in
     * brackets; the button has no listener and only closes the alert. A missing resource is caught
     * and printed, and no alert appears.
     */
    private void showAlertDialog(Activity activity, String errorCode) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            String bodyText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_game_guide_unexpected_error"));
            String confirmText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_game_guide_confirm"));
            builder.setMessage(bodyText + " [" + errorCode + "]");
            builder.setPositiveButton(confirmText, null);
            if (!activity.isFinishing()) {
                builder.create().show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);

        Activity activity = ActivityManager.getInstance().getActivity();
        // With no activity there is nowhere to show an alert, so this case returns silently.
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5410100");
            return;
        }
        /*
        path :
            /show - 게임 가이드 오픈
            /close - 게임 가이드 닫기
            /callback - 게임 가이드 콜백
        query (/show) :
             location  callback[게임 가이드 닫힘 시 콜백 딥링크]
             menuid  close[닫기 딥링크]
         */
        final String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5410101");
            return;
        }
        // Each path returns early on error, after an alert with its own code.
        switch (path) {
            case "/show": {
                String location = uri.getQueryParameter("location");
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");
                Log.d(TAG, "/show location: " + location + ", callback: " + callback + ", close: " + close);
                try {
                    // A missing or non-numeric location throws NumberFormatException, which is
                    // caught below and gives the same code as a location that does not match.
                    int _location = Integer.parseInt(location);
                    if (_location != GameGuide.GAME_GUIDE) {
                        Log.w(TAG, "not defined location.");
                        showAlertDialog(activity, "-5411101");
                        return;
                    }
                    // These checks mirror showGameGuide but report through alerts; this path skips
                    // the once-a-day check and leaves savedListener unchanged.
                    SessionImpl session = SessionImpl.getInstance();
                    // Check Alert
                    String gameToken = session.getGameToken();
                    if (TextUtils.isEmpty(gameToken)) {
                        Log.w(TAG, "not authenticated.");
                        showAlertDialog(activity, "-5410001");
                        return;
                    }

                    String nmGameGuideUrl = session.getUrl("gameGuideUrl");
                    if (TextUtils.isEmpty(nmGameGuideUrl)) {
                        Log.w(TAG, "gameGuideUrl is null or empty.");
                        showAlertDialog(activity, "-5411002");
                        return;
                    }

                    StringBuilder builder = new StringBuilder();
                    builder.append(nmGameGuideUrl);
                    if (nmGameGuideUrl.endsWith("/")) {
                        builder.append(ConfigurationImpl.getInstance().getGameCode());
                    } else {
                        builder.append("/").append(ConfigurationImpl.getInstance().getGameCode());
                    }
                    String menuID = uri.getQueryParameter("menuid");
                    if (!TextUtils.isEmpty(menuID)) {
                        builder.append("#cont/").append(menuID);
                    }
                    String url = builder.toString();
                    Log.d(TAG, "GameGuideUrl : " + url);
                    // Set before the dialog opens, so getCallback returns it while the guide is
                    // up.
                    callbackKit = callback;
                    // The close deep link starts right away, before the guide is shown, not when
                    // it closes.
                    if (!TextUtils.isEmpty(close)) {
                        Log.d(TAG, "start close deeplink.");
                        Uri closeUri = GameGuideDeepLinkManager.getCloseUri(close);
                        GameGuideDeepLinkManager.startDeepLink(closeUri);
                    }
                    if (configuration == null) {
                        configuration = new GameGuideViewConfiguration.Builder().build();
                    }
                    // Guide events become deep links: closing starts the callback link when one
                    // was given, and a reward starts the rewarded link; opened and failed are only
                    // logged.
                    showGameGuideDialog(activity, url, configuration, new UIView.UIViewListener() {
                        @Override
                        public void onOpened() {
                            Log.d(TAG, "onDeepLink GameGuide Opened");

                        }

                        @Override
                        public void onClosed() {
                            Log.d(TAG, "onDeepLink GameGuide Closed");
                            if (!TextUtils.isEmpty(callback)) {
                                Log.d(TAG, "start callback deeplink.");
                                Uri callbackUri = GameGuideDeepLinkManager.getCallbackUri(callback);
                                GameGuideDeepLinkManager.startDeepLink(callbackUri);
                            }
                            callbackKit = null;
                        }

                        @Override
                        public void onFailed() {
                            Log.d(TAG, "onDeepLink GameGuide Failed");
                        }

                        @Override
                        public void onRewarded() {
                            Log.d(TAG, "onDeepLink GameGuide Rewarded");
                            Uri rewardedUri = GameGuideDeepLinkManager.getRewardedUri();
                            GameGuideDeepLinkManager.startDeepLink(rewardedUri);
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.w(TAG, "wrong location.");
                    showAlertDialog(activity, "-5411101");
                    return;
                }
                break;
            }
            case "/close": {
                // Dismisses the tracked dialog even when it is not showing, and clears the stored
                // callback.
                if (gameGuideDialog != null) {
                    gameGuideDialog.dismiss();
                }
                callbackKit = null;
                break;
            }
            case "/callback": {
                // onClosed of the saved wrapper clears savedListener, so a second /callback does
                // nothing until the next show.
                if (savedListener != null) {
                    savedListener.onClosed();
                }
                break;
            }
            default: {
                Log.w(TAG, "undefined path.");
                // Unknown paths, such as "/open", get their own alert code.
                showAlertDialog(activity, "-5410102");
                return;
            }
        }
    }

    public String getCallback() {
        // Null unless a /show deep link set a callback and the guide has not closed or received
        // /close since.
        return callbackKit;
    }

    /**
     * Returns true and stores VERSION when the saved version differs, so a second call returns
     * false; getVersion must return a non-null string because equals is called on it.
     */
    public boolean isNewVersion(Context context) {
        boolean updated = false;
        String savedVsersion = GameGuideDataManager.getVersion(context);
        if (!savedVsersion.equals(GameGuide.VERSION)) {
            GameGuideDataManager.setVersion(context, GameGuide.VERSION);
            updated = true;
        }
        return updated;
    }
}
