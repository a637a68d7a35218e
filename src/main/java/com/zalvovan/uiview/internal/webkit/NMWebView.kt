/*
 * Wraps the platform WebView so that every constructor applies the same cookie, JavaScript,
 * storage and zoom settings. It keeps typed references to the chrome and view clients that callers
 * install. Fullscreen checks, title delivery, error state and activity results are forwarded to
 * those stored clients, and fall back to a warning or false when none was set. onDestroy tears the
 * view down and, below API 28, clears a static field found by reflection in the companion.
 */
package com.zalvovan.uiview.internal.webkit

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.view.ViewGroup
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import java.lang.reflect.Field

/**
 * Class for webview kind of NMWebView(WebView + NMBWebChromeClient + NMBWebViewClient)
 */
@SuppressLint("all")
class NMWebView : WebView {

    /**
     * onScrollChanged passes this view plus the new and old horizontal and vertical offsets to the
     * listener.
     */
    interface OnScrollChangeListener {
        fun onScrollChange(view: NMWebView, l: Int, t: Int, oldl: Int, oldt: Int)
    }

    companion object {
        private val TAG = NMWebView::class.java.name

        /**
         * This is set only when the lookup succeeds below API 28 and stays null otherwise, which
         * makes the clearing step in onDestroy a no-op.
         */
        private var sConfigCallback: Field? = null

        init {
            if (Build.VERSION.SDK_INT < 28 /* Android P*/) {
                try {
                    val browserFrameClazz = Class.forName("android.webkit.BrowserFrame")

                    val declaredField = browserFrameClazz.getDeclaredField("sConfigCallback")

                    declaredField.isAccessible = true
                    sConfigCallback = declaredField
                } catch (e: Exception) {
                    // reflect 실패시에는 메모리 리크가 있어도 그냥 진행합니다.
                    // 크래시가 발생하지 않도록!!
                }
            }
        }
    }

    private var nmWebChromeClient: NMWebChromeClient? = null
    private var nmWebViewClient: NMWebViewClient? = null
    private var onScrollListener: OnScrollChangeListener? = null

    /**
     * This is true when the content height exceeds the view height. A 1000 px view with a 2400 px
     * scroll range is scrollable, while equal values are not.
     */
    val isScrollable: Boolean get() = height < computeVerticalScrollRange()

    val verticalScrollOffset: Int get() = computeVerticalScrollOffset()

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        initialize()
    }

    private fun initialize() {
        val cookieManager = CookieManager.getInstance()

        cookieManager.setAcceptCookie(true)
        // Third-party cookie acceptance is set per WebView instance, so it must run for each new
        // view.
        cookieManager.setAcceptThirdPartyCookies(this, true)

        val webSettings = settings

        webSettings.javaScriptEnabled = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // This appends to the existing agent string, so the default agent is kept and the suffix
        // follows it.
        webSettings.userAgentString = webSettings.userAgentString + " WebView/4.10.0.1.1"
        webSettings.textZoom = 100
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.setGeolocationEnabled(true)
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            webSettings.saveFormData = false
        }

        webSettings.displayZoomControls = false

        scrollBarStyle = SCROLLBARS_OUTSIDE_OVERLAY
        isScrollbarFadingEnabled = true

        // The debugging flag is static, so once any instance turns it on it applies to all
        // WebViews in the process.
        if (Configuration.getUseLog()) {
            // 로그 사용 시 웹 콘텐츠 디버깅을 켭니다.
            setWebContentsDebuggingEnabled(true)
        }
    }

    override fun setWebChromeClient(client: WebChromeClient?) {
        super.setWebChromeClient(client)

        // Any client is still installed on the view, but only this type is stored for the helpers.
        // Installing a different type leaves an earlier stored reference in place.
        if (client is NMWebChromeClient) {
            nmWebChromeClient = client
        }
    }

    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(client)

        if (client is NMWebViewClient) {
            nmWebViewClient = client
        }
    }

    fun isFullScreen(): Boolean {
        // Without a stored chrome client, this logs a warning and reports false instead of
        // failing.
        return nmWebChromeClient?.isFullScreen() ?: run {
            Log.w(TAG, "'NMBWebChromeClient' is required to run 'isFullScreen()'")
            false
        }
    }

    fun onHideCustomView() {
        nmWebChromeClient?.onHideCustomView() ?: run {
            Log.w(TAG, "'NMBWebChromeClient' is required to run 'onHideCustomView()'")
        }
    }

    /**
     * 크롬 클라이언트에 타이틀을 전달합니다.
     */
    fun setTitle(title: String?) {
        nmWebChromeClient?.onReceivedTitle(this, title) ?: run {
            Log.w(TAG, "'NMBWebChromeClient' is required to run 'setTitle()'")
        }
    }

    fun onDestroy() {
        Log.d(TAG, "onDestroy")

        (this.parent as? ViewGroup)?.removeView(this)

        removeAllViews()

        this.clearCache(false)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            this.destroyDrawingCache()
        }

        this.destroy()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // BrowserFrame의 static 콜백 참조를 해제합니다.
            try {
                // A null receiver is allowed because the field is static. Unlike the lookup in the
                // companion, a failure here is rethrown as a RuntimeException.
                sConfigCallback?.set(null, null)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are dropped without a log entry when no chrome client is stored.
        nmWebChromeClient?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Unpacks the Bundle into codes, a data string, extras and clip data, rebuilds an Intent and
     * passes it to the override above. Missing ints read as 0, and missing extras become an empty
     * Bundle.
     */
    fun onActivityResult(extras: Bundle) {
        val requestCode: Int = extras.getInt(WebViewBroadcast.EXTRA_REQUEST_CODE)
        val resultCode: Int = extras.getInt(WebViewBroadcast.EXTRA_RESULT_CODE)
        val dataString: String? = extras.getString(WebViewBroadcast.EXTRA_DATA)
        val browserExtras: Bundle? = extras.getBundle(WebViewBroadcast.EXTRA_EXTRAS)
        // From API 33 the typed getParcelable is used. Earlier levels read the value untyped, and
        // the safe cast turns anything that is not ClipData into null.
        val clipData: ClipData? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras.getParcelable(WebViewBroadcast.EXTRA_CLIP_DATA, ClipData::class.java)
        } else {
            @Suppress("DEPRECATION")
            extras.getParcelable<Parcelable>(WebViewBroadcast.EXTRA_CLIP_DATA) as? ClipData
        }

        val intent = Intent()
        intent.putExtras(browserExtras ?: Bundle())
        intent.data = Uri.parse(dataString ?: "")
        intent.clipData = clipData

        onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Reports no error when no view client of this type is stored.
     */
    fun isError(): Boolean = nmWebViewClient?.isError ?: false

    fun setOnScrollChangeListenerCompat(l: OnScrollChangeListener?) {
        this.onScrollListener = l
    }

    /**
     * Super runs first, so the view's own scroll handling completes before the listener sees the
     * new offsets.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        onScrollListener?.onScrollChange(this, l, t, oldl, oldt)
    }
}
