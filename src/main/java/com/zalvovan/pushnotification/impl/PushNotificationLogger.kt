/*
 * Sends the push kit's log lines through one shared Logger. That Logger attaches session and
 * configuration context to each entry. makeDefaultContext reads the player, world, region, zone,
 * language, country codes, game code and device ID at each call, so entries reflect the current
 * session. e() forwards an error only when an active network with one of five transports exists;
 * otherwise it writes just the error code as a debug line. d() always forwards.
 */
package com.zalvovan.pushnotification.impl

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
 * A PushNotification Logger for Zalvovan Platform
 */
internal object PushNotificationLogger {

    // Plugin info
    private const val KIT_NAME = "PushNotification"
    private const val LOGGER_TAG = "PushNotification"

    /**
     * A nested object, so every caller of e and d goes through one Logger instance.
     */
    private object BaseLogger : Logger(LOGGER_TAG, LogContext(KIT_NAME, "4.9.0.3.1")) {

        override fun makeDefaultContext(): HashMap<String, Any?> {
            // Maps "real" to "prod" and "dev" to "cp-dev", keeps any other zone as is, and turns
            // null into "".
            val zone = when (val configZone = ConfigurationImpl.getInstance().zone) {
                "real" -> "prod"
                "dev" -> "cp-dev"
                else -> configZone ?: ""
            }

            // The values are read on each call, so an entry logged after sign-in carries the
            // current playerId; any of them may be null.
            return hashMapOf(
                LogConst.contextKey("playerId") to SessionImpl.getInstance().playerID,
                LogConst.contextKey("worldId") to SessionImpl.getInstance().world,
                LogConst.contextKey("region") to SessionImpl.getInstance().region,
                LogConst.contextKey("zone") to zone,

                LogConst.contextKey("language") to ConfigurationImpl.getInstance().language,
                LogConst.contextKey("joinedCountryCode") to SessionImpl.getInstance().joinedCountryCode,
                LogConst.contextKey("countryCode") to SessionImpl.getInstance().countryCode,
                LogConst.contextKey("gameCode") to ConfigurationImpl.getInstance().gameCode,

                LogConst.contextKey("udid") to Utils.getAndroidID(ActivityManager.getInstance().applicationContext)
            )
        }

        fun isNetworkConnected(): Boolean {
            // Without an application context, the network counts as disconnected.
            return ActivityManager.getInstance().applicationContext?.let { context ->
                try {
                    val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkCapabilities = connManager.getNetworkCapabilities(connManager.activeNetwork)
                    val availableNetworkTransports = intArrayOf(
                        NetworkCapabilities.TRANSPORT_WIFI,
                        NetworkCapabilities.TRANSPORT_CELLULAR,
                        NetworkCapabilities.TRANSPORT_ETHERNET,
                        NetworkCapabilities.TRANSPORT_BLUETOOTH,
                        NetworkCapabilities.TRANSPORT_VPN)

                    // Only the presence of a transport is checked, not whether the network reaches
                    // the internet; no capabilities means disconnected.
                    networkCapabilities != null && availableNetworkTransports.any { networkCapabilities.hasTransport(it) }
                } catch (e: Exception) {
                    // Any exception while querying the connection counts as offline.
                    false
                }
            } ?: false
        }
    }

    @JvmStatic
    fun e(message: String, errorCode: String, extra: HashMap<String, Any?>? = null) {
        // While offline only the error code reaches the debug log.
        if (BaseLogger.isNetworkConnected())
            // When offline, message and extra are not logged at all.
            BaseLogger.e(message, errorCode, extra)
        else
            BaseLogger.d("[Network disconnection] $errorCode")
    }

    @JvmStatic
    fun d(message: String) {
        BaseLogger.d(message)
    }
}
