/*
 * Wraps a Logger subclass tagged with the kit name. Its default context is built from session and
 * configuration values. e and w send errors and warnings only when the active network uses one of
 * five listed transports. Otherwise they log only the error code at debug level. d and i always
 * pass straight through.
 */
package com.zalvovan.uiview.tos

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.logger.LogConst
import com.zalvovan.logger.LogContext
import com.zalvovan.logger.Logger
import com.zalvovan.util.Utils

/**
 * A TOS Logger for Zalvovan Platform
 */
object TosLogger {

    private const val KIT_NAME = "TermsOfService"

    private object BaseLogger : Logger(tag = KIT_NAME, LogContext(kitTag = KIT_NAME, version = "4.10.0.1.1")) {
        override fun makeDefaultContext(): HashMap<String, Any?> {
            return hashMapOf(
                LogConst.contextKey("playerId") to SessionImpl.getInstance().playerID,
                LogConst.contextKey("worldId") to SessionImpl.getInstance().world,
                LogConst.contextKey("region") to SessionImpl.getInstance().region,
                LogConst.contextKey("zone") to ConfigurationImpl.getInstance().zone?.let {
                    // "real" becomes "prod" and "dev" becomes "cp-dev". Any other zone is kept as
                    // it is, and a null zone becomes an empty string through orEmpty.
                    when (it) {
                        "real" -> "prod"
                        "dev" -> "cp-dev"
                        else -> it
                    }
                }.orEmpty(),
                LogConst.contextKey("language") to ConfigurationImpl.getInstance().language,
                LogConst.contextKey("joinedCountryCode") to SessionImpl.getInstance().joinedCountryCode,
                LogConst.contextKey("countryCode") to SessionImpl.getInstance().countryCode,
                LogConst.contextKey("gameCode") to ConfigurationImpl.getInstance().gameCode,
                LogConst.contextKey("udid") to Utils.getAndroidID(ActivityManager.getInstance().applicationContext)
            )
        }

        /**
         * Returns false when there is no application context, when the active network has no
         * capabilities, or when any exception is thrown while asking ConnectivityManager.
         */
        fun isNetworkConnected(): Boolean {
            return ActivityManager.getInstance().applicationContext?.let { context ->
                try {
                    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    if (networkCapabilities != null) {
                        val connectionArray = intArrayOf(NetworkCapabilities.TRANSPORT_WIFI,
                            NetworkCapabilities.TRANSPORT_CELLULAR,
                            NetworkCapabilities.TRANSPORT_BLUETOOTH,
                            NetworkCapabilities.TRANSPORT_ETHERNET,
                            NetworkCapabilities.TRANSPORT_VPN)
                        // True if the network has at least one of these transports. A network with
                        // only some other transport counts as disconnected.
                        connectionArray.find { networkCapabilities.hasTransport(it) } != null
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    false
                }
            } ?: false
        }
    }

    @JvmStatic
    fun e(message: String, errorCode: String, extra: HashMap<String, Any?>? = null) {
        // The connectivity check runs again on every e or w call. Nothing is cached between calls.
        if (BaseLogger.isNetworkConnected()) {
            BaseLogger.e(message, errorCode, extra)
        } else {
            // When offline, the message and extra map are dropped, and only the error code reaches
            // the debug log.
            BaseLogger.d("[Network disconnection] $errorCode")
        }
    }

    @JvmStatic
    fun w(message: String, errorCode: String, extra: HashMap<String, Any?>? = null) {
        if (BaseLogger.isNetworkConnected()) {
            BaseLogger.w(message, errorCode, extra)
        } else {
            BaseLogger.d("[Network disconnection] $errorCode")
        }
    }

    @JvmStatic
    fun d(message: String) {
        BaseLogger.d(message)
    }

    @JvmStatic
    fun i(message: String) {
        BaseLogger.i(message)
    }
}
