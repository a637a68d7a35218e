package com.zalvovan.uiview.contents

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.WebView

import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.HttpAsyncTask
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.internal.notice.NoticeLog
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.CookieUtil
import com.zalvovan.uiview.internal.util.DialogUtil
import com.zalvovan.uiview.internal.util.WebViewUtil
import com.zalvovan.uiview.internal.webkit.NMWebViewClient
import org.json.JSONException
import org.json.JSONObject

open class Notice private constructor(location: Int) : LocationContents(location) {
    private companion object {
        internal val TAG = Notice::class.java.name
    }

    // region Contents overrides

    override val global: Contents.Global get() = NoticeGlobal

    /**
     * Fixed defaults come first, then byGMC2Boolean entries keyed useGNB, useDim and
     * noticeFloatingBackButton, each applying its value through the matching setter.
     */
    override val defaultConfig: WebViewConfig = WebViewConfig().useTitleBar(false)
        .useDim(true)
        .useFloatingBackButton(true)
        .byGMC2Boolean("useGNB") { config, value -> config.useGNB(value) }
        .byGMC2Boolean("useDim") { config, value -> config.useDim(value) }
        .byGMC2Boolean("noticeFloatingBackButton") { config, value -> config.useFloatingBackButton(value) }
        .byGMC2StrokeColor()

    override fun onLoadUrl(context: Context): Contents.URLResult {
        // check signIn
        checkSignIn()?.let { return it }

        // check notice url
        val noticeUrl = SessionImpl.getInstance().getUrl("noticeUrl")
        if (noticeUrl.isNullOrEmpty()) {
            return resultFactory.create(2).toUrlResult()
        }

        // check skip count (10001: Intro)
        if (location == 10001 && !fromDeepLink) {
            // Skip-count and "do not show today" only run for Intro opened other than by deep
            // link, and the first non-null result wins.
            checkSkipCount(context)?.let { return it }

            checkDoNotShowToday(context, noticeUrl)?.let { return it }
        }

        // check notice count
        if (location == 10001) {
            // The count check runs for Intro even when opened from a deep link. A null response
            // becomes returnCode -99, which fails the 0/-1 test and yields result 14 with
            // "returnCode : -99".
            val response = requestNoticeCountSync()
            val returnCode = response?.returnCode ?: -99
            val noticeCount = response?.noticeCount ?: 0

            if (returnCode != 0 && returnCode != -1) {
                return resultFactory.create(
                    14,
                    format = "returnCode : $returnCode"
                ).toUrlResult()
            }
            if (noticeCount == 0) {
                return resultFactory.create(WebViewResult.RESULT_CODE_NOTICE_EMPTY).toUrlResult()
            }
        }

        // create url
        val mobileNoticeUrl = Uri.parse(noticeUrl).buildUpon()
            .appendPath(Configuration.getGameCode())
            .appendPath("list")
            .build()
            .toString()
        Log.v(TAG, "url :" + mobileNoticeUrl)

        // set promotion cookies
        CookieUtil.setZalvovanCookies(context, SessionImpl.getInstance().cookieForPromotionView)
        return Contents.URLResult(mobileNoticeUrl, null)
    }

    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        return object: NMWebViewClient(controller) {
            override fun onPageLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url ?: "")

                if (url?.contains("run://") == true) {
                    Log.d(TAG, "RUN WINDOW")
                    val activity = view?.context as? Activity ?: run {
                        Log.w(TAG, "context is not Activity")
                        return false
                    }

                    if (url.contains("?")) {
                        // drop the "run://" prefix
                        val gameCode = url.split("?")[0].substring(6)
                        // getQueryParameter throws UnsupportedOperationException for opaque URIs,
                        // so packageName then falls back to null.
                        val packageName = try {
                            uri.getQueryParameter("packageName")
                        } catch (e: UnsupportedOperationException) {
                            e.printStackTrace()
                            null
                        }
                        Log.v(TAG, "gameCode : $gameCode")
                        Log.v(TAG, "packageName : $packageName")

                        // Without a package name the dialog is driven by gameInfoUrl and the game
                        // code instead.
                        if (packageName.isNullOrEmpty()) {
                            val gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl")
                            DialogUtil.showRunOrInstallGame(activity, gameInfoUrl, gameCode, null)
                        } else {
                            DialogUtil.showRunOrInstallGame(activity, packageName)
                        }
                        NoticeLog.sendRunGameLog(gameCode)

                        return true
                    } else {
                        Log.d(TAG, "gameCode is null or empty")
                        return true
                    }
                }

                // These branches only send deep-link logs; navigation itself is still decided by
                // super.onPageLoading below.
                val urlType = NMWebViewClient.URLType.get(url, NoticeGlobal.contentsName)
                when (urlType) {
                    NMWebViewClient.URLType.SHOW -> {
                        if (!uri.getQueryParameter("url").isNullOrEmpty()) {
                            NoticeLog.sendDeepLinkLog()
                        }
                    }
                    NMWebViewClient.URLType.RUN -> {
                        if (!uri.getQueryParameter("gamecode").isNullOrEmpty()) {
                            NoticeLog.sendDeepLinkLog()
                        }
                    }
                    NMWebViewClient.URLType.OLD_SHOW, NMWebViewClient.URLType.OLD_REWARD,
                    NMWebViewClient.URLType.OLD_WEB_SHOP, NMWebViewClient.URLType.OLD_PASTE,
                    NMWebViewClient.URLType.OTHER_KIT, NMWebViewClient.URLType.MARKET,
                    NMWebViewClient.URLType.APP_EVENT -> {
                        NoticeLog.sendDeepLinkLog()
                    }
                    NMWebViewClient.URLType.DEFAULT -> {
                        // Comparing against the loaded page URL keeps the notice page's own loads
                        // from being logged as deep links.
                        if (url?.contains("mobileNotice") == true && url != this@Notice.url) {
                            NoticeLog.sendDeepLinkLog()
                        }
                    }
                    else -> {}
                }
                return super.onPageLoading(view, url)
            }
        }
    }

    /**
     * Stays 0 if onClosed runs before onOpened, and that 0 is what the close log receives.
     */
    private var openedTime: Long = 0
    override fun onOpened(activity: Activity) {
        openedTime = System.currentTimeMillis()
    }

    override fun onClosed(activity: Activity, eventResult: WebViewResult?): WebViewResult? {
        NoticeLog.sendClosedLog(openedTime)
        return super.onClosed(activity, eventResult)
    }

    // endregion

    // region noticeCount

    private data class RequestNoticeCountResponse(
        val returnCode: Int,
        val noticeCount: Int
    )

    private fun requestNoticeCountSync(): RequestNoticeCountResponse? {
        /**
         * The callback's two ints are wrapped in a response and submitted, so the caller sees them
         * as one return value.
         */
        return WebViewUtil.toSync<RequestNoticeCountResponse> { cont ->
            requestNoticeCount { returnCode, noticeCount ->
                cont.submit(RequestNoticeCountResponse(returnCode, noticeCount))
            }
        }
    }

    private fun requestNoticeCount(callback: ((Int, Int) -> Unit)? = null) {
        Log.d(TAG, "Request noticeCount")

        val webViewUrl = SessionImpl.getInstance().getUrl("webviewUrl")
        val gameCode = Configuration.getGameCode()
        val market = Configuration.getMarket()

        // The endpoint is webviewUrl/mobileNotice/<gameCode>/getNoticeCount, posted with the
        // market as marketType.
        val url = StringBuffer()
            .append(webViewUrl).append("/mobileNotice/")
            .append(gameCode).append("/getNoticeCount")
            .toString()

        val params: MutableMap<String, String> = HashMap()
        params["marketType"] = market

        val pool = HttpAsyncTask(url, "POST")
        pool.execute(params) { result, resultString ->
            if (!result.isSuccess) {
                // Transport failure reports -99 with a count of 0, the same pair the caller treats
                // as an error.
                callback?.invoke(-99, 0)

            } else {
                val resultJson: JSONObject? = try {
                    JSONObject(resultString ?: "")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }

                // optInt returns 0 for a missing key, so parsed JSON without rtnCode reads as
                // success (0). Only an unparseable body gives -99.
                val totalCount = resultJson?.optInt("totalCount")?: 0
                val returnCode = resultJson?.optInt("rtnCode")?: -99
                callback?.invoke(returnCode, totalCount)
            }
        }
    }

    // endregion

    class Intro : Notice(10001)
    /**
     * InGame (10002) skips the skip-count, "do not show today" and notice-count gates, so it only
     * needs sign-in and a notice URL.
     */
    class InGame : Notice(10002)
}
