/*
 * Drives the COPPA email web view and adds handling for a custom back button, which the view
 * manager exposes under the key backButton.
 */
package com.zalvovan.uiview.tos.coppa

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController

internal class CoppaEmailController(
    activity: Activity,
    dialog: Dialog,
    contents: Contents,
    listener: OnWebViewEventListener,
    config: WebViewConfig.Value
) : WebViewController(activity, dialog, contents, listener, config) {
    private val backButton: View?
        get() = viewManager.customViews?.get("backButton")

    fun disableBackButton() {
        backButton?.visibility = View.GONE
    }

    /**
     * A visible back button turns a back press into a close with RESULT_CODE_SHOW_AGE. Once
     * disableBackButton has hidden it, or if it is missing, back closes with the default result.
     */
    override fun onBackPressed() {
        val backButton = backButton
        if (backButton?.visibility == View.VISIBLE) {
            close(WebViewResult(CoppaEmailContents.RESULT_CODE_SHOW_AGE, ""))
        } else {
            close()
        }
    }
}
