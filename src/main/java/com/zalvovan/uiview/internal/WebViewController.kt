/*
 * Drives one dialog that shows web content. It loads the contents' URL into the view manager's web
 * view and reacts to page and chrome callbacks by updating progress, title, navigation and error
 * views. It also routes back presses, closing and broadcast commands. The view manager is built
 * lazily from the contents. The contents get the first say on open, close and broadcasts through
 * their internal hooks, while the listener receives OPENED, CLOSED and REWARDED events. When a
 * page finishes and dim is off, the screen cutout is sent to the page as JSON, provided the page
 * defines the handler function.
 */
package com.zalvovan.uiview.internal

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.zalvovan.Log
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.WebViewState
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.template.CutoutInfo
import com.zalvovan.uiview.internal.util.ViewUtil
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import com.zalvovan.uiview.internal.util.WebViewPreference
import com.zalvovan.uiview.internal.webkit.NMWebChromeClient
import com.zalvovan.uiview.internal.webkit.NMWebView
import com.zalvovan.uiview.internal.webkit.NMWebViewClient

import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

open class WebViewController(
    override val activity: Activity,
    val dialog: Dialog,
    override val contents: Contents,
    val listener: OnWebViewEventListener,
    val config: WebViewConfig.Value,
) : BaseWebViewController {
    companion object {
        private val TAG: String
            get() = WebViewController::class.java.name
    }

    override val contentsName: String = contents.global.contentsName
    /**
     * Falls back to the global contents name when the contents give a null or empty callback kit
     * name, so "" yields contentsName.
     */
    override val callbackKitName: String = contents.callbackKitName
        .takeIf { it?.isNotEmpty() == true }
        ?: contents.global.contentsName
    val softInputMode = contents.softInputMode
    /**
     * Starts true and changes only through initImmersiveMode, which applies the window flag before
     * recording it.
     */
    var isImmersiveMode = true
        private set
    /**
     * A subclass may return null to turn off cutout delivery; sendCutoutInfoToWeb then logs and
     * returns without calling the page.
     */
    protected open val jsCutoutFunctionName: String? = "setCutout"
    /**
     * Built on first access rather than in the constructor, and every later call in this class
     * reads that same instance.
     */
    val viewManager: BaseViewManager by lazy {
        contents.getViewManagerInternal(this, config)
    }
    override val userData: HashMap<String, String>
        get() = config.userData
    override val trackingId
        get() = contents.trackingId
    val url = contents.url

    val contentView: View
        get() = viewManager.contentView

    fun initImmersiveMode(isImmersiveMode: Boolean) {
        ViewUtil.setImmersiveMode(dialog.window, isImmersiveMode)
        this.isImmersiveMode = isImmersiveMode
    }

    /**
     * Set only by initSoftInputMode in the adjust-resize case and handed back to ViewUtil on
     * dismiss; it stays null for other modes.
     */
    private var forcedAdjustSizeListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    open fun loadUrlOnCreate() {
        // A null postData loads the URL directly; otherwise its bytes are POSTed to the same URL,
        // and the empty-array fallback only satisfies the non-null parameter type.
        if (contents.postData == null) {
            viewManager.webView?.loadUrl(url)
        } else {
            viewManager.webView?.postUrl(url, contents.postData ?: ByteArray(0))
        }
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        // At page start the progress bar is shown and the back controls are resynced; the
        // refresh/stop toggle gets false here and true in onPageFinished.
        viewManager.apply {
            setProgressBarVisible(true)
            syncFloatingBack()
            syncControllerBarBackForward()
            toggleRefreshStop(false)
        }
    }

    override fun onPageFinished(
        view: WebView?,
        url: String?,
        isError: Boolean
    ) {
        viewManager.apply {
            setProgressBarVisible(false)
            syncFloatingBack()
            syncControllerBarBackForward()
            toggleRefreshStop(true)
            setErrorViewVisible(isError)
        }
        // Cutout info goes to the page only when the dialog is not dimmed, and it is sent after
        // every finished load, so each newly loaded page receives it.
        if (!config.useDim) {
            sendCutoutInfoToWeb(viewManager.webView, viewManager.cutoutInfo)
        }
    }

    open fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        // Only the back and navigation controls are resynced here; progress, refresh and error
        // views are left to the page callbacks.
        viewManager.apply {
            syncFloatingBack()
            syncControllerBarBackForward()
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        if (title.isNullOrEmpty() || (title.contains("://"))) {
            viewManager.titleText?.text = ""
        } else {
            viewManager.titleText?.text = title
        }
    }

    override fun addFullScreenView(
        fullScreenView: View?,
        callback: WebChromeClient.CustomViewCallback?
    ) {
        // The custom view callback is not kept; the full-screen view is simply added to the main
        // frame.
        viewManager.mainFrame?.addView(fullScreenView)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        viewManager.progressBar?.progress = newProgress
    }

    fun getWebViewClient(): NMWebViewClient {
        return contents.getWebViewClientInternal(this)
    }

    fun getWebChromeClient(): NMWebChromeClient {
        return contents.getWebChromeClientInternal(this)
    }

    open fun setContentView() {
        dialog.setContentView(viewManager.contentView)
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        viewManager.onConfigurationChanged(newConfig)
        requestChangeLayout()
    }

    open fun onBackPressed() {
        // Back handling runs in order: leave full screen first, then go back in web history, and
        // close only when there is no history left.
        val currentWebView = viewManager.webView
        (currentWebView as? NMWebView)?.let {
            if ((it).isFullScreen()) {
                it.onHideCustomView()
                return
            }
        }

        if (viewManager.webView?.canGoBack() == true) {
            viewManager.webView?.goBack()
        } else {
            onBackPressedClose()
        }
    }

    /**
     * The default closes with no result, which close hands to the contents as RESULT_OK; a
     * subclass can override what a back press at the start of history does.
     */
    open fun onBackPressedClose() {
        close()
    }

    open fun onOpened() {
        listener.onEvent(WebViewState.OPENED, WebViewResult.RESULT_OK)
        contents.onOpenedInternal(activity, this)
    }

    /**
     * A close without a result (close button, back press, cancel) is handed to the contents as
     * RESULT_OK. The CLOSED event is sent only if the contents return a non-null result; the
     * dialog is dismissed either way.
     */
    override fun close(onClosedResult: WebViewResult?) {
        // Whatever the contents return decides the listener event, and a null return suppresses
        // CLOSED while the dismiss below still runs.
        val onClosedInternalResult =
            contents.onClosedInternal(activity, this, onClosedResult ?: WebViewResult.RESULT_OK)
        onClosedInternalResult?.let {
            listener.onEvent(
                WebViewState.CLOSED,
                it,
            )
        }
        dialog.dismiss()
    }

    override fun doNotShowToday() {
        // The do-not-show-today flag is saved under the contents' key before closing, so the close
        // happens only after the save.
        WebViewPreference.with(activity, contents.global.preferenceConfig).saveNotShowToday(contents.doNotShowTodayKey)
        close()
    }

    open fun onDismiss() {
        // Releases the adjust-resize listener, which may be null, and destroys the web view only
        // when it is an NMWebView.
        ViewUtil.releaseForcedAdjustSize(dialog, forcedAdjustSizeListener)
        (viewManager.webView as? NMWebView)?.onDestroy()
    }

    fun initSoftInputMode(dialog: Dialog) {
        // Adjust-resize goes through ViewUtil.applyAdjustResize, whose returned layout listener is
        // kept for release in onDismiss; every other mode is set directly on the window.
        when (softInputMode) {
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE -> {
                forcedAdjustSizeListener = ViewUtil.applyAdjustResize(dialog)
            }

            else -> {
                dialog.window?.setSoftInputMode(softInputMode)
            }
        }
    }

    /**
     * Builds the page argument: rotation as the orientation string, margin as a
     * top/right/bottom/left shorthand carrying only horizontal insets, and one such string per
     * notch in area. If pixelToDp turns safeInsetRight into 0 and safeInsetLeft into 16, margin is
     * "0px 0px 0px 16px".
     */
    protected open fun parseToJsCutoutFunctionParam(cutoutInfo: CutoutInfo?): String? {
        if (cutoutInfo == null) {
            return null
        } else {
            val jsObj = JSONObject()
            jsObj.put("rotation", cutoutInfo.screenOrientation.toString())
            jsObj.put(
                "margin",
                "0px ${ViewUtil.pixelToDp(cutoutInfo.safeInsetRight)}px 0px ${
                    ViewUtil.pixelToDp(
                        cutoutInfo.safeInsetLeft
                    )
                }px"
            )
            val areas = JSONArray()
            cutoutInfo.notchPositions.forEach {
                areas.put("${ViewUtil.pixelToDp(it.top)}px ${ViewUtil.pixelToDp(it.right)}px ${ViewUtil.pixelToDp(it.bottom)}px ${ViewUtil.pixelToDp(it.left)}px")
            }
            jsObj.put("area", areas)
            return jsObj.toString()
        }
    }

    open fun sendCutoutInfoToWeb(webView: WebView?, cutoutInfo: CutoutInfo?) {
        // Each missing piece logs and returns early, so no script is evaluated.
        webView ?: run { Log.d(TAG, "webview is null"); return }
        jsCutoutFunctionName ?: run { Log.d(TAG, "jsCutoutFunctionName is null"); return }
        val jsCutoutFunctionParam = parseToJsCutoutFunctionParam(cutoutInfo)
        jsCutoutFunctionParam ?: run { Log.d(TAG, "jsCutoutFunctionParam is null"); return }
        // Call the page's cutout handler only if the page defines it
        webView.evaluateJavascript("typeof $jsCutoutFunctionName") { value ->
            if (value.isNullOrEmpty() || !value.equals("\"function\"", true)) {
                Log.d(TAG, "sendCutoutInfoToWeb : Not defined js cutout function")
                return@evaluateJavascript
            }
            val cutout = "$jsCutoutFunctionName($jsCutoutFunctionParam)"
            Log.d(TAG, "sendCutoutInfoToWeb : $cutout")
            // The handler's return value is ignored because no callback is passed.
            webView.evaluateJavascript(cutout, null)
        }
    }

    internal fun requestChangeLayout() {
        viewManager.requestChangeLayout(dialog)
    }

    fun getBroadcastReceiver(): WebViewBroadcast.WebViewBroadcastReceiver {
        return object : WebViewBroadcast.WebViewBroadcastReceiver() {
            /**
             * A main-looper handler owned by this receiver, used to delay and coalesce resume
             * work.
             */
            private val handler = Handler(Looper.getMainLooper())
            override fun onReceive(
                context: Context?,
                intent: Intent
            ) {
                val extras = intent.extras
                if (extras == null) {
                    Log.w(TAG, "extras is null")
                    return
                }
                Log.d(TAG, extras.toString())
                // A missing action becomes "", which matches no case and ends in the
                // unknown-action log unless the contents claim it.
                val action = extras.getString(WebViewBroadcast.EXTRA_ACTION) ?: ""

                // The contents see every broadcast first, and returning true consumes it before
                // any default handling.
                if (contents.onReceivedBroadcastInternal(
                        activity,
                        action,
                        extras,
                        this@WebViewController,
                    )
                ) {
                    return
                }

                when (action) {
                    WebViewBroadcast.ACTION_CALL_ON_CLOSED -> {

                        listener.onEvent(WebViewState.CLOSED, WebViewResult.RESULT_OK)
                    }
                    WebViewBroadcast.ACTION_CALL_ON_REWARDED -> {
                        listener.onEvent(WebViewState.REWARDED, WebViewResult.RESULT_OK)
                    }
                    WebViewBroadcast.ACTION_CLOSE -> {
                        // A close broadcast that carries a close id applies only when the id
                        // equals this controller's trackingId; without an id, every receiver
                        // closes.
                        if (extras.getString(WebViewBroadcast.EXTRA_CLOSE_ID) != null &&
                            extras.getString(WebViewBroadcast.EXTRA_CLOSE_ID) != trackingId) {
                            return
                        }
                        var result: WebViewResult? = null
                        // Int.MIN_VALUE marks an absent result code, so close receives null and
                        // the contents get RESULT_OK. With a code present, the message defaults to
                        // "" and data may be null.
                        val resultCode = extras.getInt(WebViewBroadcast.EXTRA_RESULT_CODE, Int.MIN_VALUE)
                        if (resultCode != Int.MIN_VALUE) {
                            result = WebViewResult(
                                resultCode,
                                extras.getString(WebViewBroadcast.EXTRA_MESSAGE) ?: "",
                                extras.getString(WebViewBroadcast.EXTRA_DATA),
                            )
                        }
                        close(result)
                    }
                    WebViewBroadcast.ACTION_ON_RESUME -> {
                        // Clearing pending callbacks first means several resume broadcasts within
                        // 300 ms show the dialog and resume the web view only once, from the last
                        // one.
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed({
                            dialog.show()
                            viewManager.webView?.onResume()
                        }, 300)
                    }

                    WebViewBroadcast.ACTION_ON_PAUSE -> {
                        viewManager.webView?.onPause()
                    }

                    WebViewBroadcast.ACTION_ON_STOP -> {
                        // Stop only hides the dialog, and a later resume broadcast shows it again
                        // after the delay.
                        dialog.hide()
                    }

                    WebViewBroadcast.ACTION_ON_DESTROY -> {
                        close()
                    }

                    WebViewBroadcast.ACTION_ON_CONFIGURATION_CHANGED -> {
                        onConfigurationChanged(
                            Configuration().apply {
                                orientation = extras.getInt(WebViewBroadcast.EXTRA_ORIENTATION)
                            },
                        )
                    }

                    WebViewBroadcast.ACTION_ON_INITIALIZED_SESSION, WebViewBroadcast.ACTION_ON_SIGNED_SESSION -> {
                        // Do Nothing.
                    }

                    WebViewBroadcast.ACTION_ON_UPDATED_SESSION -> {
                        extras.getInt(WebViewBroadcast.EXTRA_ACTION_CODE)
                    }

                    WebViewBroadcast.ACTION_ON_ACTIVITY_RESULT -> {
                        (viewManager.webView as? NMWebView)?.onActivityResult(extras)
                    }

                    WebViewBroadcast.ACTION_ON_REQUEST_PERMISSIONS_RESULT -> {
                        extras.getInt(WebViewBroadcast.EXTRA_REQUEST_CODE)
                        extras.getStringArray(WebViewBroadcast.EXTRA_PERMISSIONS)
                        extras.getIntArray(WebViewBroadcast.EXTRA_GRANT_RESULTS)
                    }

                    else -> {
                        Log.w(TAG, "unknown action")
                    }
                }
            }
        }
    }
}
