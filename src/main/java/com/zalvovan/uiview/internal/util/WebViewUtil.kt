/*
 * Holds stateless helpers for web view code: a blocking wait for a callback-style method's value,
 * a context whose configuration follows the default locale, a text share chooser, a dimension
 * lookup, gateway URL resolution and URI normalization.
 */
package com.zalvovan.uiview.internal.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import com.zalvovan.Log
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.SessionImpl
import java.net.URI
import java.net.URISyntaxException
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@Suppress("unused")
object WebViewUtil {
    private val TAG = this::class.java.name

    fun <T> toSync(asyncMethod: (Continuation<T>) -> Unit): T =
        toSync(asyncMethod, 15)

    // Blocks until the async method delivers a value or the timeout passes.
    fun <T> toSync(asyncMethod: (Continuation<T>) -> Unit, awaitSeconds: Long): T {
        // The deque and the one-count latch are handed to the Continuation and read back here
        // after the wait.
        val deque = ArrayDeque<T>()
        val countDownLatch = CountDownLatch(1)
        val continuation = Continuation(deque, countDownLatch)
        asyncMethod(continuation)
        var result: T? = null
        try {
            // The boolean from await is ignored, so after a timeout the deque may still be empty
            // and peek gives null, which is then returned as T.
            countDownLatch.await(awaitSeconds, TimeUnit.SECONDS)
            result = deque.peek()
        } catch (e: InterruptedException) {
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    fun getLocaleContext(activity: Activity): Context {
        val locale = Locale.getDefault() ?: run {
            Log.w(TAG, "Locale.getDefault() is null")
            return activity.baseContext
        }

        val configuration = activity.applicationContext.resources?.configuration ?: run {
            Log.w(TAG, "android.contents.res.Configuration is null")
            return activity.baseContext
        }

        // Only the first configured locale is compared, by its string form such as en_US.
        val configurationLocale = configuration.locales[0]?.toString() ?: ""
        Log.d(TAG, "Locale.getDefault(): ${locale}, Configuration.locale: ${configurationLocale}")

        if (locale.toString() != configurationLocale) {
            Log.d(TAG, "Set Default Locale.")
            // Replaces the whole locale list with the default alone, for example ko_KR when the
            // configuration held en_US.
            configuration.setLocales(LocaleList(locale))
            activity.baseContext.resources.updateConfiguration(
                configuration,
                activity.resources.displayMetrics
            )
        }

        // From API 25 a new context built from the adjusted configuration is returned; below that
        // the base context, whose resources were already updated, is used.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            activity.baseContext.createConfigurationContext(configuration)
        } else {
            activity.baseContext
        }
    }

    fun share(context: Context, text: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_TEXT, text)
                type = "text/plain"
                if (context !is Activity) {
                    // Starting an activity from a context that is not an Activity needs a new
                    // task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
            Intent.createChooser(intent, null).also {
                context.startActivity(it)
            }
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun getDimensionPx(context: Context, dimenRes: Int): Int {
        return try {
            context.resources?.getDimensionPixelSize(dimenRes)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
            0
        } ?: 0
    }

    /**
     * An empty session URL counts as missing, so the platform URL is used, and an empty string if
     * that is null too.
     */
    fun getGatewayUrl(): String =
        SessionImpl.getInstance()
            .getUrl("gatewayUrl_webview")
            ?.ifEmpty { null }
            ?: PlatformDetails.getGatewayUrl() ?: ""

    fun normalizeUrl(url: String) =
        try {
            URI(url).normalize().toString()
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            url
        }
}
