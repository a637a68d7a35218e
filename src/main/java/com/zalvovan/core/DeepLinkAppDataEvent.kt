/*
 * Handles a deep link from another app that asks for a browser page to be opened with the player's
 * session data. A VIEW intent is checked against the game's scheme, host and path, and then its
 * redirect URL and optional cookie JSON are validated and stored in this object's fields. If the
 * session has no game token yet, an AuthDataManager listener waits for one. Otherwise the ovenUrl
 * platform detail is opened with cookies, redirect URL and connected channels as query parameters.
 * Every outcome, from 0 for success to -5, is recorded as an AppDataEventResult. These results are
 * queued until the session is created and then sent as platform logs on a background thread.
 */
package com.zalvovan.core

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.auth.AuthDataManager
import com.zalvovan.base.PlatformDetails
import org.json.JSONObject

/**
 * @suppress
 *
 * AppDataEvent Handler for another application
 */
internal object DeepLinkAppDataEvent {
    private const val TAG = "AppDataEventHandler"
    const val HOST_APP_DATA_EVENT = "app-data-event"
    private const val PATH_GET_DATA = "/getdata"

    private const val PARAM_KEY_REDIRECT_URL = "redirect_url"
    private const val KEY_PARAM_CONNECTED_CHANNELS_BY_AUTH_SERVER = "NMConnectedChannelsByAuthServer"

    private const val KEY_REDIRECT_URL = "redirectUrl"
    private const val KEY_REDIRECT_COOKIES = "redirectCookies"

    private const val LOG_ID_APP_EVENT_DATA = 1
    private const val LOG_DETAIL_ID_APP_EVENT_DATA = 110

    private val platformLogList = ArrayList<AppDataEventResult>()
    private var redirectUrl = ""
    private var redirectCookies = HashMap<String, String>()
    private var isCreatedSession = false

    /**
     * Registers a one-shot callback. On the first session creation it opens the log gate, flushes
     * any queued results and unregisters itself.
     */
    init {
        SessionImpl.getInstance().addSessionCallback(object : SessionCallback {
            override fun onInitializedSession() {}
            override fun onUpdatedSession(code: Int) {}

            override fun onSignedSession() {}

            override fun onCreatedSession() {
                Log.d(TAG, "onCreatedSession")
                isCreatedSession = true
                sendAppDataEventLog()
                SessionImpl.getInstance().removeSessionCallback(this)
            }
        })
    }

    /**
     * If the wait flag is already cleared, this only detaches the listener. Otherwise only a
     * change to "gameToken" matters, and the browser is launched once the session reports a
     * non-empty token.
     */
    private val authDataManagerListener: (Set<String>, Map<String, Any?>, Map<String, Any?>) -> Unit = { keys, changedMap, _ ->
        if (!isWaitingGameToken) {
            completeAppDataEvent()
        } else if (keys.contains("gameToken")) {
            Log.d(TAG, "gameToken received : " + (changedMap["gameToken"] ?: ""))

            if (!SessionImpl.getInstance().gameToken.isNullOrEmpty()) {
                launchExternalBrowser()
            }
        }
    }

    /**
     * 외부앱에서 AppDataEvent를 처리하기 위함
     */
    fun onAppDataEventReceived(intent: Intent?) {
        if (intent == null || intent.data == null || intent.action != Intent.ACTION_VIEW) {
            Log.d(TAG, "intent data or action is wrong")
            return
        }

        val uri = intent.data!!
        Log.d(TAG, "intent.data : $uri")

        // The scheme is compared without case and the host and path exactly. For game code "X1",
        // both "nmX1" and "nmx1" match.
        if (!uri.scheme.equals("nm" + ConfigurationImpl.getInstance().gameCode, true) ||
            !uri.host.equals(HOST_APP_DATA_EVENT) ||
            !uri.path.equals(PATH_GET_DATA)) {
            Log.d(TAG, "intent is not appDataEvent type : $uri")
            return
        }

        // A missing parameter becomes "", which fails isValidUrl and is logged as -1.
        val redirectUrl = uri.getQueryParameter(KEY_REDIRECT_URL) ?: ""
        if (!URLUtil.isValidUrl(redirectUrl)) {
            sendAppDataEventLog(AppDataEventResult(-1, "redirectUrl is invalid.", redirectUrl))
            return
        }

        val redirectCookies = HashMap<String, String>()
        val json = uri.getQueryParameter(KEY_REDIRECT_COOKIES) ?: ""
        // Cookies whose value comes back empty from optString are dropped. Any parse failure is
        // logged as -2 and returns before the stored URL and cookies change.
        if (json.isNotEmpty()) {
            try {
                val jsonObj = JSONObject(json)
                jsonObj.keys().forEach { key ->
                    val value: String? = jsonObj.optString(key).takeIf { it.isNotEmpty() }
                    if (value != null) {
                        redirectCookies[key] = value
                    }
                }
            } catch (e: Exception) {
                sendAppDataEventLog(AppDataEventResult(-2, "redirectCookies can't be parsed as a JSON Object. [" + (e.message ?: "") + "]", redirectUrl))
                return
            }
        }

        // A new request always replaces the stored URL and cookies. If an earlier request is still
        // waiting, that one is logged as cancelled (-4) under its old URL. The listener that is
        // still attached will then launch the browser with the new values.
        val oldRedirectUrl = DeepLinkAppDataEvent.redirectUrl
        DeepLinkAppDataEvent.redirectUrl = redirectUrl
        DeepLinkAppDataEvent.redirectCookies = redirectCookies

        if (isWaitingGameToken) {
            sendAppDataEventLog(AppDataEventResult(-4, "Deeplink event has been cancelled.", oldRedirectUrl))
            return
        }

        if (SessionImpl.getInstance().gameToken.isNullOrEmpty()) {
            Log.d(TAG, "gameToken is empty. wait for gameToken")
            isWaitingGameToken = true
            AuthDataManager.addListener(authDataManagerListener)
        } else {
            launchExternalBrowser()
        }
    }

    /**
     * Before the session exists, results are only queued and a call with null does nothing. Once
     * it exists, a call with null just flushes the queue.
     */
    @Synchronized
    private fun sendAppDataEventLog(logData: AppDataEventResult? = null) {
        if (!isCreatedSession) {
            logData?.let {
                Log.d(TAG, "addAppDataEventLog : $logData")
                platformLogList.add(it)
            }
            return
        }

        // The queue is copied into a local list and cleared here, so the background thread never
        // touches the shared list. Queued results go first, then the current one.
        val logList = ArrayList<AppDataEventResult>()
        if (platformLogList.isNotEmpty()) {
            logList.addAll(platformLogList)
            platformLogList.clear()
        }
        logData?.let { logList.add(it) }

        Log.d(TAG, "appDataEventLogSize : ${logList.size}")

        if (logList.isEmpty()) {
            return
        }

        Thread {
            logList.forEach {
                Log.d(TAG, "sendAppDataEventLog : $it")
                LogImpl.getInstance().sendPlatformLog(LOG_ID_APP_EVENT_DATA, LOG_DETAIL_ID_APP_EVENT_DATA, hashMapOf<String, Any>(
                    "GameCode" to Configuration.getGameCode(),
                    "RedirectUrl" to it.redirectUrl,
                    "Result" to it.resultCode,
                    "ResultMessage" to it.resultMessage))
            }
        }.start()
    }

    /**
     * The message is cut to 300 characters and the URL to 200, only when first read for sending.
     * toString shows the full values for debug logs.
     */
    private class AppDataEventResult(val resultCode: Int, private val originResultMessage: String, private val originRedirectUrl: String) {
        val resultMessage by lazy {
            originResultMessage.getLengthLimitString(300)
        }
        val redirectUrl by lazy {
            originRedirectUrl.getLengthLimitString(200)
        }

        override fun toString(): String {
            return "AppDataEventResult(resultCode=$resultCode, resultMessage=$originResultMessage, redirectUrl=$originRedirectUrl)"
        }
    }

    internal var isWaitingGameToken = false

    internal fun launchExternalBrowser() {
        // The wait flag and listener are cleared first, so a later token change cannot open the
        // browser a second time.
        completeAppDataEvent()

        val ovenUrl = PlatformDetails.get("ovenUrl")
        if (!URLUtil.isValidUrl(ovenUrl)) {
            sendAppDataEventLog(AppDataEventResult(-3, "ovenUrl is invalid. [$ovenUrl]", redirectUrl))
            return
        }

        val builder = Uri.parse(ovenUrl).buildUpon()
        // Merge order decides conflicts: session common cookies overwrite redirect cookies with
        // the same key, and the redirect_url and connected-channel parameters overwrite both.
        HashMap<String, String?>().apply {
            putAll(redirectCookies)
            putAll(SessionImpl.getInstance().commonCookies)
            put(PARAM_KEY_REDIRECT_URL, redirectUrl)
            put(KEY_PARAM_CONNECTED_CHANNELS_BY_AUTH_SERVER, SessionImpl.getInstance().getConnectedChannelsByAuthServer(true))

            forEach { entry ->
                builder.appendQueryParameter(entry.key, entry.value)
            }
        }

        val ovenUri = builder.build()
        Log.d(TAG, "uri : $ovenUri")

        // Any failure to get the activity or start the intent is logged as -5. Only a started
        // activity logs 0.
        try {
            val activity = ActivityManager.getInstance().activity

            val rIntent = Intent(Intent.ACTION_VIEW, ovenUri)
            activity.startActivity(rIntent)
            sendAppDataEventLog(AppDataEventResult(0, "Success", redirectUrl))
        } catch (e: Exception) {
            sendAppDataEventLog(AppDataEventResult(-5, "An error occurred when opening a link in the system. [${e.message ?: ""}]", redirectUrl))
        }
    }

    internal fun completeAppDataEvent() {
        Log.d(TAG, "completeAppDataEvent")
        isWaitingGameToken = false
        AuthDataManager.removeListener(authDataManagerListener)
    }
}

/**
 * Returns the first length characters of a longer string, so a 350-character message keeps 300.
 * Shorter strings are returned as they are.
 */
private fun String.getLengthLimitString(length: Int): String {
    var result = this
    if (this.length > length) {
        result = substring(0, length)
    }
    return result
}
