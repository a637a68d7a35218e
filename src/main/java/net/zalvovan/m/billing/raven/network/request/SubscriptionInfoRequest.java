/*
 * Sends a GET for the current player's subscription info. Unlike the remains request, it
 * authenticates with a gameToken header instead of accessToken. The query holds the player ID and,
 * when one is cached, a character ID.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.text.TextUtils;

import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.callback.NetworkCallback;

/**
 * Subscription info request
 */
public class SubscriptionInfoRequest extends BaseNetworkRequest {
    /**
     * Constructor
     * @param url server url
     * @param listener network callback listener
     */
    public SubscriptionInfoRequest(String url, NetworkCallback listener) {
        super(url, listener);
        subTag = "SUBSCRIPTION_USER_INFO";
    }

    /**
     * Send request to server.
     */
    @Override
    public void send() {
        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("gameToken", SessionImpl.getInstance().getGameToken());
        mapHeaders.put("gameCode", ConfigurationImpl.getInstance().getGameCode());

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("playerId", SessionImpl.getInstance().getPlayerID());

        // characterId is sent only when a non-empty NMCharacterID is cached. Otherwise the
        // parameter is left out.
        String nmCharacterId = NetworkExtensionCache.getInstance().get("NMCharacterID");
        if (!TextUtils.isEmpty(nmCharacterId))
            mapParams.put("characterId", nmCharacterId);

        execute("GET", mapHeaders, mapParams);
    }
}
