/*
 * Calls the gateway's recall endpoints: getToken looks data up by this device's key, and setToken
 * posts it under a player ID. Both build the URL from the platform gateway address and a path
 * template, and send the game code and recall session ID as headers. Both hand the listener a
 * JSONObject, which is an empty one when the converted response is null.
 */
package com.zalvovan.pgs

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.zalvovan.Result
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.NetworkHelper
import org.json.JSONObject

class PGSNetwork {
    companion object {
        private const val TAG = "PGSNetwork"
        private const val PATH_SET_TOKEN = "/mobileauth/v2/players/google/recall/{playerId}"
        private const val PATH_GET_TOKEN = "/mobileauth/v2/players/google/recall/deviceKey/{deviceKey}"
    }

    fun getToken(recallSessionId: String, listener: (Result, JSONObject) -> Unit) {
        // The device key is read from the session at call time; for example, key abc gives a path
        // ending in recall/deviceKey/abc.
        val url = makeUrl(PATH_GET_TOKEN.replace("{deviceKey}", SessionImpl.getInstance().deviceKey, false))
        Log.e(TAG,"getToken URL : " + url)

        NetworkHelper(url, "GET", NetworkHelper.CONVERTER_JSON_OBJECT).apply {
            addHeaders(HashMap<String, String>().apply {
                put("Content-Type", "application/json")
                put("Accept", "application/json")
                put("GameCode", ConfigurationImpl.getInstance().gameCode)
                put("RecallSessionId", recallSessionId)
            })
            // Only getToken sets a 10-second timeout; setToken keeps NetworkHelper's default.
            setTimeoutSecond(10)
            execute { result, json -> listener(result, json ?: JSONObject()) }
        }
    }

    fun setToken(recallSessionId: String, playerId: String, pgsPlayerId: String, listener: (Result, JSONObject) -> Unit) {
        val url = makeUrl(PATH_SET_TOKEN.replace("{playerId}", playerId, false))
        Log.e(TAG,"setToken URL : " + url)

        NetworkHelper(url, "POST", NetworkHelper.CONVERTER_JSON_OBJECT).apply {
            addHeaders(HashMap<String, String>().apply {
                put("Content-Type", "application/json")
                put("Accept", "application/json")
                put("GameCode", ConfigurationImpl.getInstance().gameCode)
                put("RecallSessionId", recallSessionId)

                // The Play Games player ID header is added only when non-empty, so an empty
                // pgsPlayerId sends the request without it.
                if (!TextUtils.isEmpty(pgsPlayerId)) {
                    put("googleUserId", pgsPlayerId)
                }
            })

            execute { result, json -> listener(result, json ?: JSONObject()) }
        }
    }

    /**
     * Splits the already-substituted path on slashes and appends each piece as a segment after the
     * gateway URL's own path, so a slash inside a substituted value becomes extra segments.
     */
    private fun makeUrl(path: String): String {
        val builder = Uri.parse(PlatformDetails.getGateWayUrl()).buildUpon()
        for (pathUnit in path.split("/")) {
            builder.appendPath(pathUnit)
        }
        return builder.build().toString()
    }
}
