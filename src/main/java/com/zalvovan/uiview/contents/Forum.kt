/*
 * Builds the forum web page in three kinds, Official, Guild and Intro, chosen by a private type
 * number that only the nested subclasses pass in. onLoadUrl checks sign-in and the configured web
 * view URL, then works out the page URL for its type. Official fetches a cafe id, Guild builds a
 * path from the game code and guild id, and Intro checks its gates and whether a notice exists.
 * Any failure returns a result through toUrlResult instead of a URL. While the page is shown, the
 * web client passes sendlog deep links to the platform log, and the time stored in onOpened lets
 * onClosed report how long the page stayed open.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.LogImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.internal.forum.ForumConfig
import com.zalvovan.uiview.contents.internal.forum.ForumNetwork
import com.zalvovan.uiview.contents.internal.forum.ForumViewManager
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.CookieUtil
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.webkit.NMWebViewClient
import com.zalvovan.util.Utils
import org.json.JSONException
import org.json.JSONObject

/**
 * Contents for community featured in game.
 *
 * It is a webpage for display cafe index in current game then users can communicate with each other.
 *
 * #### Types
 * ```
 * ? Official:  Forum.Official()
 * ? Guild:     Forum.Guild(guildId)
 * ? Intro:     Forum.Intro()
 * ```
 *
 * @constructor Private constructor of Forum
 *
 * @param type type of forum
 * @param guildId Id of guild
 */
open class Forum private constructor(private val type: Int, private val guildId: String? = null) : Contents() {

    /**
     * Set after the first log with detail id 6 is sent, so later page loads that carry the same
     * link do not send it again from this instance.
     */
    private var isSendOpenedLog = false
    final override val defaultConfig: WebViewConfig
    final override val forcedConfig: WebViewConfig
    /**
     * Time in milliseconds stored by onOpened and subtracted in sendCloseLog to get remainTime.
     */
    private var openedTime: Long = 0

    init {
        defaultConfig = WebViewConfig()
        // These settings are fixed for every forum page: no title bar or controller bar, a dimmed
        // background, a blue stroke, a floating back button, a progress bar and no immersive mode.
        forcedConfig = WebViewConfig()
            .useTitleBar(false)
            .useControllerBar(false)
            .useDim(true)
            .strokeColor("#006DCD")
            .useFloatingBackButton(true)
            .useProgressBar(true)
            .useImmersiveSticky(WebViewConfig.ImmersiveMode.NONE)
    }

    override val global: Global
        get() = ForumGlobal

    override fun onLoadUrl(context: Context): URLResult {
        checkSignIn()?.let { return it }

        val forumUrl: String
        val resultData: WebViewResult
        val returnCode: Int
        // This is checked before the type is dispatched, so every forum type fails with result
        // code 2 when the web view URL is not configured.
        if (ForumConfig.getForumWebViewUrl().isEmpty()) {
            Log.d(TAG, "forumWebViewUrl is empty")
            return toUrlResult(resultFactory.create(2))
        }

        // Each branch either assigns forumUrl or returns early, so the cookie below is set only
        // when a URL was built.
        when (type) {
            ForumGlobal.TYPE_OFFICIAL -> {
                resultData = ForumNetwork.getCafeIdSync()
                returnCode = resultData.resultCode

                if (returnCode != 0) {
                    // When the cafe lookup fails with the code the factory gives for 14, it is
                    // reported as cafe-not-exist, with the original code and message in the
                    // format, for example "(code) message". Any other failure code is passed
                    // through unchanged.
                    return if (resultData.resultCode == resultFactory.create(14).resultCode) {
                        toUrlResult(
                            resultFactory.create(
                                WebViewResult.RESULT_CODE_FORUM_CAFE_NOT_EXIST,
                                format = "(" + resultData.resultCode + ") " + resultData.message
                            )
                        )
                    } else {
                        toUrlResult(resultData)
                    }
                }

                // A non-string payload gives a null cafe id, which then becomes an empty path
                // segment.
                val cafeId = if (resultData.data is String) resultData.data as String? else null

                forumUrl = makeCafeIdUrl(cafeId ?: "")
            }
            ForumGlobal.TYPE_GUILD -> {
                // Appends one segment to the forum URL, made of the game code, "_" and the guild
                // id. For guild id 77, the segment is "<gameCode>_77".
                val url = Uri.parse(ForumConfig.getForumWebViewUrl())
                    .buildUpon()
                    .appendPath(Configuration.getGameCode() + "_" + guildId)
                    .build()
                forumUrl = url.toString()
            }
            ForumGlobal.TYPE_INTRO -> {
                if (!ForumConfig.getForumIntroEnable()) {
                    return toUrlResult(resultFactory.create(WebViewResult.RESULT_CODE_FORUM_INTRO_DISABLE))
                }

                // The skip-count and do-not-show-today checks run only when the page was not
                // opened from a deep link. They run before the notice request, so a suppressed
                // popup makes no network call.
                if (!fromDeepLink) {
                    checkSkipCount(context)?.let { return it }

                    checkDoNotShowToday(context, ForumConfig.getForumWebViewUrl())?.let { return it }
                }

                if (ForumConfig.getForumApiUrl().isEmpty()) {
                    Log.d(TAG, "forumApiUrl is empty")
                    return toUrlResult(resultFactory.create(2))
                }

                val noticeExistResponse = ForumNetwork.requestNoticeExistSync()
                // A null response becomes return code -99, which falls into the error branch below
                // and is reported as result code 14.
                returnCode = noticeExistResponse?.resultCode ?: -99
                val isExistNotice = noticeExistResponse?.noticeExist ?: false
                var cafeId = noticeExistResponse?.cafeId ?: ""

                // The URL is built only when the request succeeds, a notice exists and a cafe id
                // is present. A missing notice gives notice-empty, and a notice without a cafe id
                // gives cafe-not-exist.
                if (returnCode == 0) {
                    if (isExistNotice) {
                        if (cafeId.isEmpty()) {
                            // identify exist cafe notice, when MainCafe is empty
                            return toUrlResult(resultFactory.create(WebViewResult.RESULT_CODE_FORUM_CAFE_NOT_EXIST))
                        }
                    } else {
                        return toUrlResult(resultFactory.create(WebViewResult.RESULT_CODE_FORUM_NOTICE_EMPTY))
                    }
                } else {
                    return toUrlResult(
                        resultFactory.create(
                            14,
                            format = "returnCode : $returnCode"
                        )
                    )
                }

                forumUrl = makeCafeIdUrl(cafeId)
            }
            else -> {
                return toUrlResult(
                    resultFactory.create(
                        WebViewResult.RESULT_CODE_FORUM_INVALID_FORUM_TYPE,
                        format = type.toString()
                    )
                )
            }
        }

        // Sets callType=0 on the forum host before the page loads; this value matches the callType
        // sent in the close log.
        CookieUtil.setCookie(ForumConfig.getForumWebViewUrl(), Pair("callType", "0"))

        return URLResult(forumUrl, null)
    }

    override fun getViewManager(
        controller: WebViewController,
        config: WebViewConfig.Value
    ): BaseViewManager {
        return ForumViewManager(controller, config)
    }

    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        return object :
            NMWebViewClient(controller) {
            override fun onPageLoading(view: WebView?, url: String?): Boolean {
                // A null url is parsed as an empty string, so the deep link checks below simply
                // fail to match.
                val showPathUri = Uri.parse(url ?: "")

                if (WebViewDeepLinkUtil.matches(
                        showPathUri.scheme,
                        WebViewDeepLinkUtil.SCHEME
                    )
                    && WebViewDeepLinkUtil.matches(showPathUri.host, "nmwebview")
                    && WebViewDeepLinkUtil.matches(
                        showPathUri.path,
                        "sendlog"
                    )
                ) {
                    // The log is sent and the URL is still handed to the parent client below, so
                    // whatever the parent does with it still happens.
                    sendLog(showPathUri)
                }

                return super.onPageLoading(view, url)
            }
        }
    }

    override fun onOpened(activity: Activity, controller: BaseWebViewController) {
        super.onOpened(activity, controller)
        openedTime = System.currentTimeMillis()
    }

    override fun onClosed(
        activity: Activity,
        controller: BaseWebViewController,
        eventResult: WebViewResult?
    ): WebViewResult? {
        sendCloseLog()
        return super.onClosed(activity, controller, eventResult)
    }

    /**
     * forumType is 10 whenever there is no guild id, which covers both Official and Intro, and 20
     * for Guild.
     */
    private fun sendCloseLog() {
        val logContent = hashMapOf<String, Any>(
            Pair("gameCode", ConfigurationImpl.getInstance().gameCode),
            Pair("forumType", if (guildId == null) 10 else 20),
            Pair("pid", SessionImpl.getInstance().playerID),
            Pair("callType", 0),
            Pair("remainTime", System.currentTimeMillis() - openedTime),
            Pair("trackingId", trackingId)
        )

        val logImpl = LogImpl.getInstance()
        logImpl.sendPlatformLog(LOG_ID, 7, logContent)
    }

    /**
     * Missing query parameters default to "0", "0" and "{}". Only logs with id 600 are forwarded.
     * For example, logId=600&logDetailId=3 is sent, while logId=601 is dropped. A non-numeric id
     * or bad JSON is caught and printed, and nothing is sent.
     */
    internal fun sendLog(uri: Uri) {
        val logId = uri.getQueryParameter("logId") ?: "0"
        val logDetailId = uri.getQueryParameter("logDetailId") ?: "0"
        val logDesc = uri.getQueryParameter("logDes") ?: "{}"

        try {
            val lId = Integer.parseInt(logId)
            val dId = Integer.parseInt(logDetailId)
            val logDescMap = Utils.toMap(JSONObject(logDesc))

            if (lId == LOG_ID) {
                // Detail id 6 also gets the trackingId added to its fields before sending.
                if (dId == 6) {
                    if (!isSendOpenedLog) {
                        //deeplink.path가 log.detailId=6 일때, 여러번 url open event가 발생해도 1번만 호출 되도록
                        logDescMap["trackingId"] = trackingId
                        sendLog(lId, dId, logDescMap)
                        isSendOpenedLog = true
                    }
                } else {
                    sendLog(lId, dId, logDescMap)
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    private fun sendLog(id: Int, detailId: Int, logDesc: Map<String, Any>) {
        val logInstance = LogImpl.getInstance()
        logInstance.sendPlatformLog(id, detailId, logDesc)
    }

    /**
     * Appends the cafe id as one encoded path segment to the configured forum web view URL.
     */
    private fun makeCafeIdUrl(cafeId: String): String {
        val url = Uri.parse(ForumConfig.getForumWebViewUrl())
            .buildUpon()
            .appendPath(cafeId)
            .build()
        return url.toString()
    }

    /** Official forum  */
    class Official : Forum(ForumGlobal.TYPE_OFFICIAL)

    /** Guild forum constructor  */
    class Guild(guildId: String) : Forum(ForumGlobal.TYPE_GUILD, guildId)

    /** Cafe intro constructor  */
    class Intro : Forum(ForumGlobal.TYPE_INTRO)

    /**
     * LOG_ID 600 is the only log id that sendLog(Uri) forwards, and it is also the id used for the
     * close log.
     */
    private companion object {
        private val TAG = Forum::class.java.name
        private const val LOG_ID = 600
    }
}
