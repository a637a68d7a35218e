/*
 * Holds the forum-wide settings shared by every Forum instance: the type numbers, contents code 4
 * and name "forum", and the preference names. It turns a show deep link into the matching Forum
 * subclass. For an unknown type or an empty guild id, it logs a warning, shows an error dialog and
 * returns null. It also supplies the controller that updates the progress bar, the back and
 * forward buttons and the error view as the page loads.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import com.zalvovan.Log
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.util.DialogUtil
import com.zalvovan.uiview.internal.util.WebViewPreference

object ForumGlobal : Contents.Global() {
    /**
     * These numbers are matched both against the deep link "type" parameter and against the type
     * Forum receives from its subclasses.
     */
    const val TYPE_OFFICIAL = 1
    const val TYPE_GUILD = 2
    const val TYPE_INTRO = 3

    private val TAG = ForumGlobal::class.java.name

    override val contentsCode: Int
        get() = 4
    override val contentsName: String
        get() = "forum"

    /**
     * The preference names under which forum web view settings are stored; the second one holds
     * the skip count.
     */
    override val preferenceConfig: WebViewPreference.Config = WebViewPreference.Config(
        "ZalvovanS.ForumWebView",
        "ZalvovanS.ForumWebViewSkipCount"
    )

    override fun getContentsForShowDeepLink(
        activity: Activity,
        showPathUri: Uri
    ): Contents? {
        // stays -9999 when the type is missing or not a number, which reports an invalid type
        var type = -9999

        try {
            type = Integer.parseInt(showPathUri.getQueryParameter("type") ?: "")
        } catch (e: NumberFormatException) {
        }

        // For example, type=2&guildId=abc gives Forum.Guild("abc"), while type=2 without a guildId
        // shows an error dialog and opens nothing.
        return when (type) {
            TYPE_OFFICIAL -> Forum.Official()
            TYPE_GUILD -> {
                val guildId = showPathUri.getQueryParameter("guildId")

                if (guildId.isNullOrEmpty()) {
                    val errorResult = resultFactory.create(
                        WebViewResult.RESULT_CODE_FORUM_EMPTY_GUILD_ID,
                        null,
                        true
                    )
                    Log.w(TAG, errorResult.message)
                    DialogUtil.showErrorDialog(activity, errorResult.resultCode)
                    null
                } else {
                    Forum.Guild(guildId)
                }
            }
            TYPE_INTRO -> Forum.Intro()
            else -> {
                // The rejected type number goes into the message; if parsing failed, that number
                // is -9999.
                val errorResult = resultFactory.create(
                    WebViewResult.RESULT_CODE_FORUM_INVALID_FORUM_TYPE,
                    null,
                    true,
                    format = type.toString()
                )
                Log.w(TAG, errorResult.message)
                DialogUtil.showErrorDialog(activity, errorResult.resultCode)
                null
            }
        }
    }

    override fun getWebViewController(
        activity: Activity,
        dialog: Dialog,
        contents: Contents,
        listener: OnWebViewEventListener,
        config: WebViewConfig.Value
    ): WebViewController {
        return object :
            WebViewController(activity, dialog, contents, listener, config) {

            /**
             * When loading starts, the progress bar is shown and the back and forward controls are
             * synced with the web view.
             */
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                viewManager.also {
                    it.setProgressBarVisible(true)
                    it.syncControllerBarBackForward()
                    it.toggleRefreshStop(false)
                }
            }

            /**
             * When loading finishes, the progress bar is hidden and the error view is shown only
             * if the load failed.
             */
            override fun onPageFinished(view: WebView?, url: String?, isError: Boolean) {
                viewManager.also {
                    it.setProgressBarVisible(false)
                    it.syncControllerBarBackForward()
                    it.toggleRefreshStop(false)
                    it.setErrorViewVisible(isError)
                }
            }

            /**
             * This override is empty, so updates to visited history cause no view changes for
             * forum pages.
             */
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            }
        }
    }
}
