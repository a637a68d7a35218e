package com.zalvovan.uiview.tos.coppa

import com.zalvovan.uiview.WebViewConfig

/**
 * GMC2 "coppaBackButton": "true" or "false" turns the floating back button of the parent e-mail
 * page on or off; any other value leaves the config as it is.
 */
internal object CoppaEmailDefaultConfig : (WebViewConfig, String?) -> Unit {
    override fun invoke(config: WebViewConfig, value: String?) {
        // Matching is case-sensitive, so TRUE or a null value changes nothing.
        when (value) {
            "true" -> config.useFloatingBackButton(true)
            "false" -> config.useFloatingBackButton(false)
        }
    }
}
