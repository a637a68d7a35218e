/*
 * Sends the authentication server's channel requests: looking up a channel by its user key,
 * linking a channel to a player, and fetching profiles. Each call builds a URL from the host and a
 * path template, which a non-empty PlatformDetails entry can replace, and fills in the
 * placeholders. It then sets headers and hands the parameters to NetworkHelper, whose listener
 * receives the Result and the parsed JSONObject.
 */
package com.zalvovan.auth

import android.net.Uri
import com.zalvovan.Result
import com.zalvovan.base.PlatformDetails
import com.zalvovan.network.NetworkHelper
import org.json.JSONException
import org.json.JSONObject

object ChannelNetwork {

    private const val PATH_DEFAULT_CHANNEL_GET = "/mobileauth/v2/channels/{channelCode}/channelKeys/{channelUserKey}"
    private const val PATH_DEFAULT_CHANNEL_SET = "/mobileauth/v2/players/{playerID}/channels/{channelCode}"
    private const val PATH_DEFAULT_PROFILES = "/mobileauth-rest/profiles"

    /**
     * The game token travels in the AccessToken header and the player ID as a request parameter,
     * while channelCode and channelKey go into the path.
     */
    fun getChannel(host: String, gameCode: String, playerID: String, gameToken: String, channelCode: Int, channelKey: String, listener: ((Result, JSONObject?) -> Unit)) {
        val url = makeUrl(host, makeChannelGetPath(channelCode, channelKey))
        val networkHelper = NetworkHelper(url, "GET", NetworkHelper.CONVERTER_JSON_OBJECT)

        val headers = HashMap<String, String>()
        headers["Accept"] = "application/json"
        headers["Content-Type"] = "application/json"
        headers["AccessToken"] = gameToken
        headers["GameCode"] = gameCode
        networkHelper.addHeaders(headers)

        val params = HashMap<String, String>()
        params["playerId"] = playerID

        networkHelper.execute(params, listener)
    }

    fun setChannel(host: String, gameCode: String, playerID: String, deviceKey: String, gameToken: String, channelCode: Int,
                   targetPlayerId: String, nmDeviceKey: String?, additionalParams: Map<String, String>, listener: ((Result, JSONObject?) -> Unit)) {
        val url = makeUrl(host, makeChannelSetPath(playerID, channelCode))
        val networkHelper = NetworkHelper(url, "POST", NetworkHelper.CONVERTER_JSON_OBJECT)

        val headers = HashMap<String, String>()
        headers["Accept"] = "application/json"
        headers["Content-Type"] = "application/json"
        headers["AccessToken"] = gameToken
        headers["GameCode"] = gameCode
        networkHelper.addHeaders(headers)

        // The body is JSON; entries of additionalParams are put last, so one keyed targetPlayerId
        // or deviceKey replaces the value set above.
        val params = JSONObject()
        try {
            params.put("targetPlayerId", targetPlayerId)
            params.put("deviceKey", deviceKey)
            if (nmDeviceKey != null) params.put("nmDeviceKey", nmDeviceKey)
            additionalParams.forEach {
                params.put(it.key, it.value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        networkHelper.execute(params, listener)
    }

    /**
     * Unlike the other calls, the game token is sent as a parameter and only an Accept header is
     * set.
     */
    fun profiles(host: String, playerID: String, channelCode: String?, gameCode: String, channelIDList: List<String>, gameToken: String, listener: ((Result, JSONObject?) -> Unit)) {
        val url = makeUrl(host, PlatformDetails.get("coreProfilesGetPath").let { if (it.isNullOrEmpty()) PATH_DEFAULT_PROFILES else it })
        val networkHelper = NetworkHelper(url, "POST", NetworkHelper.CONVERTER_JSON_OBJECT)

        val headers = HashMap<String, String>()
        headers["Accept"] = "application/json"
        networkHelper.addHeaders(headers)

        val params = HashMap<String, String>()
        val channelListParam = StringBuffer()
        // Joins the IDs with commas, e.g. ["a","b"] gives "a,b"; an empty list sends an empty
        // string.
        for (it in channelIDList) {
            if (channelListParam.isNotEmpty()) channelListParam.append(",")
            channelListParam.append(it)
        }
        params["gameCode"] = gameCode
        params["playerId"] = playerID
        if (channelCode != null) params["channelCode"] = channelCode
        params["channelKeys"] = channelListParam.toString()
        params["gameToken"] = gameToken

        networkHelper.execute(params, listener)
    }

    fun makeChannelGetPath(channelCode: Int, channelKey: String): String {
        // A configured template must use the same {channelCode} and {channelUserKey} placeholders
        // for them to be filled; the !! cannot fail, since the default replaces null or empty.
        return PlatformDetails.get("coreAuthChannelGetPath").let { if (it.isNullOrEmpty()) PATH_DEFAULT_CHANNEL_GET else it }!!
            .replace("{channelCode}", channelCode.toString())
            .replace("{channelUserKey}", channelKey)
    }

    fun makeChannelSetPath(playerID: String, channelCode: Int): String {
        // A configured template must contain {playerID} and {channelCode} for the player and
        // channel to appear in the path.
        return PlatformDetails.get("coreAuthChannelSetPath").let { if (it.isNullOrEmpty()) PATH_DEFAULT_CHANNEL_SET else it }!!
            .replace("{playerID}", playerID)
            .replace("{channelCode}", channelCode.toString())
    }

    /**
     * Splits the path on "/" and appends each piece as its own encoded segment, so a slash inside
     * a substituted value breaks it apart, e.g. channelKey "a/b" yields two segments.
     */
    private fun makeUrl(host: String, path: String): String {
        val builder = Uri.parse(host).buildUpon()
        for (it in path.split("/")) {
            builder.appendPath(it)
        }

        return builder.build().toString()
    }
}
