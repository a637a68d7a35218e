/*
 * Builds and POSTs a subscription verification. The constructor turns each Purchase into an order
 * holding its transaction ID, token and a one-element products array with the market price. send()
 * wraps those orders with session, locale and device details in a JSON body. userCI and
 * characterId are added only when non-empty. Missing device values become empty strings or false.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.network.callback.NetworkCallback;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscription verify request
 */
public class SubscriptionVerifyRequest extends BaseNetworkRequest {
    /**
     * Filled once in the constructor. Every call to send posts these same orders.
     */
    private final JSONArray ordersJsonArray = new JSONArray();
    private String userCI = "";

    /**
     * Constructor
     * @param userCI subscription ci
     * @param purchases product purchases
     * @param url server url
     * @param listener network callback listener
     */
    public SubscriptionVerifyRequest(String userCI, List<Purchase> purchases, String url, NetworkCallback listener) {
        super(url, listener);
        subTag = "SUBSCRIPTION_VERIFY";

        if (purchases != null) {
            for (Purchase purchase : purchases) {
                JSONObject orderJsonObj = new JSONObject();

                // -1 marks micros that failed to parse, which includes null and "". In that case
                // the amount key is left out, while currencyCode is still sent. For example,
                // "990000" gives amount 990000.
                long marketCost = -1;
                try {
                    marketCost = Long.parseLong(purchase.getAmountMicrosOnMarket());
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Unexpected AmountMicrosOnMarket : " + purchase.getAmountMicrosOnMarket());
                }

                try {
                    // Save product price into local products json array
                    JSONObject productJsonObj = new JSONObject();
                    if (marketCost != -1) {
                        productJsonObj.put("amount", marketCost);
                    }
                    productJsonObj.put("currencyCode", purchase.getCurrencyCodeOnMarket());

                    JSONArray productsJsonArray = new JSONArray();
                    productsJsonArray.put(productJsonObj);

                    // A transaction ID of 0 is sent as "". Any other ID is sent as its decimal
                    // string, so 123 becomes "123".
                    orderJsonObj.put("orderId", purchase.getTransactionId() == 0 ? "" : String.valueOf(purchase.getTransactionId()));
                    orderJsonObj.put("token", purchase.getToken());
                    orderJsonObj.put("products", productsJsonArray);

                    ordersJsonArray.put(orderJsonObj);
                } catch (Exception e) {
                    // A failure here drops only this purchase's order. The remaining purchases are
                    // still added.
                    e.printStackTrace();
                }

            }
        }

        this.userCI = userCI;
    }

    /**
     * Send request to server.
     */
    @Override
    public void send() {
        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("gameToken", SessionImpl.getInstance().getGameToken());
        mapHeaders.put("gameCode", ConfigurationImpl.getInstance().getGameCode());

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("playerId", SessionImpl.getInstance().getPlayerID());
            jsonObj.put("userType", "zalvovan");
            jsonObj.put("zalvovanId", "");
            // Only the language part of the default locale is sent, lower-cased, for example "en".
            jsonObj.put("localeCode", Locale.getDefault().getLanguage().toLowerCase());
            jsonObj.put("joinedCountryCode", SessionImpl.getInstance().getJoinedCountryCode());
            jsonObj.put("os", "1");
            jsonObj.put("ip", SessionImpl.getInstance().getClientIP());
            jsonObj.put("sdkVersion", IAP.getVersion());
            // JSONObject.put with a null value removes the key, so a null adid or appSetId leaves
            // that key out.
            jsonObj.put("adid", Utility.getADID());
            jsonObj.put("orders", ordersJsonArray);
            jsonObj.put("appSetId", Utility.getAppSetId());

            if (!TextUtils.isEmpty(userCI)) {
                jsonObj.put("userCI", userCI);
            }

            boolean isGooglePlayGames = false;
            String worldId = SessionImpl.getInstance().getWorld();
            String androidId = "";
            String packageName = "";

            Context context = ActivityManager.getInstance().getApplicationContext();
            // Without an application context, the defaults are sent: an empty device key, an empty
            // package name and false.
            if(context != null) {
                androidId = Utils.getAndroidID(context);
                packageName = context.getPackageName();
                isGooglePlayGames = Utility.isGooglePlayGames(context);
            }

            String nmCharacterId = NetworkExtensionCache.getInstance().get("NMCharacterID");
            if (!TextUtils.isEmpty(nmCharacterId))
                jsonObj.put("characterId", nmCharacterId);

            // A null world is sent as "" rather than being left out of the body.
            jsonObj.put("worldId", worldId == null ? "" : worldId);
            jsonObj.put("nmDeviceKey", androidId != null ? androidId : "");
            jsonObj.put("packageName", packageName);
            jsonObj.put("isGooglePlayGames", isGooglePlayGames);

        } catch (Exception e) {
            e.printStackTrace();
        }

        execute("POST", mapHeaders, jsonObj);
    }
}
