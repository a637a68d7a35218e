/*
 * Sends error and warning reports to a private Logger subclass only while the device has an active
 * network on a recognized transport; when offline, it writes a debug line holding just the error
 * code. Debug and info messages pass straight through to the same logger. The private BaseLogger
 * performs the network check. It also overrides makeDefaultContext to build a context map from the
 * session and configuration singletons.
 */
package com.zalvovan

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

object CoreLogger {
    private const val LOGGER_TAG = "Core"
    private const val KIT_NAME = "Core"

    @JvmStatic
    fun e(
        message: String,
        errorCode: String,
        additionalContext: HashMap<String, Any?>? = null
    ) {
        // The full message and additionalContext reach BaseLogger.e only when a connection is
        // reported; otherwise both are dropped.
        if (BaseLogger.isNetworkConnected()) {
            BaseLogger.e(message, errorCode, additionalContext)
            return
        }
        // The offline fallback keeps only the error code at debug level, so code "E1" becomes
        // "[Network disconnection] E1".
        BaseLogger.d("[Network disconnection] $errorCode")
    }

    @JvmStatic
    fun w(
        message: String,
        errorCode: String,
        additionalContext: HashMap<String, Any?>? = null
    ) {
        // Warnings are gated the same way as errors in e.
        if (BaseLogger.isNetworkConnected()) {
            BaseLogger.w(message, errorCode, additionalContext)
            return
        }
        BaseLogger.d("[Network disconnection] $errorCode")
    }

    @JvmStatic
    fun d(message: String) {
        BaseLogger.d(message)
    }

    @JvmStatic
    fun i(message: String) {
        BaseLogger.i(message)
    }

    private object BaseLogger : Logger(LOGGER_TAG, LogContext(KIT_NAME, "4.10.0.1")) {
        /**
         * Returns false when the application context is null, when there is no active network or
         * capabilities, or when querying ConnectivityManager throws any exception.
         */
        fun isNetworkConnected(): Boolean {
            (ActivityManager.getInstance().applicationContext)?.let {
                try {
                    val service = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val capabilities = service.getNetworkCapabilities(service.activeNetwork)
                    // Any one of these transports is enough, and a network that has only other
                    // transports counts as disconnected.
                    val transportType = intArrayOf(
                        NetworkCapabilities.TRANSPORT_CELLULAR,
                        NetworkCapabilities.TRANSPORT_WIFI,
                        NetworkCapabilities.TRANSPORT_BLUETOOTH,
                        NetworkCapabilities.TRANSPORT_ETHERNET,
                        NetworkCapabilities.TRANSPORT_VPN
                    )
                    capabilities?.let {
                        for (type in transportType) {
                            if (capabilities.hasTransport(type)) {
                                // Returns at the first matching transport, so the order of the
                                // array does not change the result.
                                return true
                            }
                        }
                    }
                } catch (ignore: Exception) {}
            }
            return false
        }

        override fun makeDefaultContext(): HashMap<String, Any?> {
            // Maps the zone for the log context: "dev" becomes "cp-dev" and "real" becomes "prod".
            // Any other value passes through unchanged, and a null zone yields an empty string.
            val debug = ConfigurationImpl.getInstance().zone?.let {
                when (it) {
                    "dev" -> {
                        "cp-dev"
                    }
                    "real" -> {
                        "prod"
                    }
                    else -> {
                        it
                    }
                }
            } ?: ""
            val sessionImpl = SessionImpl.getInstance()
            val configuration = ConfigurationImpl.getInstance()
            // Session and configuration values are read from the singletons on each call, so every
            // map reflects their state at that moment.
            return hashMapOf(
                LogConst.contextKey("playerId") to sessionImpl.playerID,
                LogConst.contextKey("worldId") to sessionImpl.world,
                LogConst.contextKey("region") to sessionImpl.region,
                LogConst.contextKey("zone") to debug,
                LogConst.contextKey("language") to configuration.language,
                LogConst.contextKey("joinedCountryCode") to sessionImpl.joinedCountryCode,
                LogConst.contextKey("countryCode") to sessionImpl.countryCode,
                LogConst.contextKey("gameCode") to configuration.gameCode,
                LogConst.contextKey("udid") to Utils.getAndroidID(ActivityManager.getInstance().applicationContext)
            )
        }
    }
}
