/*
 * Sends a platform log event that reports a kit's new version, tagged with the kit name, version
 * and game code.
 */
package com.zalvovan.uiview.internal.util

import com.zalvovan.core.LogImpl

class WebViewLog {
    companion object {
        private const val SDK_VERSION = 6

        fun sendNewVersion(kitName: String, version: String, gameCode: String) {
            val map = hashMapOf<String, Any>("kitName" to kitName, "version" to version, "gameCode" to gameCode)
            LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, map)
        }
    }
}
