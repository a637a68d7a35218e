/*
 * Shared settings for buy-limit content: contents code 0, the name "buylimit" that
 * BuyLimitContents also uses to classify URLs, a preference config keyed "ZalvovanS.Tos", and a
 * controller built per dialog.
 */
package com.zalvovan.uiview.tos.buylimit

import android.app.Activity
import android.app.Dialog

import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.util.WebViewPreference

object BuyLimitGlobal : Contents.Global() {
    override val contentsCode: Int = 0

    override val contentsName: String = "buylimit"

    override val preferenceConfig: WebViewPreference.Config = WebViewPreference.Config("ZalvovanS.Tos")

    override fun getWebViewController(activity: Activity, dialog: Dialog, contents: Contents, listener: OnWebViewEventListener, config: WebViewConfig.Value): WebViewController =
        object : WebViewController(activity, dialog, contents, listener, config) {
            // Pressing back always closes the view at once, instead of running WebViewController's
            // own back handling.
            override fun onBackPressed() {
                close()
            }
        }

}
