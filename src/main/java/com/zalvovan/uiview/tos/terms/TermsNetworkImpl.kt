/*
 * Builds REST URLs for fetching terms documents and agreement flags and for posting the player's
 * agreement choices, then hands each request to NetworkHelper with a converter that turns response
 * bytes into the listener's result type. Every public method first looks up its base URL from the
 * session by a key. If that URL is null or empty, getUrlOrEmptyUrlCallback reports a failure to
 * the listener, and the method returns without sending anything. Terms requests carry game code,
 * country and locale, while agreement requests carry player ID and game code, either in the query
 * or in a JSON body.
 */
package com.zalvovan.uiview.tos.terms

import android.net.Uri

import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.NetworkHelper
import com.zalvovan.uiview.TermsListener
import com.zalvovan.uiview.tos.terms.TermsNetwork.TermsResult

import java.nio.charset.Charset
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

internal open class TermsNetworkImpl : ITermsNetwork {
    companion object {
        private val TAG = TermsNetworkImpl::class.java.name

        private const val GMC2_TERMS_URL = "termsUrl"
        private const val GMC2_AGREEMENT_URL = "agreementUrl"
    }

    /**
     * Prefers the joined country code over the plain one, and sends an empty string when the
     * session has neither.
     */
    private fun getCountryCode(): String {
        return SessionImpl.getInstance().run { joinedCountryCode ?: countryCode } ?: ""
    }

    /**
     * Uses the configured language when set, else the device default locale string such as
     * "en_US". The result is lowercased with ENGLISH rules so it does not vary with the device
     * locale, giving "en_us".
     */
    private fun getLocale(): String {
        return Configuration.getLanguage().value.let {
            if (it.isNullOrEmpty()) Locale.getDefault().toString() else it
        }.lowercase(Locale.ENGLISH)
    }

    override fun requestMultipleTerms(listener: (Result, TermsResult<MutableList<TermsData>>?) -> Unit) {
        // The elvis return ends the request when no URL is configured; the listener has already
        // been called by the helper in that case.
        val url = getUrlOrEmptyUrlCallback(
                GMC2_TERMS_URL,
                listener,
                TermsNetwork.Converters.CONVERTER_TERMS_DATA_LIST
        ) ?: return

        // Appends to the base path "/game/<gameCode>/terms" plus the country and locale query
        // parameters, in that order.
        val fullUrl = Uri.parse(url).buildUpon()
                .appendPath("game")
                .appendPath(Configuration.getGameCode())
                .appendPath("terms")
                .appendQueryParameter("country", getCountryCode())
                .appendQueryParameter("locale", getLocale())
                .build()
                .toString()

        NetworkHelper(
                fullUrl,
                "GET",
                TermsNetwork.Converters.CONVERTER_TERMS_DATA_LIST
        ).execute(listener)
    }

    override fun requestSingleTerms(
            termsCode: String,
            listener: (Result, TermsResult<TermsData>?) -> Unit
    ) {
        val url = getUrlOrEmptyUrlCallback(
                GMC2_TERMS_URL,
                listener,
                TermsNetwork.Converters.CONVERTER_TERMS_DATA
        ) ?: return

        // Same path as the list request with the terms code as one more segment; appendPath
        // percent-encodes it, so a code containing "/" stays a single segment.
        val fullUrl = Uri.parse(url).buildUpon()
                .appendPath("game")
                .appendPath(Configuration.getGameCode())
                .appendPath("terms")
                .appendPath(termsCode)
                .appendQueryParameter("country", getCountryCode())
                .appendQueryParameter("locale", getLocale())
                .build()
                .toString()

        NetworkHelper(
                fullUrl,
                "GET",
                TermsNetwork.Converters.CONVERTER_TERMS_DATA
        ).execute(listener)
    }

    override fun requestAgreementList(listener: (Result, TermsResult<MutableMap<String, Boolean>>?) -> Unit) {
        val url = getUrlOrEmptyUrlCallback(
                GMC2_AGREEMENT_URL,
                listener,
                TermsNetwork.Converters.CONVERTER_AGREEMENT_MAP
        ) ?: return

        // Agreement reads use a separate base URL key and identify the player by query parameters;
        // a missing player ID is sent as an empty string.
        val fullUrl = Uri.parse(url).buildUpon()
                .appendPath("agreement")
                .appendPath("multiple")
                .appendQueryParameter("playerId", SessionImpl.getInstance().playerID ?: "")
                .appendQueryParameter("gameCode", Configuration.getGameCode())
                .build()
                .toString()

        NetworkHelper(
                fullUrl,
                "GET",
                TermsNetwork.Converters.CONVERTER_AGREEMENT_MAP
        ).execute(listener)
    }

    override fun postAgreementList(
            agreementMap: Map<String, Boolean>,
            listener: (Result, JSONObject?) -> Unit
    ) {
        val url = getUrlOrEmptyUrlCallback(
                GMC2_AGREEMENT_URL,
                listener,
                NetworkHelper.CONVERTER_JSON_OBJECT
        ) ?: return

        // The POST targets the same agreement/multiple path as the GET, but identifies player and
        // game in the JSON body instead of the query.
        val fullUrl = Uri.parse(url).buildUpon()
                .appendPath("agreement")
                .appendPath("multiple")
                .build()
                .toString()

        // Each map entry becomes one object, so ("marketing", true) becomes
        // {"type":"marketing","agreementFlag":"Y"}; an empty map yields an empty array, and order
        // follows the map's iteration order.
        val agreementList = JSONArray()
        agreementMap.forEach {
            agreementList.put(JSONObject().apply {
                put("type", it.key)
                put("agreementFlag", if (it.value) "Y" else "N")
            })
        }
        val postData = JSONObject().apply {
            put("playerId", SessionImpl.getInstance().playerID ?: "")
            put("gameCode", Configuration.getGameCode())
            putOpt("agreementList", agreementList)
        }

        NetworkHelper(
                fullUrl,
                "POST",
                NetworkHelper.CONVERTER_JSON_OBJECT
        ).execute(postData, listener)
    }

    // Returns the configured URL, or reports an empty-URL failure to the listener and returns null.
    private fun <T> getUrlOrEmptyUrlCallback(
            gmc2Key: String,
            listener: (Result, T) -> Unit,
            converter: (byteArray: ByteArray) -> T
    ): String? {
        val url = SessionImpl.getInstance().getUrl(gmc2Key)
        if (!url.isNullOrEmpty()) {
            return url
        }

        val message = "$gmc2Key is null or empty"
        Log.e(TAG, message)
        // The failure carries the empty-URL code from TermsListener and a message naming the
        // missing key, so callers can tell which URL was absent.
        val result = Result(
                65538,
                TermsListener.RESULT_FAILED_EMPTY_URL.first,
                message
        )
        // The listener is still handed the converter's output for empty input, so it receives a
        // value of the type it expects rather than a skipped call.
        listener.invoke(result, converter.invoke("".toByteArray(Charset.defaultCharset())))
        return null
    }
}
