/*
 * Sends the buy-limit and COPPA requests through HttpAsyncTask, each with the game code and player
 * id. A request goes out only when its base URL is non-empty. Otherwise the listener is called at
 * once, on the caller's thread, with result code 65538 and no body. A null player id is sent as an
 * empty string.
 */
package com.zalvovan.uiview.tos

import com.zalvovan.Result
import com.zalvovan.network.HttpAsyncTask
import org.json.JSONObject

/**
 * Requests of the buy-limit and COPPA servers. A missing URL is reported to the listener as a
 * failed Result.
 */
object TosNetwork {
    /**
     * The message names the missing setting, for example "coppaUrl is null or empty".
     */
    private fun emptyUrlResult(name: String) = Result(65538, "$name is null or empty")

    /**
     * GET <buyLimitUrl>/level: {resultCode: 200, resultData: {userLevel, expiration}} or 1000.
     */
    @JvmStatic
    fun requestBuyLimitLevel(
        url: String?,
        playerId: String?,
        gameCode: String,
        listener: HttpAsyncTask.HttpAsyncTaskListener
    ) {
        if (url.isNullOrEmpty()) {
            listener.onReceive(emptyUrlResult("buyLimitUrl"), null)
            return
        }
        // The base URL gets the endpoint path added. The map carries the two request parameters.
        HttpAsyncTask("$url/level", "GET").execute(
            hashMapOf("gameCode" to gameCode, "playerId" to (playerId ?: "")),
            listener
        )
    }

    /**
     * GET <coppaUrl>/status: {resultCode: 200, resultData: {state}} or 1000.
     */
    @JvmStatic
    fun requestCoppaStatus(
        coppaUrl: String?,
        playerId: String?,
        gameCode: String,
        listener: (Result, String?) -> Unit
    ) {
        if (coppaUrl.isNullOrEmpty()) {
            listener.invoke(emptyUrlResult("coppaUrl"), null)
            return
        }
        // The lambda adapts HttpAsyncTask's callback to the Kotlin function listener and passes
        // the result and body through unchanged.
        HttpAsyncTask("$coppaUrl/status", "GET").execute(
            hashMapOf("gameCode" to gameCode, "playerId" to (playerId ?: ""))
        ) { result, body -> listener.invoke(result, body) }
    }

    /**
     * POST <coppaUrl>/status {gameCode, playerId, state}: {resultCode: 200 or 1002, resultMessage}.
     */
    @JvmStatic
    fun registerCoppaStatus(
        coppaUrl: String?,
        playerId: String?,
        gameCode: String,
        status: Int,
        listener: (Result, String?) -> Unit
    ) {
        if (coppaUrl.isNullOrEmpty()) {
            listener.invoke(emptyUrlResult("coppaUrl"), null)
            return
        }
        // Unlike the GET requests, the POST sends a JSON body. The status goes under "state" as a
        // number.
        val body = JSONObject().apply {
            put("gameCode", gameCode)
            put("playerId", playerId ?: "")
            put("state", status)
        }
        HttpAsyncTask("$coppaUrl/status", "POST").execute(body) { result, response ->
            listener.invoke(result, response)
        }
    }
}
