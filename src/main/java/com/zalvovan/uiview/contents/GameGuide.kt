package com.zalvovan.uiview.contents

import android.content.Context
import android.net.Uri
import com.zalvovan.Log
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult

/**
 * Contents for game guide.
 *
 * It is a webpage for display document for information about game.
 * User can refer to contents for understanding about game.
 *
 * @property menuId A key value for menu item
 * @constructor Creates Contents
 *
 */
class GameGuide(private val menuId: String? = null) : Contents() {
    override val global: Global
        get() = GameGuideGlobal
    /**
     * The floating back button follows the "gameGuideFloatingBackButton" setting instead of a
     * fixed value.
     */
    override val defaultConfig: WebViewConfig
        = WebViewConfig()
        .useTitleBar(false)
        .byGMC2StrokeColor()
        .byGMC2Boolean("gameGuideFloatingBackButton") { config, value ->
            config.useFloatingBackButton(value)
        }
    override val adjustResize: Boolean
        get() = false

    override fun onLoadUrl(context: Context): URLResult {
        val sInstance = SessionImpl.getInstance()

        // Sign-in is checked after the session is fetched but before the URL lookup, so signed-out
        // users never reach the URL step.
        checkSignIn()?.let { return it }

        val url = sInstance.getUrl("gameGuideUrl")

        if (url.isNullOrEmpty()) {
            return toUrlResult(resultFactory.create(2))
        }

        var guideUrl = Uri.parse(url)
            .buildUpon()
            .appendPath(ConfigurationImpl.getInstance().gameCode)
            .build()
            .toString()
        // The menu id is joined as raw text rather than through appendPath, so it is not encoded,
        // for example ".../GAME/menu1".
        guideUrl = when {
            menuId.isNullOrEmpty() -> guideUrl
            else -> guideUrl + "/" + menuId
        }
        Log.d(TAG, "GameGuideUrl : $guideUrl")
        
        if (!fromDeepLink) {
            // The do-not-show-today check is keyed by the full URL, menu id included, and is
            // skipped for deep-link opens.
            checkDoNotShowToday(context, guideUrl)?.let { return it }
        }

        return URLResult(guideUrl, null)
    }

    companion object {
        internal val TAG = GameGuide::class.java.name
    }
}
