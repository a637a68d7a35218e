package com.zalvovan.base

import android.content.Context
import android.content.SharedPreferences
import java.util.Vector

/**
 * Zalvovan game details that can be persistently stored across app sessions.
 */
object GameDetails {
    /**
     * Key of the language value
     */
    const val KEY_LANGUAGE = "language"

    private const val GAME_SHARED_PREFERENCES_NAME = "ZalvovanS.Game"

    private val listeners = Vector<(Context, String, String?, String?) -> Unit>()

    /**
     * Get detailed string value of game preference.
     * @param context context to get file preferences [Context.getSharedPreferences]
     * @param key key to read detailed value
     * @return specific string value from game preference
     */
    fun get(context: Context, key: String): String? {
        return try {
            getSharedPreferences(context, GAME_SHARED_PREFERENCES_NAME).getString(key, null)
        } catch (ex: ClassCastException) {
            null
        }
    }

    /**
     * Saving specific value
     * @param context context to get file preferences [Context.getSharedPreferences]
     * @param key key to write specific value
     * @param value value to write
     */
    fun set(context: Context, key: String, value: String?) {
        // Read before writing so listeners get the old value and an unchanged value triggers no
        // notification.
        val prevValue = get(context, key)
        // apply() commits to disk asynchronously, but a following get already sees the new value.
        getSharedPreferences(context, GAME_SHARED_PREFERENCES_NAME).edit().putString(key, value).apply()

        if (prevValue != value) {
            notify(context, key, value, prevValue)
        }
    }

    private fun getSharedPreferences(context: Context, name: String): SharedPreferences {
        return context.getSharedPreferences(name,Context.MODE_PRIVATE)
    }

    private fun notify(context: Context, key: String, value: String?, prevValue: String?) {
        var tmp: Array<(Context, String, String?, String?) -> Unit>

        // Dispatch works on a snapshot, so a listener may add or remove listeners during the
        // callback without affecting this round.
        synchronized(this) {
            tmp = listeners.toTypedArray()
        }

        // Listeners run newest first.
        for (i in tmp.indices.reversed()) {
            tmp[i](context, key, value, prevValue)
        }
    }

    /**
     * Add a listener of value change of GameDetails.
     * @param listener function called with the context, key, new value and previous value
     */
    fun addListener(listener: (Context, String, String?, String?) -> Unit) {
        listeners.add(listener)
    }

    /**
     * Remove a listener of value change of GameDetails.
     * @param listener function previously added with [addListener]
     */
    fun removeListener(listener: (Context, String, String?, String?) -> Unit) {
        // Removal matches by equality, so pass the same function instance that was added.
        listeners.remove(listener)
    }
}
