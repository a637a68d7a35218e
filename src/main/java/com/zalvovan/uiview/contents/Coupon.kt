/*
 * Builds the coupon page address and prepares the web view for it. onLoadUrl takes the base coupon
 * URL from the session and returns early with an error result or with the result of the sign-in or
 * do-not-show-today check. Otherwise it writes session and configuration values as cookies and
 * appends the coupon/events path. onOpened sends a platform log when the page opens.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.zalvovan.Configuration
import com.zalvovan.core.LogImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.util.CookieUtil
import com.zalvovan.util.Utils
import java.util.Locale

class Coupon internal constructor() : Contents() {

    companion object {

        private const val LOG_ID = 102

        internal val TAG: String = Coupon::class.java.name
    }

    override val global: Global get() = CouponGlobal

    /**
     * The floating back button is switched on before the byGMC2Boolean step, whose callback can
     * set it again.
     */
    override val defaultConfig: WebViewConfig =
        WebViewConfig().byGMC2StrokeColor()
                       .useFloatingBackButton(true)
                       .byGMC2Boolean("couponFloatingBackButton") { config, use ->
                           config.useFloatingBackButton(use)
                       }

    override fun onLoadUrl(context: Context): URLResult {
        val session = SessionImpl.getInstance()
        val url = session?.getUrl("couponUrl")
        if (url == null || url.isEmpty()) {
            return toUrlResult(resultFactory.create(2))
        }

        // Sign-in is checked before do-not-show-today, and both run before cookies are set, so a
        // blocked load writes no cookies.
        checkSignIn().let {
            if (it != null)
                return it
        }

        if (!fromDeepLink) {
            checkDoNotShowToday(context, url).let {
                if (it != null)
                    return it
            }
        }

        // Cookies are written before the path is added, so reference holds the base URL, not the
        // final one.
        setCouponCookie(context, url)

        return URLResult(Uri.parse(url)
                             .buildUpon()
                             .appendPath("coupon")
                             .appendPath("events")
                             .build()
                             .toString(), null)
    }

    override fun onOpened(activity: Activity) {
        sendOpenedLog()
    }

    private fun sendOpenedLog() {
        val dataMap = hashMapOf<String, Any>(
            "GameCode" to Configuration.getGameCode()
        )
        // The log uses LOG_ID 102 with event code 6 and carries only the game code.
        LogImpl.getInstance().sendPlatformLog(LOG_ID, 6, dataMap)
    }

    private fun setCouponCookie(context: Context, url: String) {
        val session = SessionImpl.getInstance()
        CookieUtil.setZalvovanCookies(
            context,
            hashMapOf(
                "marketType"      to Configuration.getMarket(),
                "gameCode"        to Configuration.getGameCode(),
                "gameToken"       to session.getGameToken(),
                "channelingCode"  to "100",
                "userId"          to session.getPlayerID(),
                "reference"       to url,
                "couponVersion"   to Configuration.getSDKVersion(),
                "timeZone"        to Utils.getTimeZone(),
                "NS_Lang"         to Locale.getDefault().toString(),
                "NS_Region"       to session.getRegion()))
    }
}
