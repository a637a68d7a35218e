/*
 * Builds deep-link URIs for an in-app web view and dispatches the links the web view raises. A URI
 * whose scheme equals SCHEME is handed to ActivityManager.onNewIntent, and any other scheme goes
 * to Context.startActivity. The per-path handlers read query parameters and do one of three
 * things: route a new link back through startDeepLink, call a JavaScript function in the WebView
 * through a javascript: URL, or use the clipboard. The object holds no mutable state, but SCHEME
 * is read fresh from the configuration each time it is used.
 */
package com.zalvovan.uiview.internal.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView

import com.zalvovan.Log
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.util.Utils

import org.json.JSONObject

import java.net.URISyntaxException

object WebViewDeepLinkUtil {
    private val TAG = WebViewDeepLinkUtil::class.java.name
    @JvmField
    val SCHEME_MARKET = "market"
    @JvmField
    val SCHEME_INTENT = "intent"
    /**
     * Recomputed on every read, so it follows the current game code; with no configuration or a
     * null gameCode it is just "nm", and gameCode "abc" gives "nmabc".
     */
    val SCHEME: String
        get() = "nm" + (ConfigurationImpl.getInstance()?.gameCode ?: "")
    @JvmField
    val HOST_CURRENT_KIT = "nmwebview"
    @JvmField
    val HOST_APP_EVENT = "app.event.manager"
    @JvmField
    val PATH_RUN = "run"
    @JvmField
    val PATH_SHOW = "show"
    @JvmField
    val PATH_REWARD = "reward"
    @JvmField
    val PATH_COPY = "copy"
    @JvmField
    val PATH_PASTE = "paste"
    @JvmField
    val PATH_PURCHASE = "purchase"
    /**
     * Strips every "/" from the first value only, then compares ignoring case, so "/Show" matches
     * "show"; two nulls count as a match through Kotlin's nullable equals extension.
     */
    fun matches(uriValue1: String?, uriValue2: String?): Boolean {
        return uriValue1?.replace("/", "").equals(uriValue2, ignoreCase = true)
    }

    /**
     * Each read builds and logs a new URI on the app-event host with path purchase and
     * resultCode=0.
     */
    val rewardedUri: Uri
        get() {
            val uri = Uri.Builder()
                .scheme(SCHEME)
                .authority(HOST_APP_EVENT)
                .path(PATH_PURCHASE)
                .appendQueryParameter("resultCode", "0")
                .build()
            Log.i(TAG, uri.toString())
            return uri
        }

    /**
     * The URI has scheme SCHEME, the given kit name as authority and path callback, with no query.
     */
    fun getCallbackUri(kitName: String): Uri {
        val uri = Uri.Builder()
            .scheme(SCHEME)
            .authority(kitName)
            .path("callback")
            .build()
        Log.i(TAG, uri.toString())
        return uri
    }

    /**
     * A null closeId becomes an empty value, so the closeId parameter is always present in the
     * URI.
     */
    fun getCloseUri(kitName: String, closeId: String?): Uri {
        val uri = Uri.Builder()
            .scheme(SCHEME)
            .authority(kitName)
            .path("close")
            .appendQueryParameter("closeId", closeId ?: "")
            .build()
        Log.i(TAG, uri.toString())
        return uri
    }

    /**
     * A null url is parsed as an empty string, which has no scheme, so the other overload logs it
     * as invalid and returns.
     */
    fun startDeepLink(context: Context?, url: String?) {
        val uri = Uri.parse(url ?: "")
        startDeepLink(context, uri)
    }

    fun startDeepLink(context: Context?, uri: Uri) {
        if (context == null) {
            Log.w(TAG, "context is null")
            return
        }
        val scheme = uri.scheme
        if (scheme == null) {
            Log.e(TAG, "invalid uri : $uri")
            return
        }
        Log.v(TAG, "deeplink : $uri")
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
        // context.
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The app's own scheme never reaches the system; the intent is delivered in-process
        // through ActivityManager.onNewIntent.
        if (scheme.equals(SCHEME, ignoreCase = true)) {
            ActivityManager.getInstance().onNewIntent(intent)
        } else {
            // Any failure, such as no activity handling the URI, is printed and swallowed, and the
            // caller gets no signal.
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true only when the url parameter is non-empty; that value then passes through the
     * same scheme dispatch as any other link.
     */
    fun startShowDeepLink(activity: Activity, uri: Uri): Boolean {
        val loadUrl = uri.getQueryParameter("url")
        Log.d(TAG, "/show url:loadUrl")
        if (!loadUrl.isNullOrEmpty()) {
            startDeepLink(activity, loadUrl)
            return true
        }
        Log.d(TAG, "/show url is null or empty")
        return false
    }

    /**
     * The game info URL is read from the session on each call; with an empty gameCode no dialog is
     * shown and false is returned.
     */
    fun startRunDeepLink(activity: Activity, gameCode: String?, runnable: Runnable? = null): Boolean {
        Log.d(TAG, "/run gameCode:$gameCode")
        if (!gameCode.isNullOrEmpty()) {
            val gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl")
            DialogUtil.showRunOrInstallGame(activity, gameInfoUrl, gameCode, runnable)
            return true
        }
        Log.d(TAG, "/run gameCode is null or empty")
        return false
    }

    /**
     * The rewarded broadcast is sent first, even when there is no callback; callback=onReward then
     * runs javascript:onReward() with no arguments.
     */
    fun startRewardDeepLink(activity: Activity, uri: Uri, webView: WebView?) {
        WebViewBroadcast.send(activity.applicationContext, WebViewBroadcast.ACTION_CALL_ON_REWARDED)
        val callback = uri.getQueryParameter("callback")
        if (!callback.isNullOrEmpty() && webView != null) {
            webView.loadUrl("javascript:$callback()")
        }
    }

    /**
     * A null context or a missing clipboard service leaves clipboard null, so nothing is copied
     * and nothing is logged.
     */
    fun startCopyDeepLink(context: Context?, uri: Uri) {
        val copyText = uri.getQueryParameter("text")
        Log.v("copyText", copyText)
        if (!copyText.isNullOrEmpty()) {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("simple text", copyText)
            clipboard?.setPrimaryClip(clip)
        } else {
            Log.w(TAG, "copyText is null or empty")
        }
    }

    /**
     * All three inputs must be present: a non-empty callback, non-empty clipboard text and a
     * WebView. For example, clipboard text abc with callback onPaste loads
     * javascript:onPaste("abc").
     */
    fun startPasteDeepLink(context: Context, webView: WebView?, pasteCallback: String?) {
        val clipData = Utils.getClipData(context)
        Log.v(TAG, "/paste requested")
        if (!pasteCallback.isNullOrEmpty()) {
            if (!clipData.isNullOrEmpty()) {
                if (webView != null) {
                    // clipboard text is passed as an escaped JS string literal
                    webView.loadUrl("javascript:$pasteCallback(${JSONObject.quote(clipData)})")
                }
            } else {
                Log.w(TAG, "clipData is null or empty")
            }
        } else {
            Log.d(TAG, "callback is null or empty")
        }
    }

    /**
     * The close request with RESULT_OK is made right after dispatch, whether or not the link was
     * handled.
     */
    fun startAppEventDeepLink(activity: Activity, uri: Uri, trackingId: String) {
        startDeepLink(activity, uri)
        WebViewBroadcast.requestClose(WebViewResult.RESULT_OK, trackingId)
    }

    /**
     * The parameters are appended to the existing query and no key is replaced, so a URI that
     * already carries close, closeId or callback ends up with duplicates.
     */
    fun startOtherKitDeepLink(activity: Activity, uri: Uri, closeKitName: String, callbackKitName: String, trackingId: String) {
        val uriBuilder = uri.buildUpon()
        val newUri = uriBuilder.appendQueryParameter("close", closeKitName)
            .appendQueryParameter("closeId", trackingId)
            .appendQueryParameter("callback", callbackKitName)
            .build()
        startDeepLink(activity, newUri)
    }

    fun startIntentDeepLink(activity: Activity, uri: Uri, webView: WebView?) {
        // Declared outside the try so the ActivityNotFoundException branch can read the parsed
        // intent; it stays null if parsing throws.
        var intent: Intent? = null
        try {
            intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
            // The BROWSABLE category is added and the component and selector are cleared, so the
            // parsed link cannot name an explicit target and is resolved only through intent
            // filters.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            activity.startActivity(intent)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        } catch (e: ActivityNotFoundException) {
            val fallbackUrl = intent?.getStringExtra("browser_fallback_url")
            if (!fallbackUrl.isNullOrEmpty()) {
                webView?.loadUrl(fallbackUrl)
                return
            }
            val packageName = intent?.getPackage()
            if (!packageName.isNullOrEmpty()) {
                startDeepLink(activity, "market://details?id=$packageName")
                return
            }
        }
    }
}
