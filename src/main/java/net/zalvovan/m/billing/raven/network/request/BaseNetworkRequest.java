/*
 * Shared base for the server requests. Each subclass stores its URL and callback through the
 * constructor, sets subTag for logging, and in send() builds headers and parameters before calling
 * execute. execute fills in the default method, builds a JSON NetworkHelper request, and sends
 * either a JSON body or a string map. It then reports one error code and one message to the
 * listener, taking each from the response body when present and otherwise from the transport
 * Result.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.util.Log;

import com.zalvovan.Result;
import com.zalvovan.network.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import net.zalvovan.m.billing.raven.network.callback.NetworkCallback;

import org.json.JSONObject;

/**
 * Base network request class.
 */
abstract class BaseNetworkRequest {
    String TAG = "BaseNetworkRequest";
    /**
     * A label printed in the execute log to tell requests apart. Subclasses overwrite it in their
     * constructors.
     */
    String subTag = "";

    String url;
    NetworkCallback listener;

    /**
     * Constructor
     * @param url server url
     * @param listener network callback listener
     */
    BaseNetworkRequest(String url, NetworkCallback listener) {
        this.url = url;
        this.listener = listener;
    }

    /**
     * Send request to server.
     */
    public abstract void send();

    /**
     * Execute network request
     * @param method HTTP method, GET when empty
     * @param headers headers map
     * @param mapParams parameters map
     */
    void execute(String method, Map<String, String> headers, Map<String, String> mapParams) {
        execute(method, headers, mapParams, null);
    }
    void execute(String method, Map<String, String> headers, JSONObject jsonObjParam) {
        execute(method, headers, null, jsonObjParam);
    }
    void execute(String method, Map<String, String> headers, Map<String, String> mapParams, JSONObject jsonObjParam) {
        // Only header names are logged, the values hold tokens.
        Log.d(TAG,
                "--------------------\n" +
                        "[" + subTag + "] execute\n" +
                        "url: " + url + "\n" +
                        "headers: " + (headers != null ? headers.keySet() : null) + "\n" +
                        "mapParams: " + mapParams + "\n" +
                        "jsonObjParam : " + jsonObjParam + "\n" +
                        "--------------------");

        // A null or empty method falls back to GET.
        if (method == null || method.isEmpty()) {
            method = "GET";
        }

        NetworkHelper<JSONObject> networkHelper = new NetworkHelper<>(url, method, NetworkHelper.getCONVERTER_JSON_OBJECT());

        if (headers != null) {
            networkHelper.addHeaders(headers);
        }

        // Gives the helper an empty map, rather than null, when neither map nor JSON parameters
        // are given.
        if (mapParams == null) {
            mapParams = new HashMap<>();
        }

        Function2<Result, JSONObject, Unit> function = new Function2<Result, JSONObject, Unit>() {
            @Override
            public Unit invoke(Result result, JSONObject jsonObject) {
                int errCode = -1;
                String errMessage = "";
                // -1 means "not given". A body errorCode of -1, a missing errorCode, or an empty
                // body all fall back to result.getCode(). For example, a body {"errorCode":0}
                // reports 0, while an empty body reports the transport code.
                if (jsonObject != null && jsonObject.length() > 0) {
                    errCode = jsonObject.optInt("errorCode", -1);
                    errMessage = jsonObject.optString("errorMessage");
                }

                if (errCode == -1) {
                    errCode = result.getCode();
                }

                // A missing or empty errorMessage in the body is replaced by the transport
                // message.
                if (errMessage.isEmpty()) {
                    errMessage = result.getMessage();
                }

                if (listener != null) {
                    listener.onCompleted(errCode, errMessage, jsonObject);
                }

                return null;
            }
        };

        // A JSON body takes precedence, so any map parameters passed alongside it are not sent.
        if (jsonObjParam != null) {
            networkHelper.execute(jsonObjParam, function);
        } else {
            networkHelper.execute(mapParams, function);
        }
    }
}
