/*
 * Routes Play Games plugin log calls through a private Logger subclass that tags entries with the
 * plugin kit name and attaches a context map of player, world, region, zone, language, country,
 * game code and device ID, read from the session and configuration singletons. Error and warning
 * calls first check for an active network with a usable transport. When there is none, they emit
 * only a debug line naming the error code and drop the message and extra map. Debug and info calls
 * pass straight through with no network check.
 */
package com.zalvovan.pgs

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

object PGSLogger {

    // Play Games Plugin Error Codes

    const val ERROR_GET_RECALL_PLAYER_ID = "PGS_RECALL_PLAYER_ID_ERROR"
    const val ERROR_GET_CURRENT_PLAYER_ID = "PGS_ERROR_GET_CURRENT_PLAYER_ID_ERROR"
    const val ERROR_GET_RECALL_SESSION_ID = "PGS_GET_RECALL_SESSION_ID_ERROR"
    const val ERROR_REQUEST_SERVER_SIDE_ACCESS = "PGS_ERROR_REQUEST_SERVER_SIDE_ACCESS_ERROR"

    const val WARNING_UPDATE_PLAYER_ID = "PGS_UPDATE_PLAYER_ID_WARNING"

    // Plugin info
    private const val KIT_NAME = "GooglePlus"
    private const val LOGGER_TAG = "GooglePlus"

    private object BaseLogger : Logger(LOGGER_TAG, LogContext(KIT_NAME, "4.8.0.2.1")) {

        override fun makeDefaultContext(): HashMap<String, Any?> {
            // Maps the configured zone to the name used in the log context: "real" becomes "prod",
            // "dev" becomes "cp-dev", any other value passes through unchanged, and null becomes
            // an empty string.
            val zone = when (val configZone = ConfigurationImpl.getInstance().zone) {
                "real" -> "prod"
                "dev" -> "cp-dev"
                else -> configZone ?: ""
            }

            // The singletons are read again on each call, so the map reflects session and
            // configuration state at the moment it is built.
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

        /**
         * Returns true only when the active network exposes one of the five listed transports. A
         * null context, no active network (null capabilities) or any exception from the
         * connectivity service all leave the result false.
         */
        fun isNetworkConnected() : Boolean {
            var hasTransport = false

            ActivityManager.getInstance().applicationContext?.let {
                try {
                    val connManager = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkCapabilities = connManager.getNetworkCapabilities(connManager.activeNetwork)
                    val availableNetworkTransports = intArrayOf(
                            NetworkCapabilities.TRANSPORT_WIFI,
                            NetworkCapabilities.TRANSPORT_CELLULAR,
                            NetworkCapabilities.TRANSPORT_ETHERNET,
                            NetworkCapabilities.TRANSPORT_BLUETOOTH,
                            NetworkCapabilities.TRANSPORT_VPN)

                    networkCapabilities?.let { networkCapabilities ->
                        for (transport in availableNetworkTransports) {
                            if (networkCapabilities.hasTransport(transport)) {
                                hasTransport = true
                                break
                            }
                        }
                    }
                }
                catch (e: Exception) {

                }
            }

            return hasTransport
        }
    }

    @JvmStatic
    fun e(message: String, errorCode: String, extra: HashMap<String, Any?>? = null) {
        // Only a connected send reaches BaseLogger.e; offline, the error shrinks to a debug line
        // that carries the code alone.
        if (BaseLogger.isNetworkConnected())
            BaseLogger.e(message, errorCode, extra)
        else
            BaseLogger.d("[Network disconnection] $errorCode")
    }

    @JvmStatic
    fun w(message: String, errorCode: String, extra: HashMap<String, Any?>? = null) {
        if (BaseLogger.isNetworkConnected())
            BaseLogger.w(message, errorCode, extra)
        else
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
}
