package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.evbenix.netmarblesdk.ZalvovanUE4Plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.StubServers;

/**
 * The start of the program, playing the UE4 game's part: starts the platform server stand-in,
 * creates the game's activity, constructs the bridge, calls init and signIn and the getters, and
 * prints every native callback the bridge makes, with its arguments.
 *
 *     mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameExample.NativeSide.class, instrumentedPackages = "com.evbenix")
public class GameExample {
    static final List<String> calls = new ArrayList<>();

    static void print(String name, Object... args) {
        String call = name + Arrays.deepToString(args).replaceFirst("^\\[", "(").replaceFirst("\\]$", ")");
        calls.add(call);
        System.out.println("native " + call);
    }

    @Test
    public void play() {
        StubServers.start();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the normal permissions the system grants at install
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);

        ZalvovanUE4Plugin plugin = new ZalvovanUE4Plugin();
        plugin.init(activity, "banana", "dev", true, false);
        plugin.signIn(activity);
        waitFor("nativeSignInResult");

        plugin.InitGetPlayerID();
        plugin.getPlayerID();
        plugin.getGameToken();
        plugin.getCountryCode();
        plugin.getRegion();
        plugin.getJoinedCountryCode();
        plugin.getChannelID("GooglePlus");
        plugin.clipboardCopy(activity, "invite code 42");
        ZalvovanUE4Plugin.facebookAppEventsLogger(activity);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String name) {
        long deadline = System.currentTimeMillis() + 30000;
        while (calls.stream().noneMatch(call -> call.startsWith(name + "("))
                && System.currentTimeMillis() < deadline) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The game's side of JNI: each native method of the bridge prints its call. */
    @Implements(ZalvovanUE4Plugin.class)
    public static class NativeSide {
        @Implementation
        protected void startRecordResult(boolean bResult, String strMsg) {
            print("startRecordResult", bResult, strMsg);
        }
        @Implementation
        protected void startSTTResult(boolean bResult, String strMsg) {
            print("startSTTResult", bResult, strMsg);
        }
        @Implementation
        protected void nativeLogoutComplete(String channelName) {
            print("nativeLogoutComplete", channelName);
        }
        @Implementation
        protected void nativePurchaseSuccessResult(String strPurchaseJson) {
            print("nativePurchaseSuccessResult", strPurchaseJson);
        }
        @Implementation
        protected void nativePurchaseFailedResult(int nResponse, String strMsg) {
            print("nativePurchaseFailedResult", nResponse, strMsg);
        }
        @Implementation
        protected void nativeConsumeResult(int nResponse, String strMsg) {
            print("nativeConsumeResult", nResponse, strMsg);
        }
        @Implementation
        protected void nativeRemainTransactionsResult(String strPurchaseJson) {
            print("nativeRemainTransactionsResult", strPurchaseJson);
        }
        @Implementation
        protected void nativeRemainTransactionsFailedResult(int nResponse, String strMsg) {
            print("nativeRemainTransactionsFailedResult", nResponse, strMsg);
        }
        @Implementation
        protected void nativeNoUndeliveredItem() {
            print("nativeNoUndeliveredItem");
        }
        @Implementation
        protected void nativeGetSkuListResult(String strSkuList) {
            print("nativeGetSkuListResult", strSkuList);
        }
        @Implementation
        protected void nativeAntiFraud(int nResponse, String strMsg) {
            print("nativeAntiFraud", nResponse, strMsg);
        }
        @Implementation
        protected void nativeInitResult(boolean isSuccess) {
            print("nativeInitResult", isSuccess);
        }
        @Implementation
        protected void nativeConnectWithUserDataSuccess() {
            print("nativeConnectWithUserDataSuccess");
        }
        @Implementation
        protected void nativeTCPSessionDisConnectSuccess() {
            print("nativeTCPSessionDisConnectSuccess");
        }
        @Implementation
        protected void nativePropertyResult(String strKey, String strPropertiesJson) {
            print("nativePropertyResult", strKey, strPropertiesJson);
        }
        @Implementation
        protected void nativeViewTermResult(String status) {
            print("nativeViewTermResult", status);
        }
        @Implementation
        protected void nativeopenTermCOPPA(String status) {
            print("nativeopenTermCOPPA", status);
        }
        @Implementation
        protected void nativeGetCoppaStatus(int status) {
            print("nativeGetCoppaStatus", status);
        }
        @Implementation
        protected void nativeSignInResult(boolean isSuccess, String msg) {
            print("nativeSignInResult", isSuccess, msg);
        }
        @Implementation
        protected void nativeChannelSignInResult(boolean isSuccess, String channelName) {
            print("nativeChannelSignInResult", isSuccess, channelName);
        }
        @Implementation
        protected void nativeSelectChannelConnectOptionException(String strChannelList, String strChannelName) {
            print("nativeSelectChannelConnectOptionException", strChannelList, strChannelName);
        }
        @Implementation
        protected void nativeSelectChannelConnectOptionResult(boolean isSuccess, int type) {
            print("nativeSelectChannelConnectOptionResult", isSuccess, type);
        }
        @Implementation
        protected void nativeConnectToChannelResult(boolean isSuccess, String strMsg) {
            print("nativeConnectToChannelResult", isSuccess, strMsg);
        }
        @Implementation
        protected void nativeShowGameReviewView(String status) {
            print("nativeShowGameReviewView", status);
        }
        @Implementation
        protected void nativeExitGameCallback() {
            print("nativeExitGameCallback");
        }
        @Implementation
        protected void nativeGetGameToekn(String gameToken) {
            print("nativeGetGameToekn", gameToken);
        }
        @Implementation
        protected void nativeGetCountryCode(String countryCode) {
            print("nativeGetCountryCode", countryCode);
        }
        @Implementation
        protected void nativeGetPlayerId(String pid) {
            print("nativeGetPlayerId", pid);
        }
        @Implementation
        protected void nativeInitGetPlayerId(String pid) {
            print("nativeInitGetPlayerId", pid);
        }
        @Implementation
        protected void nativeGetChannelID(String channelID) {
            print("nativeGetChannelID", channelID);
        }
        @Implementation
        protected void nativeGetRegion(String region) {
            print("nativeGetRegion", region);
        }
        @Implementation
        protected void nativeGetJoinedCountryCode(String joinedCountryCode) {
            print("nativeGetJoinedCountryCode", joinedCountryCode);
        }
        @Implementation
        protected void nativeGetConnectedChannelsByAuthServer(String strOAuthChannel, String strOAuthID) {
            print("nativeGetConnectedChannelsByAuthServer", strOAuthChannel, strOAuthID);
        }
        @Implementation
        protected void nativeGetChangeCommonLogResult(String elements) {
            print("nativeGetChangeCommonLogResult", elements);
        }
        @Implementation
        protected void nativeGetCommonLogResult(String elements) {
            print("nativeGetCommonLogResult", elements);
        }
        @Implementation
        protected void nativeShowPromotionMain(String status) {
            print("nativeShowPromotionMain", status);
        }
        @Implementation
        protected void nativeShowPromotionEvent(String status) {
            print("nativeShowPromotionEvent", status);
        }
        @Implementation
        protected void nativeShowPromotionETC(String status) {
            print("nativeShowPromotionETC", status);
        }
        @Implementation
        protected void nativeShowPromotionWithLocation(String status) {
            print("nativeShowPromotionWithLocation", status);
        }
        @Implementation
        protected void nativeSetTagResult(boolean result) {
            print("nativeSetTagResult", result);
        }
        @Implementation
        protected void nativeRequestMyTag(String result) {
            print("nativeRequestMyTag", result);
        }
        @Implementation
        protected void nativeRequestMyTagFail() {
            print("nativeRequestMyTagFail");
        }
        @Implementation
        protected void nativeShowForumWebViewResult(String status) {
            print("nativeShowForumWebViewResult", status);
        }
        @Implementation
        protected void nativeShowNoticeViewResult(String status) {
            print("nativeShowNoticeViewResult", status);
        }
        @Implementation
        protected void nativeShowCustomerSupportResult(String status) {
            print("nativeShowCustomerSupportResult", status);
        }
        @Implementation
        protected void nativeSendPushNotificationResult(boolean isSuccess, String message) {
            print("nativeSendPushNotificationResult", isSuccess, message);
        }
        @Implementation
        protected void nativeSetLocalNotificationResult(int id) {
            print("nativeSetLocalNotificationResult", id);
        }
        @Implementation
        protected void nativeCancelPushNotificationResult(boolean isSuccess) {
            print("nativeCancelPushNotificationResult", isSuccess);
        }
        @Implementation
        protected void nativeGetUseLocalPushListResult(boolean isUseLocalPush, String useLocalPushListJson) {
            print("nativeGetUseLocalPushListResult", isUseLocalPush, useLocalPushListJson);
        }
        @Implementation
        protected void nativeSetUseLocalNotificationResult(boolean isUseLocalPush, String errorMsg) {
            print("nativeSetUseLocalNotificationResult", isUseLocalPush, errorMsg);
        }
        @Implementation
        protected void nativeGetAllowPushNotificationResult(boolean noticeOn, boolean gameOn, boolean nightNoticeOn) {
            print("nativeGetAllowPushNotificationResult", noticeOn, gameOn, nightNoticeOn);
        }
        @Implementation
        protected void nativeGetAllowPushNotificationFailed(int code, int detailCode) {
            print("nativeGetAllowPushNotificationFailed", code, detailCode);
        }
        @Implementation
        protected void nativeSetAllowPushNotificationResult(boolean result) {
            print("nativeSetAllowPushNotificationResult", result);
        }
        @Implementation
        protected void nativeGetWorldsAllowPushNotification(String getWorldsPushNotifications) {
            print("nativeGetWorldsAllowPushNotification", getWorldsPushNotifications);
        }
        @Implementation
        protected void nativeSetWorldsAllowPushNotification(boolean isSuccess) {
            print("nativeSetWorldsAllowPushNotification", isSuccess);
        }
        @Implementation
        protected void nativeShowCouponViewResult(String status) {
            print("nativeShowCouponViewResult", status);
        }
        @Implementation
        protected void nativeShowCommonWebViewResult(String status) {
            print("nativeShowCommonWebViewResult", status);
        }
        @Implementation
        protected void nativeDeepLinkResult(String path, String query) {
            print("nativeDeepLinkResult", path, query);
        }
        @Implementation
        protected void nativeRewardResult() {
            print("nativeRewardResult");
        }
        @Implementation
        protected void nativebuyLimitLevelResult(int buyLimitLevel) {
            print("nativebuyLimitLevelResult", buyLimitLevel);
        }
        @Implementation
        protected void nativeshowBuyLimitResult(String status) {
            print("nativeshowBuyLimitResult", status);
        }
        @Implementation
        protected void nativeAuthenticateViewResult(boolean isSuccess, String strMSG) {
            print("nativeAuthenticateViewResult", isSuccess, strMSG);
        }
        @Implementation
        protected void nativeAcountSettingViewResult(boolean isSuccess, String strMSG) {
            print("nativeAcountSettingViewResult", isSuccess, strMSG);
        }
        @Implementation
        protected void nativeSetRecoveryEmailViewResult(boolean isSuccess, String strMSG) {
            print("nativeSetRecoveryEmailViewResult", isSuccess, strMSG);
        }
        @Implementation
        protected void nativeCheckGuildExistenceFailed(String message) {
            print("nativeCheckGuildExistenceFailed", message);
        }
        @Implementation
        protected void nativeCheckGuildExistenceResult(boolean exists) {
            print("nativeCheckGuildExistenceResult", exists);
        }
        @Implementation
        protected void nativeCloseGuild(boolean isSuccess) {
            print("nativeCloseGuild", isSuccess);
        }
        @Implementation
        protected void nativeCreateArticleFailed(String message) {
            print("nativeCreateArticleFailed", message);
        }
        @Implementation
        protected void nativeCreateArticleResult(long guildNo, long articleNo) {
            print("nativeCreateArticleResult", guildNo, articleNo);
        }
        @Implementation
        protected void nativeCreateGameCharacterResult(boolean isSuccess) {
            print("nativeCreateGameCharacterResult", isSuccess);
        }
        @Implementation
        protected void nativeCreateGamePlayerResult(boolean isSuccess) {
            print("nativeCreateGamePlayerResult", isSuccess);
        }
        @Implementation
        protected void nativeCreateGuild(boolean isSuccess) {
            print("nativeCreateGuild", isSuccess);
        }
        @Implementation
        protected void nativeCreateGuildMember(boolean isSuccess) {
            print("nativeCreateGuildMember", isSuccess);
        }
        @Implementation
        protected void nativeDeleteGameCharacter(boolean isSuccess) {
            print("nativeDeleteGameCharacter", isSuccess);
        }
        @Implementation
        protected void nativeGetGameCharacterFailed(String message) {
            print("nativeGetGameCharacterFailed", message);
        }
        @Implementation
        protected void nativeGetGamePlayerResult(boolean isSuccess, String gamePlayerJson) {
            print("nativeGetGamePlayerResult", isSuccess, gamePlayerJson);
        }
        @Implementation
        protected void nativeGetNewsFailed(String message) {
            print("nativeGetNewsFailed", message);
        }
        @Implementation
        protected void nativeGetNewsResult(boolean isSuccess, int count) {
            print("nativeGetNewsResult", isSuccess, count);
        }
        @Implementation
        protected void nativeOfficialCafeId(boolean isSuccess, String cafeId) {
            print("nativeOfficialCafeId", isSuccess, cafeId);
        }
        @Implementation
        protected void nativeUpdateGameCharacter(boolean isSuccess) {
            print("nativeUpdateGameCharacter", isSuccess);
        }
        @Implementation
        protected void nativeUpdateGamePlayerResult(boolean isSuccess) {
            print("nativeUpdateGamePlayerResult", isSuccess);
        }
        @Implementation
        protected void nativeUpdateGuild(boolean isSuccess) {
            print("nativeUpdateGuild", isSuccess);
        }
        @Implementation
        protected void nativeWithdrawGuildMember(boolean isSuccess) {
            print("nativeWithdrawGuildMember", isSuccess);
        }
        @Implementation
        protected void natvieGetGameCharacterResult(String gameCharacterJson) {
            print("natvieGetGameCharacterResult", gameCharacterJson);
        }
    }
}
