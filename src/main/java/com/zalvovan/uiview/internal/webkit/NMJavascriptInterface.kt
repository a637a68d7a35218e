/*
 * Bridges JSON messages posted by page script to native handlers and answers through a named
 * script callback. postMessage parses the text on the calling thread, then handles it on the main
 * looper, letting a subclass claim a method through onPostMessage before the built-in value, close
 * and share methods run. Lookups build a JSON object of found keys, which callback stores as
 * result and passes, escaped as one string argument, to the named function. Messages and warnings
 * are also echoed to the page console.
 */
package com.zalvovan.uiview.internal.webkit

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.zalvovan.Log
import com.zalvovan.auth.AuthDataManager
import com.zalvovan.base.GameDetails
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

open class NMJavascriptInterface(protected val webView: WebView, protected val controller: WebViewController) {

    companion object {
        private val TAG = NMJavascriptInterface::class.java.name

        private const val KEY_METHOD = "method"
        private const val KEY_PARAM = "param"
        private const val KEY_CALLBACK = "callback"
        private const val KEY_RESULT = "result"
    }

    /**
     * Methods marked with JavascriptInterface run off the main thread, so view and controller work
     * is posted here.
     */
    protected val handler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun postMessage(json: String?) {
        val jsonObj = try {
            // Null, empty or malformed input all become null and are only logged once on the main
            // thread.
            if (json.isNullOrEmpty())
                null
            else
                JSONObject(json)
        } catch (e: JSONException) {
            null
        }

        handler.post {
            log(json.toString())

            if (jsonObj == null) {
                logW("Json parsing failed")
                return@post
            }

            val method = jsonObj.optString(KEY_METHOD)
            var returnValue: String? = null

            val onPostMessageResult = onPostMessage(method, jsonObj)
            // A subclass returning true in first supplies the reply itself, even a null one, and
            // the built-in methods are skipped.
            if (onPostMessageResult.first)
                returnValue = onPostMessageResult.second
            else
                when (method) {
                    "getSDKValue" -> {
                        returnValue = getSDKValue(jsonObj)
                    }

                    "getClientValue" -> {
                        returnValue = getClientValue(jsonObj)
                    }

                    "close" -> {
                        close()
                    }

                    "share" -> {
                        share(jsonObj)
                    }

                    else -> {
                        logW("Not defined method")
                        // Unknown methods return before callback, so the page gets no reply.
                        return@post
                    }
                }

            callback(jsonObj, returnValue)
        }
    }

    protected open fun onPostMessage(
        method: String,
        jsonObj: JSONObject,
    ): Pair<Boolean, String?> =
        false to null

    private fun callback(jsonObj: JSONObject, returnValue: String?) {
        val callback = jsonObj.optString(KEY_CALLBACK)
        if (callback.isNullOrEmpty())
            return
        // Accepts dotted identifiers such as app.onResult, and rejects names with calls, brackets
        // or spaces such as cb().
        if (!callback.matches(Regex("[A-Za-z_\$][\\w\$]*(\\.[A-Za-z_\$][\\w\$]*)*"))) {
            logW("Invalid callback name")
            return
        }

        // A reply that parses as a JSON object is nested as an object; other text is stored as a
        // string.
        if (!returnValue.isNullOrEmpty())
            try {
                JSONObject(returnValue)
            } catch (e: JSONException) {
                returnValue
            }.also {
                jsonObj.put(KEY_RESULT, it)
            }

        handler.post {
            val jsonStr = jsonObj.toString()
            // With callback app.cb and message {"method":"close"} this builds
            // javascript:app.cb("{\"method\":\"close\"}"), so the page receives the JSON as text.
            val url = "javascript:${callback}(\"${
                jsonStr.replace("\\", "\\\\").replace("\"", "\\\"")
            }\")"
            Log.d(TAG, "JavascriptCallback : $url")
            webView.evaluateJavascript(url, null)
        }
    }

    private fun getSDKValue(jsonObj: JSONObject): String? {
        return getValue(jsonObj) {
            // Sources are tried in order and the first non-empty value wins: auth data, platform
            // details, game details, then session cookies.
            orNull(getAuthData(it))
                ?: orNull(PlatformDetails.get(it))
                ?: orNull(GameDetails.get(webView.context, it))
                ?: orNull(SessionImpl.getInstance().commonCookies.get(it))
        }
    }

    private fun orNull(s: String?) =
        if (s.isNullOrEmpty()) null else s

    private fun getClientValue(jsonObj: JSONObject): String? {
        return getValue(jsonObj) {
            orNull(controller.userData.get(it))
        }
    }

    private fun getValue(jsonObj: JSONObject, getData: ((key: String) -> String?)): String? {
        val paramLst = mutableListOf<String>()
        // param may be one key or an array of keys, whose items are turned into strings; any other
        // type, or a missing callback key, gives null.
        when (val param = jsonObj.opt(KEY_PARAM)) {
            is JSONArray -> {
                val size = param.length()
                for (i in 0 until size)
                    paramLst.add(param.get(i).toString())
            }

            is String -> paramLst.add(param)

            else -> {
                logW("Invalid param. String or StringArray required")
                return null
            }
        }

        if (jsonObj.opt(KEY_CALLBACK) == null) {
            logW("callback is null")
            return null
        }

        // Keys without a value are left out, so param [a, b] with only a mapped to x gives
        // {"a":"x"}.
        val result = JSONObject()
        paramLst.forEach { param ->
            getData(param)?.also {
                result.put(param, it)
            }
        }

        return result.toString()
    }

    // AuthDataManager.get is not accessible here, so it is reached via reflection.
    @SuppressLint("PrivateApi")
    private fun getAuthData(param: String): String? = try {
        val method =
            AuthDataManager::class.java.getDeclaredMethod("get", Context::class.java, String::class.java)
        method.isAccessible = true

        val instance =
            AuthDataManager::class.java.getDeclaredField("INSTANCE").let {
                it.get(null)
            }
        // Any reflection or invocation failure returns null, letting getSDKValue fall through to
        // the next source.
        method.invoke(instance, webView.context, param)?.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    private fun share(jsonObj: JSONObject) {
        val msg = jsonObj.optString(KEY_PARAM)

        handler.post {
            WebViewUtil.share(webView.context, msg)
        }
    }

    /**
     * Requires the controller to be a BaseWebViewController; otherwise the cast throws when the
     * posted task runs.
     */
    protected open fun close() {
        handler.post {
            (controller as BaseWebViewController).close()
        }
    }

    private fun logW(message: String) {
        log(message, "w")
    }

    protected fun log(message: String, level: String = "d") {
        handler.post {
            // JSONObject.quote yields a valid script string literal, and percent signs are encoded
            // so the javascript URL cannot decode them into other characters.
            webView.loadUrl("javascript:console.log(${JSONObject.quote(message).replace("%", "%25")})")

            // Unrecognized levels still reach the page console but skip the native log.
            when (level.lowercase(Locale.ENGLISH)) {
                "d" -> Log.d(TAG, message)
                "e" -> Log.e(TAG, message)
                "i" -> Log.i(TAG, message)
                "v" -> Log.v(TAG, message)
                "w" -> Log.w(TAG, message)
            }
        }
    }
}
