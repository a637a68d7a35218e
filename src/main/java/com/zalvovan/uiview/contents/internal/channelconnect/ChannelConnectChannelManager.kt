/*
 * Collects connected channel names from two sources: a mutable list that callers fill after
 * connecting through ChannelConnect, and the keys of a JSON object that the session holds from the
 * auth server. The server side is parsed again on every read. isConnectedAnyChannel is true if
 * either source has an entry, and getConnectedChannels joins both into one comma-separated string.
 * Duplicates across the two sources are kept.
 */
package com.zalvovan.uiview.contents.internal.channelconnect

import com.zalvovan.Log
import com.zalvovan.core.SessionImpl
import org.json.JSONException
import org.json.JSONObject

internal object ChannelConnectChannelManager {
    private val TAG = ChannelConnectChannelManager::class.java.name

    // channels connected through ChannelConnect
    val connectedChannelsByChannelConnect = ArrayList<String>()

    fun isConnectedAnyChannel(): Boolean {
        return connectedChannelsByChannelConnect.isNotEmpty() || connectedChannelsByServer.isNotEmpty()
    }

    // channels reported by the auth server
    private val connectedChannelsByServer: ArrayList<String>
        get() {
            // Falls back to "{}" when there is no session or no stored value, so the result is an
            // empty list. A parse failure only logs a warning and also yields an empty list.
            val channels = ArrayList<String>()
            var jsonObject: JSONObject? = null

            try {
                jsonObject = JSONObject(
                    SessionImpl.getInstance()?.connectedChannelsByAuthServer ?: "{}"
                )
            } catch (e: JSONException) {
                Log.w(TAG, "connectedChannelsByServer : Failed json parsing")
            }

            if (jsonObject != null) {
                val keys: Iterator<String> = jsonObject.keys()

                while (keys.hasNext()) {
                    val key = keys.next()
                    // Keys that are empty strings are skipped, so they never reach the joined
                    // channel string.
                    if (key != null && key.isNotEmpty()) {
                        channels.add(key)
                    }
                }
            }

            return channels
        }

    // for ChannelConnect Server
    fun getConnectedChannels(): String {
        val channels = ArrayList<String>().also {
            it.addAll(connectedChannelsByChannelConnect)
            it.addAll(connectedChannelsByServer)
        }

        // Locally connected channels come first; for example, ["a"] plus server keys {"b", "c"}
        // gives "a,b,c". Both sources empty gives "".
        return channels.joinToString(",")
    }
}
