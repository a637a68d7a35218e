/*
 * Copies one purchase record from a JSON object into public fields and writes them back out with
 * toJsonObject. The incoming marketTID value is split by prefix: a value starting with "GPA" fills
 * marketTID, any other value fills purchaseToken, and the unused field is set to "".
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRemainData {
    public long transactionId;
    public String productId;
    public String currencyCodeOnMarket;
    public String amountMicrosOnMarket;
    public String marketTID; //GPA / PurchaseToken
    public String date;
    public String storeCountry;
    public String purchaseToken;

    public ServerRemainData(JSONObject data) {
        try{
            // A missing key parses the "0" default; a non-numeric value is dropped silently, and
            // the field stays 0 either way.
            transactionId           = Long.parseLong(data.optString("transactionId", "0"));
        } catch (NumberFormatException e) {
        }

        productId               = data.optString("productId");
        currencyCodeOnMarket    = data.optString("currencyCodeOnMarket");
        amountMicrosOnMarket    = data.optString("amountMicrosOnMarket");
        date                    = data.optString("date");
        storeCountry            = data.optString("storeCountry");

        String TIDorPurchaseToken = data.optString("marketTID");
        // Example: "GPA123" gives marketTID "GPA123" and purchaseToken "", while a missing key
        // gives "", which lands in purchaseToken.
        if (TIDorPurchaseToken.startsWith("GPA")) {
            marketTID = TIDorPurchaseToken;
            purchaseToken = "";
        } else {
            marketTID = "";
            purchaseToken = TIDorPurchaseToken;
        }

    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("transactionId", transactionId);
            obj.put("productId", productId);
            obj.put("marketTID", marketTID);
            obj.put("currencyCodeOnMarket", currencyCodeOnMarket);
            obj.put("amountMicrosOnMarket", amountMicrosOnMarket);
            obj.put("date", date);
            obj.put("storeCountry", storeCountry);
            obj.put("purchaseToken", purchaseToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
