/*
 * Holds a player's ID, game token, region, joined country and channels per auth server, and turns
 * them into a JSONObject whose keys are the field names with a capital first letter.
 */
package com.zalvovan.auth

import org.json.JSONException
import org.json.JSONObject

data class Player(val playerID: String?,
                  val gameToken: String?,
                  val region: String?,
                  val joinedCountryCode: String?,
                  val connectedChannelsByAuthServer: Map<String, String>?){
    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("PlayerID", playerID)
        jsonObj.put("GameToken", gameToken)
        jsonObj.put("Region", region)
        jsonObj.put("JoinedCountryCode", joinedCountryCode)
        // The channel map is nested as its own JSON object only when present, so a null map leaves
        // that key out.
        if (connectedChannelsByAuthServer != null)
            jsonObj.put("ConnectedChannelsByAuthServer", JSONObject(connectedChannelsByAuthServer))

        return jsonObj
    }
}
