/*
 * Holds the shared settings for the common web view contents and builds a CommonWebView from a
 * deep-link show URI, taking the target from its url query parameter.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.net.Uri
import com.zalvovan.Log
import com.zalvovan.uiview.internal.util.DialogUtil
import com.zalvovan.uiview.internal.util.WebViewPreference

object CommonWebViewGlobal : Contents.Global() {

    private val TAG: String = CommonWebViewGlobal::class.java.name

    override val contentsCode: Int = 0

    override val contentsName: String = "commonwebview"

    override val preferenceConfig: WebViewPreference.Config =
        WebViewPreference.Config("ZalvovanS.CommonWebView")

    override val disableSetConfig: Boolean = true

    override fun getContentsForShowDeepLink(activity: Activity, showPathUri: Uri): Contents? {
        val url = showPathUri.getQueryParameter("url")
        // A missing or empty url parameter is logged, shown as an error dialog built from result
        // code 2, and yields no contents.
        if (url == null || url.isEmpty()) {
            val result = resultFactory.create(2, null, true)
            Log.w(TAG, result.message)
            DialogUtil.showErrorDialog(activity, result.resultCode)
            return null
        }
        // getQueryParameter has already decoded the value once, and Uri.decode decodes it a second
        // time.
        return CommonWebView(Uri.decode(url))
    }
}
