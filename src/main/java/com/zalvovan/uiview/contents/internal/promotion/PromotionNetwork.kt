/*
 * Sends promotion lookup requests as a JSON POST to the gateway and passes the raw result and
 * response body straight to the caller's listener. Both public entry points funnel into
 * requestPromotion: the all-promotions variant sends neither location nor exposureData, while the
 * location variant sends both. The body is built from the device locale and from session, cache
 * and configuration values, leaving out any of them that are null or empty.
 */
package com.zalvovan.uiview.contents.internal.promotion

import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.cache.NetworkExtensionCache
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.HttpAsyncTask
import com.zalvovan.uiview.internal.util.WebViewUtil
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PromotionNetwork {
    private val TAG = PromotionNetwork::class.java.name

    fun requestAllPromotion(listener: (Result, String?) -> Unit) {
        Log.d(TAG, "requestAllPromotion")
        requestPromotion(null, null, listener)
    }

    fun requestLocationPromotion(
        location: Int,
        exposureData: JSONArray,
        listener: (Result, String?) -> Unit
    ) {
        Log.d(TAG, "requestLocationPromotion : $location")
        requestPromotion(location, exposureData, listener)
    }

    private fun requestPromotion(
        location: Int?,
        exposureData: JSONArray?,
        listener: (Result, String?) -> Unit
    ) {
        val session = SessionImpl.getInstance()

        // A configured path that is null or empty falls back to the default.
        val path = session.getUrl("webviewPromotionInfoPath")
            .takeUnless { it.isNullOrEmpty() }
            ?: "/promotion/v1"

        // The path is appended after an added slash, so the default gives gateway +
        // "//promotion/v1"; the result then passes through WebViewUtil.normalizeUrl before the
        // request is made.
        val url = WebViewUtil.getGatewayUrl().plus("/$path")

        val body = JSONObject().apply {
            // A JSONException stops filling at the failing put, yet the partly filled object is
            // still sent as the body.
            try {
                // Locale.toString gives the language_COUNTRY form, such as en_US.
                put("language", Locale.getDefault().toString())
                if (location != null) {
                    put("location", location)
                }
                // Each optional identifier is added only when it is non-null and non-empty, so the
                // server sees the key missing rather than blank.
                session.getPlayerID().takeUnless { it.isNullOrEmpty() }?.also { put("playerId", it) }
                NetworkExtensionCache.getInstance().get("NMCharacterID").takeUnless { it.isNullOrEmpty() }
                    ?.also { put("characterId", it) }
                Configuration.getMarket().takeUnless { it.isNullOrEmpty() }?.also { put("market", it) }
                session.getWorld().takeUnless { it.isNullOrEmpty() }?.also { put("world", it) }
                session.getCountryCode().takeUnless { it.isNullOrEmpty() }?.also { put("countryCode", it) }
                session.getJoinedCountryCode().takeUnless { it.isNullOrEmpty() }?.also { put("joinedCountryCode", it) }
                session.getRegion().takeUnless { it.isNullOrEmpty() }?.also { put("region", it) }
                if (exposureData != null) {
                    put("exposureData", exposureData)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // No parsing or error mapping happens here; whatever result and body HttpAsyncTask reports
        // is forwarded unchanged.
        HttpAsyncTask(WebViewUtil.normalizeUrl(url), "POST").apply {
            addHeader("GameCode", Configuration.getGameCode())
            addHeader("Accept", "application/json")
            addHeader("Content-Type", "application/json")
        }.execute(body) { result, body ->
            listener(result, body)
        }
    }
}
