/*
 * Stores a version string in private SharedPreferences through static helpers on the companion
 * object. An empty string removes the stored value, and getVersion falls back to "1.0.0" when
 * nothing is stored.
 */
package com.zalvovan.pgs

import android.content.Context
import android.content.SharedPreferences

class PGSDataManager {
    companion object {
        private val SETTING_FILENAME = "ZalvovanS.PGS"

        private val KEY_VERSION = "ZalvovanS.PGSVersion"

        fun setVersion(context: Context, version: String) {
            val prefs = getPreference(context)
            val editor = prefs.edit()

            // Removing the key, instead of saving an empty string, makes the next getVersion
            // return "1.0.0".
            if (version.length == 0) {
                editor.remove(KEY_VERSION)
            } else {
                editor.putString(KEY_VERSION, version)
            }

            // apply updates the in-memory preferences at once and writes them to disk
            // asynchronously.
            editor.apply()
        }

        fun getVersion(context: Context): String {
            val prefs = getPreference(context)
            // The elvis operator also covers a null return from getString.
            return prefs.getString(KEY_VERSION, "1.0.0") ?: "1.0.0"
        }

        private fun getPreference(context: Context): SharedPreferences {
            return context.getSharedPreferences(
                SETTING_FILENAME,
                Context.MODE_PRIVATE
            )
        }
    }
}
