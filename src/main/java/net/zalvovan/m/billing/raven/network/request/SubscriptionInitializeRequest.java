/*
 * POSTs a JSON body that starts a subscription purchase for one item. The body combines the
 * session's player, world and joined country with the item ID from PurchaseData. The optional
 * character ID, user level and userCI are added only when non-empty. The session and cache are
 * read at send time, not at construction.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.text.TextUtils;

import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.callback.NetworkCallback;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONObject;

/**
 * Subscription initialize request
 */
public class SubscriptionInitializeRequest extends BaseNetworkRequest {
    private PurchaseData purchaseData;

    /**
     * Constructor
     * @param purchaseData product data
     * @param url server url
     * @param listener network callback listener
     */
    public SubscriptionInitializeRequest(PurchaseData purchaseData, String url, NetworkCallback listener) {
        super(url, listener);
        subTag = "SUBSCRIPTION_INITIALIZE";
        this.purchaseData = purchaseData;
    }

    /**
     * Send request to server.
     */
    @Override
    public void send() {
        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        mapHeaders.put("gameToken", SessionImpl.getInstance().getGameToken());

        // The body is JSON, so execute takes the JSON overload and sends no map parameters.
        JSONObject jsonObj = new JSONObject();
        // Anything thrown while filling the body is only printed. The request is still sent with
        // the fields added before the failure.
        try {
            jsonObj.put("playerId", SessionImpl.getInstance().getPlayerID());
            jsonObj.put("userType", "zalvovan");
            jsonObj.put("itemId", purchaseData.getItemId());
            // JSONObject.put with a null value removes the key, so a null joined country or world
            // leaves that key out of the body.
            jsonObj.put("joinedCountryCode", SessionImpl.getInstance().getJoinedCountryCode());
            jsonObj.put("worldId", SessionImpl.getInstance().getWorld());

            String nmCharacterId = NetworkExtensionCache.getInstance().get("NMCharacterID");
            if (!TextUtils.isEmpty(nmCharacterId))
                jsonObj.put("characterId", nmCharacterId);

            if (!TextUtils.isEmpty(purchaseData.getUserLevel()))
                jsonObj.put("userLevel", purchaseData.getUserLevel());

            String userCI = purchaseData.getUserCI();
            if (!TextUtils.isEmpty(userCI))
                jsonObj.put("userCI", userCI);

        } catch (Exception e) {
            e.printStackTrace();
        }

        execute("POST", mapHeaders, jsonObj);
    }
}
