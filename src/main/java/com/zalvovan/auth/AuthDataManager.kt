/*
 * Keeps the authentication state that must outlive a network response. Player ID, device key,
 * region, joined country code, world ID and the created-session count go to a private
 * SharedPreferences file, while the game token, connected channels and cipher key list live only
 * in fields of this object. Callers write through the map-taking set, which reads each key's old
 * value, stores the new one through the private per-key set, and then calls every registered
 * listener once with the changed keys, their new values and their old values. The typed getters
 * and setters are thin wrappers over these same two paths. A separate single listener receives the
 * session event codes passed to sendSessionEvent.
 */
package com.zalvovan.auth

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import org.json.JSONArray
import java.util.Vector

/**
 * 네트워크로 받아온 인증 데이터 중 유지되어야 하는 데이터를 관리한다.
 *
 * 값 변경시 알려준다.
 */
object AuthDataManager {
    /**
     * These are the public keys used in the maps passed to set and to listeners; for several of
     * them, the private preference names below are what is actually written to storage.
     */
    const val KEY_PLAYER_ID = "playerID"
    const val KEY_GAME_TOKEN = "gameToken"
    const val KEY_CIPHER_KEY_LIST = "cipherKeyList"

    const val KEY_DEVICE_KEY = "deviceKey"
    const val KEY_CHARACTER_ID = "characterID"
    const val KEY_REGION = "region"
    const val KEY_JOINED_COUNTRY_CODE = "joinedCountryCode"
    const val KEY_WORLD_ID = "worldID"
    const val KEY_SHOWN_TERMS_OF_SERVICE = "shownTermsOfService"
    const val KEY_CREATED_SESSION_COUNT = "createdSessionCount"
    const val KEY_CONNECTED_CHANNELS_BY_AUTH_SERVER = "connectedChannelsByAuthServer"

    /**
     * Receives one of the SESSION_EVENT_* codes, or any integer given to sendSessionEvent; only
     * one such listener is held at a time.
     */
    interface SessionEventListener {
        fun onSessionChanged(sessionEvent: Int)
    }

    const val SESSION_EVENT_SIGNIN = 1
    const val SESSION_EVENT_CREATE = 2
    const val SESSION_EVENT_LOAD = 3
    const val SESSION_EVENT_CONNECT = 4

    /**
     * The first five public keys are stored under these prefixed names, while the session count
     * and keys with no case of their own, such as characterID, are stored under the public key
     * itself.
     */
    private const val SETTING_FILENAME = "ZalvovanS.Auth"
    private const val PREFERENCE_KEY_PLAYER_ID = "ZalvovanS.PlayerID"
    private const val PREFERENCE_KEY_DEVICE_KEY = "ZalvovanS.DeviceKey"
    private const val PREFERENCE_KEY_REGION = "ZalvovanS.Region"
    private const val PREFERENCE_KEY_JOINED_COUNTRY_CODE = "ZalvovanS.JoinedCountryCode"
    private const val PREFERENCE_KEY_WORLD_ID = "ZalvovanS.World"

    /**
     * These are held in memory only and never written to preferences, so they are null again after
     * the process restarts.
     */
    private var gameToken: String? = null
    private var connectedChannelsByAuthServer: Map<String, String>? = null
    private var cipherKeyList: JSONArray? = null
    private var sessionEventListener: SessionEventListener? = null

    /**
     * Uses a Vector so that adds and removes from different threads do not corrupt the list;
     * notify iterates over a copy.
     */
    private val listeners = Vector<(Set<String>, /* 변경후 값 */Map<String, Any?>, /* 기존 값 */Map<String, Any?>) -> Unit>()

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE)
    }

    /**
     * Writes one key without comparing or notifying. String keys use as? String, so a non-String
     * value is stored as null, and putString with null removes the entry. Edits use apply, which
     * updates memory at once and writes the file in the background.
     */
    private operator fun set(context: Context, key: String, value: Any?) {
        when (key) {
            KEY_PLAYER_ID -> getSharedPreferences(context).edit().putString(PREFERENCE_KEY_PLAYER_ID, value as? String).apply()
            KEY_DEVICE_KEY -> getSharedPreferences(context).edit().putString(PREFERENCE_KEY_DEVICE_KEY, value as? String).apply()
            KEY_REGION -> getSharedPreferences(context).edit().putString(PREFERENCE_KEY_REGION, value as? String).apply()
            KEY_JOINED_COUNTRY_CODE -> getSharedPreferences(context).edit().putString(PREFERENCE_KEY_JOINED_COUNTRY_CODE, value as? String).apply()
            KEY_WORLD_ID -> getSharedPreferences(context).edit().putString(PREFERENCE_KEY_WORLD_ID, value as? String).apply()
            KEY_GAME_TOKEN -> gameToken = value as? String
            KEY_CONNECTED_CHANNELS_BY_AUTH_SERVER -> {
                connectedChannelsByAuthServer = value.let {
                    // Keeps only entries whose key and value are both String and copies them into
                    // a new map, e.g. {"aKey":"u1","b":2} becomes {"aKey":"u1"}; a non-map value,
                    // including null, clears the field.
                    if (it is Map<*, *>) HashMap<String, String>(it.filter { item -> item.key is String && item.value is String } as Map<String, String>)
                    else null
                }
            }
            // Only a Long is stored; an Int or null leaves the previous count untouched.
            KEY_CREATED_SESSION_COUNT -> {
                val count = value as? Long
                if (count != null) {
                    getSharedPreferences(context).edit().putLong(key, count).apply()
                }
            }
            KEY_CIPHER_KEY_LIST -> cipherKeyList = value as? JSONArray
            else -> getSharedPreferences(context).edit().putString(key, value as? String).apply()
        }
    }

    /**
     * Mirrors set key by key, returning null for strings that are absent.
     */
    private operator fun get(context: Context, key: String): Any? {
        return when (key) {
            KEY_PLAYER_ID -> getSharedPreferences(context).getString(PREFERENCE_KEY_PLAYER_ID, null)
            KEY_DEVICE_KEY -> getSharedPreferences(context).getString(PREFERENCE_KEY_DEVICE_KEY, null)
            KEY_REGION -> getSharedPreferences(context).getString(PREFERENCE_KEY_REGION, null)
            KEY_JOINED_COUNTRY_CODE -> getSharedPreferences(context).getString(PREFERENCE_KEY_JOINED_COUNTRY_CODE, null)
            KEY_WORLD_ID -> getSharedPreferences(context).getString(PREFERENCE_KEY_WORLD_ID, null)
            KEY_GAME_TOKEN -> gameToken
            // Defaults to 0, so the cast to Long in getCreatedSessionCount holds even before the
            // first write.
            KEY_CREATED_SESSION_COUNT -> getSharedPreferences(context).getLong(key, 0)
            KEY_CONNECTED_CHANNELS_BY_AUTH_SERVER -> connectedChannelsByAuthServer
            KEY_CIPHER_KEY_LIST -> cipherKeyList
            else -> getSharedPreferences(context).getString(key, null)
        }
    }

    operator fun set(context: Context, values: Map<String, Any?>) {
        val prevKeyValue = HashMap<String, Any?>()
        val changedKeyValueReal = HashMap<String, Any?>()
        val changedKeys = HashSet<String>()
        for ((key, value) in values) {
            // The old value is read before writing so that the comparison below can detect a
            // change.
            val oldValue = get(context, key)
            // The terms-of-service flag is not written under its own key. It is recorded per
            // player in the default preferences, using the player ID from this same batch if
            // present, otherwise the stored one; with neither, nothing is recorded.
            if (key == KEY_SHOWN_TERMS_OF_SERVICE) {
                val playerID = when {
                    values.containsKey(KEY_PLAYER_ID) -> values[KEY_PLAYER_ID] as? String
                    else -> get(context, KEY_PLAYER_ID) as? String
                }
                if (playerID != null) {
                    setShownTermsOfService(context, playerID)
                }
            }
            else {
                set(context, key, value)
            }

            // Plain equality decides a change: setting playerID "p1" while "p1" is stored records
            // nothing, and no listener runs.
            if (value != oldValue) {
                changedKeyValueReal[key] = value
                prevKeyValue[key] = oldValue
                changedKeys.add(key)
            }
        }

        // Listeners run once per batch, after all keys have been written.
        if (prevKeyValue.isNotEmpty()) notify(changedKeys, changedKeyValueReal, prevKeyValue)
    }

    fun getPlayerID(context: Context) = get(context, KEY_PLAYER_ID) as? String
    fun setPlayerID(context: Context, playerID: String?) = set(context, mapOf(KEY_PLAYER_ID to playerID))

    fun getDeviceKey(context: Context) = get(context, KEY_DEVICE_KEY) as? String
    fun setDeviceKey(context: Context, deviceKey: String?) = set(context, mapOf(KEY_DEVICE_KEY to deviceKey))

    fun getGameToken(context: Context) = get(context, KEY_GAME_TOKEN) as? String
    fun setGameToken(context: Context, gameToken: String?) = set(context, mapOf(KEY_GAME_TOKEN to gameToken))

    fun getRegion(context: Context) = get(context, KEY_REGION) as? String
    fun setRegion(context: Context, region: String?) = set(context, mapOf(KEY_REGION to region))

    /**
     * characterID has no case in set or get, so it goes through the fallback branches under its
     * own key name.
     */
    fun getCharacterID(context: Context) = get(context, KEY_CHARACTER_ID) as? String
    fun setCharacterID(context: Context, characterID: String?) = set(context, mapOf(KEY_CHARACTER_ID to characterID))

    fun getJoinedCountryCode(context: Context) = get(context, KEY_JOINED_COUNTRY_CODE) as? String
    fun setJoinedCountryCode(context: Context, joinedCountryCode: String?) = set(context, mapOf(KEY_JOINED_COUNTRY_CODE to joinedCountryCode))

    fun getWorldID(context: Context) = get(context, KEY_WORLD_ID) as? String
    fun setWorldID(context: Context, worldID: String?) = set(context, mapOf(KEY_WORLD_ID to worldID))

    fun getCreatedSessionCount(context: Context) = get(context, KEY_CREATED_SESSION_COUNT) as Long
    fun setCreatedSessionCount(context: Context, createdSessionCount: Long) = set(context, mapOf(KEY_CREATED_SESSION_COUNT to createdSessionCount))
    /**
     * Reads then writes the stored count, e.g. 3 becomes 4, and listeners see 3 as the old value.
     */
    fun addCreatedSessionCount(context: Context) = setCreatedSessionCount(context, getCreatedSessionCount(context) + 1)

    /**
     * Any stored string counts as shown; the key is "TERMS_OF_SERVICE" followed by the player ID,
     * e.g. "TERMS_OF_SERVICEp1".
     */
    fun getShownTermsOfService(context: Context, playerID: String): Boolean {
        val shown = PreferenceManager.getDefaultSharedPreferences(context).getString("TERMS_OF_SERVICE$playerID", null)
        return shown != null
    }
    fun setShownTermsOfService(context: Context, playerID: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TERMS_OF_SERVICE$playerID", "TRUE").apply()
    }

    /** key가 "[channelCode]Key"형식. value는 연결된 [channelCode]에 대응하는 channelUserID. key에 channelUserID를 저장할 수 있음 */
    fun getConnectedChannelsByAuthServer(context: Context) = connectedChannelsByAuthServer?.toMap()
    /** key가 "[channelCode]Key"형식. value는 연결된 [channelCode]에 대응하는 channelUserID. key에 channelUserID를 저장할 수 있음 */
    fun setConnectedChannelsByAuthServer(context: Context, connectedChannelsByAuthServer: Map<String, String>?) = set(context, mapOf(KEY_CONNECTED_CHANNELS_BY_AUTH_SERVER to connectedChannelsByAuthServer))
    /**
     * Adds or replaces one channel entry and stores the whole map through set, so listeners see
     * the map before and after the change. Keys without "Key" in them, e.g. "google", are ignored,
     * while "googleKey" is accepted.
     */
    fun addConnectedChannelsByAuthServer(context: Context, channelKey: String, channelUserID: String) {
        if (!channelKey.contains("Key")) return

        // Works on a mutable copy, because the getter returns a read-only copy and the field is
        // replaced rather than edited in place.
        val connectedChannelsByAuthServer = getConnectedChannelsByAuthServer(context)?.toMutableMap() ?: HashMap<String, String>()
        connectedChannelsByAuthServer[channelKey] = channelUserID
        setConnectedChannelsByAuthServer(context, connectedChannelsByAuthServer)
    }

    fun getCipherKeyList(context: Context) = get(context, KEY_CIPHER_KEY_LIST) as? JSONArray
    /**
     * Goes straight to the per-key set, so changing the cipher key list never notifies listeners.
     */
    fun setCipherKeyList(context: Context, cipherKeyList: JSONArray?) = set(context, KEY_CIPHER_KEY_LIST, cipherKeyList)

    fun setSessionEventListener(listener: SessionEventListener?) {
        sessionEventListener = listener
    }

    /**
     * Does nothing when no listener is set.
     */
    fun sendSessionEvent(sessionEvent: Int) {
        sessionEventListener?.onSessionChanged(sessionEvent)
    }

    /**
     * 변화된 값과 기존 값을 알려준다.
     * 가장 나중에 추가된 listener부터 호출한다.
     */
    private fun notify(changedKeys: Set<String>, changedKeyValue: Map<String, Any?>, prevKeyValue: Map<String, Any?>) {
        // The copy is taken under the object's lock and the callbacks run outside it, so a
        // listener may add or remove listeners without affecting this round. Reversing the copy
        // makes the most recently added listener run first.
        synchronized(this, {
            listeners.toTypedArray()
        }).reversed().forEach {
            it(changedKeys, changedKeyValue, prevKeyValue)
        }
    }

    /**
     * 변화된 값과 기존 값을 받을 수 있는 listener를 추가한다.
     */
    fun addListener(listener: (Set<String>, Map<String, Any?>, Map<String, Any?>) -> Unit) {
        listeners.add(listener)
    }

    /**
     * listener를 해제한다.
     * @see also addListener
     */
    fun removeListener(listener: (Set<String>, Map<String, Any?>, Map<String, Any?>) -> Unit) {
        // Removes by equality, so the same lambda instance that was added must be passed.
        listeners.remove(listener)
    }
}
