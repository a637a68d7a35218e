/*
 * Posts the product-list query to the billing server. The game code and the session's game token
 * go in the headers, and the query's JSON is the body.
 */
package net.zalvovan.m.billing.raven.network.request;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.callback.NetworkCallback;
import net.zalvovan.m.billing.raven.refer.SkuData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product list request
 */
public class SkuListRequest extends BaseNetworkRequest {
    private final SkuData skuData;

    /**
     * Constructor
     * @param skuData product list query
     * @param url server url
     * @param listener network callback listener
     */
    public SkuListRequest(SkuData skuData, String url, NetworkCallback listener) {
        super(url, listener);
        subTag = "SKU_LIST";
        this.skuData = skuData;
    }

    /**
     * Send request to server.
     */
    @Override
    public void send() {
        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        // Headers are read at send time, so the token in use at that moment is the one sent.
        mapHeaders.put("accessToken", SessionImpl.getInstance().getGameToken());

        JSONObject jsonObj = new JSONObject();
        try {
            // If the query's string does not parse as JSON, the body stays an empty object and the
            // request is still sent.
            jsonObj = new JSONObject(skuData.toJSONString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        execute("POST", mapHeaders, jsonObj);
    }
}
