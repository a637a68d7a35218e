/*
 * Wraps SharedPreferences files for the web view. It stores the kit version, per-key "not show
 * today" date stamps and per-player skip counts. Instances come from with(), which caches one
 * wrapper per file name for the whole process. Each wrapper opens the main file and a companion
 * ".NotShowToday" file, and every write uses apply(), so writes are asynchronous.
 */
package com.zalvovan.uiview.internal.util

import android.content.Context
import android.content.SharedPreferences

import com.zalvovan.Log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class WebViewPreference private constructor(context: Context, private val config: Config) {
    companion object {
        private const val FILE_NAME = "ZalvovanS.WebView"
        private const val KEY_VERSION: String = "ZalvovanS.WebViewVersion"
        private val TAG = WebViewPreference::class.java.name
        private val instanceMap = HashMap<String, WebViewPreference>()

        /**
         * Formats the current date as an eight-digit year-month-day string; the not-show-today
         * entries compare against this string.
         */
        private fun getToday(): String {
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            return sdf.format(Date())
        }

        /**
         * An empty version removes the key, so getKitVersion falls back to "1.0.0".
         */
        fun saveKitVersion(context: Context, version: String) {
            with(context, Config(FILE_NAME)).run {
                if (version.isEmpty()) {
                    remove(KEY_VERSION)
                } else {
                    put(KEY_VERSION, version)
                }
            }
        }

        fun getKitVersion(context: Context): String {
            return with(context, Config(FILE_NAME)).get(KEY_VERSION, "1.0.0")
        }

        /**
         * The first Config registered for a file name wins, so a later Config with another
         * skipCountKey but the same file name gets the cached instance.
         */
        fun with(context: Context, preferenceConfig: Config) =
            instanceMap.getOrPut(preferenceConfig.fileName) { WebViewPreference(context, preferenceConfig) }
    }

    /**
     * Opens the application context's preferences, so the cached instance does not keep the
     * caller's Activity.
     */
    private val pref = context.applicationContext.getSharedPreferences(config.fileName, Context.MODE_PRIVATE)

    private val notShowTodayPref: SharedPreferences =
        context.applicationContext.getSharedPreferences(config.fileName + ".NotShowToday", Context.MODE_PRIVATE)

    /**
     * Reads through pref.all and calls toString on the stored value, so a value of any stored type
     * comes back as text; an Int 5 written by put returns "5".
     */
    fun get(key: String, defValue: String): String {
        return (pref.all[key] ?: defValue.toString()).toString()
    }

    /**
     * Parses the string form, so a stored "abc" returns defValue instead of throwing.
     */
    fun get(key: String, defValue: Int): Int {
        return try {
            Integer.parseInt(get(key, defValue.toString()))
        } catch (e: NumberFormatException) {
            defValue
        }
    }

    /**
     * Because it parses the string form, a value stored as an Int is also read back correctly.
     */
    fun getLong(key: String, defValue: Long): Long {
        return try {
            java.lang.Long.parseLong(get(key, defValue.toString()))
        } catch (e: NumberFormatException) {
            defValue
        }
    }

    fun put(key: String, value: String) {
        pref.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Int) {
        pref.edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        pref.edit().putLong(key, value).apply()
    }

    fun remove(key: String) {
        pref.edit().remove(key).apply()
    }

    /**
     * Stale stamps are pruned before the null check, so even a null key triggers the cleanup.
     */
    fun saveNotShowToday(key: String?) {
        removeNotUse()
        if (key == null) {
            return
        }
        notShowTodayPref.edit().putString(key, getToday()).apply()
    }

    /**
     * A missing key reads as "", which never equals today's stamp.
     */
    fun isNotShowToday(key: String): Boolean {
        return getToday() == notShowTodayPref.getString(key, "")
    }

    /**
     * Removes every String entry not stamped with today, which keeps the file down to the current
     * day's entries; each removal is its own apply().
     */
    private fun removeNotUse() {
        for ((key, value) in notShowTodayPref.all) {
            if (value is String && value != getToday()) {
                println("Delete not use data")
                notShowTodayPref.edit().remove(key).apply()
            }
        }
    }

    /**
     * Counts are stored under skipCountKey + "_" + playerId, so key skip and player p1 give
     * "skip_p1".
     */
    fun setSkipCount(playerId: String?, count: Long) {
        if (config.skipCountKey.isNullOrEmpty()) {
            Log.w(TAG, "skipCountKey is empty")
            return
        }
        if (playerId.isNullOrEmpty()) {
            Log.w(TAG, "playerId is empty")
            return
        }
        (if (playerId.isEmpty()) pref.edit().remove(config.skipCountKey + "_" + playerId) else pref.edit()
            .putLong(config.skipCountKey + "_" + playerId, count)).apply()
    }

    /**
     * Returns 0 when skipCountKey or playerId is missing, or when nothing is stored for that
     * player.
     */
    fun getSkipCount(playerId: String?): Long {
        if (config.skipCountKey.isNullOrEmpty()) {
            Log.w(TAG, "skipCountKey is empty")
            return 0L
        }
        if (playerId.isNullOrEmpty()) {
            Log.w(TAG, "playerId is empty")
            return 0L
        }
        return pref.getLong(config.skipCountKey + "_" + playerId, 0L)
    }

    /**
     * A null or empty skipCountKey turns both skip-count methods into no-ops that only log a
     * warning.
     */
    data class Config(val fileName: String, val skipCountKey: String? = null)
}
