/*
 * Holds one purchase's fields. The constructor fills them by parsing a server JSON reply, and
 * toJSONString turns them back into JSON. The constructor first seeds accountSeq and platformId
 * from the session player ID. parseResponse then sets result (0 when usable, a negative code
 * otherwise) and the other fields, and toJSONString yields null unless result is 0. For
 * subscriptions, getSubsPurchaseData builds a local reply, and setSubscriptionInitResponse then
 * checks the server's init reply against the itemId stored by that parse and merges it in.
 */
package net.zalvovan.m.billing.raven.refer;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    public static final String TAG = "PurchaseData";

    private int result = -1;

    private String applicationId        = "";
    private String applicationKey       = "";
    private String productId            = "";
    private String accessToken          = "";
    private String platformId           = "";
    private String platformCode         = "";
    private String accountSeq           = "";
    /**
     * parseResponse never reads a country, so this default stays unless setCountryCode replaces
     * it; it is sent under the key CountryCD.
     */
    private String countryCode          = "KR";
    private String urlInfo              = "";
    private String productTypeCd        = "";
    private String provideTypeCd        = "";
    private String currencyUnit         = "";
    private String itemId               = "";
    /**
     * When resCode is 0, parseResponse overwrites this with the reply's kindType, or "" if that
     * key is absent. The default survives only when parsing stops before that point.
     */
    private String kindType             = "D";
    private long transactionId          = 0;
    private int amount                  = 0;

    private String productGroupId = "";
    private String marketGroupId  = "";
    private String userCI         = "";
    private String userLevel      = "";
    private String profileId      = "";

    public PurchaseData(String serverResponse) {
        // Both fields start as the session player ID, and toJSONString sends platformId twice, as
        // userId and as platformId.
        accountSeq = platformId = SessionImpl.getInstance().getPlayerID();
        platformCode = "NM";

        Log.d(TAG, "serverResponse : " + serverResponse);

        parseResponse(serverResponse);
    }

    /**
     * Builds a reply the parser accepts: resCode 0, kindType "S", and itemId copied into
     * productId, so result becomes 0 and itemId is ready for setSubscriptionInitResponse. Without
     * an application context, applicationId is absent, parseResponse sets -9003, and toJSONString
     * returns null.
     */
    public static PurchaseData getSubsPurchaseData(String itemId, String userCI, String userLevel) {
        JSONObject data = new JSONObject();

        try {
            Context context = ActivityManager.getInstance().getApplicationContext();
            if (context != null) {
                data.put("applicationId", context.getPackageName());
            }
            data.put("resCode", 0);
            data.put("itemId", itemId);
            data.put("kindType", "S");
            data.put("productId", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PurchaseData pd = new PurchaseData(data.toString());
        // These are set after construction because a successful parse assigns userCI and userLevel
        // from the reply, which carries neither and would leave them empty.
        pd.setUserCI(userCI);
        pd.setUserLevel(userLevel);
        return pd;
    }

    /**
     * The checks run in a fixed order and the method returns at the first failure. Fields assigned
     * by earlier checks keep their new values even when a later check fails. amount is the reply's
     * double truncated toward zero, so 4.99 becomes 4, and currencyCode is copied without a check.
     */
    public IAPResult setSubscriptionInitResponse(JSONObject response) {
        if (response == null || response.length() == 0) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_JSON_PARSING_FAIL);
        }

        // A missing orderId yields "0", which the next check rejects.
        transactionId = Long.parseLong(response.optString("orderId", "0"));
        if (transactionId == 0) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_ORDER_ID);
        }

        productId = response.optString("marketProductCode", "");
        if (productId.isEmpty()) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_MARKET_WRONG_PRODUCT_CODE);
        }

        String type = response.optString("type", "");
        if (!type.equalsIgnoreCase("SUBSCRIPTION")) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_TYPE.setStringArgs(type));
        }

        productGroupId = response.optString("productGroupId","");
        if (productGroupId.isEmpty()) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_PRODUCT_GROUP_ID);
        }

        marketGroupId = response.optString("marketGroupId","");
        if (marketGroupId.isEmpty()) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_MARKET_GROUP_ID);
        }

        profileId = response.optString("profileId","");
        if (profileId.isEmpty()) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_PROFILE_ID);
        }

        String productCode = response.optString("productCode", "");
        // itemId comes from the earlier parse, and the server's productCode must equal it exactly,
        // case included.
        if (!itemId.equals(productCode)) {
            return new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INITIALIZE_RESPONSE_NOT_MATCH_BETWEEN_ITEM_ID_AND_PRODUCT_CODE.setStringArgs(itemId, productCode));
        }

        amount = (int)response.optDouble("amount", 0);
        currencyUnit = response.optString("currencyCode", "");

        return new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
    }

    public int getResult() {
        return result;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setTransactionId(long trxId) {
        this.transactionId = trxId;
    }

    public void setAccountSeq(String accountSeq) {
        this.accountSeq = accountSeq;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public  void setAccessToken(String toekn){
        this.accessToken = toekn;
    }

    public void setUserCI(String userCI) { this.userCI = userCI; }

    public void setUserLevel(String userLevel) { this.userLevel = userLevel; }

    public String getProvideTypeCd()
    {
        return provideTypeCd;
    }

    public String getProductId() { return productId; }
    public String getKindType() { return kindType; }
    public String getItemId() { return itemId; }

    public String getProductGroupId() { return productGroupId; }
    public String getMarketGroupId() { return marketGroupId; }
    public String getUserCI() { return userCI; }
    public String getUserLevel() { return userLevel; }
    public String getProfileId() { return profileId; }

    /**
     * Returns null for any non-zero result, so callers must check before sending; the subscription
     * fields are appended after the base purchase keys.
     */
    public String toJSONString() {
        if (result != 0) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resCode", result);
            jsonObject.put("transactionId", transactionId);
            jsonObject.put("applicationId", applicationId);
            jsonObject.put("productId", productId);
            jsonObject.put("itemId", itemId);
            jsonObject.put("accountSeq", accountSeq);
            jsonObject.put("userId", platformId);
            jsonObject.put("amount", amount);
            jsonObject.put("applicationKey", applicationKey);
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("platformCode", platformCode);
            jsonObject.put("platformId", platformId);
            jsonObject.put("CountryCD", countryCode);
            jsonObject.put("urlInfo", urlInfo);
            jsonObject.put("productTypeCd", productTypeCd);
            jsonObject.put("currencyUnit", currencyUnit);
            jsonObject.put("kindType", kindType);

            jsonObject.put("productGroupId", productGroupId);
            jsonObject.put("marketGroupId",  marketGroupId);
            jsonObject.put("userCI",         userCI);
            jsonObject.put("userLevel",      userLevel);
            jsonObject.put("profileId",      profileId);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * result comes from the reply's resCode, or -9001 when that key is absent. Empty input gives
     * -9000 and malformed JSON gives -9999, and a blank applicationId or productId gives -9003 or
     * -9005. The remaining fields are read only when resCode is 0.
     */
    private void parseResponse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            result = -9000;
            return;
        }

        try {
            JSONObject data = new JSONObject(jsonString);
            result = data.optInt("resCode", -9001);
            if (result != 0) {
                return;
            }

            try {
                // A non-numeric transactionId is only logged: the field keeps 0 and result is
                // unaffected.
                transactionId = Long.parseLong(data.optString("transactionId", "0"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            applicationId = data.optString("applicationId");
            productId = data.optString("productId");
            amount = data.optInt("amount");
            currencyUnit = data.optString("currencyUnit");
            applicationKey = data.optString("applicationKey");
            urlInfo = data.optString("urlInfo");
            productTypeCd = data.optString("productTypeCd");
            provideTypeCd = data.optString("provideTypeCd");
            profileId = data.optString("profileId");

            // Etc01 must be a JSON object; any other value makes getJSONObject throw, which lands
            // in the outer catch with result -9999. strMac wins over token as the access token.
            // Etc01's amount replaces the top-level one, so an Etc01 without an amount resets
            // amount to 0 through the "0" default.
            if (data.has("Etc01")) {
                JSONObject etc01 = data.getJSONObject("Etc01");
                if (etc01.has("strMac")) {
                    accessToken = etc01.optString("strMac");
                } else if (etc01.has("token")) {
                    accessToken = etc01.optString("token");
                }

                try {
                    amount = Integer.parseInt(etc01.optString("amount", "0"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            itemId = data.optString("itemId");
            kindType = data.optString("kindType");

            // A blank applicationId stops parsing before the group and user fields. A blank
            // productId sets -9005 but parsing continues, so those fields are still read.
            if (TextUtils.isEmpty(applicationId)) {
                result = -9003;
                return;
            } else if (TextUtils.isEmpty(productId)) {
                result = -9005;
            }

            productGroupId = data.optString("productGroupId");
            marketGroupId  = data.optString("marketGroupId");
            userCI         = data.optString("userCI");
            userLevel      = data.optString("userLevel");

        } catch (JSONException e) {
            e.printStackTrace();
            result = -9999;
        }
    }

    /**
     * Expects a wrapper whose serverResponse key holds the reply as a string. A missing key gives
     * an empty string and therefore result -9000, and a wrapper that is not JSON throws
     * JSONException.
     */
    public static PurchaseData getObject(String jsonString) throws JSONException {
        JSONObject data = new JSONObject(jsonString);
        jsonString = data.optString("serverResponse");
        return new PurchaseData(jsonString);
    }
}
