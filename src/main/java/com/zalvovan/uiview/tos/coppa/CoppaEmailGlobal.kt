/*
 * Registers the COPPA parent e-mail content type, named "coppa" with code 0. It shares the
 * "ZalvovanS.Tos" preference store with the single terms page. Every page of this type is given a
 * CoppaEmailController.
 */
package com.zalvovan.uiview.tos.coppa

import android.app.Activity
import android.app.Dialog

import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.util.WebViewPreference

internal object CoppaEmailGlobal : Contents.Global() {
    override val contentsCode: Int = 0

    override val contentsName: String = "coppa"

    override val preferenceConfig: WebViewPreference.Config = WebViewPreference.Config("ZalvovanS.Tos")

    /**
     * The parent e-mail page runs in a CoppaEmailController, which CoppaEmailWebViewClient and
     * CoppaEmailViewManager rely on.
     */
    override fun getWebViewController(activity: Activity, dialog: Dialog, contents: Contents, listener: OnWebViewEventListener, config: WebViewConfig.Value): WebViewController =
        CoppaEmailController(activity, dialog, contents, listener, config)
}
