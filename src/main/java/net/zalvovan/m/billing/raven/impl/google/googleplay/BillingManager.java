/*
 * Wraps the Google Play BillingClient for one-time and subscription purchases and ties it to a
 * server pre-verification step and a local transaction store. Public entry points such as skuList,
 * purchase, getRemainTransactions and showInAppMessage go through executeServiceRequest, which
 * connects the client when needed and then runs a task that first checks readiness with
 * checkBillingClient. A purchase stores its listener and request data in fields, launches the Play
 * flow, and receives the outcome in onPurchasesUpdated, which matches the returned purchase to the
 * request or routes it to saveExtraPurchase. Owned one-time purchases are collected by
 * queryPurchasesInapp, sent to the server through preVerify, saved locally with saveTransaction
 * and then consumed on the market by marketConsume. A product-details cache, filled by every
 * details query, supplies price and currency for the purchase objects handed back to callers.
 */
package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.zalvovan.m.billing.raven.helper.ConcurrentWork;
import net.zalvovan.m.billing.raven.helper.ConcurrentWorkHelper;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAPImpl;
import net.zalvovan.m.billing.raven.internal.ConsumeStatusManager;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnPreVerifyListener;
import net.zalvovan.m.billing.raven.listener.OnShowInAppMessageListener;
import net.zalvovan.m.billing.raven.logger.Logger;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PreVerifyData;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 마켓과 통신하는 BillingClient 와 관련된 메소드를 호출하기 위한 클래스
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    /**
     * Single client for the object's lifetime, built in the constructor with this object as its
     * PurchasesUpdatedListener; every query, launch, consume and acknowledge below goes through
     * it.
     */
    private BillingClient mBillingClient = null;
    /**
     * Response code of the last connection attempt: the setup result code, or -1 after the service
     * disconnects. checkBillingClient reports it when the client is not ready, so a failed connect
     * reaches callers with the store's own code.
     */
    private int mConnectErrorCode;

    /**
     * Stage at which preVerify is called. The stage decides whether ids starting with 5 skip
     * market consumption (they never do for BEFORE_PURCHASE). queryPurchasesInapp picks it by
     * mode, and its value is what goes into the pre-verify log.
     */
    public enum PreVerifyType {
        BEFORE_PURCHASE(0), AFTER_PURCHASE(1), REMAIN_TRANSACTIONS(2);
        /**
         * Numeric code sent with the pre-verify log entries, 0 to 2 in declaration order.
         */
        final int value;

        PreVerifyType(int value) {
            this.value = value;
        }
    }

    /**
     * Cached SKU details
     */
    private Map<String, ProductDetails> mSkuMap = new HashMap<>();

    /**
     * Listener and data of the current purchase request
     */
    private PurchaseListener purchaseListener = null;
    /**
     * Request data of the purchase in flight, paired with purchaseListener. Both are set only
     * after the readiness check passes in purchase and stay until resetPurchase, so
     * onPurchasesUpdated can compare the returned product and profile ids with it; a later
     * purchase overwrites both.
     */
    private PurchaseData purchaseData;
    /**
     * Signals that one consume attempt has ended, whatever its outcome; getConsumeWork turns it
     * into finishing a ConcurrentWork.
     */
    private interface ConsumeListener {
        void onConsumed();
    }

    /**
     * Creates the client with pending purchases enabled for one-time products and starts
     * connecting at once. The connection is started with no follow-up task, which is the case in
     * which startServiceConnection registers the process lifecycle observer for billing-country
     * syncing.
     */
    public BillingManager(Context context) {
        // The field is still null here on a new object, so the client is always built.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this).build();
        }

        // A new client has not connected yet, so this starts the first connection.
        if (!mBillingClient.isReady()) {
            startServiceConnection(null);
        }
    }

    /**
     * Clears the listener and data of the current purchase request
     */
    public void resetPurchase() {
        Log.d(TAG, "resetPurchase");
        // Dropping the listener makes sendCallback do nothing. For an OK update, purchased items
        // without an order id still reach saveExtraPurchase and the rest are skipped.
        purchaseListener = null;
        purchaseData = null;
    }

    /**
     * Called by the billing library with the outcome of launchBillingFlow and with purchases that
     * arrive outside a flow. An OK result walks every purchase; any other result becomes a
     * MARKET_ERROR callback for the current request.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated : " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK code with no purchases is still reported to the caller as a failure, with its
            // own fixed result code and a null purchase.
            if (purchases == null || purchases.size() == 0) {
                sendCallback(new IAPResult(-8610104, "PurchaseResult is null."), null);
                return;
            }

            Log.d(TAG, "purchases.size : " + purchases.size());
            for (Purchase purchase : purchases) {
                Log.d(TAG, "onPurchasesUpdated-purchase : " + purchase.toString());
                // A purchased item without an order id is handled as a promotional purchase:
                // saveExtraPurchase pre-verifies or stores it, and the current request listener is
                // not called for it.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && TextUtils.isEmpty(purchase.getOrderId())) {
                    Log.d(TAG, "Google Promo - There is no orderId with purchased state");
                    saveExtraPurchase(purchase);
                    continue;
                }

                // Verify purchase
                if (purchaseListener == null || purchaseData == null) {
                    // Without an active request there is nothing to compare against, so any other
                    // purchase is skipped here and no listener is called.
                    continue;
                }

                // 유저가 선택한 상품이 아닌 다른 상품으로 응답된 경우 대응코드
                responsePurchase(purchase);
            }

        } else {
            Log.d(TAG, "purchases.size : " + null);
            // The failure callback carries a purchase built from the stored request's transaction
            // and product id, so the caller can tell which request failed.
            PurchaseImpl purchaseImpl = new PurchaseImpl(purchaseData.getTransactionId(), purchaseData.getProductId());
            // A user cancel is not sent to the error logger, but it still reaches the listener as
            // MARKET_ERROR with USER_CANCELED as the detail code.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                Map<String, String> params = new HashMap<>();
                params.put("resultCode", Integer.toString(billingResult.getResponseCode()));
                params.put("resultMessage", billingResult.getDebugMessage());
                params.put("transactionId", Long.toString(purchaseImpl.getTransactionId()));
                params.put("productId", purchaseImpl.getProductId());
                Logger.INSTANCE.e("[purchase] launchBillingFlow fail - " + billingResult.getResponseCode(),
                        "IAP_PURCHASE_MARKET_ERROR", params);
            }
            Log.d(TAG, "purchase product - fail");
            // The message prefers the store's debug message and falls back to the fixed text for
            // the code from getErrorMessageFromGoogle.
            sendCallback(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), billingResult.getResponseCode(),
                    getErrorMessageFromGoogle(billingResult.getResponseCode(), billingResult.getDebugMessage())), purchaseImpl);
        }
    }

    /**
     * Matches one returned purchase against purchaseData and reports it to the request listener.
     * For a subscription the requested id is the market group id, because requestPurchase launches
     * the flow with that id; for a one-time product it is the product id. Price and currency come
     * from the cached product details when present.
     */
    private void responsePurchase(Purchase purchase) {
        PurchaseImpl purchaseImpl = null;
        try {
            // Only the first product of the purchase is compared; an empty product list gives an
            // empty id, which cannot match a non-empty requested id.
            String responseProductId = "";
            if (!purchase.getProducts().isEmpty()) {
                responseProductId = purchase.getProducts().get(0);
            }
            boolean isSubs = purchaseData.getKindType().equalsIgnoreCase("S");
            String productId = isSubs ? purchaseData.getMarketGroupId() : purchaseData.getProductId();
            String profileId = purchaseData.getProfileId();
            Log.d(TAG, "---------- responsePurchase ----------");
            Log.d(TAG, "[RequestPurchase] productId: " + productId + " / profileId: " + profileId);
            // The profile id is read from the raw purchase JSON; optString yields an empty string
            // when the field is absent, so a request made with a profile id does not match a
            // response without one.
            String responseProfileId = new JSONObject(purchase.getOriginalJson()).optString("obfuscatedProfileId");
            Log.d(TAG, "[ResponsePurchase] productId: " + responseProductId + " / profileId: " + responseProfileId);
            Log.d(TAG, "-------------------------------------");
            // Any mismatch, such as asking for product a and receiving product b, treats the
            // purchase as unrelated to this request and hands it to saveExtraPurchase without
            // calling the listener.
            if (!productId.equals(responseProductId) || !profileId.equals(responseProfileId)) {
                Log.d(TAG, "Google promo - Product is different from request");
                saveExtraPurchase(purchase);
                return;
            }

            Log.d(TAG, "purchase product");
            // Details are looked up by the returned id, which for subscriptions is the group id;
            // getSubsPurchaseImplWithProductDetails then replaces the product id with the first
            // offer's base plan id.
            ProductDetails skuDetails = getSkuDetails(responseProductId);
            if (isSubs) {
                purchaseImpl = getSubsPurchaseImplWithProductDetails(responseProductId, purchase, skuDetails);
            } else {
                PurchaseImpl inappPurchaseImpl = new PurchaseImpl(purchase);
                inappPurchaseImpl.setItemType("inapp");
                if (skuDetails != null) {
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetails.getOneTimePurchaseOfferDetails();
                    if (oneTimePurchaseOfferDetails != null) {
                        inappPurchaseImpl.setCurrencyCodeOnMarket(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                        inappPurchaseImpl.setAmountMicrosOnMarket(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                    }
                }
                purchaseImpl = inappPurchaseImpl;
            }

            // The request's own transaction id overrides whatever PurchaseImpl read from the
            // market purchase, tying the result to this request.
            purchaseImpl.setTransactionId(purchaseData.getTransactionId());
            Logger.INSTANCE.d("responsePurchase: " + purchaseImpl.toJSONString());
            // Subscriptions report RESPONSE_OK whatever the purchase state; only one-time products
            // branch on state.
            if (isSubs) {
                sendCallback(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), purchaseImpl);
            } else {
                switch (purchase.getPurchaseState()) {
                    case Purchase.PurchaseState.PURCHASED:
                        sendCallback(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), purchaseImpl);
                        break;
                    case Purchase.PurchaseState.PENDING:
                        // 9로 시작하지 않는 트랜젝션아이디만 대기상태 구매로 로컬에 보관한다.
                        long transactionId = purchaseImpl.getTransactionId();
                        // Example: a request id 1234 is recorded with the purchase, so a later
                        // market query can map the token back to 1234; an id of 0 or one such as
                        // 9123 is not recorded.
                        if (transactionId != 0 && !Long.toString(transactionId).startsWith("9")) {
                            DataManager.addInappPendingPurchase(ActivityManager.getInstance().getApplicationContext(), purchaseImpl);
                        }
                        sendCallback(new IAPResult(IAPResult.IAPResponse.RESPONSE_PENDING), purchaseImpl);
                        break;
                    default:
                        // Any other state, such as unspecified, reaches the caller as
                        // MARKET_ERROR.
                        sendCallback(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR), purchaseImpl);
                        break;
                }
            }
        } catch (JSONException e) {
            // Only the raw JSON parse can throw here, and purchaseImpl may still be null at that
            // point, so the listener can receive a null purchase.
            e.printStackTrace();
            sendCallback(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), purchaseImpl);
        }
    }

    /**
     * Routes every purchase-flow result to the stored listener; when none is set, for example
     * after resetPurchase, the result is dropped.
     */
    private void sendCallback(IAPResult result, PurchaseImpl purchaseImpl) {
        if (this.purchaseListener != null) {
            purchaseListener.onPurchase(result, purchaseImpl);
        }
    }

    /**
     * Receives the result of a purchase request
     */
    public interface PurchaseListener {
        /**
         * Receives the result of the current purchase; the purchase can be null for an empty
         * update, a parse failure or a pre-verify stop before launch.
         */
        void onPurchase(IAPResult result, net.zalvovan.m.billing.raven.Purchase purchase);
    }

    /**
     * Single-purchase form; it wraps the purchase in a one-element list so both paths share the
     * batching and response matching below.
     */
    public void preVerify(PreVerifyType preVerifyType, final net.zalvovan.m.billing.raven.Purchase purchase, final OnPreVerifyListener l) {
        // 하나만 들어와도 배열로 만들어 전달
        List<net.zalvovan.m.billing.raven.Purchase> purchaseArray = new ArrayList<>();
        purchaseArray.add(purchase);

        preVerify(preVerifyType, purchaseArray, l);
    }

    /**
     * Sends purchases to the server for verification, then consumes on the market those whose
     * result code appears in the ConsumeStatusManager list. Ids starting with 5 outside
     * BEFORE_PURCHASE are saved locally and returned without being consumed. The listener receives
     * a list on every path: the consumed plus the skipped purchases on success, and an empty list
     * on any error.
     */
    public void preVerify(PreVerifyType preVerifyType, final List<net.zalvovan.m.billing.raven.Purchase> purchases, final OnPreVerifyListener l) {
        JSONArray jsonArray = new JSONArray();

        // 마켓소비 할 트랜젝션 정보 보관용(응답코드 따라..)
        Map<Long, net.zalvovan.m.billing.raven.Purchase> targetConsumeTransactions = new HashMap<>();
        // 마켓소비 안해도 응답에 포함시켜야 하는 재결제 목록
        List<net.zalvovan.m.billing.raven.Purchase> repaymentPurchases = new ArrayList<>();
        // Duplicate transaction ids keep only the last purchase in the map while both are sent, so
        // server results for that id resolve to the later one.
        for (net.zalvovan.m.billing.raven.Purchase purchase : purchases) {
            long transactionId = purchase.getTransactionId();
            // 재결제는 마켓소비에서 제외
            if (isMarketConsumeSkipRepayment(transactionId, preVerifyType)) {
                // 로컬저장
                saveTransaction(purchase);
                // 리스트업
                repaymentPurchases.add(purchase);
                Log.d(TAG, "[preVerify] repaymentPurchase: " + purchase.toJSONString());
                continue;
            }

            // Purchase 를 담아둬야 한다.
            targetConsumeTransactions.put(transactionId, purchase);
            // A purchase whose JSON cannot be rebuilt stays in the map but is not sent, so no
            // server result can match it and it is neither consumed nor returned.
            try {
                jsonArray.put(new JSONObject(purchase.toJSONString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Example: two purchases whose ids both start with 5 after a purchase leave jsonArray
        // empty, so the listener gets OK with both and no network call is made. An empty input
        // list has no repayments either, so it still goes to the server as an empty array.
        if (jsonArray.length() == 0 && !repaymentPurchases.isEmpty()) {
            Log.d(TAG, "[preVerify] all purchase is re-payment, skip preVerify & marketConsume.");
            // 재결제만 존재할때는 사전검증 보내지 않음.
            l.onPreVerify(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), repaymentPurchases);
            return;
        }
        Log.d(TAG, "[preVerify] preVerifyType: " + preVerifyType.name() + " / purchaseArray: " + jsonArray);
        Network network = new Network();
        // The callback gives a transport response code, a message and the parsed body; from here
        // on each error is both logged through LogManager and passed to the listener with an empty
        // list.
        network.sendPreVerify(jsonArray, (responseCode, responseMessage, responseJsonObj) -> {
            Log.d(TAG, "[preVerify] response: " + responseCode + " / " + responseMessage + " / " + responseJsonObj);

            // A non-zero transport code fails the whole batch as BILL_VERIFY_ERROR, with that code
            // as detail and -1 for the unread body code.
            if (responseCode != 0) {
                sendPreVerifyErrorCallback(l, new IAPResult(IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), responseCode, responseMessage)
                        , preVerifyType.value, null, null, responseCode, -1);
                return;
            }

            // Declared outside the try so the parse-failure log can name the last result and
            // purchase reached before the failure.
            PreVerifyData preVerifyData = null;
            net.zalvovan.m.billing.raven.Purchase purchase = null;
            int resCode = -1;
            try {
                if (responseJsonObj == null) {
                    throw new JSONException("responseJsonObj is null");
                }

                // The body's resCode is a second, server-level status; a non-zero value fails the
                // batch the same way, and both codes go into the log.
                resCode = responseJsonObj.getInt("resCode");
                if (resCode != 0) {
                    sendPreVerifyErrorCallback(l, new IAPResult(IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), responseCode, responseMessage)
                            , preVerifyType.value, null, null, responseCode, resCode);
                    return;
                }

                JSONArray resultJsonArray = responseJsonObj.getJSONArray("results");
                // An empty results array is a distinct error, so it can be told apart from a batch
                // in which no result had an accepted status.
                if (resultJsonArray.length() == 0) {
                    sendPreVerifyErrorCallback(l, new IAPResult(IAPResult.DetailResponse.PRE_VERIFY_RESPONSE_RECEIPTS_EMPTY)
                            , preVerifyType.value, null, null, responseCode, resCode);
                    return;
                }

                List<net.zalvovan.m.billing.raven.Purchase> consumeTransactionsFromResult = new ArrayList<>();
                // Result codes, as strings, for which a verified purchase may be consumed; a
                // result whose code is not listed is only logged, and its purchase is neither
                // consumed, saved nor returned.
                List<String> resultCodeList = ConsumeStatusManager.getConsumeStatusList();
                Log.d(TAG, "[preVerify] resultCodeList: " + resultCodeList);
                for (int i = 0; i < resultJsonArray.length(); i++) {
                    JSONObject resultResponseJsonObj = resultJsonArray.optJSONObject(i);
                    boolean isTransactionChanged = false;
                    if (resultResponseJsonObj != null) {
                        preVerifyData = new PreVerifyData(resultResponseJsonObj);
                        Log.d(TAG, "[preVerify] preVerifyData[" + i + "]: " + preVerifyData.toJsonObject());
                        // Results are matched to sent purchases by transactionId; a result naming
                        // an id that was not sent finds no purchase and is only logged.
                        purchase = targetConsumeTransactions.get(preVerifyData.transactionId);
                        if (purchase != null) {
                            // originalTransactionId 있는 경우 트랜젝션 아이디 변경
                            net.zalvovan.m.billing.raven.Purchase targetPurchase = purchase;
                            // When the server names a different original id, a copy is made with
                            // that id, so the caller's purchase object is not changed. Example:
                            // sent 1001, response originalTransactionId 2002, so the copy carries
                            // 2002 and the log marks the change.
                            if (preVerifyData.originalTransactionId > 0 &&
                                    purchase.getTransactionId() != preVerifyData.originalTransactionId) {
                                Log.d(TAG, "[preVerify] changed transactionId to originalTransactionId from response. ["
                                        + purchase.getTransactionId() + " -> " + preVerifyData.originalTransactionId + "]");
                                targetPurchase = new PurchaseImpl(PurchaseImpl.getJSONObject(purchase));
                                targetPurchase.setTransactionId(preVerifyData.originalTransactionId);
                                isTransactionChanged = true;
                            }
                            if (resultCodeList.contains(String.valueOf(preVerifyData.result))) {
                                // 재결제는 마켓소비에서 제외
                                if (isMarketConsumeSkipRepayment(targetPurchase.getTransactionId(), preVerifyType)) {
                                    Log.d(TAG, "[preVerify] this is re-payment, skip market consume: " + targetPurchase.toJSONString());
                                    repaymentPurchases.add(targetPurchase);
                                } else {
                                    Log.d(TAG, "[preVerify] add target list need consume: " + targetPurchase.toJSONString());
                                    consumeTransactionsFromResult.add(targetPurchase);
                                }
                                // preVerify done, so save to local.
                                saveTransaction(targetPurchase);
                            }
                        }

                        // Every non-null result is logged, with a null purchase when its id did
                        // not match a sent one.
                        LogManager.sendPreVerifyLog(preVerifyType.value, preVerifyData
                                , purchase, responseCode, resCode, isTransactionChanged);
                    }
                }

                // Nothing passed the status filter and no repayment was found, so the batch is
                // reported with the invalid-status detail and an empty list.
                if (consumeTransactionsFromResult.isEmpty() && repaymentPurchases.isEmpty()) {
                    l.onPreVerify(new IAPResult(IAPResult.DetailResponse.PRE_VERIFY_RESPONSE_INVALID_STATUS), new ArrayList<>());
                    return;
                }

                // The callback comes after every consume attempt has ended. Per-item failures are
                // only logged inside consume, so the listener gets OK with all accepted purchases,
                // with repayments appended after them.
                marketConsume(consumeTransactionsFromResult, (result, consumedTransaction) -> {
                    Log.d(TAG, "[preVerify] all consume completed");
                    // 재결제 트랜젝션도 함께 넣어준다
                    consumeTransactionsFromResult.addAll(repaymentPurchases);

                    l.onPreVerify(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), consumeTransactionsFromResult);
                });
            } catch (JSONException e) {
                // Any missing key or wrong type in the body lands here, including a null body,
                // which is turned into a JSONException above so it takes this path.
                sendPreVerifyErrorCallback(l, new IAPResult(IAPResult.DetailResponse.PRE_VERIFY_RESPONSE_JSON_PARSING_FAIL)
                        , preVerifyType.value, preVerifyData, purchase, responseCode, resCode);
            }
        });
    }

    /**
     * 마켓소비 대상 제외 여부 판단 : 사전검증 전 단계가 아니고 트랜젝션아이디가 5로 시작하는 재결제는 마켓소비에서 제외
     */
    private boolean isMarketConsumeSkipRepayment(long transactionId, PreVerifyType preVerifyType) {
            // Example: transaction id 5001 with AFTER_PURCHASE or REMAIN_TRANSACTIONS returns
            // true; the same id with BEFORE_PURCHASE, or 4001 with any type, returns false. The
            // test is on the decimal text, so a negative id starts with a minus sign and never
            // matches.
            return (preVerifyType != PreVerifyType.BEFORE_PURCHASE &&
                    Long.toString(transactionId).startsWith("5"));
    }

    /**
     * Logs a failed pre-verify with whatever data was reached, then hands the listener an empty
     * mutable list, to which queryPurchasesInapp appends saved purchases.
     */
    private void sendPreVerifyErrorCallback(final OnPreVerifyListener l, IAPResult result
            , int preVerifyType, PreVerifyData preVerifyData, net.zalvovan.m.billing.raven.Purchase purchase, int connectorResponseCode, int resCode) {
        LogManager.sendPreVerifyLog(preVerifyType, preVerifyData
                , purchase, connectorResponseCode, resCode, false);
        l.onPreVerify(result, new ArrayList<>());
    }

    /**
     * Runs one consume per purchase concurrently and calls the listener once ConcurrentWorkHelper
     * reports all done. The listener receives the original list with RESPONSE_OK, because consume
     * finishes its work on success, failure and skip alike.
     */
    public void marketConsume(final List<net.zalvovan.m.billing.raven.Purchase> itemList, final GooglePlayIAPImpl.OnConsumeItemsListener l) {
        List<ConcurrentWork> works = new ArrayList<>();
        for (net.zalvovan.m.billing.raven.Purchase item : itemList) {
            works.add(getConsumeWork(item));
        }

        ConcurrentWorkHelper.waitForAllDone(works, () -> {
            Log.d(TAG, "[marketConsume] all consume completed");
            l.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), itemList);
        });
    }

    /**
     * Handles a purchase that arrived outside a matching request, such as a promotional grant or a
     * different product than the one requested. It proceeds only when product details for the
     * first product id are cached, and it returns at once for subscriptions. A one-time purchase
     * gets a transaction id, price data and its type, then is pre-verified or kept as pending.
     */
    private void saveExtraPurchase(Purchase purchase) {
        String productId = "";
        if (!purchase.getProducts().isEmpty()) {
            productId = purchase.getProducts().get(0);
        }
        Log.d(TAG, productId);

        ProductDetails productDetails = getSkuDetails(productId);
        // Without cached details, for example when no query has covered this product yet, nothing
        // is stored for this purchase here.
        if (productDetails != null) {
            if (!TextUtils.isEmpty(productDetails.getProductType())
                    && productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                // extra subscription. So returns cause can not have product info.
                return;
            }

            PurchaseImpl purchaseImpl = new PurchaseImpl(purchase);
            // A purchase that yields no transaction id gets the one recorded for its token in the
            // pending store, or a newly generated one.
            if (purchaseImpl.getTransactionId() == 0)
                purchaseImpl.setTransactionId(retriveTransactionID(purchaseImpl));

            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOfferDetails != null) {
                purchaseImpl.setCurrencyCodeOnMarket(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                purchaseImpl.setAmountMicrosOnMarket(oneTimePurchaseOfferDetails.getPriceAmountMicros());
            }

            purchaseImpl.setItemType("inapp");
            Logger.INSTANCE.d("saveExtraPurchase: " + purchaseImpl.toJSONString());

            // The PURCHASED case has no break, so after starting pre-verification it also runs the
            // PENDING step and records the purchase as pending when its id is non-zero and does
            // not start with 9.
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    // 콜백으로 결과가 안와서 사전검증 수행하고 사라진 데이터는 콜백으로 결과를 줄수없으니 결과처리를 빈프로로 넣어둠
                    preVerify(PreVerifyType.AFTER_PURCHASE, purchaseImpl, (response, consumeTransaction) -> Log.d(TAG, "saveExtraPurchase consume done."));
                case Purchase.PurchaseState.PENDING:
                    // 9로 시작하지 않는 트랜젝션아이디만 대기상태 구매로 로컬에 보관한다.
                    long transactionId = purchaseImpl.getTransactionId();
                    if (transactionId != 0 && !Long.toString(transactionId).startsWith("9")) {
                        DataManager.addInappPendingPurchase(ActivityManager.getInstance().getApplicationContext(), purchaseImpl);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true only for an OK feature check; other codes are logged and treated as
     * unsupported.
     */
    private boolean isSupported(String feature) {
        BillingResult billingResult = mBillingClient.isFeatureSupported(feature);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "isSupported() got an error response: " + billingResult);
        }

        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Starts an asynchronous connection. The follow-up task runs when setup finishes, whatever the
     * result, and also on disconnect, so each task re-checks readiness itself. With no task, setup
     * finish instead registers the lifecycle observer, which happens only for the constructor's
     * connect.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        Log.d(TAG, "[BillingManager] startServiceConnection");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Stored before the task runs, so checkBillingClient inside the task sees this
                // attempt's code.
                mConnectErrorCode = billingResult.getResponseCode();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "onBillingSetupFinished - Success");
                } else {
                    Log.d(TAG, "onBillingSetupFinished - " + billingResult);
                }

                if (executeOnSuccess != null) {
                    executeOnSuccess.run();
                } else {
                    registerLifecycleObserver();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // -1 marks a lost connection for checkBillingClient; the task, if any, runs here
                // as well, so its caller still gets a reply.
                mConnectErrorCode = -1;
                if (executeOnSuccess != null) {
                    executeOnSuccess.run();
                }
            }
        });
    }

    /**
     * Runs the task right away if the client is ready, otherwise connects first and runs it afterwards.
     * @param runnable runnable
     */
    private void executeServiceRequest(final Runnable runnable) {
        // When the client is not ready, the task is deferred to the connection callback, which
        // runs it even if connecting fails; that is why each task starts with checkBillingClient.
        if (mBillingClient.isReady()) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * Receives product details keyed by product id; the map is null on any failure.
     */
    public interface SkuListener {
        void onSku(IAPResult result, Map<String, ProductDetails> hashMap);
    }

    /**
     * Retrieve SKU details
     */
    public void skuList(final List<String> skusList, final String type, final SkuListener listener) {
        // Queries details for the given ids as one type, caches every returned item in mSkuMap and
        // returns them keyed by product id. Empty ids are skipped, and a list with none left fails
        // with PARAMETER_INVALIDATE before any market call.
        Log.d(TAG, "[BillingManager] skuList");
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run skuListRunnable");
                IAPResult result = checkBillingClient();
                if (!result.isSuccess()) {
                    listener.onSku(result, null);
                    return;
                }

                // Any type other than SUBS, including an unknown string, is queried as INAPP.
                String skuType = type.equals(BillingClient.ProductType.SUBS) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String sku : skusList) {
                    if (TextUtils.isEmpty(sku)) {
                        continue;
                    }
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(skuType)
                            .build());
                }

                if (productList.isEmpty()) {
                    Log.e(TAG, "productList for queryProductDetailsAsync is empty. maybe productId is empty in skuList.");
                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "productList is empty.");
                    listener.onSku(iapResult, null);
                    return;
                }

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                // query sku details
                mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                        Map<String, ProductDetails> map = null;

                        IAPResult result = null;
                        // Ids the store does not return are simply absent from productDetailsList,
                        // so the map can have fewer entries than requested while the result is
                        // still OK.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                            map = new HashMap<>();

                            for (ProductDetails productDetails : productDetailsList) {
                                Log.d(TAG, "[skuList] " + productDetails.toString());
                                // Caching here lets later purchase callbacks and market queries
                                // fill price and currency without another query.
                                addSkuDetails(productDetails);
                                map.put(productDetails.getProductId(), productDetails);
                            }
                        } else {
                            Log.e(TAG, "onProductDetailsResponse fail");
                            result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
                            Map<String, String> params = new HashMap<>();
                            params.put("resultCode", Integer.toString(billingResult.getResponseCode()));
                            params.put("resultMessage", billingResult.getDebugMessage());
                            params.put("skuType", skuType);
                            params.put("skus", TextUtils.join(",", skusList));
                            Logger.INSTANCE.e("[skuList] onProductDetailsResponse fail - " + billingResult.getResponseCode(),
                                    "IAP_SKU_MARKET_ERROR", params);
                        }
                        // On failure the listener gets MARKET_ERROR with a null map; the store's
                        // code goes only to the error log, not into the result.
                        listener.onSku(result, map);
                    }
                });
            }
        });
    }

    /**
     * Starts a purchase. Once connected, it stores the listener and request data, then either
     * launches a subscription flow directly or first clears owned units of the same one-time
     * product through queryPurchasesInapp. Results arrive through sendCallback, mostly from
     * onPurchasesUpdated after the Play dialog closes.
     */
    public void purchase(final Activity activity, final PurchaseData data, final PurchaseListener listener) {
        Log.d(TAG, "[BillingManager] purchase");

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run purchaseRunnable");
                IAPResult result = checkBillingClient();
                // A readiness failure answers this listener directly, before it is stored, so an
                // earlier request's listener and data are untouched.
                if (!result.isSuccess()) {
                    PurchaseImpl nmPurchase = new PurchaseImpl(data.getTransactionId(), data.getProductId());
                    listener.onPurchase(result, nmPurchase);
                    return;
                }

                // Set before any asynchronous step, so failures in requestPurchase and the result
                // in onPurchasesUpdated reach this caller.
                purchaseListener = listener;
                purchaseData = data;
                // Kind type "S" takes the subscription path, which is launched and matched by the
                // market group id rather than the product id.
                if (data.getKindType().equalsIgnoreCase("S")) {
                    if (!isSupported(BillingClient.FeatureType.SUBSCRIPTIONS)) {
                        Log.e(TAG, "not supported subscriptions");
                        PurchaseImpl nmPurchase = new PurchaseImpl(data.getTransactionId(), data.getProductId());
                        sendCallback(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
                                        getErrorMessageFromGoogle(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)), nmPurchase);
                        return;
                    }

                    requestPurchase(activity, BillingClient.ProductType.SUBS, data.getMarketGroupId(), data);
                } else {
                    // In purchase mode, queryPurchasesInapp pre-verifies and consumes any
                    // purchased unit of this product that is still owned, so the new one-time
                    // purchase can go ahead.
                    queryPurchasesInapp(data.getProductId(), (result1, purchases) -> {
                        Log.d(TAG, "[purchase] queryPurchasesInapp: " + result1.toString());
                        // 사전검증 에러 시 결제를 진행하지 않고 즉시 콜백하여 결제 함수에 알린다.
                        if (result1.getResponse() == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
                            // The caller sees the pre-verify result itself with a null purchase;
                            // any other outcome, including a market query error, still goes on to
                            // the purchase.
                            sendCallback(result1, null);
                            return;
                        }

                        requestPurchase(activity, BillingClient.ProductType.INAPP, data.getProductId(), data);
                    });
                }
            }
        });
    }

    private void requestPurchase(Activity activity, String skuType, String productId, PurchaseData data) {
        Log.d(TAG, "[purchase] requestPurchase: " + skuType + " / " + productId + " / " + data.toJSONString());
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(skuType)
                .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        mBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            PurchaseImpl nmPurchase = new PurchaseImpl(data.getTransactionId(), data.getProductId());

            // A failed details query ends the request with MARKET_ERROR and the store's code,
            // without launching the flow.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "querySkuDetailsAsync fail");
                Map<String, String> params1 = new HashMap<>();
                params1.put("resultCode", Integer.toString(billingResult.getResponseCode()));
                params1.put("resultMessage", billingResult.getDebugMessage());
                params1.put("skuType", skuType);
                params1.put("skus", productId);
                Logger.INSTANCE.e("[purchase] querySkuDetailsAsync fail - " + billingResult.getResponseCode(),
                        "IAP_SKU_MARKET_ERROR", params1);
                sendCallback(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), billingResult.getResponseCode(),
                        getErrorMessageFromGoogle(billingResult.getResponseCode())), nmPurchase);
                return;
            }

            if (!productDetailsList.isEmpty()) {
                for (ProductDetails productDetails : productDetailsList) {
                    Log.d(TAG, "[purchase] " + productDetails.toString());
                    addSkuDetails(productDetails);
                    // Only the entry whose id equals the requested id is launched; any other
                    // returned entries are still cached.
                    if (productDetails.getProductId().equals(productId)) {
                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails);
                        String playerId = SessionImpl.getInstance().getPlayerID();
                        // encrypt returns null when the player id, the session key or the IV is
                        // missing, or when encryption fails, and then no account id is set.
                        String obfuscatedAccountId = encrypt(playerId);
                        // Example: a 40-byte player id pads to 48 bytes of AES output, 64 Base64
                        // characters, which passes the under-65 check; a 48-byte id pads to 64
                        // bytes, 88 characters, and is left out.
                        if (isAvailableObfuscatedValue(obfuscatedAccountId)) {
                            // An optional obfuscatedAccountId that uniquely identifies the user account in your app.
                            builder.setObfuscatedAccountId(obfuscatedAccountId);
                            Log.d(TAG, "[purchase-obfuscatedAccountId] " + obfuscatedAccountId);
                        }
                        String obfuscatedProfileId = data.getProfileId();
                        if (isAvailableObfuscatedValue(obfuscatedProfileId)) {
                            // A unique identifier for the purchaser's user profile.
                            builder.setObfuscatedProfileId(obfuscatedProfileId);
                            Log.d(TAG, "[purchase-obfuscatedProfileId] " + obfuscatedProfileId);
                        }
                        // Subscriptions are given an offer token, taken from the first offer in
                        // the list; with no offer list no token is set.
                        if (productDetails.getProductType().equalsIgnoreCase(BillingClient.ProductType.SUBS)) {
                            if (productDetails.getSubscriptionOfferDetails() != null) {
                                productDetailsParamsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                            }
                        }
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(productDetailsParamsBuilder.build());
                        builder.setProductDetailsParamsList(productDetailsParamsList);
                        // launchBillingFlow is called on the UI thread, and this details callback
                        // is not guaranteed to run there, so the call is posted to the activity.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                mBillingClient.launchBillingFlow(activity, builder.build());
                            }
                        });
                        // Returning here means the result comes later through onPurchasesUpdated;
                        // nothing is sent to the listener now.
                        return;
                    }
                }
            }

            // Reached when the query succeeded but returned no entry for the id, so the request
            // ends as ITEM_INVALIDATE and the log carries the OK code with the request's
            // transaction and product ids.
            Map<String, String> params1 = new HashMap<>();
            params1.put("resultCode", Integer.toString(billingResult.getResponseCode()));
            params1.put("resultMessage", billingResult.getDebugMessage());
            params1.put("transactionId", Long.toString(nmPurchase.getTransactionId()));
            params1.put("productId", nmPurchase.getProductId());
            Logger.INSTANCE.e("[purchase] querySkuDetailsAsync fail - " + billingResult.getResponseCode(),
                    "IAP_PURCHASE_INVALID_PRODUCT_ERROR", params1);
            IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.ITEM_INVALIDATE.getResponse(), "The item is invalid.");
            sendCallback(iapResult, nmPurchase);
        });
    }

    /**
     * Collects unfinished one-time purchases. Market purchases not yet verified are pre-verified
     * and consumed, and saved local transactions are merged with the server's list and added. The
     * listener gets a fresh list even when nothing is found.
     */
    public void getRemainTransactions(List<net.zalvovan.m.billing.raven.Purchase> remainServerPurchase, final QueryPurchasesFinishedListener listener) {
        Log.d(TAG, "[BillingManager] getRemainTransactions");
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run getRemainTransactionsRunnable");
                IAPResult iapResult = checkBillingClient();
                if (!iapResult.isSuccess()) {
                    listener.onQueryPurchasesFinished(iapResult, new ArrayList<>());
                    return;
                }

                queryPurchasesInapp(remainServerPurchase, (result, purchases) -> {
                    List<net.zalvovan.m.billing.raven.Purchase> resultPurchaseList = new ArrayList<>();
                    if(purchases != null && !purchases.isEmpty()){
                        resultPurchaseList.addAll(purchases);
                    }
                    listener.onQueryPurchasesFinished(result, resultPurchaseList);
                });
            }
        });
    }

    /**
     * 중복 제거된 ArrayList를 반환 합니다.
     */
    public List<net.zalvovan.m.billing.raven.Purchase> getDeduplicatedPurchaseList(List<net.zalvovan.m.billing.raven.Purchase> purchases){
        // Keeps the first purchase for each market transaction id, or for each token when the
        // market id is empty, preserving input order. Example: A (market id m1, token t1) then B
        // (no market id, token t1) keeps only A, since A also recorded t1; in the order B then A
        // both are kept, because A's market id is still new. An empty-string token is itself a
        // key, so of several such purchases with no market id only the first survives.
        Log.d(TAG, "[getDeduplicatedPurchaseList]");

        List<net.zalvovan.m.billing.raven.Purchase> deduplicatedPurchaseList = new ArrayList<>();

        Set<String> uniqueTokens = new HashSet<>();
        Set<String> uniqueMarketTransactionId = new HashSet<>();

        for(net.zalvovan.m.billing.raven.Purchase purchase : purchases) {
            Log.d(TAG, "-- tid: " + purchase.getTransactionId() + ", marketTid: " + purchase.getTransactionIdOnMarket() + ", purchaseToken: " + purchase.getToken());

            String token = purchase.getToken();
            String transactionIdOnMarket = purchase.getTransactionIdOnMarket();

            if(!TextUtils.isEmpty(transactionIdOnMarket)) {
                // transactionIdOnMarket 값이 있다면 transactionIdOnMarket 비교로 중복제거
                if(uniqueMarketTransactionId.add(transactionIdOnMarket)) {
                    // transactionIdOnMarket이 uniqueMarketTransactionId 에 중복되지 않아 추가된 경우
                    deduplicatedPurchaseList.add(purchase);
                    // token 이 있으면 토큰도 적재
                    if (!TextUtils.isEmpty(token)) {
                        uniqueTokens.add(token);
                    }
                }
            } else {
                // transactionIdOnMarket 값이 없다면 token 비교로 중복제거
                if(uniqueTokens.add(token)) {
                    deduplicatedPurchaseList.add(purchase);
                }
            }
        }

        return deduplicatedPurchaseList;
    }

    /**
     * Google Play Billing의 거래 관련 inAppMessage를 표시합니다.
     * @param listener callback
     */
    public void showInAppMessage(OnShowInAppMessageListener listener) {
        // Asks Play to show transactional in-app messages over the current activity. A missing
        // activity gives PARAMETER_INVALIDATE and a client that is not ready gives the readiness
        // error, both with code 0 and no token; otherwise the result is OK and the library's own
        // response code and purchase token are passed through.
        Log.d(TAG, "[BillingManager] showInAppMessage");
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run showInAppMessageRunnable");
                Activity activity = ActivityManager.getInstance().getActivity();
                if (activity == null) {
                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
                    listener.onResult(iapResult, 0, null);
                    return;
                }

                IAPResult iapResult = checkBillingClient();
                if (!iapResult.isSuccess()) {
                    listener.onResult(iapResult, 0, null);
                    return;
                }

                InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder()
                        .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                        .build();

                mBillingClient.showInAppMessages(activity, inAppMessageParams, new InAppMessageResponseListener() {
                    @Override
                    public void onInAppMessageResponse(@NonNull InAppMessageResult inAppMessageResult) {
                        listener.onResult(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK)
                                , inAppMessageResult.getResponseCode(), inAppMessageResult.getPurchaseToken());
                    }
                });
            }
        });
    }

    /**
     * Receives a query result with a non-null list; error paths pass an empty list.
     */
    public interface QueryPurchasesFinishedListener {
        void onQueryPurchasesFinished(IAPResult result, List<net.zalvovan.m.billing.raven.Purchase> purchaseList);
    }

    /**
     * Acknowledges a purchase by token and maps the outcome for the listener; it calls the client
     * directly, without executeServiceRequest or checkBillingClient. OK and SERVICE_UNAVAILABLE
     * both become RESPONSE_OK; other codes are returned with the store's code and debug message
     * and sent to the error log with the transaction id.
     */
    public void acknowledgeItem(final String purchaseToken, final long transactionId,
            final GooglePlayIAPImpl.OnAcknowledgeItemListener listener) {
        Log.d(TAG, "[BillingManager] acknowledgeItem : " + (purchaseToken != null ? purchaseToken : ""));
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                IAPResult acknowledgeResponse;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "market acknowledge success");
                    acknowledgeResponse = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    Logger.INSTANCE.d("[subscribe acknowledge] success: " + acknowledgeResponse);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                    Log.d(TAG, "market acknowledge already success");
                    acknowledgeResponse = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    Logger.INSTANCE.d("[subscribe acknowledge] already success: " + acknowledgeResponse);
                } else {
                    Log.d(TAG, "market acknowledge fail - " + billingResult.getResponseCode());
                    acknowledgeResponse = new IAPResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    Map<String, Object> params = new HashMap<>();
                    params.put("resultCode", Integer.toString(billingResult.getResponseCode()));
                    params.put("resultMessage", billingResult.getDebugMessage());
                    params.put("transactionId", transactionId);
                    params.put("purchaseToken", purchaseToken);
                    Logger.INSTANCE.e("[subscribe acknowledge] fail - " + billingResult.getResponseCode(),
                            "IAP_ACKNOWLEDGE_MARKET_ERROR", params);
                }
                listener.onAcknowledgeItem(acknowledgeResponse);
            }
        });
    }

    /**
     * Lists subscription purchases, optionally only unacknowledged ones, with price data filled
     * from product details; the listener always gets a fresh list.
     */
    public void getSubsRemainTransactions(final boolean isQueryForUnacknowledged, final QueryPurchasesFinishedListener listener) {
        Log.d(TAG, "[BillingManager] getSubsRemainTransactions : " + isQueryForUnacknowledged);
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run getSubsRemainTransactionsRunnable");
                IAPResult iapResult = checkBillingClient();
                if (!iapResult.isSuccess()) {
                    listener.onQueryPurchasesFinished(iapResult, new ArrayList<>());
                    return;
                }

                queryPurchasesSubscription(isQueryForUnacknowledged, new QueryPurchasesFinishedListener() {
                    @Override
                    public void onQueryPurchasesFinished(IAPResult result, List<net.zalvovan.m.billing.raven.Purchase> purchaseList) {
                        List<net.zalvovan.m.billing.raven.Purchase> resultPurchaseList = new ArrayList<>();
                        if (purchaseList != null && !purchaseList.isEmpty()) {
                            resultPurchaseList.addAll(purchaseList);
                        }
                        listener.onQueryPurchasesFinished(result, resultPurchaseList);
                    }
                });
            }
        });
    }

    /**
     * Queries owned subscriptions, drops acknowledged ones when asked, and builds PurchaseImpl
     * objects from product details. If every product is cached, it answers at once; if any is
     * missing, it re-queries details for all listed products through skuList and builds the list
     * from that response.
     */
    private void queryPurchasesSubscription(final boolean isQueryForUnacknowledged, final QueryPurchasesFinishedListener listener) {
        final long startTime = System.currentTimeMillis();
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        Log.i(TAG, "Querying purchases (type:SUBS) elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                        Log.i(TAG, "queryPurchasesSubscription size: " + purchases.size());
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG, "queryPurchasesAsync(type:SUBS) fail");
                            Map<String, Object> params = new HashMap<>();
                            params.put("resultCode", billingResult.getResponseCode());
                            params.put("resultMessage", billingResult.getDebugMessage());
                            params.put("skuType", BillingClient.ProductType.SUBS);
                            Logger.INSTANCE.e("market queryPurchasesAsync(type:SUBS) fail - " + billingResult.getResponseCode(),
                                    "IAP_REMAIN_MARKET_ERROR", params);
                            IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
                                    billingResult.getResponseCode(), billingResult.getDebugMessage());
                            listener.onQueryPurchasesFinished(iapResult, new ArrayList<>());
                            return;
                        }

                        if (purchases.isEmpty()) {
                            listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), new ArrayList<>());
                            return;
                        }

                        List<Purchase> targetPurchaseList = new ArrayList<>();
                        List<String> productIds = new ArrayList<>();
                        boolean needToQuerySkuFromMarket = false;
                        for (Purchase purchase : purchases) {
                            Log.i(TAG, "queryPurchasesSubscription: " + purchase.toString());
                            // Example: with the flag set, an acknowledged purchase is dropped and
                            // an unacknowledged one kept; without the flag every subscription is
                            // kept.
                            if (isQueryForUnacknowledged && purchase.isAcknowledged()) {
                                continue;
                            }
                            targetPurchaseList.add(purchase);
                            String productId = "";
                            if (!purchase.getProducts().isEmpty()) {
                                productId = purchase.getProducts().get(0);
                            }
                            productIds.add(productId);
                            // One uncached product is enough to re-query the whole list, so the
                            // result is built from a single details call.
                            if (getSkuDetails(productId) == null) {
                                needToQuerySkuFromMarket = true;
                            }
                        }

                        Log.i(TAG, "isQueryForUnacknowledged = " + isQueryForUnacknowledged
                                + " / targetQueryPurchasesSubscription size: " + targetPurchaseList.size());
                        if (targetPurchaseList.isEmpty()) {
                            listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), new ArrayList<>());
                            return;
                        }

                        if (needToQuerySkuFromMarket) {
                            Log.i(TAG, "needToQuerySkuFromMarket = true : Request productDetails from market");
                            skuList(productIds, BillingClient.ProductType.SUBS, new SkuListener() {
                                @Override
                                public void onSku(IAPResult result, Map<String, ProductDetails> hashMap) {
                                    List<net.zalvovan.m.billing.raven.Purchase> resultPurchaseList = new ArrayList<>();
                                    // When the details query fails, the listener gets that failure
                                    // and an empty list even though subscriptions were found. On
                                    // success, a product missing from the map still yields a
                                    // purchase built without details.
                                    if (result.isSuccess()) {
                                        for (Purchase targetPurchase : targetPurchaseList) {
                                            String productId = "";
                                            if (!targetPurchase.getProducts().isEmpty()) {
                                                productId = targetPurchase.getProducts().get(0);
                                            }
                                            ProductDetails productDetails = hashMap.get(productId);
                                            if (productDetails != null) {
                                                addSkuDetails(productDetails);
                                            }
                                            resultPurchaseList.add(getSubsPurchaseImplWithProductDetails(productId, targetPurchase, productDetails));
                                        }
                                    }
                                    if (listener != null) {
                                        listener.onQueryPurchasesFinished(result, resultPurchaseList);
                                    }
                                }
                            });
                        } else {
                            Log.i(TAG, "needToQuerySkuFromMarket = false : Use cached productDetails");
                            List<net.zalvovan.m.billing.raven.Purchase> resultPurchaseList = new ArrayList<>();
                            for (Purchase targetPurchase : targetPurchaseList) {
                                String productId = "";
                                if (!targetPurchase.getProducts().isEmpty()) {
                                    productId = targetPurchase.getProducts().get(0);
                                }
                                resultPurchaseList.add(getSubsPurchaseImplWithProductDetails(productId, targetPurchase, getSkuDetails(productId)));
                            }
                            if (listener != null) {
                                listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), resultPurchaseList);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a subscription purchase. With details, the market group id becomes the given product
     * id, the product id becomes the first offer's base plan id, and price and currency come from
     * that offer's first pricing phase. Without details only the type is set on top of what
     * PurchaseImpl reads from the purchase.
     */
    private PurchaseImpl getSubsPurchaseImplWithProductDetails(String productId, Purchase purchase, ProductDetails productDetails) {
        Log.i(TAG, "getSubsPurchaseImplWithProductDetails : " + productDetails);
        PurchaseImpl purchaseImpl = new PurchaseImpl(purchase);
        purchaseImpl.setItemType(BillingClient.ProductType.SUBS);
        if (productDetails != null) {
            purchaseImpl.setMarketGroupId(productId);
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
            if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetails.get(0);
                if (offerDetails != null) {
                    purchaseImpl.setProductId(offerDetails.getBasePlanId());
                    List<ProductDetails.PricingPhase> pricingPhaseList = offerDetails.getPricingPhases().getPricingPhaseList();
                    if (!pricingPhaseList.isEmpty()) {
                        ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);
                        purchaseImpl.setCurrencyCodeOnMarket(pricingPhase.getPriceCurrencyCode());
                        purchaseImpl.setAmountMicrosOnMarket(pricingPhase.getPriceAmountMicros());
                    }
                }
            }
        }
        return purchaseImpl;
    }

    /**
     * Remain mode: no product filter, with the server's list merged into the result.
     */
    private void queryPurchasesInapp(List<net.zalvovan.m.billing.raven.Purchase> remainServerPurchase, QueryPurchasesFinishedListener listener) {
        queryPurchasesInapp(null, remainServerPurchase, listener);
    }

    /**
     * Purchase mode: filters to one product and pre-verifies it as BEFORE_PURCHASE.
     */
    private void queryPurchasesInapp(String purchaseProductId, QueryPurchasesFinishedListener listener) {
        queryPurchasesInapp(purchaseProductId, null, listener);
    }

    /**
     * Queries owned one-time purchases and decides which go to preVerify. Purchase mode keeps only
     * purchased units of the requested product. Remain mode compares market purchases with saved
     * and server transactions by market transaction id, re-saving those already verified and
     * pre-verifying the rest as REMAIN_TRANSACTIONS. The listener gets the pre-verified purchases
     * followed by the saved ones.
     */
    private void queryPurchasesInapp(final String purchaseProductId,
            final List<net.zalvovan.m.billing.raven.Purchase> remainServerPurchase, final QueryPurchasesFinishedListener listener) {
        // An empty or null product id selects remain mode.
        final boolean isQueryPurchasesForPurchase = !TextUtils.isEmpty(purchaseProductId);
        final long startTime = System.currentTimeMillis();
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        Log.i(TAG, "Querying purchases (type:INAPP) elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG, "queryPurchasesAsync(type:INAPP) fail");
                            Map<String, Object> params = new HashMap<>();
                            params.put("resultCode", billingResult.getResponseCode());
                            params.put("resultMessage", billingResult.getDebugMessage());
                            params.put("skuType", BillingClient.ProductType.INAPP);
                            Logger.INSTANCE.e("market queryPurchasesAsync(type:INAPP) fail - " + billingResult.getResponseCode(),
                                    "IAP_REMAIN_MARKET_ERROR", params);
                            IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
                                    billingResult.getResponseCode(), billingResult.getDebugMessage());
                            listener.onQueryPurchasesFinished(iapResult, new ArrayList<>());
                            return;
                        }

                        Log.d(TAG, "[remainPurchase size] fromMarket: " + purchases.size());
                        Context context = ActivityManager.getInstance().getApplicationContext();
                        List<net.zalvovan.m.billing.raven.Purchase> marketPurchases = new ArrayList<>();
                        if (!purchases.isEmpty()) {
                            Map<String, Long> pendingPurchases = new HashMap<>();
                            for (Purchase purchase : purchases) {
                                Log.d(TAG, purchase.getOriginalJson());
                                PurchaseImpl purchaseImpl = new PurchaseImpl(purchase);
                                purchaseImpl.setItemType(BillingClient.ProductType.INAPP);
                                String productId = !purchase.getProducts().isEmpty() ? purchase.getProducts().get(0) : "";
                                ProductDetails productDetails = getSkuDetails(productId);
                                if (productDetails != null) {
                                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                    if (oneTimePurchaseOfferDetails != null) {
                                        purchaseImpl.setCurrencyCodeOnMarket(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                        purchaseImpl.setAmountMicrosOnMarket(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                    }
                                }

                                // A purchase that is not in the purchased state, such as a pending
                                // one, looks up the request id recorded for its token so that it
                                // is kept in the map saved below.
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    Log.d(TAG, "purchaseState is not PURCHASED. state: " + purchase.getPurchaseState());
                                    long pendingTransactionId = DataManager.findInappPendingPurchase(context, purchaseImpl.getToken());
                                    if (pendingTransactionId != 0) {
                                        pendingPurchases.put(purchaseImpl.getToken(), pendingTransactionId);
                                    }
                                    // Unless the session setting reads "true" (case ignored by
                                    // parseBoolean), such items are logged as remain results and
                                    // left out of the list.
                                    if (!Boolean.parseBoolean(SessionImpl.getInstance().getUrl("iapRemainPendingResult"))) {
                                        Log.d(TAG, "Pending transaction is skipped.");
                                        IAPResult skippedResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                                        List<net.zalvovan.m.billing.raven.Purchase> skippedPurchases = new ArrayList<>();
                                        skippedPurchases.add(purchaseImpl);
                                        LogManager.sendGetRemainLog(skippedResult, skippedPurchases);
                                        continue;
                                    }
                                }

                                // A purchase with no id takes the one recorded for its token or a
                                // generated one, as in saveExtraPurchase.
                                if (purchaseImpl.getTransactionId() == 0) {
                                    purchaseImpl.setTransactionId(retriveTransactionID(purchaseImpl));
                                }
                                Logger.INSTANCE.d("queryPurchasesInapp: " + purchaseImpl.toJSONString());
                                // In purchase mode other products and non-purchased states are
                                // dropped, so only purchased units of the requested product go on
                                // to pre-verification.
                                if (isQueryPurchasesForPurchase) {
                                    if (purchaseProductId.equals(purchaseImpl.getProductId())
                                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        marketPurchases.add(purchaseImpl);
                                    }
                                    continue;
                                }
                                marketPurchases.add(purchaseImpl);
                            }
                            // Hands over the token-to-id map collected above; it holds only
                            // non-purchased items that had a recorded id.
                            DataManager.saveInappPendingPurchases(context, pendingPurchases);
                        }

                        List<net.zalvovan.m.billing.raven.Purchase> preVerifyList = new ArrayList<>();
                        List<net.zalvovan.m.billing.raven.Purchase> savedPurchases = new ArrayList<>();
                        // Purchase mode ignores the saved and server lists entirely, so its result
                        // holds only what pre-verify returns.
                        if (isQueryPurchasesForPurchase) {
                            preVerifyList.addAll(marketPurchases);
                        } else {
                            List<net.zalvovan.m.billing.raven.Purchase> localTransactions = DataManager.loadTransactions(context);
                            Log.d(TAG, "[remainPurchase size] saved: " + localTransactions.size()
                                    + ", fromMarketWithFiltered: " + marketPurchases.size()
                                    + ", fromServer: " + (remainServerPurchase != null ? remainServerPurchase.size() : 0));
                            // Server entries come first in the merge, so when deduplication sees
                            // the same market id or token twice, the server's copy is the one
                            // kept.
                            if (remainServerPurchase != null) {
                                List<net.zalvovan.m.billing.raven.Purchase> mergedPurchases = new ArrayList<>();
                                mergedPurchases.addAll(remainServerPurchase);
                                mergedPurchases.addAll(localTransactions);
                                savedPurchases.addAll(getDeduplicatedPurchaseList(mergedPurchases));
                            } else {
                                savedPurchases.addAll(localTransactions);
                            }

                            if (!savedPurchases.isEmpty()) {
                                for (net.zalvovan.m.billing.raven.Purchase marketPurchase : marketPurchases) {
                                    boolean alreadyPreVerified = false;
                                    // A market purchase counts as already verified only if a saved
                                    // entry with the same market transaction id is marked
                                    // pre-verified. It then takes the saved transaction id and is
                                    // saved again instead of being sent to the server a second
                                    // time; it is not consumed here.
                                    for (net.zalvovan.m.billing.raven.Purchase savedPurchase : savedPurchases) {
                                        if (!savedPurchase.isPreVerified() || !marketPurchase.getTransactionIdOnMarket()
                                                .equals(savedPurchase.getTransactionIdOnMarket())) {
                                            continue;
                                        }
                                        Log.d(TAG, "[remainPurchase] already preVerified, it will be market consume after client consume.: "
                                                + marketPurchase.toJSONString());
                                        marketPurchase.setTransactionId(savedPurchase.getTransactionId());
                                        saveTransaction(marketPurchase);
                                        alreadyPreVerified = true;
                                        break;
                                    }
                                    if (!alreadyPreVerified) {
                                        preVerifyList.add(marketPurchase);
                                    }
                                }
                            } else {
                                preVerifyList.addAll(marketPurchases);
                            }
                        }

                        if (!preVerifyList.isEmpty()) {
                            // The type decides the consumption of ids starting with 5:
                            // BEFORE_PURCHASE consumes them, REMAIN_TRANSACTIONS does not.
                            PreVerifyType preVerifyType = isQueryPurchasesForPurchase ? PreVerifyType.BEFORE_PURCHASE
                                    : PreVerifyType.REMAIN_TRANSACTIONS;
                            preVerify(preVerifyType, preVerifyList, (preVerifyResult, preVerifiedPurchases) -> {
                                // Saved purchases are appended even when pre-verify failed, since
                                // its error paths also pass an empty mutable list.
                                preVerifiedPurchases.addAll(savedPurchases);
                                listener.onQueryPurchasesFinished(preVerifyResult, preVerifiedPurchases);
                            });
                        } else {
                            Log.d(TAG, "[remainPurchase] preVerifyList is empty");
                            // With nothing to verify, the saved list is returned as is; in
                            // purchase mode it is empty.
                            listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), savedPurchases);
                        }
                    }
                });
    }

    /**
     * Wraps one consume as a ConcurrentWork whose finish is called from the consume callback, so
     * waitForAllDone can count completions.
     */
    private ConcurrentWork getConsumeWork(final net.zalvovan.m.billing.raven.Purchase purchase) {
        return new ConcurrentWork() {
            @Override
            public void run() {
                consume(purchase, new ConsumeListener() {
                    @Override
                    public void onConsumed() {
                        finish();
                    }
                });
            }
        };
    }

    /**
     * 마켓 consume 을 통해서 마켓에서 검색이 되지 않는 transaction 으로 만들어야 구매를 다시 할 수 있다.
     */
    private void consume(net.zalvovan.m.billing.raven.Purchase purchase, final ConsumeListener listener) {
        // Perform marketConsume only purchased state, not pending state
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "pending transaction. skip market consume.");
            // Skipping still calls onConsumed, so the group waiting in marketConsume completes.
            listener.onConsumed();
            return;
        }

        // A purchase without a token cannot be consumed, so it is skipped the same way.
        if (TextUtils.isEmpty(purchase.getToken())) {
            Log.d(TAG, "purchase token is empty. skip market consume.");
            listener.onConsumed();
            return;
        }

        Log.d(TAG, "market consume - " + purchase.getToken());
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getToken())
                .build();
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                IAPResult consumeResponse;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "market consume success");
                    consumeResponse = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    Logger.INSTANCE.d("[purchase consume] success: " + consumeResponse);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    Log.d(TAG, "market consume already success");
                    consumeResponse = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK.getResponse(), "Already consumed");
                    Logger.INSTANCE.d("[purchase consume] already success: " + consumeResponse);
                } else {
                    Log.d(TAG, "market consume fail - " + billingResult);
                    consumeResponse = new IAPResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    Map<String, String> params = new HashMap<>();
                    params.put("resultCode", Integer.toString(billingResult.getResponseCode()));
                    params.put("resultMessage", billingResult.getDebugMessage());
                    params.put("transactionId", Long.toString(purchase.getTransactionId()));
                    params.put("purchaseToken", purchase.getToken());
                    Logger.INSTANCE.e("[purchase consume] fail: " + billingResult.getResponseCode(),
                            "IAP_ACKNOWLEDGE_MARKET_ERROR", params);
                }

                // The consume log is sent for success and failure but not for the already-consumed
                // case, so a repeated consume adds no second entry.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    LogManager.sendMarketConsumeOrSubAcknowledgeLog(purchase, consumeResponse.getResponse(), consumeResponse.getDetailCode());
                }
                // Called on every outcome, so one failed consume does not hold up the batch.
                listener.onConsumed();
            }
        });
    }

    /**
     * Stores a purchase as pre-verified in the local transaction list, replacing any saved entry
     * with the same token, and changes the passed object too. A saved id that is non-zero and does
     * not start with 9 is copied onto the purchase first. Example: a saved entry with token t1 and
     * id 1234 and a new purchase with t1 and 9876 leave one entry, t1 with 1234; had the saved id
     * been 9123, the new id would stay.
     */
    private void saveTransaction(net.zalvovan.m.billing.raven.Purchase purchase) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Without an application context nothing is saved, and the purchase is not marked as
        // pre-verified.
        if (context == null || purchase == null) {
            Log.d(TAG, "fail to save transaction");
            return;
        }

        List<net.zalvovan.m.billing.raven.Purchase> savedTransactions = DataManager.loadTransactions(context);
        if (!savedTransactions.isEmpty()) {
            List<net.zalvovan.m.billing.raven.Purchase> alreadySavedList = new ArrayList<>();
            for (net.zalvovan.m.billing.raven.Purchase savedTransaction : savedTransactions) {
                String token = savedTransaction.getToken();
                if (token.equals(purchase.getToken())) {
                    Log.d(TAG, "already saved token: " + token);

                    long transactionId = savedTransaction.getTransactionId();
                    if(transactionId != 0 && !Long.toString(transactionId).startsWith("9")){
                        Log.d(TAG, "update transactionId from saved purchase transactionId: " + transactionId);
                        purchase.setTransactionId(transactionId);
                    }

                    alreadySavedList.add(savedTransaction);
                }
            }

            if (!alreadySavedList.isEmpty()) {
                DataManager.removeTransactions(context, alreadySavedList);
            }
        }

        // queryPurchasesInapp later treats a saved entry with this flag and a matching market
        // transaction id as already verified.
        purchase.setPreVerified(true);
        // A NullPointerException from the store is printed and swallowed, so the caller goes on as
        // if the purchase were saved.
        try {
            DataManager.saveTransaction(context, purchase);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "save transaction");
    }

    /**
     * Returns the cached details for a product id, or null when no query on this object has stored
     * them.
     */
    public ProductDetails getSkuDetails(String productId) {
        return mSkuMap.get(productId);
    }

    /**
     * 마켓에서 받은 ProductDetails 상품정보를 임시캐싱
     */
    void addSkuDetails(ProductDetails productDetails) {
        // A later query for the same id replaces the entry.
        mSkuMap.put(productDetails.getProductId(), productDetails);
    }

    /**
     * Prefers the store's debug message; an empty or null one falls back to the fixed text for the
     * code.
     */
    public String getErrorMessageFromGoogle(int errorCode, String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            return errorMessage;
        } else {
            return getErrorMessageFromGoogle(errorCode);
        }
    }

    public String getErrorMessageFromGoogle(int errorCode) {
        // Codes not listed below keep this generic text.
        String errorMsg = "Market error occurred";
        switch (errorCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errorMsg = "Requested feature is not supported by Play Store on the current device.";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                errorMsg = "Play Store service is not connected now - potentially transient state.";
                break;
            case BillingClient.BillingResponseCode.OK:
                errorMsg = "Success";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                errorMsg = "User cancelled";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                errorMsg = "Service unavailable";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errorMsg = "Billing API version is not supported for the type requested";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                errorMsg = "Requested product is not available for purchase";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                errorMsg = "Invalid arguments provided to the API.";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                errorMsg = "Fatal error during the API action";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                errorMsg = "Failure to purchase since item is already owned";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                errorMsg = "Failure to consume since item is not owned";
                break;
        }
        return errorMsg;
    }

    /** 서버에 보내줄 플레이어아이디 난독화를 위한 암호화 함수 */
    private String encrypt(String playerId) {
        // Encrypts the player id with AES in CBC mode with PKCS5 padding, using a key and IV that
        // the session provides as Base64 strings, and returns the ciphertext as unwrapped Base64.
        // A missing id, key or IV, or any failure such as a key of unsupported length, yields
        // null, and requestPurchase then omits the account id.
        if (TextUtils.isEmpty(playerId)) {
            Log.d(TAG, "plainText is Empty.");
            return null;
        }

        String iapKey = SessionImpl.getInstance().getUrl("iapKey");
        String iapIv = SessionImpl.getInstance().getUrl("iapIv");
        if (TextUtils.isEmpty(iapKey) || TextUtils.isEmpty(iapIv)) {
            Log.d(TAG, "Check GMC2 ( iapKey or iapIv )");
            return null;
        }

        try {
            byte[] decodeKey = Base64.decode(iapKey, Base64.DEFAULT);
            byte[] decodeIv = Base64.decode(iapIv, Base64.DEFAULT);

            SecretKeySpec spec = new SecretKeySpec(decodeKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(decodeIv));

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] encrypted = cipher.doFinal(playerId.getBytes());
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** SHA-256 해시를 16진수 문자열로 반환 */
    private String digestSha256(String plainText) {
        // Returns the lowercase hex SHA-256 of the UTF-8 text, or null for empty input.
        if (TextUtils.isEmpty(plainText)) {
            Log.d(TAG, "plainText is Empty.");
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(plainText.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair.
                // Example: byte 0x0a gives 10 + 256 = 266, hex "10a", kept as "0a"; byte 0xff (-1)
                // masks to 255, giving 511, "1ff", kept as "ff".
                String hex = Integer.toString((b & 0xff) + 0x100, 16).substring(1);
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * first. get transaction id from local.
     * second. make transaction id.
     *
     * @return transaction id
     */
    private long retriveTransactionID(PurchaseImpl purchase) {
        // Null input gives 0, the same value that marks a missing id elsewhere.
        if (purchase == null) {
            return 0;
        }

        long transactionId = 0;

        //find in local
        Context context = ActivityManager.getInstance().getApplicationContext();
        // A purchase recorded earlier under this token as pending gets its original request id
        // back, so the pending and completed results point to the same request.
        transactionId = DataManager.findInappPendingPurchase(context, purchase.getToken());
        if (transactionId != 0) {
            return transactionId;
        }

        //make transaction id
        transactionId = Utility.generateTransactionId(9);

        // Otherwise a new id is generated; it is not recorded here, so another call for the same
        // token gets a different one.
        return transactionId;
    }

    /**
     * Accepts 1 to 64 characters; null, empty or longer values are left off the flow parameters.
     */
    private boolean isAvailableObfuscatedValue(String value) {
        if ((value != null) && !value.isEmpty() && (value.length() < 65)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 마켓과 연결되어 있는지 체크
     * @return IAPResult
     */
    private IAPResult checkBillingClient() {
        // The Play check runs only when an activity is current; without one, only readiness is
        // checked.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity != null && !Utility.isGooglePlayInstalled(activity.getApplicationContext())) {
            Log.e(TAG, "Play store or play services is not exist or disabled.");
            return new IAPResult(IAPResult.IAPResponse.GOOGLE_PLAY_NOT_EXIST.getResponse());
        }

        if (!mBillingClient.isReady()) {
            Log.e(TAG, "Can not connect service.");
            // The detail code is the last connection result, so a failed setup such as
            // BILLING_UNAVAILABLE appears here with its message.
            return new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), mConnectErrorCode, getErrorMessageFromGoogle(mConnectErrorCode));
        }

        return new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
    }

    /**
     * Queries the billing config and updates the stored country code when it has changed.
     */
    private void syncBillingConfigCountry() {
        // Fetches the billing config through executeServiceRequest and updates
        // BillingConfigRepository only when the store country differs from the stored one. A
        // failed response or a missing config is only logged, and the stored country stays.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run billingConfigAsyncRunnable");
                mBillingClient.getBillingConfigAsync(
                        GetBillingConfigParams.newBuilder().build(),
                        new BillingConfigResponseListener() {
                            @Override
                            public void onBillingConfigResponse(@NonNull BillingResult billingResult, BillingConfig billingConfig) {
                                BillingConfigRepository billingConfigRepository = BillingConfigRepository.getInstance();
                                if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && billingConfig != null) {
                                    String storeCountry = billingConfigRepository.getStoreCountry();
                                    String responseCountry = billingConfig.getCountryCode();
                                    if (storeCountry.equals(responseCountry)) {
                                        Log.d(TAG, "onBillingConfigResponse countryCode is not changed : " + responseCountry);
                                    } else {
                                        Log.d(TAG, "onBillingConfigResponse countryCode is changed : " + storeCountry + " -> " + responseCountry);
                                        billingConfigRepository.updateCountryCode(responseCountry);
                                    }
                                } else {
                                    Log.d(TAG, "onBillingConfigResponse failed : " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                                }
                            }
                        });
            }
        });
    }

    /**
     * Adds, on the main thread where lifecycle observers must be added, an observer that syncs the
     * billing country on each process start. A newly added observer is also brought up to the
     * current state, so if the app is already started, the first sync runs right after
     * registration.
     */
    private void registerLifecycleObserver() {
        Handler handler = new Handler(Looper.getMainLooper()); // UI thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProcessLifecycleOwner.get()
                        .getLifecycle()
                        .addObserver(new DefaultLifecycleObserver() {
                            @Override
                            public void onStart(@NonNull LifecycleOwner owner) {
                                // ProcessLifecycleOwner sends onStart when the app's first
                                // activity starts, so the country is re-checked each time the app
                                // comes to the foreground.
                                syncBillingConfigCountry();
                            }

                            @Override public void onResume(@NonNull LifecycleOwner owner) {}
                            @Override public void onPause(@NonNull LifecycleOwner owner) {}
                            @Override public void onStop(@NonNull LifecycleOwner owner) {}
                            @Override public void onCreate(@NonNull LifecycleOwner owner) {}
                            @Override public void onDestroy(@NonNull LifecycleOwner owner) {}
                        });
            }
        });
    }
}
