package com.zalvovan.uiview.tos.terms

import android.app.Activity
import android.app.Dialog

import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * Public Global for single terms pages. It shares the ZalvovanS.Tos preference file with
 * CoppaEmailGlobal. getWebViewController casts contents to SingleTermsContents, so only that type
 * may use this Global.
 */
object SingleTermsGlobal : Contents.Global() {
    /**
     * 0, because SingleTermsManager compares the kit's result codes with WebViewResult.create(i, 0).
     */
    override val contentsCode: Int = 0

    override val contentsName: String = "singleterms"

    override val preferenceConfig: WebViewPreference.Config = WebViewPreference.Config("ZalvovanS.Tos")

    /**
     * A single terms page gets a SingleTermsController, whose view manager holds the agree and
     * cancel buttons.
     */
    override fun getWebViewController(activity: Activity, dialog: Dialog, contents: Contents, listener: OnWebViewEventListener, config: WebViewConfig.Value): WebViewController =
        SingleTermsController(activity, dialog, contents as SingleTermsContents, listener, config)
}
