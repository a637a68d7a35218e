/*
 * Plays one game session against the bridges under Robolectric: it starts StubServers and the
 * app's providers, builds an Activity, then calls ZalvovanUE4Plugin and the other bridges in a
 * game's order. NativeSide, SecurityNatives and NmssNative replace the bridges' native methods,
 * and each records its call through print into the shared calls list. Robolectric applies them
 * because @Config instruments the com.evbenix and nmss.app packages. waitFor, count and until poll
 * that list while idling the main looper, both to wait for asynchronous answers and to read values
 * back, such as the transaction id to consume. Later steps build on earlier ones.
 */
package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.PlayStore;

import com.DraraFen.unreal.DeviceStatusJava;
import com.evbenix.Kochava.UE4Kochava;
import com.evbenix.ZalvovanSSecurity.ZalvovanSUE4Security;
import com.evbenix.netmarblesdk.ZalvovanUE4Plugin;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.zalvovan.Session;
import com.zalvovan.pushnotification.LocalPushNotification;
import com.zalvovan.pushnotification.PushNotification;
import com.zalvovan.pushnotification.PushNotificationPayload;
import com.zalvovan.pushnotification.permission.PermissionRequestActivity;

import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAP;
import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAPImpl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import nmss.app.NmssSa;
import nmss.app.SecurityUnrealBridge;

import stubserver.StubServers;

/**
 * The start of the program, playing the UE4 game's part: starts the platform server stand-in,
 * creates the game's activity, constructs the bridge, calls init and signIn, then one call per job
 * of each bridge, and prints every native callback the bridges make, with their arguments.
 *
 *     mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameExample.NativeSide.class, GameExample.SecurityNatives.class, GameExample.NmssNative.class,
        Host.DeviceCookieManager.class, Host.TargetSdk.class},
        instrumentedPackages = {"com.evbenix", "nmss.app"})
public class GameExample {
    // Holds every recorded native call as "name(args)", in order. It is static because Robolectric
    // creates the shadow instances, and it is never cleared, so any count over it is a total since
    // the start of play.
    static final List<String> calls = new ArrayList<>();

    static void print(String name, Object... args) {
        // Arrays.deepToString gives "[true, ok]" and the two replaceFirst calls swap the outer
        // brackets, so print("nativeSignInResult", true, "ok") stores "nativeSignInResult(true,
        // ok)". With no arguments the result is "name()", and null arguments appear as null.
        String call = name + Arrays.deepToString(args).replaceFirst("^\\[", "(").replaceFirst("\\]$", ")");
        calls.add(call);
        System.out.println("native " + call);
    }

    @Test
    public void play() throws Exception {
        StubServers.start();
        // the device starts the app's process: the providers its manifest declares
        Host.startProviders();

        // an activity context with its display, as the web views read the screen size from it
        System.setProperty("robolectric.createActivityContexts", "true");
        // setup takes the activity through create, start, resume and visible, so the bridges
        // receive a live activity. The property is set just before this build so that it applies
        // to it.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = game.get();
        // the normal permissions the system grants at install, and the microphone the player allows
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.RECORD_AUDIO);

        // the device has Play
        for (String name : new String[] {"com.android.vending", "com.google.android.gms"}) {
            // A bare PackageInfo carrying only the package name is enough for the shadow package
            // manager to report these two packages as installed.
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }

        // start and sign-in
        ZalvovanUE4Plugin plugin = new ZalvovanUE4Plugin();
        // signIn answers asynchronously through nativeSignInResult. Waiting for that print means
        // the getters below run against a signed-in session; their own answers come back through
        // their natives and are not awaited.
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

        // world, character, language; channels
        plugin.setWorldID("world1");
        plugin.setCharacterID("hero");
        plugin.setLanguage("en");
        // the guest's channel connect view, while the player has no channel (Default is below)
        view(() -> plugin.showChannelConnectGuest(activity));
        plugin.connectToChannel("GooglePlus");
        waitFor("nativeConnectToChannelResult");
        plugin.getConnectedChannelsByAuthServer();

        // TCP session
        plugin.connectWithUserData("hero", "world1");
        // Properties are set and read only once this session's connect success has been printed.
        // The session is closed only after both property answers have arrived.
        waitFor("nativeConnectWithUserDataSuccess");
        plugin.setProperties("level");
        plugin.getProperties();
        waitFor("nativePropertyResult", 2); // set, then get
        plugin.TCPSessionDisConnect();

        // logs, tags
        plugin.setCommonLogEventListener();
        plugin.sendGameLog(1, 1, "pc1", "{\"stage\":3}");
        plugin.sendGameLog(1, 2, "pc1", "{\"stage\":4}");
        plugin.getElements();
        plugin.setTag("vip");
        plugin.requestMyTag();
        waitFor("nativeRequestMyTag");
        // the log server's copies of the game logs, and an entry of the SDK's monitoring logger
        logServer(2, log -> "pc1".equals(log.optString("I_PCSeq"))).forEach(log -> System.out.println("log server " + log));
        System.out.println("log server " + logServer(1, log -> log.has("tag")).get(0));

        // the coupon view opened by its deep link and rewarded on its page
        Session.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("nmbanana://coupon/show")));
        while (ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)) idle();
        WebView coupon = ShadowDialog.getLatestDialog().findViewById(com.zalvovan.webview.R.id.nm_webview_webview);
        // Calling the page's WebViewClient directly acts as if the page had navigated to the
        // reward link. The next line confirms that the bridge reported nativeRewardResult.
        shadowOf(coupon).getWebViewClient().shouldOverrideUrlLoading(coupon, "nmbanana://nmwebview/reward");
        waitFor("nativeRewardResult");
        // This is an empty show: view only waits for a showing dialog, here whatever the coupon
        // step left open, and back-presses it. With no dialog showing it would wait its full 10 s.
        view(() -> { });

        // the player ticks the required terms and agrees; the Facebook SDK then logs app events
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        plugin.openTerm(activity);
        // This waits for the first nativeViewTermResult only. The closing one, with status closed,
        // is awaited after the agree click.
        waitFor("nativeViewTermResult");
        View terms = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> required = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects every view whose text contains the required label,
        // ignoring case. Clicking each one ticks all the required terms, which the assertion below
        // needs for the agree button to be enabled.
        terms.findViewsWithText(required, activity.getString(com.zalvovan.termsofservice.R.string.nm_terms_of_service_required), View.FIND_VIEWS_WITH_TEXT);
        required.forEach(View::performClick);
        View agree = terms.findViewById(com.zalvovan.termsofservice.R.id.nm_tos_agree_button);
        assertTrue("agree enabled", agree.isEnabled());
        agree.performClick();
        // calls.contains matches a whole entry, so this needs a call with exactly one argument
        // whose value is closed.
        until(() -> calls.contains("nativeViewTermResult(closed)"));
        System.out.println("facebook initialised " + FacebookSdk.isInitialized() + ", auto-logging " + FacebookSdk.getAutoLogAppEventsEnabled());
        ZalvovanUE4Plugin.facebookAppEventsLogger(activity);

        // the views (but the exit, at the end), each closed by the player's back press
        plugin.buyLimitLevel();
        view(() -> plugin.showBuyLimit(activity));
        // the game's operator sets a promotion at the main location; its page gives the reward.
        // The main promotion skips a player's first sign-ins (up to GC2's skipCount, 3 by default):
        // the player comes back until past them
        StubServers.control("/stubserver/webview/promotions", "{\"gameCode\":\"banana\",\"location\":1}");
        // count is a total since the start, so each round waits for one more sign-in than it saw.
        // Traced: after the first sign-in the count is 1, the rounds bring it to 2, 3 and 4, and
        // the loop stops at 4, one sign-in past the three skipped.
        for (long signIns; (signIns = count("nativeSignInResult")) <= 3; ) {
            plugin.signIn(activity);
            waitFor("nativeSignInResult", signIns + 1);
        }
        plugin.showPromotionMain(activity);
        waitFor("nativeShowPromotionMain");
        ViewGroup frame = ShadowDialog.getLatestDialog().findViewById(com.zalvovan.webview.R.id.nm_webview_webview_frame);
        // The page is taken as the frame's first child, and the cast fails if another view comes
        // first.
        WebView page = (WebView) frame.getChildAt(0);
        // The coupon step already added one nativeRewardResult, so the wait is for one more than
        // the current total rather than for the first.
        long rewards = count("nativeRewardResult");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nmbanana://nmwebview/reward?callback=done");
        waitFor("nativeRewardResult", rewards + 1);
        // showPromotionMain was not opened through view, so its dialog is closed here by hand.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        view(() -> plugin.showInGameNotice(activity));
        view(() -> plugin.showCustomerSupportHome(activity));
        view(() -> plugin.showCouponView(activity));
        // The cafe is configured through StubServers.control before the forum view opens, as the
        // promotion was above.
        StubServers.control("/stubserver/forum/cafes", "{\"gameCode\":\"banana\",\"cafeId\":\"cafe1\"}");
        view(() -> plugin.showForumWebView());
        view(() -> plugin.showGameGuide(activity));
        view(() -> plugin.showCommonWebView(activity, "https://apis.zalvovan.com/webview/page/event"));
        view(() -> plugin.showGameReviewView(activity));
        view(() -> plugin.showChannelConnectDefault(activity));
        view(() -> plugin.ShowAuthenticateView(activity));

        // push and local notifications
        plugin.getAllowPushNotification(activity);
        plugin.setAllowPushNotification(activity, true, true, false);
        plugin.setCustomLocalNotification(7, "drawable/push_small_icon", "game", "Your energy is full", activity);
        plugin.cancelNotification(7, activity);
        // a local notification in a second: posted when its worker runs, then the game cancels it
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The returned id is used as the notification id for the lookups and the cancel below.
        int reminder = LocalPushNotification.INSTANCE.setLocalNotification(activity, 1, 0, new PushNotificationPayload("Your crops are ready"));
        // Each round advances the main looper's clock by 50 ms, so delayed main-thread tasks come
        // due, and it also sleeps 50 ms of real time for work on other threads. It stops once the
        // notification is posted or after 30 s of real time.
        for (long end = System.currentTimeMillis() + 30000; shadowOf(notifications).getNotification(reminder) == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("local notification " + reminder + " posted " + (shadowOf(notifications).getNotification(reminder) != null));
        plugin.cancelNotification(reminder, activity);
        // Prints the shadow's lookup after the cancel, so a removed notification shows as null.
        System.out.println("local notification " + reminder + " after cancel " + shadowOf(notifications).getNotification(reminder));
        // the permission screen asks for notifications and the player allows them
        PushNotification.requestNotificationPermission(activity, code -> System.out.println("notification permission result " + code));
        // Robolectric does not start activities on its own. The intent that
        // requestNotificationPermission started is taken from the shadow, the permission screen is
        // built from it, and the screen is closed at the end of the try block.
        try (ActivityController<PermissionRequestActivity> screen = Robolectric.buildActivity(PermissionRequestActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup()) {
            ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
            System.out.println("permission screen asks " + Arrays.toString(asked.requestedPermissions));
            // The permission is granted before the result is delivered, so a later permission
            // check agrees with the PERMISSION_GRANTED answer passed in.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        // Lets main-looper work posted by the permission result run before billing starts.
        idle();

        // billing: the game server registers a purchase, the player pays in Play, the game
        // server delivers the item and the game consumes it
        plugin.getLocalBillingSkuData();
        waitFor("nativeGetSkuListResult");
        String playerId = Session.getInstance().getPlayerID();
        // This plays the game server's side: billingServer posts the register form to the billing
        // endpoint, and its reply string goes straight to itemPurchase. userKey is the signed-in
        // player's id taken from Session.
        plugin.itemPurchase(billingServer("regist", "application/x-www-form-urlencoded", "storeType=googleplay&gameCode=banana"
                + "&userType=zalvovan&userKey=" + playerId + "&itemId=1001&worldId=&modeFlag=NM&applicationId=" + activity.getPackageName()));
        Intent purchaseScreen;
        while ((purchaseScreen = shadowOf(activity).getNextStartedActivity()) == null) idle();
        ActivityController<GooglePlayIAP> purchase = Robolectric.buildActivity(GooglePlayIAP.class, purchaseScreen).setup();
        while (!PlayStore.isPurchaseOpen()) idle();
        PlayStore.completePurchase();
        waitFor("nativePurchaseSuccessResult");
        purchase.close(); // Android ends the purchase screen that finished
        // Reads the first transactionId in any recorded call, quoted or not: both
        // "transactionId":"123" and "transactionId":123 give group(1) = 123. The id is expected in
        // the purchase JSON that nativePurchaseSuccessResult printed, and group throws if find
        // matched nothing.
        Matcher transaction = Pattern.compile("\"transactionId\":\"?(\\d+)").matcher(String.join("\n", calls));
        transaction.find();
        // The delivery body names the player and the one transaction. The billing server's reply
        // is handed to itemConsume, whose answer is awaited as nativeConsumeResult.
        plugin.itemConsume(0, billingServer("deliver", "application/json", "{\"userKey\":\"" + playerId
                + "\",\"transactionIds\":[\"" + transaction.group(1) + "\"]}"));
        waitFor("nativeConsumeResult");
        plugin.getRemainTransactions();
        plugin.antiFraud();

        // Play's store country changes while the player is away from the game
        GooglePlayIAPImpl.getInstance().setStoreCountyChangeListener(country -> print("store country changed", country));
        PlayStore.setCountryCode("KR");
        // The country changes while the activity is paused and stopped, and a second of looper
        // time passes before the activity comes back. The print is then awaited.
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.restart().resume();
        waitFor("store country changed");
        System.out.println("store country " + GooglePlayIAPImpl.getInstance().getStoreCountry());
        // Facebook logs the app's activation when one of its activities next resumes
        until(() -> facebookActivate() != null);
        System.out.println("facebook " + facebookActivate());

        // Play Games
        plugin.getPlayerProfile(activity);
        plugin.SendAchievementWithIdentifier(activity, "ach_first_win", 1);
        plugin.SendLeaderboardScore(activity, "lb_high_score", 1200);
        plugin.ShowAchievements(activity);

        // speech (the microphone hears a tone), clipboard
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int sample;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Each sample takes two bytes, low byte first, and i + 1 < sizeInBytes leaves a
                // trailing odd byte unwritten. For sample 1 the value is 8000 * sin(2π·440/48000)
                // ≈ 460.5, cast to 460.
                for (int i = 0; i + 1 < sizeInBytes; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(sample * 2 * Math.PI * 440 / 48000));
                    audioData[offsetInBytes + i] = (byte) value;
                    audioData[offsetInBytes + i + 1] = (byte) (value >> 8);
                }
                try {
                    // Paces reads to real time: 2 bytes per sample make 96000 bytes a second, 96
                    // per millisecond, so a 9600-byte read sleeps 100 ms.
                    Thread.sleep(sizeInBytes / 96); // 48000 16-bit samples a second
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // the reading thread can still see it.
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        plugin.startRecord(new File(activity.getFilesDir(), "voice.pcm").getPath());
        // Lets about 300 ms of real time pass before stopRecord. startSTT then reports through
        // startSTTResult, which is awaited.
        Thread.sleep(300);
        plugin.stopRecord();
        plugin.startSTT("api-key");
        waitFor("startSTTResult");
        plugin.clipboardCopy(activity, "invite code 42");

        // the other bridges
        UE4Kochava kochava = new UE4Kochava();
        kochava.Init(activity, "device-7", false, false);
        kochava.PostInstallEvent("install", "user-1", "");
        ZalvovanSUE4Security security = new ZalvovanSUE4Security();
        security.Init(activity);
        security.StartGame("user-1");
        SecurityUnrealBridge bridge = new SecurityUnrealBridge();
        bridge.init(activity);
        bridge.run("user-1");
        // NmssNative records any call of SecurityUnrealBridge's static native as an "nmss
        // detection" entry with its two arguments.
        NmssSa.getInstObj().detect(4, "memory tampered");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4294967296 bytes (4 GiB) in total and 3L << 30 is 3 GiB available. The
        // shadow ActivityManager returns this MemoryInfo from getMemoryInfo.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        DeviceStatusJava status = new DeviceStatusJava(activity);
        System.out.println("memory " + status.AndroidThunkJava_getTotalMemory() + " MB, used " + status.AndroidThunkJava_getCurrentMemory() + " MB");

        // the player leaves the game
        plugin.showExit(activity);
        idle();
        ShadowDialog.getLatestDialog().findViewById(com.zalvovan.sdk.R.id.marblepop_exitview_exitbutton).performClick();
        idle();
    }

    /** The Facebook SDK's own log line of the app activation event it created, or null. */
    static String facebookActivate() {
        return ShadowLog.getLogs().stream().map(log -> log.msg).filter(msg -> msg.contains("\"fb_mobile_activate_app\""))
                .findFirst().orElse(null);
    }

    /** The game server's request to the billing server; its answer is what the game hands on. */
    static String billingServer(String path, String contentType, String body) throws Exception {
        // The path is appended to the billing base URL, so "regist" and "deliver" select the
        // endpoint. The reply is returned as it comes from StubServers.post.
        return StubServers.post("https://apis.zalvovan.com/billing/v1/iap/" + path, contentType, body);
    }

    /** Opens a view, lets it load, then closes it as the player's back press does. */
    static void view(Runnable show) {
        show.run();
        // If no dialog shows within 10 s the loop ends and nothing is pressed, and the test goes
        // on without failing.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)) {
            idle();
        }
        // Every dialog still showing gets one back press. The final idle lets the dismissals and
        // their callbacks run.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) dialog.onBackPressed();
        }
        idle();
    }

    /** The log server stand-in's copies the filter takes, once there are that many. */
    static List<JSONObject> logServer(int count, Predicate<JSONObject> filter) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Each round idles the main looper, fetches the whole log list again and refilters it from
        // empty, so the result is the latest snapshot. It stops once at least count entries match
        // or after 60 s, sleeping 200 ms between rounds, and may return more or fewer than count.
        for (long deadline = System.currentTimeMillis() + 60000; found.size() < count && System.currentTimeMillis() < deadline; Thread.sleep(200)) {
            idle();
            found.clear();
            try (InputStream in = new URL("https://apis.zalvovan.com/stubserver/logs").openStream()) {
                JSONArray logs = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("logs");
                for (int i = 0; i < logs.length(); i++) {
                    if (filter.test(logs.getJSONObject(i))) found.add(logs.getJSONObject(i));
                }
            }
        }
        return found;
    }

    static void idle() {
        // Runs the main-looper tasks due now without moving its clock. Delayed tasks need idleFor,
        // as the notification loop uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long count(String name) {
        // Matching the name plus "(" keeps names that share a prefix apart:
        // count("nativeRequestMyTag") does not count "nativeRequestMyTagFail()".
        return calls.stream().filter(call -> call.startsWith(name + "(")).count();
    }

    static void waitFor(String name) {
        waitFor(name, 1);
    }

    /** Waits until the native has been called that many times in all. */
    static void waitFor(String name, long times) {
        until(() -> count(name) >= times);
    }

    /** Runs the main looper until the condition holds, for 30 seconds at most. */
    static void until(BooleanSupplier condition) {
        // On timeout this just returns without failing, so a callback that never comes shows only
        // in later steps or in the printed output. The 20 ms sleep gives other threads time
        // between idles.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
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
        /**
         * Robolectric matches each method here by name and parameter types against the bridge's
         * native, so every name stays exactly as the bridge declares it, including
         * nativeGetGameToekn and natvieGetGameCharacterResult. Each method only records its
         * arguments and returns nothing to the bridge.
         */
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
            // The purchase JSON printed here is what play later searches for a transactionId.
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
        /**
         * Reports both the set and the get of properties, which is why play awaits it twice in
         * total.
         */
        @Implementation
        protected void nativePropertyResult(String strKey, String strPropertiesJson) {
            print("nativePropertyResult", strKey, strPropertiesJson);
        }
        /**
         * play matches the closed status exactly after the agree click.
         */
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
        /**
         * Every signIn adds one entry here, and the promotion loop counts them.
         */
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
        /**
         * With no arguments this records "nativeRewardResult()", which count still matches by its
         * "nativeRewardResult(" prefix.
         */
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

    /** The game's side of the anti-cheat bridge. */
    @Implements(ZalvovanSUE4Security.class)
    public static class SecurityNatives {
        /**
         * These names carry a security prefix, so count and waitFor on NativeSide's
         * nativeInitResult never match these entries.
         */
        @Implementation
        protected void nativeInitResult() {
            print("security nativeInitResult");
        }
        @Implementation
        protected void nativeStartGameResult() {
            print("security nativeStartGameResult");
        }
        @Implementation
        protected void nativeGetCertValueResult(String strCertValue) {
            print("security nativeGetCertValueResult", strCertValue);
        }
        @Implementation
        protected void nativeDetectCallBackResult(int code) {
            print("security nativeDetectCallBackResult", code);
        }
        @Implementation
        protected void nativeDetectAppFalsificationResult() {
            print("security nativeDetectAppFalsificationResult");
        }
    }

    /** SecurityUnrealBridge's static native. */
    @Implements(SecurityUnrealBridge.class)
    public static class NmssNative {
        /**
         * The shadow is static because the native it replaces is a static method of
         * SecurityUnrealBridge.
         */
        @Implementation
        protected static void iiiliIIiiIli(int detectType, String detectMsg) {
            print("nmss detection", detectType, detectMsg);
        }
    }
}
