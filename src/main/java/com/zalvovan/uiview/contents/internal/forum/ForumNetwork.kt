/*
 * Calls the forum server and the forum API over HttpAsyncTask, authenticating with a Cookie header
 * built from session and configuration values. getCafeId and requestNoticeExist deliver their
 * outcome through callbacks; their Sync variants wrap them with WebViewUtil.toSync and small
 * adapter callbacks. Cookie building throws on missing mandatory values, before any request
 * starts, so those exceptions reach the caller directly rather than the callback.
 */
package com.zalvovan.uiview.contents.internal.forum

import android.net.Uri
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.cache.NetworkExtensionCache
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.HttpAsyncTask
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.ForumGlobal
import com.zalvovan.uiview.internal.util.WebViewUtil
import com.zalvovan.util.Utils
import java.security.InvalidParameterException
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

internal object ForumNetwork {
    private const val SUCCESS = "SUCCESS"
    private val TAG = ForumNetwork::class.java.name

    /**
     * Builds the error results, tagged with the forum contents code and a numeric code, such as 2,
     * 13, 14 and 4 below.
     */
    private val resultFactory = WebViewResult.Factory(ForumGlobal.contentsCode)

    /*****************************************************************************************************************
     * cookie
     *****************************************************************************************************************/
    private fun getCookie(): String {
        // Produces "callType=0; NMGameCode=…; NMLanguage=…; NMPlayerID=…; NMGameToken=…; ", with
        // every pair ending in "; ". A missing game code, language or player id throws
        // InvalidParameterException; a missing token throws IllegalStateException.
        val cookie = StringBuilder()

        val gameCode = Configuration.getGameCode()
        val language = Locale.getDefault().toString()
        val playerID = SessionImpl.getInstance().playerID
        val gameToken = SessionImpl.getInstance().gameToken

        cookie.append("callType=0; ")

        if (gameCode.isNullOrEmpty()) {
            Log.e(TAG, "Not Authenticated: NMGameCode is null")
            throw InvalidParameterException("NMGameCode is null")
        } else {
            cookie.append("NMGameCode=").append(gameCode).append("; ")
        }

        if (language.isEmpty()) {
            Log.e(TAG, "Not Authenticated: NMLanguage is null")
            throw InvalidParameterException("NMLanguage is null")
        } else {
            cookie.append("NMLanguage=").append(Locale.getDefault().toString()).append("; ")
        }

        if (playerID.isNullOrEmpty()) {
            Log.e(TAG, "Not Authenticated: NMPlayerID is null")
            throw InvalidParameterException("NMPlayerID is null")
        } else {
            cookie.append("NMPlayerID=$playerID; ")
        }

        if (gameToken.isNullOrEmpty()) {
            Log.e(TAG, "Not Authenticated: NMGameToken is null")
            throw IllegalStateException("Not Authenticated: NMGameToken is null")
        } else {
            cookie.append("NMGameToken=$gameToken; ")
        }

        return cookie.toString().also {
            Log.d(TAG, "generate cookie")
        }
    }

    private fun getExtensionCookie(): String {
        val session = SessionImpl.getInstance()
        val market = Configuration.getMarket()
        val region = session.region
        val world = session.world
        val joinedCountryCode = session.joinedCountryCode
        val countryCode = session.countryCode
        val characterId = NetworkExtensionCache.getInstance().get("NMCharacterID")
        val timeZone = Utils.getTimeZoneOnLog()
        // Starts from getCookie, so it throws in the same cases. The extra fields are optional: an
        // empty one is only logged and left out of the header.
        val builder = StringBuilder(getCookie())

        if (market.isNullOrEmpty()) {
            Log.w(TAG, "NMMarketType is null")
        } else {
            builder.append("NMMarketType=$market; ")
        }

        if (region.isNullOrEmpty()) {
            Log.w(TAG, "Not Authenticated: NMRegion is null")
        } else {
            builder.append("NMRegion=$region; ")
        }

        if (world.isNullOrEmpty()) {
            Log.w(TAG, "Not Authenticated: NMWorld is null")
        } else {
            builder.append("NMWorld=$world; ")
        }

        if (joinedCountryCode.isNullOrEmpty()) {
            Log.w(TAG, "Not Authenticated: NMJoinedCountryCode is null")
        } else {
            builder.append("NMJoinedCountryCode=$joinedCountryCode; ")
        }

        if (countryCode.isNullOrEmpty()) {
            Log.w(TAG, "Not Authenticated: NMCountryCode is null")
        } else {
            builder.append("NMCountryCode=$countryCode; ")
        }

        if (characterId.isNullOrEmpty()) {
            Log.w(TAG, "Not Authenticated: NMCharacterID is null")
        } else {
            builder.append("NMCharacterID=$characterId; ")
        }

        if (timeZone.isNullOrEmpty()) {
            Log.w(TAG, "Not Authenticated: NMTimeZone is null")
        } else {
            builder.append("NMTimeZone=$timeZone; ")
        }

        return builder.toString().also {
            Log.d(TAG, "generate extensionCookie")
        }
    }

    /*****************************************************************************************************************
     * getCafeId
     *****************************************************************************************************************/
    fun getCafeIdSync(): WebViewResult =
        WebViewUtil.toSync<WebViewResult> {
            // If toSync gives null, the result falls back to resultFactory.create(0).
            getCafeId(CafeIdSyncCallback(it))
        } ?: resultFactory.create(0)

    // Requests the official forum cafe id
    fun getCafeId(onGetCafeId: (WebViewResult) -> Unit) {
        // With no valid forum server URL, code 2 is reported at once on the caller's thread and no
        // request is made.
        if (ForumConfig.getForumServerUrl().isEmpty()) {
            onGetCafeId.invoke(resultFactory.create(2))
            return
        }

        // Appends "cafe" and "officialCafeId" as path segments to the configured server URL.
        val url = Uri.parse(ForumConfig.getForumServerUrl())
            .buildUpon()
            .appendPath("cafe")
            .appendPath("officialCafeId")
            .build()
            .toString()

        HttpAsyncTask(url, "GET").let {
            it.addHeader("Cookie", getCookie())
            it.execute { result, resultBody ->
                var webViewResult: WebViewResult

                // Transport-level failure maps to code 13, with the Result text in the message.
                if (!result.isSuccess) {
                    webViewResult =
                        resultFactory.create(
                            13,
                            format = "result not success | $result"
                        )
                } else {
                    try {
                        val json = JSONObject(resultBody ?: "")
                        val resultCode = json.optString("resultCode")

                        // resultCode is compared case-insensitively. On success the result has
                        // code 0 and carries the cafeId, which is "" if the field is absent.
                        if (resultCode.equals(SUCCESS, true)) {
                            webViewResult = WebViewResult(0, "", json.optString("cafeId"))
                        } else {
                            val resultMessage = json.optString("resultMessage")

                            // A readable reply whose resultCode is not SUCCESS maps to code 14,
                            // with the server's code and message.
                            webViewResult = resultFactory.create(
                                14,
                                format = "resultCode != $SUCCESS | [$resultCode] $resultMessage"
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()

                        // An unparsable body maps to code 4. A null body becomes "", which also
                        // fails to parse and lands here.
                        webViewResult = resultFactory.create(
                            4,
                            format = resultBody ?: ""
                        )
                    }
                }

                // Each branch above assigns webViewResult, so the callback runs exactly once per
                // completed request.
                onGetCafeId(webViewResult)
            }
        }
    }

    /*****************************************************************************************************************
     * requestNoticeExist
     *****************************************************************************************************************/
    data class RequestNoticeExistResponse(
        val resultCode: Int,
        val noticeExist: Boolean,
        val cafeId: String
    )

    /**
     * Unlike getCafeIdSync, this has no fallback and returns null whenever toSync does.
     */
    fun requestNoticeExistSync(): RequestNoticeExistResponse? =
        WebViewUtil.toSync<RequestNoticeExistResponse> {
            requestNoticeExist(RequestNoticeExistSyncCallback(it))
        }

    fun requestNoticeExist(
        callback: ((serialCode: Int, updateInfoExist: Boolean, cafeId: String) -> Unit)? = null
    ) {
        Log.d(TAG, "Request updateNoticeExist")
        // -99 with false and "" marks a request that could not be made or whose reply could not be
        // read.
        if (ForumConfig.getForumApiUrl().isEmpty()) {
            Log.d(TAG, "forumApiUrl is empty")
            callback?.invoke(-99, false, "")
            return
        }

        // Path becomes api/game/<gameCode>/information/exist under the forum API URL.
        val url = Uri.parse(ForumConfig.getForumApiUrl())
            .buildUpon()
            .appendPath("api")
            .appendPath("game")
            .appendPath(Configuration.getGameCode())
            .appendPath("information")
            .appendPath("exist")
            .build()
            .toString()

        val asyncTask = HttpAsyncTask(url, "GET")
        asyncTask.addHeader("Cookie", getExtensionCookie())
        asyncTask.execute { result: Result, responseBody: String? ->
            if (!result.isSuccess) {
                // A failed request reports the same -99 sentinel as a missing API URL, so callers
                // cannot tell the two apart.
                callback?.invoke(-99, false, "")
                return@execute
            }

            var jObj: JSONObject? = null

            try {
                jObj = JSONObject(responseBody ?: "")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // A parse failure leaves jObj null and gives -99, false, "". A parsed reply without
            // "code" gives 0 from optInt, not -99.
            val code = jObj?.optInt("code") ?: -99
            val updateInfoExist = jObj?.optBoolean("exist") ?: false
            val cafeId = jObj?.optString("cafeId") ?: ""

            // With no callback, the request still runs and its reply is discarded.
            callback?.invoke(code, updateInfoExist, cafeId)
        }
    }
}
