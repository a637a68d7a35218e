/*
 * Shows one caller-supplied URL as web contents. onLoadUrl returns that URL unchanged unless it is
 * missing or the do-not-show-today check, skipped for deep-link opens, returns its own result.
 */
package com.zalvovan.uiview.contents

import android.content.Context
import com.zalvovan.uiview.WebViewConfig

class CommonWebView internal constructor(private val fixedUrl: String?) : Contents() {

    companion object {
        internal val TAG: String = CommonWebView::class.java.name
    }

    override val global:        Global get() = CommonWebViewGlobal
    override val defaultConfig: WebViewConfig =
        WebViewConfig().byGMC2StrokeColor()
                       .byGMC2Boolean("commonWebViewFloatingBackButton") { config, use ->
                           config.useFloatingBackButton(use)
                       }

    override fun onLoadUrl(context: Context): URLResult {
        if (fixedUrl.isNullOrEmpty()) {
            // Null and empty URLs both stop here with result code 2, so later steps only ever see
            // a non-empty URL.
            return toUrlResult(resultFactory.create(2))
        }
        if (!fromDeepLink) {
            checkDoNotShowToday(context, if (fixedUrl == null) "" else fixedUrl)
                .let {
                    // A non-null check result replaces the normal load result and is returned as
                    // is.
                    if (it != null)
                        return it
                }
        }
        return URLResult(fixedUrl, null)
    }
}
