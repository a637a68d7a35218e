/*
 * Shows the customer support web pages, with one nested subclass per page that fixes a location
 * code. onLoadUrl reads the consultUrl_v2 template from the session and requires sign-in. It then
 * fills the template and adds device, app, locale and user query parameters. Last, it runs the
 * do-not-show-today check unless the page was opened from a deep link. The location selects a page
 * type and an optional extra path from CustomerSupportGlobal.LOCATION_NAMES.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.cache.NetworkExtensionCache
import com.zalvovan.core.ChannelManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.LogImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.util.Utils
import java.util.Locale
import org.json.JSONObject

open class CustomerSupport private constructor(location: Int) : LocationContents(location) {

    companion object {

        private const val LOG_ID = 102

        internal val TAG: String = CustomerSupport::class.java.name
    }

    override val global: Global get() = CustomerSupportGlobal

    override val defaultConfig: WebViewConfig =
        WebViewConfig().useFloatingBackButton(true)
                       .byGMC2Boolean("customerSupportFloatingBackButton") { config, use ->
                           config.useFloatingBackButton(use)
                       }

    override fun onLoadUrl(context: Context): URLResult {
        val session = SessionImpl.getInstance()
        val baseUrl = session?.getUrl("consultUrl_v2")
        Log.d(TAG, "consultUrl: $baseUrl")
        if (baseUrl == null || baseUrl.isEmpty()) {
            return toUrlResult(resultFactory.create(2))
        }

        // A non-null sign-in result ends the load before any URL is built.
        checkSignIn().let {
            if (it != null)
                return it
        }

        val url = getCustomerSupportUrl(context, baseUrl)
        Log.d(TAG, "url: $url")

        if (!fromDeepLink) {
            // This check receives the fully built URL, query included, not the base template.
            checkDoNotShowToday(context, url).let {
                if (it != null)
                    return it
            }
        }

        return URLResult(url, null)
    }

    override fun onOpened(activity: Activity) {
        sendOpenedLog()
    }

    private fun sendOpenedLog() {
        val dataMap = hashMapOf<String, Any>(
            "GameCode" to Configuration.getGameCode()
        )
        // The log uses LOG_ID 102 with event code 24 and carries only the game code.
        LogImpl.getInstance().sendPlatformLog(LOG_ID, 24, dataMap)
    }

    private fun getCustomerSupportUrl(context: Context, baseUrl: String): String {
        // A location absent from LOCATION_NAMES gives an empty page type and no extra path.
        val className = CustomerSupportGlobal.LOCATION_NAMES[location]?.first ?: ""
        var classId   = CustomerSupportGlobal.LOCATION_NAMES[location]?.second ?: ""

        val url = baseUrl
            .replace("{pageType}", className)
            .replace("{gameCode}", Configuration.getGameCode())

        val nationCode = SessionImpl.getInstance().getCountryCode()
        var lCLocale: String? = ConfigurationImpl.getInstance().getLanguage()
        // When the configured language is null or empty, the default locale string, such as en_US,
        // is used instead.
        if (lCLocale == null || lCLocale.isEmpty())
            lCLocale = Locale.getDefault().toString()

        val uriBuilder = Uri.parse(url).buildUpon()

        if (classId.isNotEmpty()) {
            // appendEncodedPath keeps the slashes in classId as path separators rather than
            // encoding them.
            uriBuilder.appendEncodedPath(classId)
        }
        uriBuilder.appendQueryParameter("device",      Build.MODEL)
                  .appendQueryParameter("osVersion",   Build.VERSION.RELEASE)
                  .appendQueryParameter("osType",      "DVTY0001")
                  .appendQueryParameter("gameVersion", Utils.getAppVersion(context))
                  .appendQueryParameter("sdkVer",      Configuration.getSDKVersion())
                  .appendQueryParameter("lcLocale",    lCLocale)
                  .appendQueryParameter("lcCountry",   nationCode)
                  .appendQueryParameter("consultUserPinId", SessionImpl.getInstance().getPlayerID())
        // Each cached key becomes one more query parameter after the fixed ones. A key that shares
        // a fixed name appears twice, and a null key set adds nothing.
        val networkExtensionCache = NetworkExtensionCache.getInstance().keySet()
        if (networkExtensionCache != null) {
            for (key in networkExtensionCache) {
                uriBuilder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key))
            }
        }

        return uriBuilder.build().toString()
    }

    private fun getChannelUserIDs(): String {
        val list = JSONObject()
        for (key in (ChannelManager.getInstance().getChannelKeys() ?: emptySet<String>())) {
            val channelId = ChannelManager.getInstance().getChannelID(key)
            if (channelId == null || channelId.isEmpty()) {
                continue
            }
            list.put(key, channelId)
        }

        return list.toString()
    }

    /**
     * Each nested class only selects its location; all behavior comes from CustomerSupport.
     */
    class Home internal constructor() : CustomerSupport(CustomerSupportGlobal.LOCATION_HOME)

    class Faq internal constructor() : CustomerSupport(CustomerSupportGlobal.LOCATION_FAQ)

    class Inquiry internal constructor() : CustomerSupport(CustomerSupportGlobal.LOCATION_INQUIRY)

    class Guide internal constructor() : CustomerSupport(CustomerSupportGlobal.LOCATION_GUIDE)

    class InquiryHistory internal constructor() : CustomerSupport(CustomerSupportGlobal.LOCATION_INQUIRY_HISTORY)
}
