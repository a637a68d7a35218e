// Stand-in for Google Play's billing service, which is not available here. It sells the products
// of its own catalogue and answers unpaid: nothing is owned and a launched purchase stays open
// until a test's own call (completePurchase / cancelPurchase) ends it.
package com.android.billingclient.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    /** Owned purchases by token: unconsumed one-time products and subscriptions. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedTypes = new LinkedHashMap<>();

    private static BillingClient flowClient;
    private static BillingFlowParams flowParams;
    private static String flowPackageName;
    private static String countryCode;

    static {
        reset();
    }

    private PlayStore() {
    }

    /** Empties the store and puts back the default catalogue. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        ownedTypes.clear();
        flowClient = null;
        flowParams = null;
        countryCode = "US";
        // The default catalogue is priced in USD whatever the country code, while Play prices in
        // the currency of the user's country.
        addInappProduct("gem_100", "$0.99", 990000L, "USD");
        addInappProduct("gem_500", "$4.99", 4990000L, "USD");
        addSubscription("vip_monthly", "vip-monthly", "P1W", "$9.99", 9990000L, "USD", "P1M");
    }

    public static synchronized void addInappProduct(String productId, String formattedPrice, long micros, String currency) {
        ProductDetails.PricingPhase price = new ProductDetails.PricingPhase(formattedPrice, micros, currency, "", 0);
        catalogue.put(productId, new ProductDetails(productId, BillingClient.ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails(price), null));
    }

    /** A subscription with one base plan; a free trial phase comes first when trialPeriod is set. */
    public static synchronized void addSubscription(String productId, String basePlanId, String trialPeriod,
                                                    String formattedPrice, long micros, String currency, String period) {
        List<ProductDetails.PricingPhase> phases = new ArrayList<>();
        if (trialPeriod != null) {
            phases.add(new ProductDetails.PricingPhase("Free", 0L, currency, trialPeriod, 1));
        }
        phases.add(new ProductDetails.PricingPhase(formattedPrice, micros, currency, period, 0));
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(basePlanId,
                productId + ":" + basePlanId, new ProductDetails.PricingPhases(phases));
        catalogue.put(productId, new ProductDetails(productId, BillingClient.ProductType.SUBS, null,
                Collections.singletonList(offer)));
    }

    /**
     * On Play the country follows the user's account, but here a test sets it, and
     * getBillingConfigAsync reports the value until the next reset.
     */
    public static synchronized void setCountryCode(String code) {
        countryCode = code;
    }

    static synchronized String getCountryCode() {
        return countryCode;
    }

    public static synchronized boolean isPurchaseOpen() {
        return flowParams != null;
    }

    /** The obfuscated account id of the open purchase, null when none is open or it has none. */
    public static synchronized String getLaunchedAccountId() {
        return flowParams == null ? null : flowParams.obfuscatedAccountId;
    }

    /** What Play owns for this user: unconsumed one-time products and subscriptions. */
    public static synchronized List<Purchase> queryOwned() {
        return new ArrayList<>(owned.values());
    }

    /**
     * Pays the open purchase: Play owns it from now on and the client's listener gets it.
     */
    public static Purchase completePurchase() throws JSONException {
        BillingClient client;
        Purchase purchase;
        synchronized (PlayStore.class) {
            if (flowParams == null) {
                throw new IllegalStateException("no purchase is open");
            }
            ProductDetails product = flowParams.productDetailsParamsList.get(0).productDetails;
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5));
            json.put("packageName", flowPackageName);
            json.put("productId", product.getProductId());
            json.put("productIds", new JSONArray().put(product.getProductId()));
            json.put("purchaseTime", System.currentTimeMillis());
            // Every purchase is paid at once with quantity 1, while Play can also report pending
            // purchases and larger quantities.
            json.put("purchaseState", 0);
            json.put("purchaseToken", token());
            json.put("quantity", 1);
            // Every purchase starts unacknowledged, and unlike Play, which refunds a purchase left
            // unacknowledged for three days, nothing here is ever refunded.
            json.put("acknowledged", false);
            if (flowParams.obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", flowParams.obfuscatedAccountId);
            }
            if (flowParams.obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", flowParams.obfuscatedProfileId);
            }
            String originalJson = json.toString();
            purchase = new Purchase(originalJson, sign(originalJson));
            owned.put(purchase.getPurchaseToken(), purchase);
            // Subscriptions stay owned until reset and are never renewed or expired as they are on
            // Play.
            ownedTypes.put(purchase.getPurchaseToken(), product.getProductType());
            client = flowClient;
            flowClient = null;
            flowParams = null;
        }
        client.listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase));
        return purchase;
    }

    /** The user closes the open purchase without paying. */
    public static void cancelPurchase() {
        BillingClient client;
        synchronized (PlayStore.class) {
            client = flowClient;
            flowClient = null;
            flowParams = null;
        }
        client.listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
    }

    static BillingResult result(int code) {
        return new BillingResult(code, code == BillingClient.BillingResponseCode.OK ? "" : "response code " + code);
    }

    static synchronized List<ProductDetails> queryProductDetails(QueryProductDetailsParams params) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                list.add(details);
            }
        }
        return list;
    }

    static synchronized List<Purchase> queryPurchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
            if (ownedTypes.get(entry.getKey()).equals(productType)) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    static synchronized BillingResult launch(BillingClient client, String packageName, BillingFlowParams params) {
        if (params.productDetailsParamsList == null || params.productDetailsParamsList.size() != 1) {
            return result(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
        }
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        if (!catalogue.containsKey(product.getProductId())) {
            return result(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
        }
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(product.getProductId())) {
                return result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        flowClient = client;
        flowParams = params;
        flowPackageName = packageName;
        return result(BillingClient.BillingResponseCode.OK);
    }

    static synchronized BillingResult consume(String token) {
        if (!owned.containsKey(token) || !BillingClient.ProductType.INAPP.equals(ownedTypes.get(token))) {
            return result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
        }
        owned.remove(token);
        ownedTypes.remove(token);
        return result(BillingClient.BillingResponseCode.OK);
    }

    static synchronized BillingResult acknowledge(String token) {
        Purchase purchase = owned.get(token);
        if (purchase == null) {
            return result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
        }
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            owned.put(token, new Purchase(json.toString(), sign(json.toString())));
        } catch (JSONException e) {
            return result(BillingClient.BillingResponseCode.ERROR);
        }
        return result(BillingClient.BillingResponseCode.OK);
    }

    private static String digits(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    private static String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The stand-in's signature: a SHA-256 digest of the purchase JSON. */
    private static String sign(String json) {
        try {
            // Play signs purchase data with an RSA key, so a check against an app's Play public
            // key rejects these digests.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
