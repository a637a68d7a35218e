/*
 * Builds the default context map for the IAP logger, filling it with player, session,
 * configuration and device values under keys wrapped by LogConst.contextKey. The companion
 * constants name IAP market error kinds and a market code for callers to use when logging.
 */
package net.zalvovan.m.billing.raven.logger

import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.logger.LogConst
import com.zalvovan.logger.LogContext
import com.zalvovan.logger.Logger
import com.zalvovan.util.Utils

import net.zalvovan.m.billing.raven.refer.IAP

open class GooglePlayLogger constructor(
        tag: String = "GooglePlayIAP",
        context: LogContext = LogContext("IAP", IAP.getVersion())
) : Logger(tag, context) {
    companion object {
        const val SKU_MARKET_ERROR = "IAP_SKU_MARKET_ERROR"
        const val REMAIN_MARKET_ERROR = "IAP_REMAIN_MARKET_ERROR"

        const val PURCHASE_MARKET_ERROR = "IAP_PURCHASE_MARKET_ERROR"
        const val PURCHASE_INVALID_PRODUCT_ERROR = "IAP_PURCHASE_INVALID_PRODUCT_ERROR"
        const val CONSUME_MARKET_ERROR = "IAP_CONSUME_MARKET_ERROR"
        const val ACKNOWLEDGE_MARKET_ERROR = "IAP_ACKNOWLEDGE_MARKET_ERROR"

        const val MARKET_PARAM = "GGL"
    }

    override fun makeDefaultContext(): HashMap<String, Any?> {
        // Maps zone names: "dev" becomes "cp-dev", "real" becomes "prod", any other value passes
        // through unchanged, and a null zone stays null.
        var zone: String? = ConfigurationImpl.getInstance().zone
        zone?.let {
            zone = when (it) {
                "dev" -> "cp-dev"
                "real" -> "prod"
                else -> it
            }
        }
        // Values are read on each call, so the map reflects the session and configuration at that
        // moment; any of them may be null, which the map's value type allows.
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
}
