/*
 * Runs the subscription flows of the billing module: buying a new subscription, verifying and
 * acknowledging unexpired subscription transactions the store still holds, and fetching the user's
 * subscription info from the server. Each flow is a chain of asynchronous callbacks. Network talks
 * to the server, GooglePlayIAPImpl queries the store, buys and acknowledges, and
 * verifyAndAcknowledge links server receipt checks to store acknowledgement. Outcomes, including
 * failures, reach the caller's listener as an IAPResult. The class keeps no state between calls
 * and is reached through one lazily created instance.
 */
package net.zalvovan.m.billing.raven.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAPImpl;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeRemainSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetUserSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.logger.Logger;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SubscriptionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionImpl {
    public static final String TAG = "SubscriptionImpl";

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SubscriptionImplHolder {
        static final SubscriptionImpl instance = new SubscriptionImpl();
    }

    private SubscriptionImpl() {
    }

    public static SubscriptionImpl getInstance() {
        return SubscriptionImplHolder.instance;
    }
    /**
     * Asks the store for unexpired subscription transactions and has the server verify them for
     * userCI. Verified ones are acknowledged in the store. The listener receives only the
     * acknowledged subset, or an empty list when the query fails or finds nothing.
     */
    public void consumeRemainSubscriptions(final String userCI, final OnGetRemainTransactionsListener listener) {
        Log.d(TAG, "consumeRemainSubscriptions");
        GooglePlayIAPImpl.getInstance().getSubsRemainTransactions(true, new OnGetRemainTransactionsListener() {
            @Override
            public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
                // purchases is dereferenced here before result is checked, so the store callback
                // must hand over a list, possibly empty, even when the query fails.
                Log.d(TAG, "consumeRemainSubscriptions-onGetRemainTransactions  : " + result + " / purchases size: " + purchases.size());

                LogManager.sendGetRemainLog(result, purchases);

                for (int i = 0; i < purchases.size(); i++) {
                    String originalJsonOnMarket = purchases.get(i).getOriginalJsonOnMarket();
                    Log.d(TAG, "consumeRemainSubscriptions-remain [" + i + "]: " + originalJsonOnMarket);
                    Logger.INSTANCE.d("[subscribe remain[" + i + "]] originalJsonOnMarket: " + originalJsonOnMarket);
                }

                if (result.isSuccess()) {
                    if (!purchases.isEmpty()) {
                        // isSubscribe false makes verifyAndAcknowledge report its failures with
                        // the CONSUME_REMAIN_SUBSCRIPTIONS_* detail codes rather than the
                        // SUBSCRIBE_* ones.
                        verifyAndAcknowledge(false, userCI, purchases, new OnConsumeRemainSubscriptionsListener() {
                            @Override
                            public void onConsumeRemainSubscriptions(IAPResult result, List<Purchase> purchases) {
                                Log.d(TAG, "consumeRemainSubscriptions-onConsumeRemainSubscriptions  : " + result + " / purchases size: " + purchases.size());
                                listener.onGetRemainTransactions(result, purchases);
                            }
                        });
                    } else {
                        // A fresh empty list is passed rather than the store's list, so the caller
                        // never receives transactions that were not verified.
                        listener.onGetRemainTransactions(result, new ArrayList<>());
                    }
                } else {
                    listener.onGetRemainTransactions(result, new ArrayList<>());
                }
            }
        });
    }

    /**
     * Steps run in a fixed order, each started from the previous callback: server init fills
     * purchaseData, the store is checked for an active subscription in the same group, the store
     * purchase runs, then the server verifies and the store acknowledges. Any failing step ends
     * the chain with listener.onPurchase(result, null).
     */
    public void subscribe(final Activity activity, final PurchaseData purchaseData, final OnPurchaseListener listener) {
        Log.d(TAG, "subscribe: " + purchaseData.toJSONString());

        Network network = new Network();
        network.sendSubscriptionInit(purchaseData, (status, message, jsonObj) -> {
            Log.d(TAG, "subscribe-initResponse: " + status + " / " + message + " / " + jsonObj);

            // A zero status means the init request succeeded; any other status is wrapped with its
            // message into BILL_REGIST_ERROR.
            if (status == 0) {
                // The init response is stored into purchaseData, and the transaction id used below
                // is read from it, so this must succeed before the store purchase starts.
                IAPResult result = purchaseData.setSubscriptionInitResponse(jsonObj);
                if (result.isSuccess()) {
                    LogManager.sendPurchaseRequestLog(activity, purchaseData, "purchase");
                    Logger.INSTANCE.d("[subscribe] purchaseJson: " + purchaseData.toJSONString());

                    // 구독 만료되지 않은 트랜잭션 확인
                    GooglePlayIAPImpl.getInstance().getSubsRemainTransactions(false, new OnGetRemainTransactionsListener() {
                        @Override
                        public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
                            Log.d(TAG, "subscribe-onGetRemainTransactions: " + result + " / " + purchases.size());
                            if (result.isSuccess()) {
                                for (Purchase purchase : purchases) {
                                    // Matching uses the market group id, not the product id. A
                                    // live subscription to any product in the same group blocks
                                    // the purchase with ALREADY_OWNED. equals is called on the
                                    // store purchase's group id, so that value must not be null.
                                    if (purchase.getMarketGroupId().equals(purchaseData.getMarketGroupId())) {
                                        Log.d(TAG, "subscribe-onGetRemainTransactions: This product already subscribing. [" + purchase.getProductId() + "]");
                                        listener.onPurchase(new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_CHECK_RESPONSE_ALREADY_OWNED), null);
                                        return;
                                    }
                                }

                                GooglePlayIAPImpl.getInstance().purchase(activity, purchaseData, purchaseData.getTransactionId(), new OnPurchaseListener() {
                                    @Override
                                    public void onPurchase(IAPResult result, final Purchase purchase) {
                                        Log.d(TAG, "subscribe-onPurchase: " + result + " / " + (purchase != null ? purchase.toJSONString() : null));
                                        Logger.INSTANCE.d("[subscribe response] purchaseJson: " + (purchase != null ? purchase.toJSONString() : null));

                                        if (result.isSuccess() && purchase != null) {
                                            // The server's transaction id from init is copied onto
                                            // the store purchase so the verify request carries it.
                                            // verifyAndAcknowledge later overwrites it with the
                                            // receipt's orderId.
                                            purchase.setTransactionId(purchaseData.getTransactionId());

                                            List<Purchase> purchases = new ArrayList<>();
                                            purchases.add(purchase);

                                            verifyAndAcknowledge(true, purchaseData.getUserCI(), purchases, new OnConsumeRemainSubscriptionsListener() {
                                                @Override
                                                public void onConsumeRemainSubscriptions(IAPResult result, List<Purchase> purchases) {
                                                    Log.d(TAG, "subscribe-onConsumeRemainSubscriptions " + result + " / " + purchases.size());

                                                    // The purchase is handed over whenever the store
                                                    // purchase succeeded, even if verification or
                                                    // acknowledgement failed; result is what tells the
                                                    // caller which.
                                                    listener.onPurchase(result, purchase);
                                                }
                                            });
                                        } else {
                                            listener.onPurchase(result, null);
                                        }
                                    }
                                });
                            } else {
                                listener.onPurchase(result, null);
                            }
                        }
                    });
                } else {
                    listener.onPurchase(result, null);
                }
            } else {
                listener.onPurchase(new IAPResult(IAPResult.IAPResponse.BILL_REGIST_ERROR.getResponse(), status, message), null);
            }
        });
    }

    /**
     * Status zero leads to parsing the response into SubscriptionInfo. A JSONException maps to
     * GET_USER_SUBSCRIPTIONS_JSON_PARSING_FAIL, and other statuses map to BILL_SERVER_ERROR with
     * the server's status and message. In both failure cases the info passed is null.
     */
    public void getUserSubscriptions(final OnGetUserSubscriptionsListener listener) {
        Log.d(TAG, "getUserSubscriptions");

        Network network = new Network();
        network.sendSubscriptionInfo(((status, message, jsonObj) -> {
            Log.d(TAG, "getUserSubscriptions-response: " + status + " / " + message + " / " + jsonObj);

            if(status == 0) {
                try {
                    SubscriptionInfo subscriptionInfo = new SubscriptionInfo(jsonObj);
                    listener.OnGetUserSubscriptions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), subscriptionInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.OnGetUserSubscriptions(new IAPResult(IAPResult.DetailResponse.GET_USER_SUBSCRIPTIONS_JSON_PARSING_FAIL), null);
                }
            } else {
                listener.OnGetUserSubscriptions(new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR.getResponse(), status, message), null);
            }
        }));
    }

    /**
     * Sends purchases to the server for verification and pairs each returned receipt with its
     * purchase by purchase token. Purchases whose receipt status is in the accepted list are
     * acknowledged in the store. The listener is called once, after every acknowledgement callback
     * has returned, with the purchases that acknowledged successfully. isSubscribe only selects
     * which detail codes failures use.
     */
    private void verifyAndAcknowledge(final boolean isSubscribe, final String userCI, final List<Purchase> purchases, final OnConsumeRemainSubscriptionsListener listener) {
        Network network = new Network();
        network.sendSubscriptionVerify(userCI, purchases, (status, message, jsonObj) -> {
            Log.d(TAG, "verifyAndAcknowledge-verifyResponse: " + status + " / " + message + " / " + jsonObj);

            if (status == 0) {
                try {
                    // A null body is turned into a JSONException so it takes the same
                    // JSON_PARSING_FAIL path as a malformed one.
                    if (jsonObj == null) {
                        throw new JSONException("responseJsonObj is null.");
                    }
                    JSONArray receipts = jsonObj.getJSONArray("receipts");
                    if (receipts.length() == 0) {
                        if (isSubscribe) {
                            listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_VERIFY_RESPONSE_WRONG_RECEIPTS), new ArrayList<>());
                        } else {
                            listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_WRONG_RECEIPTS), new ArrayList<>());
                        }
                        return;
                    }

                    // Accepted receipt statuses come from the session setting iapVerifyStatusCode
                    // as a comma-separated list, with the built-in list used when that setting is
                    // missing or empty. Spaces are removed before splitting, so "0, 2, 6" becomes
                    // ["0","2","6"].
                    String statusCodesStr = SessionImpl.getInstance().getUrl("iapVerifyStatusCode");
                    if (TextUtils.isEmpty(statusCodesStr)) statusCodesStr = "0, 2, 6, 7, 200, 1000, 10003, 10004, 10005";

                    String[] codes = statusCodesStr.replaceAll(" ", "").split(",");
                    List<String> verifyStatusCodeList = new ArrayList<>(Arrays.asList(codes));
                    Log.d(TAG, "verifyAndAcknowledge-verifyStatusCodeList: " + verifyStatusCodeList);

                    List<Purchase> productsToBeAcknowledged = new ArrayList<>();

                    // Keyed by token so receipts can find their purchase; if two purchases share a
                    // token, the later one replaces the earlier.
                    Map<String, Purchase> verifyingProductMap = new HashMap<>();
                    for (Purchase p : purchases) {
                        verifyingProductMap.put(p.getToken(), p);
                    }

                    for (int i = 0; i < receipts.length(); i++) {
                        JSONObject receipt = receipts.getJSONObject(i);
                        if (receipt != null) {
                            // A receipt without "purchase", "purchaseToken" or a numeric "orderId"
                            // throws JSONException and fails the whole batch. A receipt whose
                            // token matches no purchase is still logged but never acknowledged.
                            JSONObject purchaseObj = receipt.getJSONObject("purchase");
                            Purchase purchase = verifyingProductMap.get(purchaseObj.getString("purchaseToken"));
                            if(purchase != null) {
                                purchase.setTransactionId(purchaseObj.getLong("orderId"));
                            }

                            LogManager.sendSubVerifyLog(status, receipt, purchase);
                            Logger.INSTANCE.d("[subscribe verify] receipt: " + receipt);

                            // Statuses are compared as strings after removing spaces. A receipt
                            // status " 200" becomes "200" and matches; a status missing from the
                            // receipt becomes "" and matches nothing in the default list.
                            String verifyStatusCode = receipt.optString("status");
                            verifyStatusCode = verifyStatusCode.replaceAll(" ", "");
                            Log.d(TAG, "verifyAndAcknowledge-verifyStatusCode: " + verifyStatusCode);
                            if (verifyStatusCodeList.contains(verifyStatusCode)) {
                                if (purchase != null) {
                                    productsToBeAcknowledged.add(purchase);
                                }
                            }
                        }
                    }
                    Log.d(TAG, "verifyAndAcknowledge-productSizeToBeAcknowledged: " + productsToBeAcknowledged.size());

                    List<Purchase> acknowledgedPurchases = new ArrayList<>();
                    if (!productsToBeAcknowledged.isEmpty()) {
                        // Acknowledgements are started together and finish in any order. The
                        // counter counts finished callbacks. With three purchases, whichever
                        // callback brings the count to 3 calls the listener.
                        AtomicInteger atomicInteger = new AtomicInteger();
                        for (Purchase purchase : productsToBeAcknowledged) {
                            GooglePlayIAPImpl.getInstance().acknowledgeItem(purchase.getToken(), purchase.getTransactionId(), result -> {
                                Log.d(TAG, "verifyAndAcknowledge-onAcknowledgeItem: " + result);

                                LogManager.sendMarketConsumeOrSubAcknowledgeLog(purchase, result.getResponse(), result.getDetailCode());

                                if (result.isSuccess()) {
                                    acknowledgedPurchases.add(purchase);
                                }

                                int completeCount = atomicInteger.incrementAndGet();
                                if (completeCount == productsToBeAcknowledged.size()) {
                                    // RESPONSE_OK is reported even when some or all
                                    // acknowledgements failed; the caller sees which succeeded
                                    // only through acknowledgedPurchases, which may be empty.
                                    listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), acknowledgedPurchases);
                                }
                            });
                        }
                    } else {
                        // Receipts were returned but none had an accepted status with a matching
                        // purchase, so nothing is acknowledged.
                        if (isSubscribe) {
                            listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_VERIFY_RESPONSE_WRONG_RECEIPT_STATUS), acknowledgedPurchases);
                        } else {
                            listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_WRONG_RECEIPT_STATUS), acknowledgedPurchases);
                        }
                        return;
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    if (isSubscribe) {
                        listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_VERIFY_RESPONSE_JSON_PARSING_FAIL), new ArrayList<>());
                    } else {
                        listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_JSON_PARSING_FAIL), new ArrayList<>());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), new ArrayList<>());
                }
            } else {
                // A non-zero verify status is wrapped into BILL_VERIFY_ERROR with the server's
                // status and message. The failure log is sent after the listener returns.
                listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), status, message), new ArrayList<>());
                LogManager.sendSubVerifyLog(status, null, null);
            }
        });
    }
}
