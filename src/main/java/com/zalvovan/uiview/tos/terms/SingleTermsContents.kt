/*
 * Describes web view content that loads one term's URL with a dimmed background, a terms-specific
 * user agent and hardware acceleration turned off. It reports SingleTermsGlobal as its global. It
 * uses SingleTermsViewManager when paired with a SingleTermsController and falls back to the
 * generic ViewManager for any other controller.
 */
package com.zalvovan.uiview.tos.terms

import android.content.Context
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseViewManager

class SingleTermsContents(val termsData: TermsData) : Contents() {
    companion object {
        private val TAG: String = SingleTermsContents::class.java.name
    }

    override val global: Global
        get() {
            return SingleTermsGlobal
        }

    override val defaultConfig = WebViewConfig()
        .useDim(true)
        .addUserAgent("TermsOfService/4.10.0.1.1")

    override val hardwareAcceleration = false

    override fun onLoadUrl(context: Context): URLResult {
        val url = termsData.url
        val postData: ByteArray? = null
        return URLResult(url, postData)
    }

    override fun getViewManager(
        controller: WebViewController,
        config: WebViewConfig.Value
    ): BaseViewManager {
        return if (controller is SingleTermsController) {
            SingleTermsViewManager(controller, config)
        } else ViewManager(controller, config)
    }
}
