/*
 * Carries one Google Play purchase as plain fields and converts between those fields and JSON. It
 * is built from the billing library's purchase, from JSON that toJSONString wrote, from the
 * billing server's remaining-transaction data, or from a transaction id and a product id. Setters
 * then fill in market prices, item type and group id. Every string field starts as "" and every
 * setter passes its input through nonNull, so the string getters do not return null.
 */
package net.zalvovan.m.billing.raven.impl;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPConsts;
import net.zalvovan.m.billing.raven.refer.ServerRemainData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase of Google Play. Its JSON form (toJSONString / the JSONObject constructor) is what is
 * saved locally, sent to pre-verification and handed to the game.
 */
public class PurchaseImpl implements Purchase {
    private long transactionId = 0;
    private String productId = "";
    private String itemType = "";
    private String token = "";
    private String marketTID = "";
    private int purchaseState = 0;
    /**
     * -1 means no payment state was set; the JSON constructor uses the same default when the key
     * is missing.
     */
    private int paymentState = -1;
    private boolean isPreVerified = false;
    private String amountMicrosOnMarket = "";
    private String currencyCodeOnMarket = "";
    private String marketGroupId = "";
    private String originalJson = "";
    private String signature = "";
    private String storeCountry = "";

    public PurchaseImpl() {
    }

    public PurchaseImpl(long transactionId, String productId) {
        this.transactionId = transactionId;
        setProductId(productId);
    }

    public PurchaseImpl(com.android.billingclient.api.Purchase purchase) {
        List<String> products = purchase.getProducts();
        // Only the first product id of the purchase is kept, and a purchase with no products gets
        // an empty id.
        setProductId(products.isEmpty() ? "" : products.get(0));
        token = nonNull(purchase.getPurchaseToken());
        marketTID = nonNull(purchase.getOrderId());
        // Purchase state is copied as the billing library reports it; the transaction id stays 0
        // here until setTransactionId is called.
        purchaseState = purchase.getPurchaseState();
        originalJson = nonNull(purchase.getOriginalJson());
        signature = nonNull(purchase.getSignature());
    }

    /**
     * Reads the keys that toJSONString writes; a missing key leaves 0, false or "" for numbers,
     * flags and strings, and -1 for paymentState. The purchase-data key is not read back because
     * it holds the same value as the original JSON, and the store-type key is not read back
     * because the store type is a constant.
     */
    public PurchaseImpl(JSONObject json) {
        transactionId = json.optLong(IAPConsts.KEY_TRANSACTIONID);
        productId = json.optString(IAPConsts.KEY_PRODUCTID);
        itemType = json.optString(IAPConsts.KEY_ITEM_TYPE);
        token = json.optString(IAPConsts.KEY_TOKEN);
        marketTID = json.optString(IAPConsts.KEY_TRANSACTIONID_ONMARKET);
        purchaseState = json.optInt(IAPConsts.KEY_PURCHASE_STATE);
        paymentState = json.optInt(IAPConsts.KEY_PAYMENTSTATE, -1);
        isPreVerified = json.optBoolean(IAPConsts.KEY_IS_PREVERIFIED);
        amountMicrosOnMarket = json.optString(IAPConsts.KEY_AMOUNT_MICROS_ONMARKET);
        currencyCodeOnMarket = json.optString(IAPConsts.KEY_CURRENCY_CODE_ONMARKET);
        marketGroupId = json.optString(IAPConsts.KEY_MARKET_GROUP_ID);
        originalJson = json.optString(IAPConsts.KEY_ORIGINAL_JSON_ONMARKET);
        signature = json.optString(IAPConsts.KEY_SIGNATURE);
        storeCountry = json.optString(IAPConsts.KEY_STORE_COUNTRY);
    }

    /**
     * Remaining transactions from the billing server carry no purchase state, original JSON or
     * signature, so those fields stay at 0 and "".
     */
    public PurchaseImpl(ServerRemainData data) {
        transactionId = data.transactionId;
        productId = nonNull(data.productId);
        currencyCodeOnMarket = nonNull(data.currencyCodeOnMarket);
        amountMicrosOnMarket = nonNull(data.amountMicrosOnMarket);
        marketTID = nonNull(data.marketTID);
        token = nonNull(data.purchaseToken);
        storeCountry = nonNull(data.storeCountry);
    }

    public static JSONObject getJSONObject(Purchase purchase) throws JSONException {
        // Round-trips through the string form, so any Purchase implementation becomes a JSONObject
        // with whatever keys its toJSONString writes.
        return new JSONObject(purchase.toJSONString());
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    @Override public long getTransactionId() { return transactionId; }
    @Override public void setTransactionId(long transactionId) { this.transactionId = transactionId; }
    @Override public String getProductId() { return productId; }
    @Override public String getMarketGroupId() { return marketGroupId; }
    @Override public String getToken() { return token; }
    @Override public String getTransactionIdOnMarket() { return marketTID; }
    @Override public String getAmountMicrosOnMarket() { return amountMicrosOnMarket; }
    @Override public String getCurrencyCodeOnMarket() { return currencyCodeOnMarket; }
    @Override public String getStoreType() { return IAPConsts.STORE_TYPE_GOOGLEPLAY; }
    @Override public int getPurchaseState() { return purchaseState; }
    @Override public String getOriginalJsonOnMarket() { return originalJson; }
    @Override public String getPurchaseData() { return originalJson; }
    @Override public boolean isPreVerified() { return isPreVerified; }
    @Override public void setPreVerified(boolean preVerified) { this.isPreVerified = preVerified; }

    public void setItemType(String itemType) { this.itemType = nonNull(itemType); }
    public void setCurrencyCodeOnMarket(String currencyCode) { this.currencyCodeOnMarket = nonNull(currencyCode); }
    /**
     * Stores the micros as a decimal string, so 5500000000 becomes "5500000000", matching the
     * string type of the getter.
     */
    public void setAmountMicrosOnMarket(long amountMicros) { this.amountMicrosOnMarket = Long.toString(amountMicros); }
    public void setProductId(String productId) { this.productId = nonNull(productId); }
    public void setMarketGroupId(String marketGroupId) { this.marketGroupId = nonNull(marketGroupId); }
    public void setPaymentState(int paymentState) { this.paymentState = paymentState; }

    @Override
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put(IAPConsts.KEY_TRANSACTIONID, transactionId);
            json.put(IAPConsts.KEY_PRODUCTID, productId);
            json.put(IAPConsts.KEY_ITEM_TYPE, itemType);
            json.put(IAPConsts.KEY_TOKEN, token);
            json.put(IAPConsts.KEY_TRANSACTIONID_ONMARKET, marketTID);
            json.put(IAPConsts.KEY_PURCHASE_STATE, purchaseState);
            json.put(IAPConsts.KEY_PAYMENTSTATE, paymentState);
            json.put(IAPConsts.KEY_IS_PREVERIFIED, isPreVerified);
            json.put(IAPConsts.KEY_AMOUNT_MICROS_ONMARKET, amountMicrosOnMarket);
            json.put(IAPConsts.KEY_CURRENCY_CODE_ONMARKET, currencyCodeOnMarket);
            json.put(IAPConsts.KEY_MARKET_GROUP_ID, marketGroupId);
            json.put(IAPConsts.KEY_ORIGINAL_JSON_ONMARKET, originalJson);
            // The original JSON goes out under two keys: as the market's original JSON and as the
            // purchase data that the server verifies.
            json.put(IAPConsts.KEY_PURCHASEDATA, originalJson);
            json.put(IAPConsts.KEY_SIGNATURE, signature);
            json.put(IAPConsts.KEY_STORE_TYPE, IAPConsts.STORE_TYPE_GOOGLEPLAY);
            json.put(IAPConsts.KEY_STORE_COUNTRY, storeCountry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
