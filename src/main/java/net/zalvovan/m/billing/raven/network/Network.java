/*
 * Builds the full url of each billing server endpoint and sends one request object per call. Each
 * send method creates a new request from the session's current base url plus a fixed path,
 * together with the caller's callback. Results therefore arrive only through that callback.
 */
package net.zalvovan.m.billing.raven.network;

import com.zalvovan.core.SessionImpl;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.network.callback.NetworkCallback;
import net.zalvovan.m.billing.raven.network.request.PreVerifyRequest;
import net.zalvovan.m.billing.raven.network.request.RemainsRequest;
import net.zalvovan.m.billing.raven.network.request.SkuListRequest;
import net.zalvovan.m.billing.raven.network.request.SubscriptionInfoRequest;
import net.zalvovan.m.billing.raven.network.request.SubscriptionInitializeRequest;
import net.zalvovan.m.billing.raven.network.request.SubscriptionVerifyRequest;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SkuData;

import org.json.JSONArray;

/**
 * Sends the requests of the billing server, whose base url is the GC2 constant "iapServerUrl".
 */
public class Network {
    /**
     * The key under which the session holds the billing server's base url.
     */
    private static final String KEY_IAP_SERVER_URL = "iapServerUrl";

    private static final String PATH_PRE_VERIFY = "/v1/iap/preverify";
    private static final String PATH_REMAINS = "/v1/iap/remains";
    private static final String PATH_SKU_LIST = "/v1/iap/skus";
    private static final String PATH_SUBSCRIPTION_INITIALIZE = "/v1/subscriptions/initialize";
    /**
     * Subscription info is fetched from the collection path itself, with no suffix.
     */
    private static final String PATH_SUBSCRIPTION_INFO = "/v1/subscriptions";
    private static final String PATH_SUBSCRIPTION_VERIFY = "/v1/subscriptions/verify";

    private String getUrl(String path) {
        // The base url is looked up on every call rather than cached, so a base url that the
        // session receives later is still used. A null base leaves only the path, e.g.
        // "/v1/iap/skus".
        String baseUrl = SessionImpl.getInstance().getUrl(KEY_IAP_SERVER_URL);
        return (baseUrl == null ? "" : baseUrl) + path;
    }

    public void sendPreVerify(JSONArray purchases, NetworkCallback callback) {
        new PreVerifyRequest(purchases, getUrl(PATH_PRE_VERIFY), callback).send();
    }

    public void sendRemains(NetworkCallback callback) {
        new RemainsRequest(getUrl(PATH_REMAINS), callback).send();
    }

    public void sendSkuList(SkuData skuData, NetworkCallback callback) {
        new SkuListRequest(skuData, getUrl(PATH_SKU_LIST), callback).send();
    }

    public void sendSubscriptionInit(PurchaseData purchaseData, NetworkCallback callback) {
        new SubscriptionInitializeRequest(purchaseData, getUrl(PATH_SUBSCRIPTION_INITIALIZE), callback).send();
    }

    public void sendSubscriptionInfo(NetworkCallback callback) {
        new SubscriptionInfoRequest(getUrl(PATH_SUBSCRIPTION_INFO), callback).send();
    }

    public void sendSubscriptionVerify(String userCI, List<Purchase> purchases, NetworkCallback callback) {
        new SubscriptionVerifyRequest(userCI, purchases, getUrl(PATH_SUBSCRIPTION_VERIFY), callback).send();
    }
}
