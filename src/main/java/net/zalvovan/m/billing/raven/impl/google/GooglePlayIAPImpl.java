/*
 * Routes in-app purchase, consume, remaining-transaction and subscription requests to a single
 * lazily created BillingManager, and answers INITIALIZE_FAIL from most entry points until
 * createIAP has built it. Operations that must not overlap go through runOrPutOperation, which
 * runs a task at once or queues it. Each such task must end by calling takeOrStopOperation, which
 * starts the next queued task or clears the busy flag. In a purchase, the queued task stores the
 * caller's listener and opens the GooglePlayIAP activity with the item as JSON. purchaseInternal
 * runs the market purchase for such a JSON string, and purchaseComplete optionally pre-verifies
 * the result. resetPurchase then finishes the activity, clears the listener and frees the queue.
 */
package net.zalvovan.m.billing.raven.impl.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.google.googleplay.BillingConfigRepository;
import net.zalvovan.m.billing.raven.impl.google.googleplay.BillingManager;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.internal.RemainsManager;
import net.zalvovan.m.billing.raven.listener.OnGetMarketSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnShowInAppMessageListener;
import net.zalvovan.m.billing.raven.listener.OnStoreCountryChangeListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.MarketSubscriptionInfoItem;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

@SuppressWarnings("unused")
public class GooglePlayIAPImpl
{
    public static final String TAG = "GooglePlayIAPImpl";

    // Queue for processing operations sequentially
    private final BlockingQueue<IAPRunnable> blockingQueue = new LinkedBlockingQueue<>();
    /**
     * True while a queued operation holds the queue; runOrPutOperation sets it and only
     * takeOrStopOperation clears it, once the queue is empty.
     */
    private final AtomicBoolean isOnProcess = new AtomicBoolean();
    /**
     * Holds the remaining transactions reported by the server; getRemainTransactions reads them
     * and consumeItems removes consumed entries from them.
     */
    private final RemainsManager remainsManager = new RemainsManager();

    /**
     * Stays null until createIAP finds an application context, and most public methods test it
     * first.
     */
    private BillingManager mBillingManager = null;
    /**
     * Set when a queued purchase task starts to run and cleared in resetPurchase, so it belongs to
     * the one purchase that holds the queue.
     */
    private OnPurchaseListener purchaseListener = null;

    private GooglePlayIAPImpl()
    {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that creation happen once across threads.
     */
    private static class GooglePlayIAPImplHolder
    {
        static final GooglePlayIAPImpl instance = new GooglePlayIAPImpl();
    }

    public static GooglePlayIAPImpl getInstance()
    {
        return GooglePlayIAPImplHolder.instance;
    }

    /**
     * Returns the existing manager or creates one; if no application context is available it stays
     * null, so a later createIAP call can still create it.
     */
    private BillingManager createtBillingManager()
    {
        if (mBillingManager == null) {
            Context context = ActivityManager.getInstance().getApplicationContext();
            if (context != null) {
                Log.d(TAG, "BillingManager is created");
                mBillingManager = new BillingManager(context);
            }
        }

        return mBillingManager;
    }

    // region IAP Version, Create IAP

    /**
     * Returns the IAP SDK version.
     */
    public String getIapSdkVersion()
    {
        String version = "PlayBilling";

        return version;
    }

    /**
     * Creates the billing manager if it does not exist yet.
     */
    public void createIAP()
    {
        createtBillingManager();
    }

    // endregion

    // region getRemainTransactions

    /**
     * Delivers the user's unprocessed purchases to the listener.
     */
    public void getRemainTransactions(final Context context, final OnGetRemainTransactionsListener listener)
    {
        Log.d(TAG, "GooglePlayIAP.getRemainTransactions is called");

        // Checked before queueing, so the failure reaches the listener at once without taking the
        // queue.
        if (mBillingManager == null) {
            listener.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), new ArrayList<Purchase>());
            return;
        }

        runOrPutOperation(new IAPRunnable(() -> {
            // The server list is read when the task runs, not when the request is made, so
            // requests that were queued see later server data.
            final ArrayList<Purchase> serverRemainTransactions = remainsManager.getRemainTransactions();
            mBillingManager.getRemainTransactions(serverRemainTransactions, (result, remainPurchase) -> {
                if (remainPurchase == null) {
                    listener.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), new ArrayList<Purchase>());
                    return;
                }

                Log.d(TAG, "[remainPurchase size] preVerified: " + remainPurchase.size());
                // An error is passed on only when no purchases came back and the response is
                // MARKET_ERROR or GOOGLE_PLAY_NOT_EXIST; e.g. MARKET_ERROR with two purchases is
                // reported as RESPONSE_OK with those two.
                if (remainPurchase.isEmpty() && (result.getResponse() == IAPResult.IAPResponse.MARKET_ERROR.getResponse()
                        || result.getResponse() == IAPResult.IAPResponse.GOOGLE_PLAY_NOT_EXIST.getResponse())) {
                    listener.onGetRemainTransactions(result, new ArrayList<Purchase>());
                    takeOrStopOperation();
                } else {
                    listener.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), remainPurchase);
                    takeOrStopOperation();
                }
            });
        }));
    }

    /**
     * Requests the remaining transactions from the server.
     */
    public void getRemainTransactionsFromServer()
    {
        remainsManager.getRemainTransactionsFromServer();
    }

    // endregion

    // region purchase

    /**
     * Starts the purchase of the given item.
     */
    public void purchase(Activity activity, PurchaseData purchase, long timeout, OnPurchaseListener listener)
    {
        Log.d(TAG, "GooglePlayIAP.purchase is called");

        // Built before the manager check, so even the INITIALIZE_FAIL callback gets an object
        // carrying the timeout and product id.
        PurchaseImpl result = new PurchaseImpl(timeout, purchase.getProductId());
        if (null == mBillingManager) {
            listener.onPurchase(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), result);
            return;
        }

        startPurchaseActivity(activity, purchase, listener);
    }

    /**
     * Start GooglePlayIAP activity
     *
     * @param activity IAP activity
     * @param data Purchase data
     * @param listener Purchase result listener
     */
    private void startPurchaseActivity(Activity activity, PurchaseData data, OnPurchaseListener listener)
    {
        IAPRunnable iapRunnable = new IAPRunnable(() -> {
            // Assigned only when the task runs, so a purchase that waits in the queue cannot
            // replace the listener of the one in progress.
            purchaseListener = listener;
            Intent intent = new Intent(activity, GooglePlayIAP.class);
            // The item travels to the activity as a JSON string under the "itemInfo" key.
            intent.putExtra("itemInfo", data.toJSONString());
            activity.startActivity(intent);
        });
        runOrPutOperation(iapRunnable);
    }

    /**
     * Runs the market purchase for the item described by the given JSON string.
     */
    public void purchaseInternal(Activity activity, final String purchaseData)
    {
        if (null == mBillingManager) {
            // Passing null purchase data and purchase makes purchaseComplete take the non-success
            // branch, which still calls resetPurchase and so releases the queue.
            purchaseComplete(activity, new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), null, null);
            return;
        }

        if (TextUtils.isEmpty(purchaseData)) {
            purchaseComplete(activity, new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null, null);
            return;
        }

        // Parses the JSON string back into PurchaseData; the same object is passed on to
        // purchaseComplete for logging and the kind check.
        final PurchaseData purchaseDataObject = new PurchaseData(purchaseData);
        mBillingManager.purchase(activity, purchaseDataObject, new BillingManager.PurchaseListener()
        {
            @Override
            public void onPurchase(IAPResult result, Purchase purchase)
            {
                purchaseComplete(activity, result, purchaseDataObject, purchase);
            }
        });
    }

    /**
     * Logs the purchase result and notifies the purchase listener.
     */
    private void purchaseComplete(Activity activity, IAPResult result, PurchaseData purchaseData, Purchase purchase)
    {
        // The response log is sent only when an application context is available; the listener is
        // notified either way.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            LogManager.sendPurchaseResponseLog(context, result, purchase, purchaseData);
        }

        // skip the pre-verification if the kind type is 'S'
        boolean skipPreverifyAndPurchaseEvent = purchaseData != null && purchaseData.getKindType().equalsIgnoreCase("S");

        // On success the listener receives the pre-verification result instead of the market
        // result; e.g. a successful purchase of kind "s" skips pre-verification because the check
        // ignores case.
        if (result.isSuccess() && !skipPreverifyAndPurchaseEvent) {
            mBillingManager.preVerify(BillingManager.PreVerifyType.AFTER_PURCHASE, purchase, (preVerifyResult, consumableList) -> {
                if (purchaseListener != null) {
                    purchaseListener.onPurchase(preVerifyResult, purchase);
                }
                // Called inside the callback, so the queue stays held until pre-verification
                // answers.
                resetPurchase(activity);
            });
        } else {
            if (purchaseListener != null) {
                purchaseListener.onPurchase(result, purchase);
            }
            resetPurchase(activity);
        }
    }

    /**
     * Reset and terminate purchase requests
     */
    private void resetPurchase(Activity activity)
    {
        // The activity is finished unless it is already finishing or destroyed.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }

        if (mBillingManager != null) {
            // Lets the manager drop its own per-purchase state before the next operation runs.
            mBillingManager.resetPurchase();
        }

        // The listener is cleared before the queue is released, because the next task may be
        // another purchase that sets its own listener.
        purchaseListener = null;
        takeOrStopOperation(); // purchase
    }

    // endregion

    // region consumeItems

    /**
     * Called after the purchased item is received by the user
     */
    public void consumeItems(final Context context, ConsumeData consume, OnConsumeItemsListener listener)
    {
        Log.d(TAG, "GooglePlayIAP.consumeItems is called");

        // Queued like a purchase, so consuming never overlaps a purchase or a
        // remaining-transaction query.
        runOrPutOperation(new IAPRunnable(() -> {
            List<Purchase> consumeData = consume.getConsumeData();
            for (int i = 0; i < consumeData.size(); i++) {
                Log.d(TAG, "[consumeItems] consumeData [" + i + "]: " + consumeData.get(i).toJSONString());
            }

            // Removes the requested purchases from the server list and returns the ones that were
            // removed.
            List<Purchase> removedServerPurchase = remainsManager.consumeRemainTransactions(consumeData);
            Log.d(TAG, "[consumeItems] removedServerPurchase size : " + removedServerPurchase.size());

            // Removes the requested purchases from locally saved data and returns the ones that
            // were removed; only these are consumed at the market below.
            List<Purchase> removedSavedPurchase = DataManager.removeTransactions(context, consumeData);
            Log.d(TAG, "[consumeItems] removedSavedPurchase size : " + removedSavedPurchase.size());

            // without a billing manager, all requested items are reported as consumed
            if (mBillingManager == null) {
                listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), consumeData);
                takeOrStopOperation();
            } else {
                // The market result is not checked: the listener always gets RESPONSE_OK with the
                // deduplicated union of the server and saved removals.
                mBillingManager.marketConsume(removedSavedPurchase, (result, consumedList) -> {
                    // Merges into the server list; e.g. server [A] and saved [A, B] give [A, A, B]
                    // before deduplication.
                    removedServerPurchase.addAll(removedSavedPurchase);
                    List<Purchase> deduplicationPurchase = mBillingManager.getDeduplicatedPurchaseList(removedServerPurchase);
                    Log.d(TAG, "[consumeItems] deduplicationPurchase size : " + deduplicationPurchase.size());
                    listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), deduplicationPurchase);
                    takeOrStopOperation();
                });
            }
        }));
    }

    // endregion

    /**
     * Queries the user's subscription purchases.
     */
    public void getSubsRemainTransactions(boolean isSubscribed, OnGetRemainTransactionsListener listener)
    {
        Log.d(TAG, "GooglePlayIAP.getSubsRemainTransactions is called");

        if (mBillingManager == null) {
            listener.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), new ArrayList<Purchase>());
            return;
        }

        // Queued, and its callback releases the queue once the query has finished.
        runOrPutOperation(new IAPRunnable(() -> mBillingManager.getSubsRemainTransactions(isSubscribed, new BillingManager.QueryPurchasesFinishedListener()
        {
            @Override
            public void onQueryPurchasesFinished(IAPResult result, List<Purchase> purchases)
            {
                listener.onGetRemainTransactions(result, purchases);
                takeOrStopOperation();
            }
        })));
    }

    /**
     * For acknowledging purchase products
     */
    public void acknowledgeItem(String purchaseToken, long requestTicks, OnAcknowledgeItemListener listener)
    {
        Log.d(TAG, "GooglePlayIAP.acknowledgeItem is called");

        if (mBillingManager == null) {
            listener.onAcknowledgeItem(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL));
            return;
        }

        // Not queued: acknowledging runs at once, even while a purchase or consume holds the
        // queue.
        mBillingManager.acknowledgeItem(purchaseToken, requestTicks, new OnAcknowledgeItemListener()
        {
            @Override
            public void onAcknowledgeItem(IAPResult result)
            {
                listener.onAcknowledgeItem(result);
            }
        });
    }

    /**
     * Shows in-app messages
     */
    public void showInAppMessage(OnShowInAppMessageListener listener)
    {
        Log.d(TAG, "GooglePlayIAP.showInAppMessage is called");

        if (mBillingManager == null) {
            // Without a manager the listener gets INITIALIZE_FAIL with 0 and null as its other
            // values.
            listener.onResult(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), 0, null);
            return;
        }

        mBillingManager.showInAppMessage(listener);
    }

    /**
     * If the user has purchased the subscription product, the subscription product information is returned.
     */
    public void getMarketSubscriptions(final OnGetMarketSubscriptionsListener listener)
    {
        // Passes false for isSubscribed and inherits queueing and the INITIALIZE_FAIL check from
        // getSubsRemainTransactions.
        getSubsRemainTransactions(false, new OnGetRemainTransactionsListener()
        {
            @Override
            public void onGetRemainTransactions(IAPResult result, List<Purchase> remainPurchaseList)
            {
                Log.d(TAG, "getMarketSubscriptions-onGetRemainTransactions: " + result + " / " + remainPurchaseList.size());
                // A failure is passed on with an empty list rather than null.
                if (!result.isSuccess()) {
                    listener.OnGetMarketSubscriptions(result, new ArrayList<MarketSubscriptionInfoItem>());
                    return;
                }

                ArrayList<MarketSubscriptionInfoItem> data = new ArrayList<>();
                for (Purchase purchase : remainPurchaseList) {
                    // Each purchase becomes one item carrying only its market group id.
                    data.add(new MarketSubscriptionInfoItem(purchase.getMarketGroupId()));
                }
                listener.OnGetMarketSubscriptions(result, data);
            }
        });
    }

    /**
     * Returns the store country
     */
    public String getStoreCountry()
    {
        Log.d(TAG, "GooglePlayIAP.getStoreCountry is called");

        if (mBillingManager == null) {
            Log.d(TAG, "billingManager is null");
            // Returns an empty string until the manager exists, even though the country itself
            // comes from BillingConfigRepository.
            return "";
        }

        return BillingConfigRepository.getInstance().getStoreCountry();
    }

    /**
     * Sets the listener notified when the store country changes
     */
    public void setStoreCountyChangeListener(OnStoreCountryChangeListener listener)
    {
        Log.d(TAG, "GooglePlayIAP.setStoreCountyChangeListener is called");
        // Not gated on the manager, so the listener can be registered before createIAP.
        BillingConfigRepository.getInstance().setStoreCountyChangeListener(listener);
    }

    public void skuList(List<String> skuList, String type, final SkuListener listener)
    {
        // The listener receives null details, not an empty map, when the manager is missing.
        if (mBillingManager == null) {
            listener.onSku(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), null);
            return;
        }

        // Not queued; the manager's product details map is passed straight to the caller's
        // listener.
        mBillingManager.skuList(skuList, type, new BillingManager.SkuListener()
        {
            @Override
            public void onSku(IAPResult result, Map<String, ProductDetails> skuDetails)
            {
                listener.onSku(result, skuDetails);
            }
        });
    }

    // region Queue

    private void runOrPutOperation(IAPRunnable runnable)
    {
        // While another operation holds the queue, the task is appended; the queue has no fixed
        // capacity, so put does not wait for space. If interrupted, the task is not queued and
        // only the stack trace is printed.
        if (isOnProcess.get()) {
            try {
                blockingQueue.put(runnable);
                Log.d(TAG, ">> Put IAPRunnable [" + runnable.name + "]");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // The flag is set before running, so any operation started from inside this task is
            // queued instead of run.
            isOnProcess.set(true);
            runnable.run();
        }
    }

    /**
     * Runs the next task on the thread of the finishing callback. take cannot block here, because
     * the queue was just found non-empty.
     */
    private void takeOrStopOperation()
    {
        Log.d(TAG, "-------> Release IAPRunnable");
        if (!blockingQueue.isEmpty()) {
            try {
                IAPRunnable runnable = blockingQueue.take();
                runnable.run();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            isOnProcess.set(false);
        }
    }

    /**
     * Wraps a task with the name of the method that asked for it, used only in log lines.
     */
    private static class IAPRunnable implements Runnable
    {
        private final String name; // calling method name
        private final Runnable runnable;


        public IAPRunnable(Runnable runnable)
        {
            String method = "unknown";
            // Index 0 is this constructor and index 1 the method creating the wrapper, so index 2
            // is that method's caller; e.g. purchase → startPurchaseActivity → here gives
            // "purchase". Shorter traces keep "unknown".
            StackTraceElement[] stackTrace = new Throwable().fillInStackTrace().getStackTrace();
            if (stackTrace.length >= 3) {
                method = stackTrace[2].getMethodName();
            }

            this.name = method;
            this.runnable = runnable;
        }

        @Override
        public void run()
        {
            Log.d(TAG, "Run IAPRunnable [" + name + "] ------->");
            runnable.run();
        }
    }

    // endregion

    public interface OnConsumeItemsListener
    {
        /**
         * Receives the purchases removed by consumeItems, after deduplication.
         */
        void onConsumeItems(IAPResult result, List<Purchase> consume);
    }

    public interface OnAcknowledgeItemListener
    {
        /**
         * Receives the outcome of acknowledgeItem, or INITIALIZE_FAIL when no manager exists.
         */
        void onAcknowledgeItem(IAPResult result);
    }

    public interface SkuListener
    {
        /**
         * Receives product details keyed by String from skuList, or null on INITIALIZE_FAIL.
         */
        void onSku(IAPResult result, Map<String, ProductDetails> skuDetailsList);
    }
}
