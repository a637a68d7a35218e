/*
 * Decides whether the channel-connect web page may open for one of three locations, opens it, and
 * handles the page's request to link an account channel. `onLoadUrl` runs a chain of checks
 * against remote config, per-player stored counters, connected channels and, for the default
 * location, a blocking server status request. Each check either returns a result code or returns
 * the page URL. Once the page is shown, the custom web client catches `connect` deep links and
 * hands them to `startConnectDeepLink`, which runs the session's channel connection and reports
 * the outcome in a dialog. `onClosed` writes the per-player date and count that the next
 * `onLoadUrl` call reads.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.webkit.WebView
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.Session
import com.zalvovan.channelconnect.ChannelConnectDataManager
import com.zalvovan.channelconnect.ChannelConnectLog
import com.zalvovan.core.ChannelManager
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.HttpAsyncTask
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.internal.channelconnect.ChannelConnectChannelManager
import com.zalvovan.uiview.contents.internal.channelconnect.ChannelConnectConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.DialogUtil
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.util.WebViewUtil
import com.zalvovan.uiview.internal.webkit.NMWebViewClient
import com.zalvovan.util.Utils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so the only instances are the three nested subclasses below, each
 * fixing one location code.
 */
open class ChannelConnect private constructor(location: Int) :
    LocationContents(location) {

    /**
     * Each subclass passes its own constant, and that constant selects the branch taken in
     * `onLoadUrl` and in `onClosed`.
     */
    class Default : ChannelConnect(LOC_DEFAULT)
    class Guest : ChannelConnect(LOC_GUEST)
    class Link : ChannelConnect(LOC_LINK)

    companion object {
        /**
         * Uses the fully qualified class name, so log lines from every location share one tag.
         */
        @JvmField
        internal val TAG: String = ChannelConnect::class.java.name

        /**
         * These three codes are the only locations `onLoadUrl` accepts; any other value returns
         * result 7 with the location in the message.
         */
        internal const val LOC_DEFAULT = 22001
        internal const val LOC_GUEST = 22002
        internal const val LOC_LINK = 22003
    }

    /**
     * Prepended to result messages so a caller can tell which location produced a result; the
     * fallback exists only to make the `when` exhaustive.
     */
    private val resultMessagePrefix: String = when (location) {
        LOC_DEFAULT -> "DefaultLocation | "
        LOC_GUEST -> "GuestLocation | "
        LOC_LINK -> "LinkLocation | "
        else -> "UnknownLocation | "
    }

    /**
     * Each fixed default is followed by a `byGMC2Boolean` or `byGMC2StrokeColor` call with a key,
     * which can replace the value just set, so the literal only stands when that key supplies
     * nothing.
     */
    override val defaultConfig: WebViewConfig = WebViewConfig()
        .useTitleBar(false)
        .byGMC2Boolean("channel_connect_use_gnb") { config, use -> config.useTitleBar(use) }
        .useDim(true)
        .byGMC2Boolean("channel_connect_use_dim") { config, use -> config.useDim(use) }
        .strokeColor("#5d5dc8")
        .byGMC2StrokeColor("channel_connect_stroke_color")
        .useFloatingBackButton(false)
        .byGMC2Boolean("channel_connect_floating_back_button") { config, use ->
            config.useFloatingBackButton(use)
        }

    /**
     * Every location returns the same shared global object, whose `contentsCode` goes into every
     * result factory here.
     */
    override val global: Contents.Global
        get() = ChannelConnectGlobal

    /**
     * The order matters: location validity, sign-in, do-not-show-today, URL presence, then the
     * per-location rules. The first check that fails decides the result, and the page URL is
     * returned only after all checks for that location pass.
     */
    override fun onLoadUrl(context: Context): Contents.URLResult {
        val resultFactory = WebViewResult.Factory(global.contentsCode, resultMessagePrefix)

        when (location) {
            LOC_DEFAULT, LOC_GUEST, LOC_LINK -> { // ok.
            }

            else -> {
                return toUrlResult(
                    resultFactory.create(
                        7,
                        null,
                        false,
                        null,
                        "$location"
                    )
                )
            }
        }

        // A non-null result from the sign-in check ends the call immediately with that result.
        checkSignIn(resultMessagePrefix)?.let { return it }

        // Pages opened from a deep link skip the do-not-show-today check, so an explicit link
        // still opens after the user has hidden the page for today.
        if (!fromDeepLink) {
            checkDoNotShowToday(
                context,
                ChannelConnectConfig.getChannelConnectDomain(),
                resultMessagePrefix
            )?.let { return it }
        }

        // Without a configured page URL no location can show anything, so this returns result 2
        // before any location-specific work.
        if (ChannelConnectConfig.getChannelConnectUrl().isEmpty()) {
            return toUrlResult(resultFactory.create(2))
        }

        when (location) {
            // The default location adds four gates in this order: enabled flag, lifetime exposure
            // cap, once per day, then reward status from the server.
            LOC_DEFAULT -> {
                if (!ChannelConnectConfig.isDefaultLocationEnabled()) {
                    return toUrlResult(
                        resultFactory.create(
                            WebViewResult.RESULT_CODE_CHANNEL_CONNECT_DEFAULT_LOCATION_DISABLED
                        )
                    )
                }
                // The exposure counters are stored per player, so a missing or empty player id
                // stops here with result 15.
                val session = SessionImpl.getInstance()
                val playerId = session?.playerID
                if (playerId.isNullOrEmpty()) {
                    return toUrlResult(resultFactory.create(15))
                }
                val count = ChannelConnectDataManager.getExposedCountOfDefaultPopup(context, playerId)
                // Cap example: with a maximum of 3 and a stored count of 3, the page is refused
                // and the message reads "3 / 3".
                if (count >= ChannelConnectConfig.getMaxDefaultLocationCount()) {
                    return toUrlResult(
                        resultFactory.create(
                            WebViewResult.RESULT_CODE_CHANNEL_CONNECT_IMPRESSION_EXCEED,
                            null,
                            false,
                            null,
                            "$count / ${ChannelConnectConfig.getMaxDefaultLocationCount()}"
                        )
                    )
                }
                // `Locale.US` keeps the eight-digit year-month-day string in ASCII digits whatever
                // the device locale, so it compares equal to the string `onClosed` stores.
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
                val date = dateFormat.format(Date())
                val dateCheck = ChannelConnectDataManager.getExposedDateOfDefaultPopup(context, playerId)
                // A stored date equal to today's string means the popup was already closed once
                // today.
                if (dateCheck == date) {
                    return toUrlResult(
                        resultFactory.create(WebViewResult.RESULT_CODE_CHANNEL_CONNECT_ALREADY_SHOWN_TODAY)
                    )
                }

                // A player with no connected channel is shown the page directly, with no status
                // request.
                if (!ChannelConnectChannelManager.isConnectedAnyChannel()) {
                    return Contents.URLResult(ChannelConnectConfig.getChannelConnectUrl(), null)
                }

                // This blocks until the server answers. A result without a JSON object as data is
                // an error result and is returned unchanged.
                val result = getChannelConnectStatusSync()
                val data = result.data
                if (data !is JSONObject) {
                    return Contents.URLResult(result)
                }

                val resultData = data.optJSONObject("resultData")
                val channelRewards = resultData?.optJSONArray("channelRewards") ?: JSONArray()
                // The page is shown as soon as any reward has an empty status or a status other
                // than R or E, ignoring case. For example, statuses R, E, X show the page because
                // of X, while R, E, e do not.
                for (i in 0 until channelRewards.length()) {
                    val status = channelRewards
                        .optJSONObject(i)
                        .optString("status")

                    // "R", "E" 이외의 상태가 있으면 보여준다.
                    if (status.isNullOrEmpty() ||
                        !status.equals("R", ignoreCase = true) && !status.equals("E", ignoreCase = true)
                    ) {
                        return Contents.URLResult(ChannelConnectConfig.getChannelConnectUrl(), null)
                    }
                }
                // When every reward is R or E, or the list is empty, the count is set to the
                // maximum so later default-location calls stop at the cap check without another
                // request.
                ChannelConnectDataManager.setExposedCountOfDefaultPopup(
                    context,
                    playerId,
                    ChannelConnectConfig.getMaxDefaultLocationCount()
                )
                return toUrlResult(
                    resultFactory.create(WebViewResult.RESULT_CODE_CHANNEL_CONNECT_ALREADY_GET_ALL_REWARD)
                )
            }

            // A guest is a player with no connected channel. That check runs before the enabled
            // flag, so a connected player always gets the not-guest code.
            LOC_GUEST -> {
                if (ChannelConnectChannelManager.isConnectedAnyChannel()) {
                    return toUrlResult(
                        resultFactory.create(WebViewResult.RESULT_CODE_CHANNEL_CONNECT_NOT_GUEST)
                    )
                }
                if (!ChannelConnectConfig.isGuestLocationEnabled()) {
                    return toUrlResult(
                        resultFactory.create(WebViewResult.RESULT_CODE_CHANNEL_CONNECT_GUEST_LOCATION_DISABLED)
                    )
                }
                return Contents.URLResult(ChannelConnectConfig.getChannelConnectUrl(), null)
            }

            // The link location applies no rules beyond the shared checks above.
            LOC_LINK -> {
                return Contents.URLResult(ChannelConnectConfig.getChannelConnectUrl(), null)
            }

            else -> {
                // Cannot be reached, because the first `when` has already returned for any other
                // location.
                return toUrlResult(resultFactory.create(0))
            }
        }
    }

    /**
     * Turns the callback request into a blocking call: `cont.submit` releases the wait with the
     * received result. If `toSync` yields null, result 0 is returned instead.
     */
    private fun getChannelConnectStatusSync(): WebViewResult {
        return WebViewUtil.toSync { cont ->
            getChannelConnectStatus {
                cont.submit(it)
            }
        } ?: resultFactory.create(0)
    }

    /**
     * Calls `onReceive` exactly once on every path: 2 for a missing domain, 14 for an HTTP or
     * server error, 4 for an unparsable body, and 0 with the parsed JSON on success.
     */
    private fun getChannelConnectStatus(onReceive: (WebViewResult) -> Unit) {
        Log.d(TAG, "Request /channelreward/status")

        val resultFactory = WebViewResult.Factory(
            ChannelConnectGlobal.contentsCode,
            resultMessagePrefix
        )

        // An empty domain returns result 2 without building a URL or sending a request.
        if (ChannelConnectConfig.getChannelConnectDomain().isEmpty()) {
            onReceive(resultFactory.create(2))
            return
        }

        // Appends the two path segments to the configured domain, producing domain +
        // "/channelreward/status" with any needed encoding.
        val url = Uri.parse(ChannelConnectConfig.getChannelConnectDomain())
            .buildUpon()
            .appendPath("channelreward")
            .appendPath("status")
            .build()
            .toString()
        // `localeCode` uses `Locale.toString`, so a default US English locale is sent as "en_US".
        val params = hashMapOf(
            "gameCode" to Configuration.getGameCode(),
            "playerId" to SessionImpl.getInstance().playerID,
            "os" to "AOS",
            "localeCode" to Locale.getDefault().toString()
        )

        // The optional parameters are added only when they have a value, so the server never
        // receives them empty.
        val characterId = ChannelConnectConfig.characterId
        if (!characterId.isNullOrEmpty()) {
            params["characterId"] = characterId
        }

        val connectedChannelList = ChannelConnectChannelManager.getConnectedChannels()
        if (connectedChannelList.isNotEmpty()) {
            params["channels"] = connectedChannelList
        }

        // The request is a GET with a JSON Accept header, and the params map is passed to
        // `execute` together with the callback.
        HttpAsyncTask(url, "GET").also { task ->
            task.addHeader("Accept", "application/json")
        }.execute(params) { result, response ->
            if (!result.isSuccess) {
                // A failed HTTP result is reported as 14, carrying the HTTP code as a separate
                // field and in the message.
                val message = "(${result.code}) ${result.message}"
                onReceive(
                    resultFactory.create(
                        14,
                        null,
                        false,
                        result.code,
                        message
                    )
                )
                return@execute
            }

            val data = try {
                // A null body is parsed as an empty string, which throws, so it is reported as
                // result 4 just like malformed JSON, with the raw body as the message.
                JSONObject(response ?: "")
            } catch (e: JSONException) {
                e.printStackTrace()
                onReceive(
                    resultFactory.create(
                        4,
                        null,
                        false,
                        null,
                        response ?: ""
                    )
                )
                return@execute
            }

            // A body without `errorCode` defaults to -1, so only an explicit 0 counts as success.
            val errorCode = data.optInt("errorCode", -1)

            if (errorCode != 0) {
                val message = "(${result.code}) ${result.message}"
                onReceive(
                    resultFactory.create(
                        14,
                        null,
                        false,
                        result.code,
                        message
                    )
                )
                return@execute
            }

            // The whole response object becomes the result's data; `onLoadUrl` reads
            // `resultData.channelRewards` from it.
            onReceive(WebViewResult(0, "", data))
        }
    }

    /**
     * Wraps the standard client so that a single deep-link pattern is handled in place, while
     * every other URL takes the normal path.
     */
    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        return object : NMWebViewClient(controller) {
            override fun onPageLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url ?: "")
                // All three parts must match, and returning true stops the web view from
                // navigating to the deep link itself.
                if (WebViewDeepLinkUtil.matches(uri.scheme, WebViewDeepLinkUtil.SCHEME)
                    && WebViewDeepLinkUtil.matches(uri.host, "nmwebview")
                    && WebViewDeepLinkUtil.matches(uri.path, "connect")
                ) {
                    // The dialog is passed only when the controller is a `WebViewController`;
                    // otherwise it is null and the hide and show steps below do nothing.
                    startConnectDeepLink(
                        view, uri, (controller as? WebViewController)?.dialog
                    )
                    return true
                }
                return super.onPageLoading(view, url)
            }
        }
    }

    /**
     * 채널 연동
     * @param webView - 현재 웹뷰
     * @param uri - 딥링크
     * @param dialog - 웹뷰 dialog.
     * - 채널연동시 Facebook 연동이 포함되어 있을 경우 dialog hide /show 처리 해야 함.
     */
    internal fun startConnectDeepLink(
        webView: WebView?,
        uri: Uri,
        dialog: Dialog?
    ) {
        // Each guard only logs and returns, so a bad link or a closed screen leaves the page as it
        // is, with no dialog.
        if (webView == null) {
            Log.d(TAG, "/connect webView is null")
            return
        }

        // An activity that is not finishing is needed for localized strings and for the result
        // dialog.
        val activity = webView.context as? Activity
        if (activity == null || activity.isFinishing) {
            Log.d(TAG, "/connect activity is null or finishing")
            return
        }

        // The query parameter name is all lower case and is compared as given against each
        // registered channel's code.
        val channelCode = uri.getQueryParameter("channelcode")
        Log.d(TAG, "/connect channelCode:$channelCode")

        if (channelCode.isNullOrEmpty()) {
            Log.d(TAG, "/connect channelCode is null or empty")
            return
        }

        val session = Session.getInstance()
        if (session == null) {
            Log.d(TAG, "session is not initialized"); return
        }

        val channelManager = ChannelManager.getInstance()

        // The first registered channel whose code equals the parameter supplies the name and id
        // key. If none matches, both stay null and the null name is still passed to
        // `connectToChannel`.
        var channelName: String? = null
        var channelIdKey: String? = null
        for (id in channelManager.channelKeys) {
            val channel = channelManager.getChannel(id)
            if (channel != null && channel.code == channelCode) {
                channelName = channel.name
                channelIdKey = channel.idKey
                break
            }
        }

        // Both conditions must hold: the matched channel is named exactly "Facebook", and the
        // Unity Facebook class is on the classpath.
        val isUnityFacebookSDKV2 = "Facebook".equals(channelName)
                && Utils.containsClass("com.facebook.unity.FB")

        // 유니티 Facebook sdk 일 경우 연동 중 webview dialog 를 감춘다.
        // facebook sdk 에서만 처리.
        if (isUnityFacebookSDKV2) {
            Log.d(TAG, "connectToChannel unity facebook sdk : hide dialog")
            dialog?.hide()
        }

        Log.d(TAG, "channelName : $channelName")
        // The callback shows the dialog again when it was hidden, then maps `result.code` to the
        // message shown to the user.
        session.connectToChannel(channelName) { result, responseChannelList ->
            Log.v(TAG, "connectToChannel callback | onConnect : $result")

            // 유니티 Facebook sdk 일 경우 연동 후 다시 webview dialog 전면에 batch
            if (isUnityFacebookSDKV2) {
                Log.d(TAG, "connectToChannel unity facebook sdk : show dialog")
                dialog?.show()
            }

            // Code 0 is the success path; the listed codes pick specific strings, and any other
            // code gets a generic error with the code appended.
            val m = when (result.code) {
                0 -> {
                    // A missing resource makes `getString` return "", and the channel name is used
                    // instead.
                    var displayName = getString(activity, "auth.channel.$channelCode")
                    if (displayName.isEmpty()) {
                        displayName = channelName ?: ""
                    }

                    val channelID = session.getChannelID(channelName)
                    ChannelConnectLog.connectToChannelAtChannelConnect(
                        Configuration.getGameCode(),
                        channelCode,
                        channelID
                    )
                    // Every occurrence of "Key" is removed, so an id key "abcKey" is recorded as
                    // "abc" in the channels linked through this page.
                    val idKey = channelIdKey
                    if (!idKey.isNullOrEmpty()) {
                        ChannelConnectChannelManager.connectedChannelsByChannelConnect.add(
                            idKey.replace("Key", "")
                        )
                    }

                    // Reloads the channel-connect page so it reflects the new connection.
                    val url = ChannelConnectConfig.getChannelConnectUrl()

                    Log.v(TAG, "url : $url")
                    webView.loadUrl(url)

                    getString(activity, "auth.msg.5", displayName)
                }

                65539,
                65540 -> {
                    getString(activity, "auth.error.3") + "\n" +
                        getString(activity, "auth.error.1", result.code)
                }

                131073 -> {
                    getString(activity, "auth.cancel")
                }

                196614 -> {
                    getString(activity, "auth.progress")
                }

                // Only the first option of type Cancel is selected. If the list has none, nothing
                // is selected, but the message is still shown.
                327682 -> {
                    // 연동 옵션 중 Cancel 을 선택한다.
                    for (option in responseChannelList) {
                        if (option.type == Session.ChannelConnectOptionType.Cancel) {
                            session.selectChannelConnectOption(option, null)
                            break
                        }
                    }

                    getString(activity, "auth.msg.8")
                }

                else -> {
                    getString(activity, "auth.error.2") + "\n" +
                        getString(activity, "auth.error.1", result.code)
                }
            }

            // The activity may have finished while the connection ran, so the dialog is shown only
            // if it is still alive; otherwise the message is only logged.
            if (!activity.isFinishing) {
                DialogUtil.showDialog(activity) { builder ->
                    builder.setMessage(m)
                        .setPositiveButton(getString(activity, "auth.msg.9")) { dialog, _ ->
                            dialog.dismiss()
                        }
                }
            } else {
                Log.w(TAG, "activity is finishing : $m")
            }
        }
    }

    /**
     * Looks the string up by resource name in a locale-adjusted context and formats it with the
     * given arguments; a `NotFoundException` yields "" instead of failing.
     */
    internal fun getString(
        activity: Activity,
        resName: String,
        vararg formatArgs: Any?
    ): String {
        val context = WebViewUtil.getLocaleContext(activity)
        return try {
            val strId = Utils.getResourceId(context, "string", resName)
            context.getString(strId, *formatArgs)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Every close is logged with the location. Only the default location updates the stored state:
     * today's date, and the count plus one, for example 1 becoming 2, which the cap and daily
     * checks in `onLoadUrl` read.
     */
    override fun onClosed(activity: Activity, eventResult: WebViewResult?): WebViewResult? {
        ChannelConnectLog.showPopup(Configuration.getGameCode(), location)

        if (location == LOC_DEFAULT) {
            val session = SessionImpl.getInstance()
            val playerID = session?.playerID
            val context = activity.applicationContext

            if (!playerID.isNullOrEmpty() && context != null) {
                ChannelConnectDataManager.setExposedDateOfDefaultPopup(
                    activity, playerID, SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()))
                ChannelConnectDataManager.setExposedCountOfDefaultPopup(
                    activity, playerID, ChannelConnectDataManager.getExposedCountOfDefaultPopup(activity, playerID) + 1)
            }
        }

        // The parent's close handling decides the returned result, so the counter update above has
        // no effect on it.
        return super.onClosed(activity, eventResult)
    }
}
