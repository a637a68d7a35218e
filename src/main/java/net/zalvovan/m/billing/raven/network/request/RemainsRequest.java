/*
 * Sends a GET for the player's remain transactions, authenticated with game code and access token
 * headers. The query carries the store type, the session player ID as userKey, and a fixed
 * userType. RemainsManager reads its response through the callback.
 */
package net.zalvovan.m.billing.raven.network.request;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.callback.NetworkCallback;
import net.zalvovan.m.billing.raven.refer.IAP;

/**
 * Remains request
 */
public class RemainsRequest extends BaseNetworkRequest {
    /**
     * Constructor
     * @param url server url
     * @param listener network callback listener
     */
    public RemainsRequest(String url, NetworkCallback listener) {
        super(url, listener);
        subTag = "REMAINS";
    }

    /**
     * Send request to server.
     */
    @Override
    public void send() {
        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        mapHeaders.put("accessToken", SessionImpl.getInstance().getGameToken());

        Map<String, String> mapParams = new HashMap<>();
        // The key here is plural, storeTypes, but it carries the single value from
        // IAP.getStoreType().
        mapParams.put("storeTypes", IAP.getStoreType());
        mapParams.put("userKey", SessionImpl.getInstance().getPlayerID());
        mapParams.put("userType", "zalvovan");

        execute("GET", mapHeaders, mapParams);
    }
}
