/*
 * Fetches the constants for one game configuration from the gmc2 service. It builds a versioned
 * GET URL from the host and configuration, adds the device locale, time zone and checksum as query
 * parameters, and sends the request with JSON and GameCode headers. It then hands the error code,
 * error message and result data to the caller's listener.
 */
package com.zalvovan.base

import android.net.Uri
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.network.NetworkHelper
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

internal class GMC2Network {
    companion object {
        private const val TAG = "GMC2Network"
        private const val SERVICE_NAME = "gmc2"

        fun getConstants(
            host: String,
            configuration: PlatformDetails.Configuration,
            checksum: String?,
            listener: (Result, Int, String, JSONObject) -> Unit
        ) {
            // Path segments go in this order: gmc2/v4/constants/serviceCode/versions/version. For
            // example, serviceCode A and version 1 give host/gmc2/v4/constants/A/versions/1,
            // followed by a localeCode such as en_US and a timezone id such as Asia/Seoul.
            val url = Uri.parse(host).buildUpon()
                .appendPath(SERVICE_NAME)
                .appendPath("v4")
                .appendPath("constants")
                .appendPath(configuration.serviceCode)
                .appendPath("versions")
                .appendPath(configuration.version)
                .appendQueryParameter("localeCode", Locale.getDefault().toString())
                .appendQueryParameter("timezone", TimeZone.getDefault().id)
                .appendQueryParameter("checksum", checksum)
                .build()
                .toString()

            Log.d(TAG, "getConstants: $url")

            NetworkHelper(url, "GET", NetworkHelper.CONVERTER_JSON_OBJECT).apply {
                addHeaders(
                    hashMapOf(
                        "Accept" to "application/json",
                        "GameCode" to configuration.gameCode
                    )
                )
            }.execute { result, response ->
                val json = response ?: JSONObject()
                // A null response becomes an empty object, so the listener is still called once.
                // It then receives errorCode 0, an empty message and empty resultData, the same
                // defaults the opt calls give when a key is absent.
                listener(
                    result,
                    json.optInt("errorCode"),
                    json.optString("errorMessage"),
                    json.optJSONObject("resultData") ?: JSONObject()
                )
            }
        }
    }
}
