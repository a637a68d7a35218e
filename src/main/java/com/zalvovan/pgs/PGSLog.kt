/*
 * Builds key-value maps and sends them through LogImpl.sendPlatformLog under fixed type codes. One
 * map holds Play Games player stats and the other holds a plugin version report. Each map includes
 * the game code, taken here from ConfigurationImpl or passed in by the caller.
 */
package com.zalvovan.pgs

import com.google.android.gms.games.stats.PlayerStats
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.LogImpl

class PGSLog {
    companion object {

        private const val PGS = 1000
        private const val SDK_VERSION = 6

        /**
         * Copies the six stats fields under fixed keys; each value keeps its numeric type because
         * the map holds Any.
         */
        fun playerStats(stats: PlayerStats) {
            val info: MutableMap<String, Any> = HashMap()
            val gameCode = ConfigurationImpl.getInstance().gameCode
            info["gameCode"] = gameCode
            info["AverageSessionLength"] = stats.averageSessionLength
            info["DaysSinceLastPlayed"] = stats.daysSinceLastPlayed
            info["NumberOfPurchases"] = stats.numberOfPurchases
            info["NumberOfSessions"] = stats.numberOfSessions
            info["SessionPercentile"] = stats.sessionPercentile
            info["SpendPercentile"] = stats.spendPercentile
            LogImpl.getInstance().sendPlatformLog(PGS, 1, info);
        }

        fun sendNewVersion(kitName: String, version: String, gameCode: String) {
            val info: MutableMap<String, Any> = HashMap()
            info["kitName"] = kitName
            info["version"] = version
            info["gameCode"] = gameCode
            LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, info);
        }
    }
}
