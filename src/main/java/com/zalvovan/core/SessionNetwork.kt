/*
 * Builds and sends the session requests to the mobile auth server: a sign-in GET and a refresh PUT
 * against the same access-token path, plus three OTP POSTs that issue, look up and verify codes.
 * Each path is read from PlatformDetails under its own key, and the built-in default is used when
 * that value is null or empty. Every request goes to NetworkHelper with a JSON-object converter.
 * Its result and parsed body are passed unchanged to the caller's listener.
 */
package com.zalvovan.core

import android.net.Uri
import com.zalvovan.Result
import com.zalvovan.base.PlatformDetails
import com.zalvovan.network.NetworkHelper
import org.json.JSONObject

internal object SessionNetwork {
    /**
     * Template whose {playerID} and {deviceKey} placeholders are filled by makeSignInPath; a
     * configured override must spell the placeholders the same way, or the values are not
     * substituted.
     */
    private val PATH_DEFAULT_ACCESS_TOKEN = "/mobileauth/v2/players/{playerID}/deviceKeys/{deviceKey}/accessToken"
    private val PATH_DEFAULT_OTP_INFO = "/mobileauth-rest/otp"
    private val PATH_DEFAULT_OTP_ISSUE = "/mobileauth-rest/otp/issue"
    private val PATH_DEFAULT_OTP_VERIFY = "/mobileauth-rest/otp/verify"

    /**
     * 로그인 요청
     */
    fun signIn(
        host: String, playerID: String, deviceKey: String, gameCode: String,
        nmDeviceKey: String?, countryCode: String?, adId: String?,
        listener: (Result, JSONObject?) -> Unit
    ) {
        val builder = makeUriBuilder(host, makeSignInPath(playerID, deviceKey))
        // Query parameters are added only for non-null arguments, so an absent nmDeviceKey,
        // countryCode or adId is left out of the URL rather than sent empty.
        if (nmDeviceKey != null) {
            builder.appendQueryParameter("nmDeviceKey", nmDeviceKey)
        }
        if (countryCode != null) {
            builder.appendQueryParameter("countryCode", countryCode)
        }
        if (adId != null) {
            builder.appendQueryParameter("adId", adId)
        }
        val requestUrl = builder.build().toString()
        // Sign-in sends no body: the player and device are carried in the path and the game in the
        // GameCode header.
        val next = NetworkHelper(requestUrl, "GET", NetworkHelper.CONVERTER_JSON_OBJECT)
        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = "application/json"
        headers["Content-Type"] = "application/json"
        headers["GameCode"] = gameCode
        next.addHeaders(headers)
        next.execute { result, data -> listener(result, data) }
    }

    /**
     * 리프레시
     */
    fun refresh(
        host: String, playerID: String, deviceKey: String,
        gameCode: String, gameToken: String, listener: (Result, JSONObject?) -> Unit,
    ) {
        // Refresh targets the same resource as signIn, but with PUT and no query parameters; the
        // current game token travels in the AccessToken header.
        val builder = makeUriBuilder(host, makeSignInPath(playerID, deviceKey))
        val requestUrl = builder.build().toString()
        val next = NetworkHelper(requestUrl, "PUT", NetworkHelper.CONVERTER_JSON_OBJECT)
        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = "application/json"
        headers["Content-Type"] = "application/json"
        headers["AccessToken"] = gameToken
        headers["GameCode"] = gameCode
        next.addHeaders(headers)
        next.execute { result, data -> listener(result, data) }
    }

    /**
     * Asks the server to issue a new OTP; numeric settings are sent as decimal strings, so an
     * otpLength of 6 becomes "6".
     */
    fun otpIssue(host: String, otpIssueInfo: OTPData.OTPIssueInfo, listener: (Result, JSONObject?) -> Unit) {
        val next = NetworkHelper(
            makeUrl(host, PlatformDetails.get("coreOtpIssuePath").let { if (it.isNullOrEmpty()) PATH_DEFAULT_OTP_ISSUE else it }
            ), "POST", NetworkHelper.CONVERTER_JSON_OBJECT
        )

        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = "application/json"
        next.addHeaders(headers)

        val params = HashMap<String, String?>()
        params["playerId"] = otpIssueInfo.playerId
        params["deviceKey"] = otpIssueInfo.deviceKey
        params["gameCode"] = otpIssueInfo.gameCode
        params["gameToken"] = otpIssueInfo.gameToken
        params["otpLength"] = otpIssueInfo.otpLength.toString()
        params["otpLifeCycle"] = otpIssueInfo.otpLifeCycle.toString()
        // History is always requested here and in requestOTPInfo, but otpVerify does not send this
        // flag.
        params["includeHistories"] = "true"
        params["period"] = otpIssueInfo.period.toString()
        params["nmDeviceKey"] = otpIssueInfo.nmDeviceKey

        next.execute(params) { result, data -> listener(result, data) }
    }

    /**
     * OTP 정보 요청
     */
    fun requestOTPInfo(host: String, otpRequestInfo: OTPData.OTPRequestInfo, listener: (Result, JSONObject?) -> Unit) {
        // Looks up an existing OTP by its code; the parameters match otpIssue except that otpCode
        // replaces the length and lifecycle settings.
        val next = NetworkHelper(
            makeUrl(
                host, PlatformDetails.get("coreOtpInfoPath").let { if (it.isNullOrEmpty()) PATH_DEFAULT_OTP_INFO else it }
            ), "POST", NetworkHelper.CONVERTER_JSON_OBJECT
        )

        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = "application/json"
        next.addHeaders(headers)

        val params = HashMap<String, String?>()
        params["playerId"] = otpRequestInfo.playerId
        params["deviceKey"] = otpRequestInfo.deviceKey
        params["gameCode"] = otpRequestInfo.gameCode
        params["gameToken"] = otpRequestInfo.gameToken
        params["otpCode"] = otpRequestInfo.otpCode
        params["includeHistories"] = "true"
        params["period"] = otpRequestInfo.period.toString()
        params["nmDeviceKey"] = otpRequestInfo.nmDeviceKey

        next.execute(params) { result, data -> listener(result, data) }
    }

    /**
     * OTP 검증
     */
    fun otpVerify(host: String, otpVerifyInfo: OTPData.OTPVerifyInfo, listener: (Result, JSONObject?) -> Unit) {

        val next = NetworkHelper(
            makeUrl(
                host, PlatformDetails.get("coreOtpVerifyPath").let { if (it.isNullOrEmpty()) PATH_DEFAULT_OTP_VERIFY else it }
            ), "POST", NetworkHelper.CONVERTER_JSON_OBJECT
        )

        val headers: MutableMap<String, String> = HashMap()
        headers["Accept"] = "application/json"
        next.addHeaders(headers)

        // Verification sends only identity, token, device key and the code, with no period or
        // history flag.
        val params = HashMap<String, String?>()
        params["playerId"] = otpVerifyInfo.playerId
        params["deviceKey"] = otpVerifyInfo.deviceKey
        params["gameCode"] = otpVerifyInfo.gameCode
        params["gameToken"] = otpVerifyInfo.gameToken
        params["otpCode"] = otpVerifyInfo.otpCode
        params["nmDeviceKey"] = otpVerifyInfo.nmDeviceKey

        next.execute(params) { result, data -> listener(result, data) }

    }

    /**
     * Fills the access-token path. With the default template, playerID p1 and deviceKey k9 give
     * /mobileauth/v2/players/p1/deviceKeys/k9/accessToken. Substitution happens before
     * makeUriBuilder splits the path into segments.
     */
    fun makeSignInPath(playerID: String, deviceKey: String): String {
        return PlatformDetails.get("coreAuthAccessTokenPath").let { if (it.isNullOrEmpty()) PATH_DEFAULT_ACCESS_TOKEN else it }
            .replace("{playerID}", playerID)
            .replace("{deviceKey}", deviceKey)
    }

    private fun makeUrl(host: String, path: String): String {
        return makeUriBuilder(host, path).build().toString()
    }

    /**
     * Keeps whatever path the host already has and appends each slash-separated piece of path as
     * its own segment; appendPath percent-encodes each piece, so characters such as spaces in a
     * substituted ID are escaped.
     */
    private fun makeUriBuilder(host: String, path: String): Uri.Builder {
        var builder = Uri.parse(host).buildUpon()
        path.split("/").forEach { builder = builder.appendPath(it) }

        return builder
    }
}
