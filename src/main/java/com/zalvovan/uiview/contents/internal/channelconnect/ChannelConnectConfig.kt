/*
 * Reads ChannelConnect settings from the session. Popup flags and the maximum popup count come
 * from a JSON string stored under "channelViewConf", which is parsed again on each lookup. The
 * given default is returned when the session, the value, the key or the parse is missing.
 * getChannelConnectUrl builds the reward page URL from the "channel_connect_url" domain with game,
 * player, locale and OS parameters, adding characterId and channels only when they are non-empty.
 * It returns "" when there is no domain.
 */
package com.zalvovan.uiview.contents.internal.channelconnect

import com.zalvovan.Configuration
import com.zalvovan.cache.LogExtensionCache
import com.zalvovan.core.SessionImpl
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

internal object ChannelConnectConfig {

    fun isDefaultLocationEnabled(): Boolean {
        return getChannelConnectConfig("defaultPopupEnable", false)
    }

    fun isGuestLocationEnabled(): Boolean {
        return getChannelConnectConfig("guestPopupEnable", false)
    }

    fun getMaxDefaultLocationCount(): Int {
        return getChannelConnectConfig("maxDefaultPopupCount", 3)
    }

    // Url
    fun getChannelConnectDomain(): String {
        return SessionImpl.getInstance()?.getUrl("channel_connect_url") ?: ""
    }

    val characterId: String?
        get() {
            return LogExtensionCache.getInstance().get("I_NMCharacterID")
        }

    fun getChannelConnectUrl(): String {
        // An empty domain yields "" rather than a partial URL, so callers can treat ChannelConnect
        // as unavailable.
        if (getChannelConnectDomain().isEmpty()) {
            return ""
        }

        val builder = StringBuilder()
         // Values are appended as they are, without URL encoding; Locale.getDefault() contributes
         // its toString form such as "en_US".
         builder.append(getChannelConnectDomain())
            .append("/channelreward")
            .append("?gameCode=")
            .append(Configuration.getGameCode())
            .append("&playerId=").append(SessionImpl.getInstance().playerID)
            .append("&localeCode=").append(Locale.getDefault())
            .append("&os=AOS")

        // I_NMCharacterID
        characterId?.let {
            if (it.isNotEmpty()) {
                builder.append("&characterId=").append(it)
            }
        }

        // connected Channels
        ChannelConnectChannelManager.getConnectedChannels().let {
            // The channel list is comma-joined by ChannelConnectChannelManager; the parameter is
            // left out entirely when no channel is connected.
            if (it.isNotEmpty()) {
                builder.append("&channels=").append(it)
            }
        }

        return builder.toString()
    }

    /**
     * channelConnectConfig
     */
    private fun getChannelConnectConfig(key: String, defValue: Boolean): Boolean {
        val channelConnectConfig: JSONObject? =
            channelConnectConfig

        // A missing config or a missing key both give defValue; optBoolean also accepts the
        // strings "true" and "false".
        return channelConnectConfig?.optBoolean(key, defValue) ?: defValue
    }

    private fun getChannelConnectConfig(key: String, defValue: Int): Int {
        val channelConnectConfig: JSONObject? =
            channelConnectConfig

        // optInt returns defValue for a missing key or a value that cannot be read as a number;
        // for example, an absent "maxDefaultPopupCount" gives 3.
        return channelConnectConfig?.optInt(key, defValue) ?: defValue
    }

    private val channelConnectConfig: JSONObject?
        get() {
            SessionImpl.getInstance()?.getUrl("channelViewConf")?.let {
                try {
                    return JSONObject(it)
                } catch (e: JSONException) {
                    // A malformed config is only printed, and null is returned below, so every
                    // lookup falls back to its default.
                    e.printStackTrace()
                }
            }

            return null
        }
}
