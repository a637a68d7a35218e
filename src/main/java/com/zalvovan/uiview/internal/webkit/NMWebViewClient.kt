/*
 * Intercepts WebView navigation and tracks per-load error state for a BaseWebViewController. Both
 * shouldOverrideUrlLoading overloads pass the URL to onPageLoading. That method classifies it with
 * URLType.get, dispatches to a WebViewDeepLinkUtil helper, and consumes every type except DEFAULT.
 * isError is cleared in onPageStarted, set by onReceiveError and handed to
 * controller.onPageFinished, so it describes one load only. The framework overrides are final, so
 * subclasses customize through onPageLoading and onReceiveError.
 */
package com.zalvovan.uiview.internal.webkit

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zalvovan.Log
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.CookieUtil
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import java.util.Locale

open class NMWebViewClient(
    protected val controller: BaseWebViewController
) : WebViewClient() {

    /**
     * True once an error for the current load has been reported; each onPageStarted resets it, and
     * onPageFinished passes it to the controller.
     */
    var isError = false
        protected set

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d(TAG, "onPageStarted : $url")

        // Reset before notifying the controller, so an error from the previous page does not leak
        // into this load's onPageFinished.
        isError = false
        controller.onPageStarted(view, url, favicon)
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("shouldOverrideUrlLoading(view, request)")
    )
    /**
     * Older overload, kept final so subclasses override onPageLoading instead; super is consulted
     * only when onPageLoading returns false.
     */
    final override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Log.d(TAG, "shouldOverrideUrlLoading : $url")

        return onPageLoading(view, url) || super.shouldOverrideUrlLoading(view, url)
    }

    final override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        Log.d(TAG, "shouldOverrideUrlLoading : ${request?.url?.toString()}")

        // A null request gives a null url, which onPageLoading declines, so the WebView loads
        // normally.
        return onPageLoading(view, request?.url?.toString()) || super.shouldOverrideUrlLoading(view, request)
    }

    protected open
    fun onPageLoading(view: WebView?, url: String?): Boolean {
        if (view == null) {
            Log.w(TAG, "view is null")
            return false
        }

        // The deep link helpers need an Activity, so a WebView built on another context type keeps
        // default loading.
        val activity = view.context as? Activity ?: run {
            Log.w(TAG, "context is not Activity")
            return false
        }

        if (url.isNullOrEmpty()) {
            Log.w(TAG, "url is null or empty.")
            return false
        }

        val uri = Uri.parse(url)
        if (uri == null) {
            Log.w(TAG, "Uri.parse(url) is null.")
            return false
        }

        Log.d(TAG, "scheme: ${uri.scheme}, host: ${uri.host}, path: ${uri.path}")

        // A scheme-less string such as "page.html" parses with a null scheme and is left to the
        // WebView.
        if (uri.scheme.isNullOrEmpty()) {
            Log.d(TAG, "scheme is null of empty.")
            return false
        }

        // contentsName is needed here only for the OLD_SHOW prefix test.
        val urlType = URLType.get(url = url, contentsName = controller.contentsName)
        when (urlType) {
            URLType.SHOW -> {
                WebViewDeepLinkUtil.startShowDeepLink(activity = activity, uri = uri)
            }

            URLType.RUN -> {
                // The game code comes from the "gamecode" query parameter and may be null.
                WebViewDeepLinkUtil.startRunDeepLink(activity = activity, gameCode = uri.getQueryParameter("gamecode"))
            }

            URLType.REWARD -> {
                WebViewDeepLinkUtil.startRewardDeepLink(activity = activity, uri = uri, webView = view)
            }

            URLType.COPY -> {
                WebViewDeepLinkUtil.startCopyDeepLink(context = activity, uri = uri)
            }

            URLType.PASTE -> {
                WebViewDeepLinkUtil.startPasteDeepLink(
                    context = activity,
                    webView = view,
                    pasteCallback =  uri.getQueryParameter("callback")
                )
            }

            URLType.APP_EVENT -> {
                WebViewDeepLinkUtil.startAppEventDeepLink(activity = activity, uri = uri, trackingId = controller.trackingId)
            }

            URLType.OTHER_KIT -> {
                // The current contentsName is passed as the kit to close, alongside the callback
                // kit and trackingId.
                WebViewDeepLinkUtil.startOtherKitDeepLink(
                    activity = activity,
                    uri = uri,
                    closeKitName = controller.contentsName,
                    callbackKitName = controller.callbackKitName,
                    trackingId = controller.trackingId,
                )
            }

            URLType.INTENT -> {
                WebViewDeepLinkUtil.startIntentDeepLink(activity = activity, uri = uri, webView = view)
            }

            URLType.MARKET -> {
                WebViewDeepLinkUtil.startDeepLink(context = activity, uri = uri)
            }

            URLType.OLD_SHOW -> {
                Log.d(TAG, "click event")
                // Only the "url" query parameter is forwarded, not the whole clicked URL.
                WebViewDeepLinkUtil.startDeepLink(context = activity, url = uri.getQueryParameter("url"))
            }

            URLType.OLD_RUN -> {
                Log.d(TAG, "RUN WINDOW")
                val runUrl = url.substring(RUN_URL.length)
                WebViewDeepLinkUtil.startRunDeepLink(activity = activity, gameCode = runUrl)
            }

            URLType.OLD_REWARD -> {
                Log.d(TAG, "showViewListener.onRewarded")
                // The reward broadcast goes out through the application context before any
                // redirect is attempted.
                WebViewBroadcast.send(
                    context = activity.applicationContext,
                    action = WebViewBroadcast.ACTION_CALL_ON_REWARDED
                )

                val index = url.indexOf(ACTION_STRING)
                if (index > -1) {
                    val str = url.substring(index + ACTION_STRING.length)
                    Log.d("shouldOverrideUrlLoading - substring", str)
                    val redirectScheme = Uri.parse(str).scheme
                    if (redirectScheme.equals("http", ignoreCase = true) ||
                        redirectScheme.equals("https", ignoreCase = true)) {
                        view.loadUrl(str)
                    } else {
                        Log.w(TAG, "Unsupported redirect url : $str")
                    }
                }
            }

            URLType.OLD_PASTE -> {
                WebViewDeepLinkUtil.startPasteDeepLink(context = activity, webView = view, pasteCallback = "inputApply")
            }

            // Consumed without action: the URL is not loaded and nothing is started.
            URLType.INVALID_DEEPLINK -> {
                Log.w(TAG, "Invalid deeplink : $url")
            }

            URLType.UNKNOWN_DEEPLINK -> {
                // Any scheme not recognized above is passed whole to the system.
                WebViewDeepLinkUtil.startDeepLink(context = activity, url = url)
            }

            else -> {}
        }

        // OLD_WEB_SHOP reaches the empty else branch yet still returns true, so it is swallowed
        // silently.
        return (urlType != URLType.DEFAULT)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d(TAG, "onPageFinished : $url")

        // Cookies are synced on every finished load, before the controller receives this load's
        // isError.
        CookieUtil.sync()
        controller.onPageFinished(view, url, isError)

        (view as? NMWebView)?.apply {
            // Copies the loaded page title onto NMWebView's own title property.
            title = view?.title
        }

        super.onPageFinished(view, url)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        Log.d(TAG, "doUpdateVisitedHistory : $url")
        // Only a WebViewController receives history updates; other controllers do not.
        super.doUpdateVisitedHistory(view, url, isReload)
        (controller as? WebViewController)?.doUpdateVisitedHistory(view, url, isReload)
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("onReceivedError(view, request, error)")
    )
    final override
    /**
     * The older error callback carries no frame information, so it goes straight to
     * onReceiveError.
     */
    fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        onReceiveError(view, errorCode, description, failingUrl)
    }

    final override
    fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Subresource failures such as images or scripts are ignored, so only the main document
        // marks the load as failed; a null error is reported as code 0.
        if (request != null && request.isForMainFrame) {
            onReceiveError(
                view = view,
                errorCode = error?.errorCode ?: 0,
                description = error?.description?.toString(),
                failingUrl = request.url?.toString()
            )
        }
    }

    protected open
    /**
     * Subclass hook; an override that skips super leaves isError false, and onPageFinished then
     * reports success.
     */
    fun onReceiveError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        Log.w(TAG, "onReceivedError : $failingUrl : [$errorCode] $description")
        isError = true
    }

    protected
    /**
     * The scheme must always match; host and path are compared only when supplied.
     */
    fun isMatchedUrl(originUrl: String, targetScheme: String, targetHost: String? = null, targetPath: String? = null): Boolean {
        val uri = Uri.parse(originUrl)

        if (!WebViewDeepLinkUtil.matches(uri.scheme, targetScheme)) {
            return false
        }

        if (targetHost != null && !WebViewDeepLinkUtil.matches(uri.host, targetHost)) {
            return false
        }

        if (targetPath != null && !WebViewDeepLinkUtil.matches(uri.path, targetPath)) {
            return false
        }

        return true
    }

    /**
     * Classification result consumed by onPageLoading; OLD_WEB_SHOP has no dispatch branch there.
     */
    enum class URLType {
        DEFAULT,
        SHOW,
        RUN,
        REWARD,
        COPY,
        PASTE,

        APP_EVENT,
        OTHER_KIT,
        INTENT,
        MARKET,

        /**
         * @suppress
         * 이전 버전 지원
         */
        OLD_SHOW,
        OLD_RUN,
        OLD_REWARD,
        OLD_PASTE,
        OLD_WEB_SHOP,

        INVALID_DEEPLINK,
        UNKNOWN_DEEPLINK;

        companion object {
            @JvmStatic
            operator fun get(url: String?, contentsName: String): URLType? {
                if (url == null) {
                    return null
                }

                val uri = Uri.parse(url)

                if (uri.scheme == null) {
                    return null

                } else if (WebViewDeepLinkUtil.matches(uri.scheme, WebViewDeepLinkUtil.SCHEME)) {
                    if (WebViewDeepLinkUtil.matches(uri.host, "nmwebview")) {
                        // A bare "…://nmwebview" with no path is treated as UNKNOWN_DEEPLINK, so
                        // the whole URL goes to startDeepLink.
                        if (uri.path.isNullOrEmpty()) {
                            return UNKNOWN_DEEPLINK
                        } else if (WebViewDeepLinkUtil.matches(uri.path, "show")) {
                            return SHOW
                        } else if (WebViewDeepLinkUtil.matches(uri.path, "run")) {
                            return RUN
                        } else if (WebViewDeepLinkUtil.matches(uri.path, "reward")) {
                            return REWARD
                        } else if (WebViewDeepLinkUtil.matches(uri.path, "copy")) {
                            return COPY
                        } else if (WebViewDeepLinkUtil.matches(uri.path, "paste")) {
                            return PASTE
                        } else {
                            return INVALID_DEEPLINK
                        }

                    } else if (WebViewDeepLinkUtil.matches(uri.host, "app.event.manager")) {
                        return APP_EVENT
                    } else {
                        return OTHER_KIT
                    }

                } else if (WebViewDeepLinkUtil.matches(uri.scheme, "intent")) {
                    return INTENT

                } else if (WebViewDeepLinkUtil.matches(uri.scheme, "market")) {
                    return MARKET

                } else if (url.startsWith(contentsName) && uri.host == HOST_CLICK && uri.path == PATH_DEEPLINK) {
                    return OLD_SHOW

                } else if (url.startsWith(SCHEME_COMMON_WEBSHOP) && uri.host == HOST_CLICK) {
                    return OLD_WEB_SHOP

                } else if (url.contains(RUN_URL)) {
                    return OLD_RUN

                } else if (url.lowercase(Locale.ENGLISH).contains(REWARD_URL.lowercase(Locale.ENGLISH))) {
                    return OLD_REWARD

                } else if (url.lowercase(Locale.ENGLISH).contains(ACTION_COUPON_INPUT.lowercase(Locale.ENGLISH))) {
                    return OLD_PASTE

                } else if (uri.scheme == "http" || uri.scheme == "https") {
                    return DEFAULT
                }

                return UNKNOWN_DEEPLINK
            }
        }
    }

    companion object {
        /**
         * Logs are tagged with WebViewClient's class name, not this subclass's.
         */
        private val TAG = WebViewClient::class.java.name

        @Deprecated("v1.4.0")
        const val SCHEME_COMMON_WEBSHOP = "commonwebshop"

        @Deprecated("v1.4.0")
        const val HOST_CLICK = "click"

        @Deprecated("v1.4.0")
        private const val PATH_DEEPLINK = "/deeplink"

        @Deprecated("v1.4.0 : 유저가 보상을 받을 url")
        private const val REWARD_URL = "receiverewardok"

        @Deprecated("v1.4.0 게임 실행 형태의 url : http://[run]XX")
        const val RUN_URL = "run://"

        @Deprecated("v1.4.0 붙여넣기 딥링크")
        private const val ACTION_COUPON_INPUT = "couponinput"

        @Deprecated("v1.4.0 보상을 받을 url를 redirect시킬 action key")
        private const val ACTION_STRING = "action="
    }
}
