/*
 * Web content that loads a given URL and watches the page's navigations for deep links. A
 * "buylimit" link passes its level and expire values to the Listener and closes the view with
 * success. A "sendlog" link forwards a log id, a detail id and a JSON description through
 * TosLog.send. A URL classified as APP_EVENT for this contents name is started as a deep link and
 * closes the view. Bad values are reported through the listener callbacks instead of being thrown.
 * BuyLimitGlobal supplies the shared name, preferences and controller.
 */
package com.zalvovan.uiview.tos.buylimit

import android.content.Context
import android.net.Uri
import android.webkit.WebView

import com.zalvovan.Log
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.webkit.NMWebViewClient
import com.zalvovan.uiview.tos.TosLog
import com.zalvovan.util.Utils

import org.json.JSONException
import org.json.JSONObject

class BuyLimitContents(private val buyLimitUrl: String, internal val listener: Listener) : Contents() {

    companion object {
        internal val TAG = BuyLimitContents::class.java.name
        internal val RESULT_SUCCESS = WebViewResult(1, "")
    }

    interface Listener {
        fun onReceived(level: Int, expireTime: Long)
        fun onReportHandledException(e: Exception)
        fun onReportPlatformLog(message: String, detailCode: Int)
    }

    /**
     * Dim starts as true here, but the byGMC2Boolean entry for "buy_limit_use_dim" can set it
     * again through its lambda.
     */
    override val defaultConfig = WebViewConfig()
        .useDim(true)
        .byGMC2StrokeColor("buy_limit_stroke_color")
        .byGMC2Boolean("buy_limit_use_dim", { config, useDim -> config.useDim(useDim) })
        .byGMC2Boolean("buy_limit_use_gnb", { config, useGnb -> config.useGNB(useGnb) })
        .addUserAgent("TermsOfService/4.10.0.1.1")

    override val global: Global
        get() = BuyLimitGlobal

    override fun onLoadUrl(context: Context): URLResult = URLResult(buyLimitUrl, null)

    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        return object : NMWebViewClient(controller) {

            /**
             * The nmwebview deep links are checked first, then URLType. Returning true ends
             * handling here, and every other URL falls through to the superclass.
             */
            override fun onPageLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url.orEmpty())
                if (isMatchedUrl(url.orEmpty(), WebViewDeepLinkUtil.SCHEME, "nmwebview")) {
                    when {
                        WebViewDeepLinkUtil.matches(uri.path, "buylimit") -> {
                            callbackBuyLimit(uri)
                            return true
                        }

                        WebViewDeepLinkUtil.matches(uri.path, "sendlog") -> {
                            sendLog(uri)
                            return true
                        }
                    }
                }
                // The raw url, which may be null, is passed here, while the checks above used an
                // empty string in place of null.
                val urlType = URLType.get(url, BuyLimitGlobal.contentsName)
                when (urlType) {
                    URLType.APP_EVENT -> {
                        WebViewDeepLinkUtil.startDeepLink(controller.activity, uri)
                        closeThisWebView(RESULT_SUCCESS)
                        return true
                    }

                    else -> {}
                }
                return super.onPageLoading(view, url)
            }

            private fun callbackBuyLimit(uri: Uri) {
                val level = uri.getQueryParameter("level").orEmpty()
                val expire = uri.getQueryParameter("expire").orEmpty()
                // Only level is checked for emptiness. An empty or missing expire reaches toLong
                // and fails there.
                if (level.isEmpty()) {
                    Log.d(TAG, "/buylimit level is null or empty")
                    listener.onReportPlatformLog("[BUYLIMIT] DeepLink /buylimit level null or empty",
                        -5104005)
                    return
                }
                try {
                    // For example, level=2&expire=1700 calls onReceived(2, 1700) and then closes
                    // the view. A bad number reaches onReportHandledException, and the view stays
                    // open.
                    listener.onReceived(level.toInt(), expire.toLong())
                    closeThisWebView(RESULT_SUCCESS)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    listener.onReportHandledException(e)
                }
            }

            /**
             * Send log
             */
            private fun sendLog(uri: Uri) {
                // A missing parameter becomes an empty string. This then fails in toInt or in
                // JSONObject and is reported to the listener rather than thrown.
                val logId: String = uri.getQueryParameter("logId").orEmpty()
                val logDetailId: String = uri.getQueryParameter("logDetailId").orEmpty()
                val logDes: String = uri.getQueryParameter("logDes").orEmpty()
                try {
                    TosLog.send(logId.toInt(), logDetailId.toInt(), Utils.toMap(JSONObject(logDes)))
                } catch (e: NumberFormatException) {
                    listener.onReportHandledException(e)
                } catch (e: JSONException) {
                    listener.onReportHandledException(e)
                } catch (e: NullPointerException) {
                    listener.onReportHandledException(e)
                }
            }
        }
    }
}
