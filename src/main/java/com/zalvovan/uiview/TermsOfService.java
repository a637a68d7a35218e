/*
 * Public entry point of a terms-and-consent plugin. It passes terms screens, push defaults and
 * lifecycle events on to the terms, COPPA and age-dialog managers, and it opens the buy-limit web
 * page when the location number chosen through setLocation asks for it. Buy-limit levels are
 * cached per player through TosDataManager with an expiration time; session updates reset that
 * cache and refresh it from the server, and show, getBuyLimitLevel and the deprecated execute read
 * it. Most answers go back through a main-looper handler. The deprecated execute API sends its
 * results to the single listener stored in this singleton.
 */
package com.zalvovan.uiview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.auth.AuthDataManager;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.internal.util.WebViewBroadcast;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.uiview.tos.TosLog;
import com.zalvovan.uiview.tos.TosLogger;
import com.zalvovan.uiview.tos.TosNetwork;
import com.zalvovan.uiview.tos.buylimit.BuyLimitContents;
import com.zalvovan.uiview.tos.coppa.AgeDialog;
import com.zalvovan.uiview.tos.coppa.CoppaManager;
import com.zalvovan.uiview.tos.terms.MultipleTermsManager;
import com.zalvovan.uiview.tos.terms.SingleTermsManager;
import com.zalvovan.uiview.tos.terms.TermsDataManager;
import com.zalvovan.uiview.tos.terms.TermsOfServiceManager;
import com.zalvovan.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, reached through getInstance, so the handler and the deprecated
 * listener field are shared by every caller.
 */
public class TermsOfService implements IUIView {

    private static final String TAG = com.zalvovan.uiview.TermsOfService.class.getName();

    /**
     * Compared with the stored plugin version on each signed session, so changing it makes the
     * new-version log go out once.
     */
    public static final String VERSION = "4.10.0.1.1";

    // region deprecated
    /**
     * @deprecated int getCoppaStatus 사용바랍니다.
     */
    @Deprecated
    public interface Action {
        /**
         * @deprecated void getBuyLimitLevel 사용바랍니다.
         */
        @Deprecated
        public static final int BUY_LIMIT_LEVEL = 1;
        /**
         * @deprecated void getCoppaStatus 사용바랍니다.
         */
        @Deprecated
        public static final int GET_COPPA_STATUS = 2;
        /**
         * @deprecated void getSingleTermsStatus 사용바랍니다.
         */
        @Deprecated
        public static final int GET_SINGLE_TERMS_STATUS = 3;
    }

    /**
     * @deprecated int getCoppaStatus 사용바랍니다.
     */
    @Deprecated
    public interface TermsOfServiceListener {
        /**
         * @deprecated void getBuyLimitLevel 사용바랍니다.
         */
        @Deprecated
        public static final int BUY_LIMIT_LEVEL = 1;
        /**
         * @deprecated void getCoppaStatus 사용바랍니다.
         */
        @Deprecated
        public static final int GET_COPPA_STATUS = 2;
        /**
         * @deprecated void getSingleTermsStatus 사용바랍니다.
         */
        @Deprecated
        public static final int GET_SINGLE_TERMS_STATUS = 3;

        /**
         * Called on the main thread with an Action code and a map keyed buyLimitLevel,
         * coppaStatus, or resultCode, resultMessage, termsCode and an optional status, depending
         * on the action.
         */
        void onReceived(int action, Map<String, Object> data);
    }
    // endregion


    public interface GetBuyLimitLevelListener {
        /**
         * Receives 0, 1 or 2 from BUY_LIMIT_STATUS, -1 when the buy-limit page should be shown, a
         * level the server returned, or -999 when no game token exists.
         */
        void onGetBuyLimitLevel(int level);
    }

    public interface GetSingleTermsStatusListener {
        /**
         * agreement is 1 when agreed, 0 when not, 2 when the agreement call succeeded without a
         * yes or no, and -999 when resultCode is not 0 or termsCode is empty.
         */
        void onGetSingleTermsStatus(int resultCode,
                                            String resultMessage,
                                            String termsCode,
                                            int agreement);
    }

    /**
     * Levels kept in the per-player cache; any level below TWENTY_YEARS_OLD_OR_OLDER counts as
     * "must show the page" in requestBuyLimitLevel.
     */
    interface BUY_LIMIT_STATUS {
        int UNDER_SIXTEEN_YEARS = 1;
        int SIXTEEN_YEARS_TO_TWENTY_YEARS = 2;
        int TWENTY_YEARS_OLD_OR_OLDER = 0;
        /**
         * Stored after a server reply of 1000 or when the cached value has expired; it is the only
         * level for which showBuyLimit opens the web page.
         */
        int SHOW_BUY_LIMIT = -1;
    }

    /**
     * Until setLocation runs, all four location fields keep the default 0, so show(int, ...) with
     * location 0 takes the COPPA branch, which is tested first.
     */
    @Deprecated
    public static int TERMS_OF_SERVICE;
    @Deprecated
    public static int LOCATION_INFO;
    public static int COPPA;
    public static int BUY_LIMIT;

    /**
     * Hands the whole multi-terms flow to MultipleTermsManager; the listener is passed on
     * unchanged.
     */
    public static void show(TermsListener listener) {
        Log.APICalled("void TermsOfService.show()", null);
        MultipleTermsManager.show(listener);
    }

    /**
     * Same as the overload above, but for the one terms entry named by termsCode.
     */
    public static void show(String termsCode, TermsListener listener) {
        String message = "Parameters\ntermsCode : " + termsCode;
        Log.APICalled("void TermsOfService.show()", message);
        Log.d(TAG, message);
        SingleTermsManager.show(termsCode, listener);
    }

    public static void setInitialPushAllow(Boolean isAllowNoticePush, Boolean isAllowGamePush, Boolean isAllowNightPush) {
        String message = "Parameters\nisAllowNoticePush : " + isAllowNoticePush + ", isAllowGamePush : " + isAllowGamePush + ", isAllowNightPush : " + isAllowNightPush;
        Log.APICalled("void TermsOfService.setPushAllow()", message);
        Log.d(TAG, message);
        // The boxed Booleans go on as they are, so a null argument reaches the manager as null.
        TermsOfServiceManager.Companion.setInitialPushAllow(isAllowNoticePush, isAllowGamePush, isAllowNightPush);
    }

    // region old code

    public static void show(int location, TermsOfServiceEventListener listener) {
        // Dispatches on the numbers assigned in setLocation: COPPA opens the COPPA flow, BUY_LIMIT
        // runs the buy-limit check, and anything else reports FAILED.
        String message = "Parameters\nlocation : " + location;
        Log.APICalled("void TermsOfService.show()", message);
        Log.d(TAG, message);

        // No UI can be shown without a current activity, so the listener gets FAILED at once and
        // nothing is dispatched.
        if (ActivityManager.getInstance().getActivity() == null) {
            Log.e(TAG, "Activity is null");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }

            return;
        }

        com.zalvovan.uiview.TermsOfService tos = com.zalvovan.uiview.TermsOfService.getInstance();
        if (location == COPPA) {
            CoppaManager.INSTANCE.showCoppa(listener);
        } else if (location == BUY_LIMIT) {
            tos.showBuyLimit(listener);
        } else {
            Log.e(TAG, "Location is not defined.");

            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
        }
    }

    @Override
    public void show(int location, final UIView.UIViewListener listener) {
        // Wraps the caller's UIViewListener: OPENED, CLOSED and FAILED each map to onOpened,
        // onClosed and onFailed, and with a null listener every event is dropped.
        show(location, new TermsOfServiceEventListener() {
            @Override
            public void onEvent(TermsOfServiceState state) {
                if (listener == null) {
                    return;
                }

                switch (state) {
                    case OPENED:
                        listener.onOpened();
                        break;
                    case CLOSED:
                        listener.onClosed();
                        break;
                    case FAILED:
                        listener.onFailed();
                        break;
                }
            }
        });
    }

    @Override
    public void close() {
        // Passing null asks the shared web-view broadcast to close whatever page is open;
        // onDestroy does the same.
        WebViewBroadcast.requestClose(null);
    }

    public String getCallback() {
        return null;
    }

    @Override
    public void setLocation(int location, int flags) {
        // Lays out four consecutive numbers from one base; with location 100 you get
        // TERMS_OF_SERVICE 100, LOCATION_INFO 101, COPPA 102 and BUY_LIMIT 103.
        TERMS_OF_SERVICE = location;
        LOCATION_INFO = TERMS_OF_SERVICE + 1;
        COPPA = TERMS_OF_SERVICE + 2;
        BUY_LIMIT = TERMS_OF_SERVICE + 3;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // The COPPA dialog is allowed to show again on resume and is hidden in onStop, so it is
        // never left visible while the activity is stopped.
        MultipleTermsManager.onResume();
        CoppaManager.INSTANCE.setDialogVisible(true);
    }

    @Override
    public void onStop() {
        MultipleTermsManager.onStop();
        CoppaManager.INSTANCE.setDialogVisible(false);
    }

    @Override
    public void onDestroy() {
        WebViewBroadcast.requestClose(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Both the terms screens and the age dialog get the new configuration so they can relayout
        // on rotation or other changes.
        MultipleTermsManager.onConfigurationChanged(newConfig);
        AgeDialog.Companion.onConfigurationChanged(newConfig);
    }

    // endregion

    @Override
    public void onCreatedSession() {
    }

    // region SessionObserver

    @Override
    public void onInitializedSession() {
        Log.d(TAG, "TermsOfService onInitializedSession");
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Once the session is initialized, any agreement list that could not be posted before is
        // sent again.
        TermsOfServiceManager.Companion.retryPostAgreementList(context);
    }

    @Override
    public void onSignedSession() {
        Log.d(TAG, "TermsOfService onSignedSession");
        Context context = ActivityManager.getInstance().getApplicationContext();
        // isNewVersion stores VERSION as a side effect, so only the first signed session after a
        // version change sends the log.
        if (isNewVersion(context)) {
            TosLog.sendNewVersionLog("TermsOfService", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    private boolean isNewVersion(Context context) {
        // Reads the version string saved on the last mismatch; writing VERSION back makes the next
        // call return false.
        String pluginVersion = TosDataManager.getVersion(context);
        if (!pluginVersion.equals(VERSION)) {
            TosDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    @Override
    public void onUpdatedSession(int updateType) {
        // 4: channel loaded
        if (updateType == 4) {
            // updateType is passed on so the COPPA manager can load its status now that the
            // channel is known.
            CoppaManager.INSTANCE.loadStatusWhenChannelLoaded(updateType);

            Context context = ActivityManager.getInstance().getApplicationContext();
            String playerID = SessionImpl.getInstance().getPlayerID();
            // -10: level not yet known
            TosDataManager.setBuyLimitLevel(context, playerID, -10);
            // An expiration of -1 marks the cache as expired, so a failed refresh below falls back
            // to SHOW_BUY_LIMIT rather than keeping an old level.
            TosDataManager.setBuyLimitExpire(context, playerID, -1);

            // Calls the server directly, skipping the enable and country checks in
            // requestBuyLimitLevel; the empty listener means this only refreshes the cache.
            requestBuyLimitLevelFromServer(new GetBuyLimitLevelListener() {
                @Override
                public void onGetBuyLimitLevel(int level) {
                }
            });
        }
    }

    // endregion

    private final Handler handler = new Handler(Looper.getMainLooper());

    // region static method

    /**
     * BuyLimitLevel을 요청한다.
     *
     * @param listener BuyLimitLevel 요청한 결과
     */
    public static void getBuyLimitLevel(final GetBuyLimitLevelListener listener) {
        // The level goes to the listener later on the main thread, or at once as -999 when there
        // is no game token.
        Log.APICalled("void TermsOfService.getBuyLimitLevel()", null);

        getInstance().getBuyLimitLevelInternal(listener);
    }

    /**
     * 해당 게임의 COPPA 동의 여부를 반환한다.
     *
     * @return COPPA 동의 상태
     */
    public static int getCoppaStatus() {
        Log.APICalled("void TermsOfService.getCoppaStatus()", null);

        return CoppaManager.INSTANCE.getCoppaStatus();
    }

    /**
     * 단일 이용약관에 대한 동의 여부를 조회한다.
     *
     * @param termsCode 조회할 termsCode
     * @param listener  조회 결과에 대한 listener
     */
    public static void getSingleTermsStatus(final String termsCode, final GetSingleTermsStatusListener listener) {
        String message = "Parameters\ntermsCode : " + termsCode;
        Log.APICalled("void TermsOfService.getSingleTermsStatus()", message);
        Log.d(TAG, message);

        // The int returned by the internal method is dropped here; results reach the listener
        // only.
        getInstance().getSingleTermsStatusInternal(termsCode, listener);
    }

    // endregion

    // region buy limit level values

    boolean buyLimitEnable() {
        // Reads a string flag from the session's URL table; only a case-insensitive "true" enables
        // buy limits, so "TRUE" gives true while "yes", an empty value or a missing one gives
        // false.
        String useBuyLimit = SessionImpl.getInstance().getUrl("useBuyLimit");
        Log.d(TAG, "useBuyLimit : " + useBuyLimit);
        if (TextUtils.isEmpty(useBuyLimit)) {
            return false;
        }

        if (useBuyLimit.equalsIgnoreCase("true")) {
            return true;
        } else if (useBuyLimit.equalsIgnoreCase("false")) {
            return false;
        }

        return false;
    }

    private String getBuyLimitUrl() {
        return SessionImpl.getInstance().getUrl("buyLimitUrl");
    }

    boolean isBuyLimitTargetCountry() {
        // Target countries come as one comma-separated string; the joined country code must equal
        // one piece exactly, and pieces are not trimmed, so "KR,JP" matches "JP" but "KR, JP" does
        // not.
        String buyLimitCountries = SessionImpl.getInstance().getUrl("buyLimitCountries");
        if (TextUtils.isEmpty(buyLimitCountries)) {
            return false;
        }

        String joinedCountryCode = SessionImpl.getInstance().getJoinedCountryCode();
        String[] countries = buyLimitCountries.split(",");

        List<String> stringList = Arrays.asList(countries);
        return stringList.contains(joinedCountryCode);
    }


    private void requestBuyLimitLevelFromServer(final GetBuyLimitLevelListener listener) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final String playerId = SessionImpl.getInstance().getPlayerID();

        // Asks the buy-limit server for this player's level; every reply path ends in exactly one
        // listener call, either from the parsed reply or from the cache fallback at the bottom.
        TosNetwork.requestBuyLimitLevel(getBuyLimitUrl(), playerId, Configuration.getGameCode(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String msg) {
                if (result.isSuccess()) {
                    try {
                        JSONObject rootJsonObject = new JSONObject(msg);
                        int resultCode = rootJsonObject.getInt("resultCode");
                        // 200 means a real level: it is cached with its expiration time, so later
                        // calls can reuse it until that time passes.
                        if (resultCode == 200) {
                            JSONObject jsonObject = rootJsonObject.getJSONObject("resultData");
                            int userLevel = jsonObject.getInt("userLevel");
                            long expiration = jsonObject.getLong("expiration");

                            TosDataManager.setBuyLimitLevel(context, playerId, userLevel);
                            TosDataManager.setBuyLimitExpire(context, playerId, expiration);

                            listener.onGetBuyLimitLevel(userLevel);
                            return;
                        } else if (resultCode == 1000) {
                            TosDataManager.setBuyLimitLevel(context, playerId, BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
                            TosDataManager.setBuyLimitExpire(context, playerId, -1);

                            listener.onGetBuyLimitLevel(BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
                            return;
                        } else {
                            String errorExtra = "[BUYLIMIT] Request level fail : " + resultCode;
                            Log.w(TAG, errorExtra);
                            TosLogger.d("-5104008, " + errorExtra);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TosLogger.d("[BUYLIMIT] " + (e.getMessage() != null ? e.getMessage() : ""));
                    }
                } else {
                    String errorExtra = "[BUYLIMIT] Request level fail : " + result;
                    Log.w(TAG, errorExtra);
                    TosLogger.d("-5104008, " + errorExtra);
                }

                // 새로운 요청에 실패한 경우 기존 값을 전달한다.
                long currentTimeMillis = Utils.getCurrentTimeMillis();
                // A failed request reuses the cache only while it is still valid; for example, a
                // cached level 2 expiring 60 seconds from now is returned, but an expiration of -1
                // or one in the past resets the cache to SHOW_BUY_LIMIT.
                long expiration = TosDataManager.getBuyLimitExpire(context, playerId);
                if (expiration < 0 || expiration < currentTimeMillis) {
                    Log.d(TAG, "Expired : " + expiration);
                    TosDataManager.setBuyLimitLevel(context, playerId, BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
                    TosDataManager.setBuyLimitExpire(context, playerId, -1);

                    listener.onGetBuyLimitLevel(BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
                } else {
                    int level = TosDataManager.getBuyLimitLevel(context, playerId);
                    Log.d(TAG, "Not Expired : " + level);
                    listener.onGetBuyLimitLevel(level);
                }
            }
        });
    }

    /**
     * Decides from config and cache whether a server round-trip is needed; disabled or non-target
     * setups report TWENTY_YEARS_OLD_OR_OLDER, so no page is ever shown for them.
     */
    private void requestBuyLimitLevel(final GetBuyLimitLevelListener listener) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final String playerId = SessionImpl.getInstance().getPlayerID();

        if (!buyLimitEnable()) {
            String errorExtra = "[BUYLIMIT] Disabled";
            Log.w(TAG, errorExtra);
            TosLogger.d("-5104002, " + errorExtra);

            listener.onGetBuyLimitLevel(BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER);
            return;
        } else if (!isBuyLimitTargetCountry()) {
            String errorExtra = "[BUYLIMIT] Not target country : " + SessionImpl.getInstance().getJoinedCountryCode();
            Log.w(TAG, errorExtra);
            TosLogger.d("-5104003, " + errorExtra);

            listener.onGetBuyLimitLevel(BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER);
            return;
        } else {
            // Choices by cached level: -10 (unknown) asks the server, any negative value such as
            // -1 means show the page, 0 means no limit, and a positive value such as 1 or 2 is
            // refreshed from the server each time.
            int level = TosDataManager.getBuyLimitLevel(context, playerId);
            Log.d(TAG, "saved BuyLimitLevel : " + level);
            if (level == -10) {
                requestBuyLimitLevelFromServer(listener);
            } else if (level < BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER) {
                listener.onGetBuyLimitLevel(BUY_LIMIT_STATUS.SHOW_BUY_LIMIT);
            } else if (level == BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER) {
                listener.onGetBuyLimitLevel(BUY_LIMIT_STATUS.TWENTY_YEARS_OLD_OR_OLDER);
            } else {
                requestBuyLimitLevelFromServer(listener);
            }
        }
    }

    private void showBuyLimit(final TermsOfServiceEventListener listener) {
        final String gameToken = SessionImpl.getInstance().getGameToken();
        // Both the server request and the page URL need the game token, so without one the flow
        // stops with FAILED.
        if (TextUtils.isEmpty(gameToken)) {
            String errorExtra = "[BUYLIMIT] Not be signIn";
            Log.w(TAG, errorExtra);
            TosLogger.d("-5104001, " + errorExtra);

            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }

            return;
        }

        requestBuyLimitLevel(new GetBuyLimitLevelListener() {
            @Override
            public void onGetBuyLimitLevel(int level) {
                String url = "";
                // Only SHOW_BUY_LIMIT leads to the page; any other level ends the flow with CLOSED
                // and no UI.
                if (level == BUY_LIMIT_STATUS.SHOW_BUY_LIMIT) {
                    url = getBuyLimitUrl();
                    if (TextUtils.isEmpty(url)) {
                        Log.e(TAG, "buyLimitUrl is null or empty");

                        if (listener != null) {
                            listener.onEvent(TermsOfServiceState.FAILED);
                        }
                        return;
                    }

                    // Builds the page address from the configured base plus /buylimit and the
                    // query parameters gameCode, playerId, language (the default locale, for
                    // example en_US) and gameToken; Locale.US keeps the formatting itself
                    // locale-independent.
                    url = String.format(Locale.US, "%s/buylimit?gameCode=%s&playerId=%s&language=%s&gameToken=%s",
                            url, Configuration.getGameCode(), SessionImpl.getInstance().getPlayerID(), Locale.getDefault().toString(), gameToken);
                    // The token is masked before the address is logged, so it does not appear in
                    // verbose logs.
                    Log.v(TAG, " url : " + url.replace(gameToken, "****"));

                } else {
                    Log.d(TAG, "Level exist : " + level);

                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.CLOSED);
                    }
                    return;
                }

                final String fUrl = url;
                // The level may arrive on whatever thread delivered the network reply, so the web
                // view is built and shown through the main-looper handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BuyLimitContents.Listener contentsListener = new BuyLimitContents.Listener() {

                            @Override
                            public void onReceived(int level, long expiration) {
                                Context context = ActivityManager.getInstance().getApplicationContext();
                                String playerId = SessionImpl.getInstance().getPlayerID();
                                // The level and expiration sent back by the page overwrite the
                                // cache, so the next requestBuyLimitLevel can answer without
                                // asking the server while the value is valid.
                                TosDataManager.setBuyLimitLevel(context, playerId, level);
                                TosDataManager.setBuyLimitExpire(context, playerId, expiration);
                            }

                            @Override
                            public void onReportPlatformLog(String extra, int scLoglevel) {
                                // Platform log entries reported by the page go to TosLogger with
                                // their level first.
                                TosLogger.d(scLoglevel + ", " + extra);
                            }

                            @Override
                            public void onReportHandledException(Exception e) {
                                TosLogger.d("[EXCEPTION] showBuyLimit " + (e != null && e.getMessage() != null ? e.getMessage() : ""));
                            }
                        };

                        OnWebViewEventListener webViewListener = new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                if (state == WebViewState.OPENED) {
                                    // The impression log is sent before the null-listener check,
                                    // so it is recorded even when nobody listens.
                                    TosLog.sendPlatformLog("BUYLIMIT", "IMPRESS_AGE_CONFIRM_DIALOG");
                                }

                                if (listener == null) {
                                    return;
                                }

                                switch (state) {
                                    case OPENED:
                                        listener.onEvent(TermsOfServiceState.OPENED);
                                        break;
                                    case CLOSED:
                                        // A close counts as CLOSED only when the page's result
                                        // code is 1; any other code is reported to the caller as
                                        // FAILED.
                                        if (result.getResultCode() == 1) {
                                            listener.onEvent(TermsOfServiceState.CLOSED);
                                        } else {
                                            listener.onEvent(TermsOfServiceState.FAILED);
                                        }
                                        break;
                                    case FAILED:
                                        listener.onEvent(TermsOfServiceState.FAILED);
                                        break;
                                }
                            }
                        };

                        // The page content and both listeners are attached before show, so no
                        // event is missed.
                        WebView.contents(new BuyLimitContents(fUrl, contentsListener))
                                .listener(webViewListener)
                                .show();
                    }
                });
            }
        });
    }

    // endregion

    // region singleton

    private static class TermsOfServiceHolder {
        /**
         * The JVM initializes this holder once, the first time getInstance reads it, so the
         * constructor and its AuthDataManager registration run a single time.
         */
        public static final com.zalvovan.uiview.TermsOfService instance = new com.zalvovan.uiview.TermsOfService();
    }

    /**
     * 싱글톤 인스턴스를 반환합니다.
     *
     * @return com.zalvovan.uiview.TermsOfService
     */
    public static com.zalvovan.uiview.TermsOfService getInstance() {
        return com.zalvovan.uiview.TermsOfService.TermsOfServiceHolder.instance;
    }

    // endregion

    // region Deprecated - public method

    /**
     * 약관동의 Callback
     * <p>
     * <pre>
     * {@code
     * TermsOfService.setTermsOfServiceListener(new TermsOfService.TermsOfServiceListener() {
     *  @Override
     *  public void onReceived(int action, Map<String, Object> optional) {
     *
     *  }
     * });
     * }
     * </pre>
     *
     * @param listener TermsOfServiceListener
     * @return 설정 성공 여부
     * @deprecated void getBuyLimitLevel 사용바랍니다.
     */
    @Deprecated
    public static boolean setTermsOfServiceListener(com.zalvovan.uiview.TermsOfService.TermsOfServiceListener listener) {
        Log.APICalled("boolean TermsOfService.setTermsOfServiceListener()", "Parameters\nlistener : " + listener);

        // Returns false and keeps the current listener when null is passed.
        boolean result = getInstance().setTermsOfServiceListenerInternal(listener);

        String message = "result : " + result;
        Log.d(TAG, message);
        Log.APIReturn("boolean TermsOfService.setTermsOfServiceListener()", message);
        return result;
    }

    /**
     * 약관동의 Callback을 제거합니다.
     *
     * @return 제거 성공 여부
     * @deprecated void getBuyLimitLevel 사용바랍니다.
     */
    @Deprecated
    public static boolean removeTermsOfServiceListener() {
        Log.APICalled("boolean TermsOfService.removeTermsOfServiceListener()", null);

        // Returns false when no listener was set; otherwise the slot is cleared.
        boolean result = getInstance().removeTermsOfServiceListenerInternal();

        String message = "result : " + result;
        Log.d(TAG, message);
        Log.APIReturn("boolean TermsOfService.removeTermsOfServiceListener()", message);
        return result;
    }

    /**
     * 명령 실행하기
     * <p>
     * 액션에 따른 응답을 TermsOfServiceListener로 전달
     *
     * @param action 실행할 명령
     * @param map    필요 데이터
     * @return 실행 여부 요청 성공 : 1, 요청 실패 : -1
     * @deprecated void getBuyLimitLevel 사용바랍니다.
     */
    @Deprecated
    public static int execute(final int action, final Map<String, Object> map) {
        String message = "Parameters\naction : " + action + ", map : " + map;
        Log.APICalled("int TermsOfService.execute", message);
        Log.d(TAG, message);

        // Returns 1 when the action was started, -1 when its input was rejected or there is no
        // game token, and -999 for an unknown action.
        int result = getInstance().executeInternal(action, map);

        String message2 = "result : " + result;
        Log.d(TAG, message2);
        Log.APIReturn("int TermsOfService.execute", message2);
        return result;
    }

    // endregion

    // region Deprecated - set callback

    private TermsOfServiceListener termsOfServiceListener;

    /**
     * 약관 동의 callback 지정
     *
     * @param listener 지정할 callback
     * @return 지정 성공 여부
     * @deprecated void getBuyLimitLevel 사용바랍니다
     */
    @Deprecated
    private boolean setTermsOfServiceListenerInternal(TermsOfServiceListener listener) {
        if (listener == null) {
            return false;
        }

        // One slot only: a new listener replaces the previous one, and responses reach whichever
        // listener is set when they are delivered.
        termsOfServiceListener = listener;
        Log.v(TAG, "TermsOfServiceListener was set : " + listener);
        return true;
    }

    /**
     * 약관 동의 callback 제거
     *
     * @return 제거 성공 여부
     * @deprecated void getBuyLimitLevel 사용바랍니다
     */
    @Deprecated
    private boolean removeTermsOfServiceListenerInternal() {
        if (termsOfServiceListener == null) {
            return false;
        }

        termsOfServiceListener = null;
        Log.v(TAG, "TermsOfServiceListener removed");
        return true;
    }

    // endregion

    // region Deprecated - execute, response

    /**
     * 액션 응답 - listener 존재하지 않을 시 응답 실패
     *
     * @param action 액션
     * @param map    필요 데이터
     * @deprecated void getBuyLimitLevel 사용바랍니다.
     */
    @Deprecated
    private void responseExecute(final int action, final Map<String, Object> map) {
        // Without a listener the response is dropped at once rather than queued for a listener set
        // later.
        if (termsOfServiceListener == null) {
            Log.v(TAG, "'termsOfServiceListener' is null");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                String message = "action : " + action + ", map " + String.valueOf(map);
                Log.d(TAG, "onReceived_callback " + message);
                Log.APICallback("void TermsOfService.TermsOfServiceListener.onReceived()", message);

                // The field is read again inside the posted task, so a removal between posting and
                // running stops the callback.
                TermsOfServiceListener listener = termsOfServiceListener;
                if (listener != null) {
                    listener.onReceived(action, map);
                }
            }
        });
    }

    /**
     * 액션 실행
     *
     * @param action 액션
     * @param map    필요 데이터
     * @return 실행 요청 결과 응답 성공 : 1, 응답 실패 : -999, 요청 실패 : -1
     * @deprecated void getBuyLimitLevel 사용바랍니다.
     */
    @Deprecated
    private int executeInternal(int action, final Map<String, Object> map) {
        switch (action) {
            case Action.BUY_LIMIT_LEVEL:
                // The BUY_LIMIT_LEVEL case returns the internal method's result; -999 comes only
                // from a missing token, and then no response is sent, so the caller sees just the
                // -1 return.
                return getBuyLimitLevelInternal(new GetBuyLimitLevelListener() {
                    @Override
                    public void onGetBuyLimitLevel(int level) {
                        if (level == -999) {
                            return;
                        }

                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("buyLimitLevel", level);
                        responseExecute(Action.BUY_LIMIT_LEVEL, m);
                    }
                });
            case Action.GET_COPPA_STATUS:
                // The COPPA status is read inside the posted task, while the action reports 1 at
                // once.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int status = CoppaManager.INSTANCE.getCoppaStatus();

                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("coppaStatus", status);

                        responseExecute(Action.GET_COPPA_STATUS, m);
                    }
                });
                return 1;
            case Action.GET_SINGLE_TERMS_STATUS:
                // Needs a map with a non-null termsCode; any object is accepted and turned into a
                // string, and an empty result is rejected with -1.
                if (map == null || map.get("termsCode") == null) {
                    Log.w(TAG, "[GET_SINGLE_TERMS_AGREEMENT] termsCode is null");
                    return -1;
                }

                final String termsCode = map.get("termsCode").toString();
                if (TextUtils.isEmpty(termsCode)) {
                    Log.w(TAG, "[GET_TERMS_AGREEMENT] termsCode is empty");
                    return -1;
                }

                return getSingleTermsStatusInternal(termsCode, new GetSingleTermsStatusListener() {
                    @Override
                    public void onGetSingleTermsStatus(int resultCode, String resultMessage, String termsCode, int agreement) {
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("resultCode", resultCode);
                        m.put("resultMessage", resultMessage);
                        m.put("termsCode", termsCode);
                        // A failed lookup carries -999, and then the status key is left out of the
                        // map, so the listener can tell failure by the key being absent.
                        if (agreement != -999) {
                            m.put("status", agreement);
                        }

                        responseExecute(Action.GET_SINGLE_TERMS_STATUS, m);
                    }
                });
            default:
        }

        return -999;
    }

    // endregion

    // region private method - internal

    private int getSingleTermsStatusInternal(final String termsCode, final GetSingleTermsStatusListener listener) {
        // An empty code fails at once, on the calling thread, with the shared empty-code result
        // whose code is shifted down by 5000 and an agreement of -999.
        if (TextUtils.isEmpty(termsCode)) {
            Log.w(TAG, "[GET_TERMS_AGREEMENT] termsCode is empty");

            if (listener != null) {
                Pair<Integer, String> r = TermsListener.Companion.getRESULT_FAILED_TERMS_CODE_EMPTY();
                listener.onGetSingleTermsStatus(r.getFirst() - 5000, r.getSecond(), termsCode, -999);
            }

            return -1;
        }

        // The agreement is fetched asynchronously; this method returns 1 right away, before the
        // answer comes.
        TermsOfServiceManager.Companion.getAgreement(termsCode, new Function2<Pair<Integer, String>, Boolean, Unit>() {
            @Override
            public Unit invoke(final Pair<Integer, String> result, final Boolean isAgreed) {
                // The answer is passed back on the main thread, whatever thread the manager used
                // to call back.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final int resultCode = result.getFirst();
                        final String resultMessage = result.getSecond();
                        // For example, resultCode 0 with isAgreed true gives 1, false gives 0 and
                        // null gives 2, while any nonzero resultCode gives -999.
                        final int agreement = resultCode == 0 ? (isAgreed == null ? 2 : (isAgreed ? 1 : 0)) : -999;

                        if (listener != null) {
                            listener.onGetSingleTermsStatus(resultCode, resultMessage, termsCode, agreement);
                        }
                    }
                });
                return null;
            }
        });
        return 1;
    }

    private int getBuyLimitLevelInternal(final GetBuyLimitLevelListener getBuyLimitLevelListener) {
        final String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.w(TAG, "[BUY_LIMIT_LEVEL] Not be signIn");

            // This path calls the listener on the calling thread with -999 and returns -1, unlike
            // the posted success path.
            getBuyLimitLevelListener.onGetBuyLimitLevel(-999);
            return -1;
        }

        // Posting puts the decision and any cache reads in requestBuyLimitLevel on the main
        // thread; the returned 1 only means it was started.
        handler.post(new Runnable() {
            @Override
            public void run() {
                com.zalvovan.uiview.TermsOfService.this.requestBuyLimitLevel(getBuyLimitLevelListener);
            }
        });

        return 1;
    }

    // endregion

    // region private constructor
    private TermsOfService() {
        // Logs the plugin version on Android's own log, once per process, since the constructor
        // runs only through the holder.
        android.util.Log.i(TAG, "[Plug-in Version] Terms of Service : " + VERSION);
        // Registers for auth-data changes for the life of the process; when the changed set
        // includes "shownTermsOfService", the legacy terms agreement is deleted.
        AuthDataManager.INSTANCE.addListener(new Function3<Set<String>, Map<String, ?>, Map<String, ?>, Unit>() {
            @Override
            public Unit invoke(Set<String> set,
                               Map<String, ?> stringMap,
                               Map<String, ?> stringMap2) {
                Context context = ActivityManager.getInstance().getApplicationContext();
                // With no application context yet there is no storage to clean, so the change is
                // ignored.
                if (context == null) {
                    return null;
                }

                // Legacy storage 삭제
                if (set.contains("shownTermsOfService")) {
                    TermsDataManager.with(context).removeLegacyTermsAgreement();
                    Log.d(TAG, "legacy termsofservice agreement removed");
                }
                return null;
            }
        });
    }
    // endregion
}
