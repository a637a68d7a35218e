/*
 * Runs in-app billing end to end, with the test acting as the user (paying or cancelling in
 * PlayStore) and as the game server (posting regist and deliver requests). Before each test,
 * signIn resets PlayStore, installs the store and services packages, grants permissions, starts
 * the providers, builds an activity, sets the configuration, then creates a session and signs in.
 * Each asynchronous answer is caught in an AtomicReference and polled by await, which keeps
 * running the main looper. A purchase always goes in this order: IAP.purchase, then
 * startPurchaseActivity launches GooglePlayIAP from the recorded intent, then the test waits for
 * PlayStore to show the purchase open, then pays or cancels, then waits for the callback.
 */
package net.zalvovan.m.billing.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.SessionImpl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.zalvovan.m.billing.raven.impl.SubscriptionImpl;
import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAP;
import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAPImpl;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.MarketSubscriptionInfoItem;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SubscriptionInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import example.Host;

import stubserver.StubServers;

/**
 * In-app billing through IAP, called the way the bridge calls it, against the Play Billing
 * stand-in (PlayStore) and the billing server stand-in; the test plays the user (it pays or
 * cancels in PlayStore) and the game server (it registers and delivers transactions).
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * post joins this with a path, for example SERVER + "regist", and hands the request to
     * StubServers.post.
     */
    private static final String SERVER = "https://apis.zalvovan.com/billing/v1/iap/";

    ActivityController<Activity> game;
    private Activity activity;
    /**
     * Read after sign-in; sent as userKey in both regist and deliver.
     */
    private String playerId;

    @BeforeClass
    public static void startServer() {
        // Runs once for the class, before the first @Before.
        StubServers.start();
    }

    @Before
    public void signIn() {
        // PlayStore's state is static, so it is reset at the start of each test; without this,
        // purchases left from an earlier test would still show in queryOwned.
        PlayStore.reset();
        installPackage("com.android.vending");
        installPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.VIBRATE");
        // the Play services version a merged manifest carries, which the Play Games channel checks
        android.content.pm.ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // The package's metaData may be null; creating the Bundle first keeps putInt from
        // throwing.
        if (app.metaData == null) app.metaData = new android.os.Bundle();
        app.metaData.putInt("com.google.android.gms.version", 12451000);
        // Providers are created before the activity is built, in the same order as on a device.
        Host.startProviders();
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        // Set before createSession; regist later reads the game code back through
        // ConfigurationImpl.
        Configuration.setGameCode("billingtest");
        Configuration.setZone("dev");
        Configuration.setMarket("googleplay");
        // the session outlives a test: this test's activity is the game's activity
        com.zalvovan.core.ActivityManager.getInstance().setActivity(activity);
        AtomicReference<Result> created = new AtomicReference<>();
        Session.createSession(activity, created::set);
        // Each step waits for its callback before asserting, and the result's toString is the
        // failure message.
        await(() -> created.get() != null);
        assertTrue(created.get().toString(), created.get().isSuccess());
        AtomicReference<Result> signedIn = new AtomicReference<>();
        Session.getInstance().signIn(signedIn::set);
        await(() -> signedIn.get() != null);
        assertTrue(signedIn.get().toString(), signedIn.get().isSuccess());
        // Taken only after sign-in succeeds, so the server calls have a player key.
        playerId = SessionImpl.getInstance().getPlayerID();
    }

    @After
    public void closeOpenPurchase() {
        // A test that failed midway can leave a purchase open; cancelling it, then idling, runs
        // whatever the cancel posts before the next test begins.
        if (PlayStore.isPurchaseOpen()) PlayStore.cancelPurchase();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPaidPurchaseIsPreVerifiedAndReachesTheListener() throws Exception {
        // buy registers item 1001 on the server, which answers with product gem_100, then pays in
        // PlayStore.
        Purchase purchase = buy("1001");
        assertEquals("gem_100", purchase.getProductId());
        assertNotNull(new JSONObject(purchase.getPurchaseData()).optString("obfuscatedAccountId", null));
        assertFalse(purchase.getPurchaseData().isEmpty());
        assertEquals("990000", purchase.getAmountMicrosOnMarket());
        // pre-verified purchases are consumed on the market and kept until the game consumes them
        assertTrue(PlayStore.queryOwned().isEmpty());
        assertEquals(purchase.getTransactionId(), remains().get(0).getTransactionId());
    }

    @Test
    public void consumingADeliveredPurchaseRemovesItFromTheRemains() throws Exception {
        Purchase purchase = buy("1001");
        // The server's deliver answer for this transaction is handed to consume as is; after that,
        // nothing remains.
        IAPResult result = consume(true, deliver(purchase.getTransactionId()));
        assertTrue(result.toString(), result.isSuccess());
        assertTrue(remains().isEmpty());
    }

    @Test
    public void anUnconsumedPurchaseShowsInTheRemainingTransactions() throws Exception {
        Purchase first = buy("1001");
        Purchase second = buy("1002");
        List<Purchase> remains = remains();
        // Two paid purchases with no consume leave two remains; they are compared as a set of ids
        // because the order isn't checked.
        assertEquals(2, remains.size());
        List<Long> ids = new ArrayList<>();
        for (Purchase p : remains) ids.add(p.getTransactionId());
        assertTrue(ids.contains(first.getTransactionId()));
        assertTrue(ids.contains(second.getTransactionId()));
    }

    @Test
    public void theSkuListCarriesTheMarketsLocalPrices() throws Exception {
        AtomicReference<List<IAPSku>> skus = new AtomicReference<>();
        AtomicReference<IAPResult> result = new AtomicReference<>();
        IAP.skuList((r, list) -> { result.set(r); skus.set(list); });
        await(() -> result.get() != null);
        assertTrue(result.get().toString(), result.get().isSuccess());
        // Three SKUs: index 0 is gem_100 and index 2 is the subscription. The price is 990000
        // micros, and 990000 / 1,000,000 = 0.99, shown with the "$" symbol as "$0.99".
        assertEquals(3, skus.get().size());
        IAPSku gem = skus.get().get(0);
        assertEquals("gem_100", gem.getProductId());
        assertEquals("$0.99", gem.getDispAmount());
        assertEquals("0.99", gem.getAmount());
        assertEquals("$", gem.getCurrencySymbol());
        assertEquals("USD", gem.getCurrencyCd());
        assertEquals(990000L, gem.getAmountMicros());
        JSONObject vip = skus.get().get(2).getJSONObject();
        assertEquals("$9.99", skus.get().get(2).getDispAmount());
        JSONObject subscription = vip.getJSONObject("SUBSCRIPTION_INFO");
        assertEquals("P1M", subscription.getString("PERIOD"));
        assertEquals(0, subscription.getJSONObject("DISCOUNT").getInt("DISCOUNT_TYPE")); // free trial
    }

    @Test
    public void aSubscriptionIsVerifiedAcknowledgedAndListed() throws Exception {
        remains(); // the game starts billing through IAP
        AtomicReference<IAPResult> result = new AtomicReference<>();
        AtomicReference<Purchase> purchase = new AtomicReference<>();
        // The subscription is bought through SubscriptionImpl with item 2001 and is not registered
        // through regist first.
        SubscriptionImpl.getInstance().subscribe(activity, PurchaseData.getSubsPurchaseData("2001", "", ""),
                (r, p) -> { result.set(r); purchase.set(p); });
        payOpenPurchase();
        await(() -> result.get() != null);
        assertTrue(result.get().toString(), result.get().isSuccess());
        assertEquals("vip_monthly", purchase.get().getMarketGroupId());
        // Unlike a consumable, the subscription stays owned on the market and is marked
        // acknowledged.
        assertTrue(new JSONObject(PlayStore.queryOwned().get(0).getOriginalJson()).getBoolean("acknowledged"));

        AtomicReference<SubscriptionInfo> info = new AtomicReference<>();
        SubscriptionImpl.getInstance().getUserSubscriptions((r, i) -> info.set(i));
        await(() -> info.get() != null);
        // The server lists the kit's product code 2001, while the market list below names the
        // store product vip_monthly.
        assertEquals("2001", info.get().subscriptions.get(0).productCode);

        AtomicReference<List<MarketSubscriptionInfoItem>> market = new AtomicReference<>();
        GooglePlayIAPImpl.getInstance().getMarketSubscriptions((r, list) -> market.set(list));
        await(() -> market.get() != null);
        assertEquals("vip_monthly", market.get().get(0).productCode);

        AtomicReference<IAPResult> message = new AtomicReference<>();
        GooglePlayIAPImpl.getInstance().showInAppMessage((r, code, token) -> message.set(r));
        await(() -> message.get() != null);
        assertTrue(message.get().isSuccess());
    }

    @Test
    public void aPurchaseTheServerRefusesIsNotConsumed() throws Exception {
        // registered for the other product: the server refuses it
        JSONObject data = regist("1002");
        // The order is registered for item 1002 but claims gem_100, the product of item 1001, so
        // the server refuses it; the item stays owned on the market and is not kept in the
        // remains.
        data.put("productId", "gem_100");
        AtomicReference<IAPResult> result = new AtomicReference<>();
        IAP.purchase(new PurchaseData(data.toString()), (r, p) -> result.set(r));
        payOpenPurchase();
        await(() -> result.get() != null);
        assertEquals(IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), result.get().getResponse());
        assertEquals(1, PlayStore.queryOwned().size());
        assertTrue(remains().isEmpty());
    }

    @Test
    public void aCancelledPurchaseReportsTheUserCancel() throws Exception {
        AtomicReference<IAPResult> result = new AtomicReference<>();
        IAP.purchase(new PurchaseData(regist("1001").toString()), (r, p) -> result.set(r));
        // The purchase is opened but cancelled instead of paid, so the market owns nothing
        // afterwards.
        openPurchase();
        PlayStore.cancelPurchase();
        await(() -> result.get() != null);
        // the bridge reports nothing for response 3 with detail 1
        assertEquals(3, result.get().getResponse());
        assertEquals(1, result.get().getDetailCode());
        assertTrue(PlayStore.queryOwned().isEmpty());
    }

    @Test
    public void withoutThePlayStoreNothingIsBought() throws Exception {
        // With the store package removed, the purchase activity is still launched, and the answer
        // is GOOGLE_PLAY_NOT_EXIST.
        shadowOf(activity.getPackageManager()).removePackage("com.android.vending");
        AtomicReference<IAPResult> result = new AtomicReference<>();
        IAP.purchase(new PurchaseData(regist("1001").toString()), (r, p) -> result.set(r));
        startPurchaseActivity();
        await(() -> result.get() != null);
        assertEquals(IAPResult.IAPResponse.GOOGLE_PLAY_NOT_EXIST.getResponse(), result.get().getResponse());
    }

    @Test
    public void aConsumeResponseThatNamesNothingFails() throws Exception {
        buy("1001");
        // An answer with resCode 100 that names no transactions fails the consume and leaves the
        // one purchase in the remains.
        IAPResult result = consume(true, "{\"resCode\":100}");
        assertFalse(result.isSuccess());
        assertEquals(1, remains().size());
    }

    @Test
    public void anUndeliveredPurchaseStaysWhenTheServerRefusesTheDelivery() throws Exception {
        Purchase purchase = buy("1001");
        // delivery of an unknown transaction: status not in the consume list
        JSONObject response = new JSONObject(deliver(purchase.getTransactionId() + 1));
        // The delivered id is the purchase's id plus one, which was never issued; consume still
        // succeeds, but the real purchase stays in the remains.
        IAPResult result = consume(true, response.toString());
        assertTrue(result.isSuccess());
        assertEquals(purchase.getTransactionId(), remains().get(0).getTransactionId());
    }

    // --- the user, the game server and the bridge's calls

    private Purchase buy(String itemId) throws Exception {
        // Registers the item, buys it, pays, waits for the callback and asserts success, so each
        // caller gets a purchase that went through.
        AtomicReference<IAPResult> result = new AtomicReference<>();
        AtomicReference<Purchase> purchase = new AtomicReference<>();
        IAP.purchase(new PurchaseData(regist(itemId).toString()), (r, p) -> { result.set(r); purchase.set(p); });
        payOpenPurchase();
        await(() -> result.get() != null);
        assertTrue(result.get().toString(), result.get().isSuccess());
        return purchase.get();
    }

    private void payOpenPurchase() throws Exception {
        openPurchase();
        PlayStore.completePurchase();
    }

    /**
     * Waits until PlayStore shows an open purchase, so completePurchase or cancelPurchase has
     * something to act on.
     */
    private void openPurchase() {
        startPurchaseActivity();
        await(PlayStore::isPurchaseOpen);
    }

    /** Android starts the purchase activity GooglePlayIAPImpl asked for. */
    private void startPurchaseActivity() {
        // getNextStartedActivity hands over the intent the kit started and is polled until one
        // appears; the test then builds GooglePlayIAP itself with that intent, because Robolectric
        // records started activities but does not launch them.
        AtomicReference<Intent> intent = new AtomicReference<>();
        await(() -> {
            intent.set(shadowOf(activity).getNextStartedActivity());
            return intent.get() != null;
        });
        assertEquals(GooglePlayIAP.class.getName(), intent.get().getComponent().getClassName());
        Robolectric.buildActivity(GooglePlayIAP.class, intent.get()).setup();
    }

    List<Purchase> remains() {
        AtomicReference<IAPResult> result = new AtomicReference<>();
        AtomicReference<List<Purchase>> list = new AtomicReference<>();
        // Fails the test unless the remains query succeeds.
        IAP.getRemainTransactions((r, l) -> { result.set(r); list.set(l); });
        await(() -> result.get() != null);
        assertTrue(result.get().toString(), result.get().isSuccess());
        return list.get();
    }

    private IAPResult consume(boolean isPurchase, String response) {
        AtomicReference<IAPResult> result = new AtomicReference<>();
        // Every caller passes isPurchase as true.
        IAP.consumeItems(new ConsumeData(isPurchase, response), result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    /** The game server registers a purchase; its answer is what the game hands to itemPurchase. */
    private JSONObject regist(String itemId) throws Exception {
        // The values are URL-encoded through enc; worldId is sent empty.
        String form = "storeType=googleplay&gameCode=" + enc(com.zalvovan.core.ConfigurationImpl.getInstance().getGameCode())
                + "&userType=zalvovan&userKey=" + enc(playerId) + "&itemId=" + itemId + "&worldId=&modeFlag=NM"
                + "&applicationId=" + enc(activity.getPackageName());
        JSONObject answer = new JSONObject(post("regist", "application/x-www-form-urlencoded", form));
        // A failed registration fails the test here, before any purchase is attempted.
        assertEquals(0, answer.getInt("resCode"));
        return answer;
    }

    /** The game server delivers the item; its answer is what the game hands to itemConsume. */
    private String deliver(long transactionId) throws Exception {
        // The transaction id is sent as a string inside a one-element JSON array.
        return post("deliver", "application/json", new JSONObject().put("userKey", playerId)
                .put("transactionIds", new JSONArray().put(String.valueOf(transactionId))).toString());
    }

    private static String post(String path, String contentType, String body) throws Exception {
        return StubServers.post(SERVER + path, contentType, body);
    }

    private static String enc(String value) throws Exception {
        // URLEncoder.encode throws on null, so a missing value is sent as an empty string instead.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Each package gets an enabled ApplicationInfo, not only a package name.
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The condition is checked first, so a condition that already holds returns without idling.
     * Otherwise each round runs the main looper's pending tasks, fails with "timed out" once 20000
     * ms have passed, and sleeps 10 ms so background threads can progress.
     */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt while sleeping fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
