/*
 * Asks the session service for a session group. It builds a v2 sessionGroup GET URL carrying the
 * tls flag, attaches the player ID, game token and game code as headers, and forwards the result
 * and JSON to the listener.
 */
package com.zalvovan.core

import android.net.Uri
import com.zalvovan.Result
import com.zalvovan.network.NetworkHelper
import org.json.JSONObject

class TCPSessionNetwork {
    companion object {
        const val SERVICE_NAME = "session"
    }

    fun sessionGroup(host: String, tls: Boolean, playerID: String, gameToken: String, gameCode: String, listener: (Result, JSONObject?) -> Unit) {
        // The tls flag is sent as the literal text true or false.
        val requestUrl = Uri.parse(host).buildUpon()
            .appendPath(SERVICE_NAME)
            .appendPath("v2")
            .appendPath("sessionGroup")
            .appendQueryParameter("tls", tls.toString())
            .build()
            .toString()

        val networkHelper = NetworkHelper(requestUrl, "GET", NetworkHelper.CONVERTER_JSON_OBJECT)
        val headers = hashMapOf<String, String>()
        headers["Accept"] = "application/json"
        headers["PlayerID"] = playerID
        // The game token is sent under the AccessToken header name.
        headers["AccessToken"] = gameToken
        headers["GameCode"] = gameCode
        networkHelper.addHeaders(headers)

        // Unlike the constants call, a null JSON is passed through unchanged, so the listener must
        // handle null.
        networkHelper.execute { result, json ->
            listener(result, json)
        }
    }
}
