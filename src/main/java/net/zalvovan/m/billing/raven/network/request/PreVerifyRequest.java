package net.zalvovan.m.billing.raven.network.request;

import android.content.Context;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.callback.NetworkCallback;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONArray;

/**
 * Request for pre-verify
 */
public class PreVerifyRequest extends BaseNetworkRequest {
    /**
     * Serialized as a JSON string into the "purchases" form field when sent.
     */
    private final JSONArray purchases;

    /**
     * Constructor
     * @param purchases product purchases
     * @param url server url
     * @param listener network callback listener
     */
    public PreVerifyRequest(JSONArray purchases, String url, NetworkCallback listener) {
        super(url, listener);
        subTag = "PRE_VERIFY";
        this.purchases = purchases;
    }

    /**
     * Send request to server.
     */
    @Override
    public void send() {
        // The game code travels both as a header and as a form parameter.
        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        mapHeaders.put("accessToken", SessionImpl.getInstance().getGameToken());

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("storeType", IAP.getStoreType());
        mapParams.put("purchases", purchases.toString());
        mapParams.put("userType", "zalvovan");
        mapParams.put("userKey", SessionImpl.getInstance().getPlayerID());
        // Fixed values identify this as a pre-verification from a zalvovan user; the store type
        // comes from IAP.
        mapParams.put("verifyType", "PU");
        mapParams.put("gameCode", ConfigurationImpl.getInstance().getGameCode());

        // applicationId is omitted entirely when no application context is available yet.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            String applicationId = context.getPackageName();
            mapParams.put("applicationId", applicationId);
        }

        // Sent as form parameters, since execute is given a map and no JSON body.
        execute("POST", mapHeaders, mapParams);
    }
}
