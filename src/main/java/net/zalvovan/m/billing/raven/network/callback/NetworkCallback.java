package net.zalvovan.m.billing.raven.network.callback;

import org.json.JSONObject;

/**
 * IAP Network Callback
 */
public interface NetworkCallback {
	/**
	 * Network callback
	 *
	 * @param errorCode result code
	 * @param message error message
	 * @param jsonObject result data
	 */
    void onCompleted(int errorCode, String message, JSONObject jsonObject);
}
