/*
 * Fetches GC2 data for one configuration over HTTP GET. It picks a path template, fills in its
 * placeholders, appends the path to the base URL and adds identifying headers. It sends an eTag
 * header only when a checksum is given. Whatever body comes back is parsed into a Gc2Response,
 * which the listener receives together with the result and the response headers.
 */
package com.zalvovan.gc2

import android.net.Uri
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.NetworkHelper
import com.zalvovan.util.Utils
import org.json.JSONObject

internal object Gc2Network {
    private const val TAG = "Gc2Network"

    private const val PATH_DEFAULT_GC2 =
        "/gc2/template-groups/{serviceCode}-v4/{serviceVersion}?common=v4&sdkver={serviceVersion}&market={serviceMarket}&game=v4"

    fun getGc2(baseUrl: String,
               configuration: PlatformDetails.Configuration, checksum: String?,
               listener: (result: Result, resultResponseData: Gc2Response, responseHeaders: Map<String, String>?) -> Unit) {
        // A non-empty "coreGc2Path" platform value replaces the default template; a null or empty
        // value falls back to PATH_DEFAULT_GC2. The placeholders are filled in either case, and
        // each one is replaced wherever it occurs.
        val path = (PlatformDetails.get("coreGc2Path") ?: "").let { path ->
            if (path.isNotEmpty()) {
                Log.d(TAG, "\"coreGc2Path\" received from GC2 is set as GC2 path : $path")
                path
            } else {
                PATH_DEFAULT_GC2
            }
        }.replace("{serviceCode}", configuration.serviceCode)
            .replace("{serviceVersion}", configuration.version)
            .replace("{serviceMarket}", Configuration.getMarket())

        Log.d(TAG, "gc2 path: $path")

        var builder = Uri.parse(baseUrl).buildUpon()
        // Each piece split on "/" is appended as already-encoded, so characters in the template
        // such as "?", "=" and "&" are not escaped and reach the final URL string as written.
        for (p in path.split("/")) {
            builder = builder.appendEncodedPath(p)
        }
        val url = builder.build().toString()

        Log.d(TAG, "gc2 url: $url")

        val helper = NetworkHelper(url, "GET", NetworkHelper.CONVERTER_JSON_OBJECT)
        val applicationContext = ActivityManager.getInstance().applicationContext
        // A missing player ID or application context gives an empty header value rather than
        // leaving that header out.
        val player = SessionImpl.getInstance().playerID ?: ""
        val nmDeviceKey = applicationContext?.let { Utils.getAndroidID(it) } ?: ""

        helper.addHeaders(hashMapOf(
            "Accept" to "application/json",
            "ServiceCode" to configuration.serviceCode,
            "GameCode" to configuration.gameCode,
            "PlayerId" to player,
            "NMDeviceKey" to nmDeviceKey

        ))
        // The checksum goes out as the eTag header only when the caller passes one.
        checksum?.let { helper.addHeader("eTag", it) }
        helper.execute { result, response, headers ->
            Log.d(TAG, "getGc2: $result")
            // A null body becomes an empty JSONObject, so the listener always gets a Gc2Response;
            // in that case errorCode is -1, errorMessage is empty and resultData is null.
            listener(result, parseGc2Response(response ?: JSONObject()), headers)
        }
    }

    private fun parseGc2Response(response: JSONObject): Gc2Response {
        Log.d(TAG, "parseGc2Response: $response")
        val errorCode = response.optInt("errorCode", -1)
        val errorMessage = response.optString("errorMessage")

        // resultData stays null when the body has no "resultData" object; inside it, missing
        // strings become empty strings and a missing "geoIp" object leaves geoIp null.
        val resultData = response.optJSONObject("resultData")?.let {
            val encConstants = it.optString("encConstants")
            val encSecretConstants = it.optString("encSecretConstants")
            val geoIp = it.optJSONObject("geoIp")?.run {
                Gc2GeoIp(
                    optString("clientIp"),
                    optString("geoLocation"),
                    optString("isoCountry"),
                    optString("isoCity"),
                    optString("cityName"),
                    optString("countryName")
                )
            }

            Gc2ResultData(encConstants, encSecretConstants, geoIp)
        }

        return Gc2Response(errorCode, errorMessage, resultData)
    }
}
