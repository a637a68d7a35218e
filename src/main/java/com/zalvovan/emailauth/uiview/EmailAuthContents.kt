/*
 * Shows one email auth page in the web view kit and turns its completion deep link into a close
 * result. The page loads from the URL passed in, is laid out by EmailAuthViewManager, and is drawn
 * over a dimmed background. Its web client watches every load; the emailauth deep link of the kit
 * closes the view with RESULT_CODE_DONE and any accessToken and userKey query values as data.
 * EmailAuthGlobal supplies the contents name and the preference store this page uses.
 */
package com.zalvovan.emailauth.uiview

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.util.WebViewPreference
import com.zalvovan.uiview.internal.webkit.NMWebViewClient

/**
 * An email auth page in the web view kit, laid out by EmailAuthViewManager. The page reports that
 * it is done with the deep link nmwebview/emailauth (after a sign-in carrying accessToken and
 * userKey), which closes the view with RESULT_CODE_DONE and those values as data.
 */
class EmailAuthContents(private val pageUrl: String) : Contents() {
    companion object {
        /**
         * The close code EmailAuthV2Impl.onClosed treats as a finished page; any other code
         * becomes CANCELED.
         */
        const val RESULT_CODE_DONE = 1
    }

    override val defaultConfig: WebViewConfig = WebViewConfig().useDim(true)

    override val global: Global
        get() = EmailAuthGlobal

    override fun onLoadUrl(context: Context): URLResult = URLResult(pageUrl, null)

    override fun getViewManager(controller: WebViewController, config: WebViewConfig.Value): BaseViewManager =
        EmailAuthViewManager(controller, config)

    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient =
        object : NMWebViewClient(controller) {
            override fun onPageLoading(view: WebView?, url: String?): Boolean {
                // A matching deep link is consumed, and returning true keeps the web view from
                // loading it.
                if (isMatchedUrl(url ?: "", WebViewDeepLinkUtil.SCHEME, WebViewDeepLinkUtil.HOST_CURRENT_KIT, "emailauth")) {
                    val uri = Uri.parse(url)
                    val data = HashMap<String, Any>()
                    for (key in listOf("accessToken", "userKey")) {
                        uri.getQueryParameter(key)?.let { data[key] = it }
                    }
                    // With neither parameter present the data is null, so the caller reports
                    // SUCCESS without changing its stored pair.
                    controller.close(WebViewResult(RESULT_CODE_DONE, "", data.ifEmpty { null }))
                    return true
                }
                return super.onPageLoading(view, url)
            }
        }
}

internal object EmailAuthGlobal : Contents.Global() {
    override val contentsCode: Int = 0

    override val contentsName: String = "emailauth"

    /**
     * Names the preference store the web view kit keeps for this contents.
     */
    override val preferenceConfig: WebViewPreference.Config = WebViewPreference.Config("ZalvovanS.EmailAuth")
}
