/*
 * Turns purchase, verification and consume outcomes into parameter maps and passes each to
 * LogImpl.sendPlatformLog with a log id and a detail id. SDK versions use id 6 with detail 1, and
 * purchase steps use id 500 with a detail id per step. Version, purchase request and purchase
 * response logs run on the caller's thread; the remaining, pre-verify, consume, subscription
 * verify and market consume logs each start a new thread. A missing purchase is replaced by an
 * empty PurchaseImpl so its fields are still filled. A version is sent only when it differs from
 * the last one stored for that key in "iapversions", and at most once per key per process.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.os.Process;

import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.logger.Logger;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PreVerifyData;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {

    private final static String TAG = "LogManager";

    private static final String VERSION_STORE_NAME = "iapversions";
    private static final int NMS_LOG_VERSION_ID = 6;
    private static final int NMS_DETAIL_ID__VERSION = 1;
    private static final int NMS_LOG_IAP_ID = 500;
    private static final int NMS_DETAIL_ID__PURCHASE_REQUEST = 30;
    private static final int NMS_DETAIL_ID__PURCHASE_RESPONSE = 31;
    private static final int NMS_DETAIL_ID__REMAIN = 40;
    private static final int NMS_DETAIL_ID__PRE_VERIFY = 41;
    private static final int NMS_DETAIL_ID__CLIENT_CONSUME = 50;
    private static final int NMS_DETAIL_ID__MARKET_CONSUME = 51;

    /**
     * Kept only in memory and not synchronized. Once a key is set here, later calls for that key
     * in the same process are skipped, even with a different version.
     */
    private static Map<String, Boolean> isSent = new HashMap<>();

    /**
     * The in-memory check runs first, then the stored version is compared ignoring case. For
     * example, if "1.2" is stored and the version is "1.2", the key is only marked as sent; if the
     * version is "1.3", the log is sent and "1.3" is stored. If reading the stored value throws,
     * the version counts as changed and is sent.
     */
    public static void sendVersionLog(Context context, String key, String version, String gameCode) {
        if (isSent.containsKey(key)) {
            return;
        }

        if (null == context) {
            return;
        }

        try {
            String prevKitVersion = PreferencesManager.read(context, VERSION_STORE_NAME, key);
            if (null != prevKitVersion && prevKitVersion.equalsIgnoreCase(version)) {
                // already sent
                Log.d(TAG, "sdk version not changed : " + key + " > " + version);
                isSent.put(key, true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("kitName", key);
        params.put("version", version);
        params.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(NMS_LOG_VERSION_ID, NMS_DETAIL_ID__VERSION, params);
        Log.d(TAG, "version stored : " + key + " > " + version);
        PreferencesManager.update(context, VERSION_STORE_NAME, key, version);
        isSent.put(key, true);
    }

    /**
     * The purchase must be non-null because it is used before any check, and toJSONString is
     * called up to three times. If that JSON lacks a field such as "currencyUnit", get throws, and
     * the log is still sent with only the fields put before the failure. If toJSONString returns
     * null, the log is sent with an empty map.
     */
    public static void sendPurchaseRequestLog(Context context, PurchaseData purchase, String purchaseType) {
        if (null == context) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        Log.d(TAG, purchase.toJSONString());
        if (purchase.toJSONString() != null) {
            try {
                JSONObject object = new JSONObject(purchase.toJSONString());
                params.put("payOrderNo", Long.toString(purchase.getTransactionId()));
                params.put("marketProductCode", purchase.getProductId());
                params.put("payCurrency", object.get("currencyUnit"));
                params.put("payAmount", object.get("amount"));
                params.put("productType", object.get("productTypeCd"));
                params.put("productCode", object.get("itemId"));
                params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
                params.put("purchaseType", purchaseType);
                params.put("marketGroupId", purchase.getMarketGroupId());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PURCHASE_REQUEST, params);
    }

    /**
     * The result must be non-null. When purchaseData is given, the order number, product code and
     * group come from it, and the market fields come from the purchase, or from an empty
     * PurchaseImpl when the purchase is null. Otherwise every field comes from the purchase, and
     * productCode and marketGroupId are sent blank.
     */
    public static void sendPurchaseResponseLog(Context context, IAPResult result, Purchase purchase, PurchaseData purchaseData) {
        if (null == context) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("resultCode", result.getResponse());
        params.put("resultMessage", result.getMessage());
        params.put("resultDetailCode", result.getDetailCode());
        params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());

        if (null == purchase) {
            Log.i(TAG, "purchase is null");
            purchase = new PurchaseImpl();
        } else {
            Log.i(TAG, purchase.toJSONString());
        }

        if (null != purchaseData) {
            params.put("payOrderNo", Long.toString(purchaseData.getTransactionId()));
            params.put("marketOrderNo", purchase.getTransactionIdOnMarket());
            params.put("marketProductCode", purchaseData.getProductId());
            params.put("marketName", purchase.getStoreType());
            params.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());
            params.put("marketCurrency", purchase.getCurrencyCodeOnMarket());
            params.put("marketGroupId", purchaseData.getMarketGroupId());
            try {
                // Only productCode depends on this parse, so a failure leaves just that key out of
                // the log.
                JSONObject jsonObject = new JSONObject(purchaseData.toJSONString());
                params.put("productCode", jsonObject.get("itemId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            params.put("payOrderNo", Long.toString(purchase.getTransactionId()));
            params.put("marketOrderNo", purchase.getTransactionIdOnMarket());
            params.put("marketProductCode", purchase.getProductId());
            params.put("marketName", purchase.getStoreType());
            params.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());
            params.put("marketCurrency", purchase.getCurrencyCodeOnMarket());
            params.put("productCode", "");
            params.put("marketGroupId", "");
        }

        LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PURCHASE_RESPONSE, params);
    }

    /**
     * Logs only successful, non-empty results, one log per purchase in list order, on a single new
     * thread. That thread iterates the caller's list object itself rather than a copy.
     */
    public static void sendGetRemainLog(IAPResult result, List<Purchase> purchases) {
        if (!result.isSuccess()) {
            Logger.INSTANCE.d("[getRemainTransactions] " + result);
            return;
        }

        if (null == purchases || !(purchases.size() > 0)) {
            return;
        }

        final List<Purchase> tempList = purchases;

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Purchase purchase : tempList) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
                    if (null == purchase) {
                        Log.i(TAG, "purchase is null");
                        purchase = new PurchaseImpl();
                    } else {
                        Log.i(TAG, purchase.toJSONString());
                    }
                    params.put("payOrderNo", Long.toString(purchase.getTransactionId()));
                    params.put("marketOrderNo", purchase.getTransactionIdOnMarket());
                    params.put("marketProductCode", purchase.getProductId());
                    params.put("marketName", purchase.getStoreType());
                    params.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());
                    params.put("marketCurrency", purchase.getCurrencyCodeOnMarket());
                    params.put("marketPurchaseState", purchase.getPurchaseState());
                    params.put("marketGroupId", purchase.getMarketGroupId());
                    LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__REMAIN, params);
                }
            }
        }).start();
    }

    /**
     * When data is null, verifyDetailCode is -1 and the data fields are empty strings.
     * originalPayOrderNo is added only when the flag is set. additionalMessage is sent as a JSON
     * string that holds errorCode, the current consume status list and, when data exists, its
     * resultCode.
     */
    public static void sendPreVerifyLog(final int verifyType, final PreVerifyData data,
                                        final Purchase purchase,
                                        final int errorCode,
                                        final int verifyResultCode,
                                        final boolean bOriginalTransactionId) {
        new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            Map<String, Object> params = new HashMap<>();
            params.put("verifyType", verifyType);
            params.put("verifyResultCode", verifyResultCode);
            params.put("verifyDetailCode", (null != data) ? data.result : -1);
            params.put("payOrderNo", (null != data) ? data.transactionId : "");
            params.put("productCode", (null != data) ? data.productId : "");
            params.put("marketCurrency", (null != data) ? data.currencyCodeOnMarket : "");
            params.put("marketAmountMicros", (null != data) ? data.amountMicrosOnMarket : "");
            params.put("marketProductCode", (null != data) ? data.itemId : "");
            if (bOriginalTransactionId) {
                params.put("originalPayOrderNo", (null != data) ? data.originalTransactionId : "");
            }

            params.put("marketName", (purchase != null) ? purchase.getStoreType() : "");
            params.put("marketOrderNo", (purchase != null) ? purchase.getTransactionIdOnMarket() : "");

            JSONObject additionalMessage = new JSONObject();
            try {
                additionalMessage.put("errorCode", errorCode);
                // The status list is fetched from the session on the background thread, so it
                // reflects the value at send time.
                additionalMessage.put("statusCode", ConsumeStatusManager.getConsumeStatusList().toString());
                if (null != data) {
                    additionalMessage.put("resultCode", data.resultCode);
                }
            } catch (JSONException e) {
                // ignore this exception
            }

            params.put("additionalMessage", additionalMessage.toString());

            LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PRE_VERIFY, params);
        }).start();
    }

    /**
     * Builds a map from transaction id to per-item result so each purchase can look up its own
     * detail code, while verifyResultCode carries the overall result for every purchase. For
     * example, results [{tx 7, result 3}] with purchases 7 and 8 give purchase 7 verifyDetailCode
     * 3 and purchase 8 none. If an id repeats in the results, the later entry wins.
     */
    public static void sendConsumeLog(IAPResult result, List<Purchase> consumedList, ConsumeData data) {
        if (!result.isSuccess()) {
            Logger.INSTANCE.d("[consumeItems] " + result);
            return;
        }

        if (null == consumedList || !(consumedList.size() > 0)) {
            return;
        }

        final List<Purchase> tempList = consumedList;
        final ConsumeData consumeData = data;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                List<ConsumeData.Result> consumeResults = new ArrayList<>();
                if (consumeData != null) {
                    consumeResults = consumeData.getResults();
                }

                final Map<Long, Integer> resultMap = new HashMap<>();
                for (ConsumeData.Result consumeResult : consumeResults) {
                    resultMap.put(consumeResult.transactionId, consumeResult.result);
                }

                for (Purchase purchase : tempList) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
                    if (null == purchase) {
                        Log.i(TAG, "purchase is null");
                        purchase = new PurchaseImpl();
                    } else {
                        Log.i(TAG, purchase.toJSONString());
                    }
                    params.put("payOrderNo", Long.toString(purchase.getTransactionId()));
                    params.put("marketOrderNo", purchase.getTransactionIdOnMarket());
                    params.put("marketProductCode", purchase.getProductId());
                    params.put("marketName", purchase.getStoreType());
                    params.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());
                    params.put("marketCurrency", purchase.getCurrencyCodeOnMarket());
                    if (consumeData != null) {
                        params.put("verifyResultCode", consumeData.getResult());
                        // The long id is boxed to Long, so the lookup matches the map's Long keys.
                        if (resultMap.containsKey(purchase.getTransactionId())) {
                            params.put("verifyDetailCode", resultMap.get(purchase.getTransactionId()));
                        }
                    }
                    LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__CLIENT_CONSUME, params);
                }
            }
        }).start();
    }

    /**
     * verifyDetailCode is the response "status", or 0 when it is absent. Product fields come from
     * the given purchase if present, otherwise from the first entry of the response's
     * purchase.products. A null response sends only GameCode and verifyResultCode. The log uses
     * detail id 50, the same one as sendConsumeLog.
     */
    public static void sendSubVerifyLog(final int subVerifyResultCode, final JSONObject response, Purchase purchase) {
        new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Map<String, Object> params = new HashMap<>();

            params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
            // set verify result code
            params.put("verifyResultCode", subVerifyResultCode);

            // parse response
            if (null != response) {
                params.put("verifyDetailCode", response.optInt("status"));
                JSONObject purchaseJson = response.optJSONObject("purchase");
                if (null != purchaseJson) {
                    params.put("payOrderNo", purchaseJson.optString("orderId"));
                    params.put("marketOrderNo", purchaseJson.optString("transactionId"));
                    params.put("marketName", purchaseJson.optString("marketCode"));

                    if (null != purchase) {
                        params.put("marketProductCode", purchase.getProductId());
                        params.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());
                        params.put("marketCurrency", purchase.getCurrencyCodeOnMarket());
                        params.put("marketGroupId", purchase.getMarketGroupId());
                    } else {
                        JSONArray products = purchaseJson.optJSONArray("products");
                        if (null != products && products.length() > 0) {
                            JSONObject product = products.optJSONObject(0);

                            if (null != product) {
                                params.put("marketProductCode", product.optString("marketProductCode"));
                                params.put("marketAmountMicros", product.optString("amount"));
                                params.put("marketCurrency", product.optString("currencyCode"));
                                params.put("marketGroupId", product.optString("marketGroupId"));
                            }
                        }
                    }
                }
            }

            LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__CLIENT_CONSUME, params);
        }).start();
    }

    /**
     * A null purchase is handled on the caller's thread with a debug line and nothing sent.
     * errorCode is sent as consumeResultCode and resultCode as consumeDetailCode.
     */
    public static void sendMarketConsumeOrSubAcknowledgeLog(final Purchase purchase, final int errorCode, final int resultCode) {
        if (null == purchase) {
            Log.d(TAG, "Subscription acknowledge log was not sent, because purchase is null.");
            return;
        }

        new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Map<String, Object> params = new HashMap<>();
            params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());

            // set transaction info
            params.put("payOrderNo", Long.toString(purchase.getTransactionId()));
            params.put("marketOrderNo", purchase.getTransactionIdOnMarket());
            params.put("marketProductCode", purchase.getProductId());
            params.put("marketName", purchase.getStoreType());

            // set result
            params.put("consumeResultCode", errorCode);
            params.put("consumeDetailCode", resultCode);

            LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__MARKET_CONSUME, params);
        }).start();
    }

}
