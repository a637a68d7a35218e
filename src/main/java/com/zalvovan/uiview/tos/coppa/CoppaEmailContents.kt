/*
 * Describes the web content for a COPPA email page. It loads coppaUrl and supplies
 * CoppaEmailGlobal, a CoppaEmailWebViewClient holding the Listener, and a CoppaEmailViewManager.
 * It also builds default and forced WebViewConfig values, and its result codes are what the
 * controller reports when closing.
 */
package com.zalvovan.uiview.tos.coppa

import android.content.Context
import android.view.WindowManager
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.webkit.NMWebViewClient

internal class CoppaEmailContents(
    private val coppaUrl: String,
    isFromShowCppAge: Boolean,
    private val listener: Listener
) : Contents() {
    companion object {
        private val TAG = CoppaEmailContents::class.java.name

        /**
         * Sent by CoppaEmailController when back is pressed while the custom back button is
         * visible. RESULT_SUCCESS pairs RESULT_CODE_SUCCESS with an empty message.
         */
        const val RESULT_CODE_SHOW_AGE = -1
        const val RESULT_CODE_SUCCESS = 1

        val RESULT_SUCCESS = WebViewResult(RESULT_CODE_SUCCESS, "")
    }

    override val defaultConfig: WebViewConfig = WebViewConfig().useDim(true)
        .byGMC2("coppaBackButton", CoppaEmailDefaultConfig)
        .addUserAgent("TermsOfService/4.10.0.1.1")

    /**
     * Unless isFromShowCppAge is true, the floating back button is forced off over any default
     * setting.
     */
    override val forcedConfig: WebViewConfig? = if (isFromShowCppAge) null else WebViewConfig()
        .useFloatingBackButton(false)

    /**
     * Resize mode keeps a focused email field visible above the keyboard by resizing the page.
     */
    override val softInputMode: Int = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    override fun onLoadUrl(context: Context): URLResult {
        return URLResult(coppaUrl, null)
    }

    override val global: Global
        get() {
            return CoppaEmailGlobal
        }

    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        return CoppaEmailWebViewClient(controller, listener)
    }

    override fun getViewManager(controller: WebViewController, config: WebViewConfig.Value): BaseViewManager {
        return CoppaEmailViewManager(controller, config)
    }

    interface Listener {
        fun onReportPlatformLog(message: String, detailCode: Int)
        fun onReportHandledException(ex: Exception)
    }
}
