/*
 * Builds key/value maps for platform logs and passes them to LogImpl's sendPlatformLog. The
 * shorter sendPlatformLog overloads fill the missing arguments with null and call the
 * four-argument one. That overload tags the map with a fixed service code and hands it to send,
 * which adds the game code under "GameCode" before forwarding. sendNewVersionLog does not go
 * through send, so its map holds the game code only under "gameCode", as the caller gave it.
 */
package com.zalvovan.uiview.tos

import com.zalvovan.Configuration
import com.zalvovan.core.LogImpl

object TosLog {

    private const val LOG_ID_SDK_VERSION : Int = 6
    private const val LOG_ID_PLATFORM    : Int = 401

    @JvmStatic
    fun sendNewVersionLog(kitName : String, version : String, gameCode : String)
    {
        val map = HashMap<String, Any>()
        map["kitName"] = kitName
        map["version"] = version
        map["gameCode"] = gameCode
        LogImpl.getInstance().sendPlatformLog(LOG_ID_SDK_VERSION, 1, map)
    }

    @JvmStatic
    fun sendPlatformLog(serviceGroupCode: String, eventType: String)
    {
        sendPlatformLog(serviceGroupCode, eventType, null, null)
    }
    @JvmStatic
    fun sendPlatformLog(serviceGroupCode: String, eventType: String, value: Int?)
    {
        sendPlatformLog(serviceGroupCode, eventType, value, null)
    }
    @JvmStatic
    fun sendPlatformLog(serviceGroupCode: String, eventType: String, value: Int?, extraValue: String?)
    {
        val map = HashMap<String, Any>()
        map["serviceCode"] = "TermsOfServiceKit"
        map["serviceGroupCode"] = serviceGroupCode
        map["eventType"] = eventType
        // The value is stored as its decimal string, for example 3 becomes "3". A null value or
        // extraValue leaves its key out of the map.
        value?.let { map["value"] = it.toString() }
        extraValue?.let { map["extraValue"] = it }
        send(LOG_ID_PLATFORM, 1, map)
    }

    @JvmStatic
    fun send(logID: Int, logDetailID: Int, logDesc: MutableMap<String, Any>)
    {
        // The caller's map is changed in place, and any "GameCode" entry it already held is
        // overwritten.
        logDesc["GameCode"] = Configuration.getGameCode()
        LogImpl.getInstance().sendPlatformLog(logID, logDetailID, logDesc)
    }
}
