/*
 * Reads and writes GC2 state in a single private SharedPreferences file, which each call looks up
 * again through the given Context. The constants map is flattened to one JSON string. The
 * constants and the checksum are stored under keys built from the configuration, so each service,
 * zone and version keeps its own copies. The fail count and the geo-IP strings use fixed keys, so
 * the last write wins for every configuration. Writes go through apply(), so later reads in the
 * same process see the new value at once while the disk write happens in the background.
 */
package com.zalvovan.gc2

import android.content.Context
import android.content.SharedPreferences
import com.zalvovan.Log
import com.zalvovan.base.PlatformDetails
import org.json.JSONObject

/**
 * Persists GC2 constants, checksum, failure count and geo-IP fields in the private
 * "ZalvovanS.Auth" preferences file.
 */
object Gc2DataManager {
    private const val TAG = "Gc2DataManager"

    private const val SETTING_FILENAME = "ZalvovanS.Auth"

    private const val KEY_PREFIX_GC2_CONSTANTS = "ZalvovanS.Gc2.Constants"
    private const val KEY_PREFIX_GC2_CHECKSUM = "ZalvovanS.Gc2.Checksum"
    private const val KEY_GC2_FAIL_COUNT = "ZalvovanS.gc2FailCount"

    private const val KEY_COUNTRYCODE = "ZalvovanS.CountryCode"
    private const val KEY_CITY = "ZalvovanS.City"
    private const val KEY_CLIENT_IP = "ZalvovanS.ClientIP"

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE)
    }

    private fun putString(context: Context, key: String, value: String?) {
        getSharedPreferences(context).edit().putString(key, value).apply()
        Log.d(TAG, "[putString] key: $key, value: $value")
    }

    private fun getString(context: Context, key: String, def: String? = null): String? {
        return getSharedPreferences(context).getString(key, def)
    }

    private fun putInt(context: Context, key: String, value: Int) {
        getSharedPreferences(context).edit().putInt(key, value).apply()
        Log.d(TAG, "[putInt] key: $key, value: $value")
    }

    /**
     * Callers can pass their own default; getGC2FailCount passes 0, so an unset count reads as 0
     * rather than -1.
     */
    private fun getInt(context: Context, key: String, def: Int = -1): Int {
        return getSharedPreferences(context).getInt(key, def)
    }

    // Keys are scoped per service code, zone and version
    private fun getKeyWithPrefix(prefix: String, configuration: PlatformDetails.Configuration): String {
        // The parts are joined with no separator; for example, serviceCode "svc", zone "live" and
        // version "1.0" give the prefix followed by "svclive1.0".
        return prefix + configuration.serviceCode + configuration.zone + configuration.version
    }

    /**
     * Copies each entry into a new JSONObject; map keys are unique, so no put overwrites an
     * earlier one.
     */
    private fun Map<String, String>.toJsonObject(): JSONObject {
        return JSONObject().also { data ->
            forEach { (key, value) ->
                data.put(key, value)
            }
        }
    }

    /**
     * A LinkedHashMap keeps the order in which the JSONObject's keys() iterator returns them;
     * getString turns any non-string value into its text form.
     */
    private fun JSONObject.toMap(): Map<String, String> {
        return LinkedHashMap<String, String>().also {
            for (key in keys()) {
                it[key] = getString(key)
            }
        }
    }

    fun putConstants(context: Context, configuration: PlatformDetails.Configuration, constants: Map<String, String>) {
        val key = getKeyWithPrefix(KEY_PREFIX_GC2_CONSTANTS, configuration)
        // Storing the whole map as one JSON string lets it fit in a single string preference; an
        // empty map is stored as "{}".
        val value = constants.toJsonObject().toString()
        putString(context, key, value)
    }

    fun getConstants(context: Context, configuration: PlatformDetails.Configuration): Map<String, String>? {
        val key = getKeyWithPrefix(KEY_PREFIX_GC2_CONSTANTS, configuration)
        val value = getString(context, key)
        // An absent or empty value yields null, while a stored "{}" yields an empty map; text that
        // is not valid JSON makes the JSONObject constructor throw JSONException, which is not
        // caught here.
        return if (value != null && value.isNotEmpty()) {
            JSONObject(value).toMap()
        } else {
            null
        }
    }

    fun putChecksum(context: Context, configuration: PlatformDetails.Configuration, checksum: String) {
        val key = getKeyWithPrefix(KEY_PREFIX_GC2_CHECKSUM, configuration)
        val value = checksum
        putString(context, key, value)
    }

    fun getChecksum(context: Context, configuration: PlatformDetails.Configuration): String? {
        val key = getKeyWithPrefix(KEY_PREFIX_GC2_CHECKSUM, configuration)
        return getString(context, key)
    }

    fun putGC2FailCount(context: Context, gc2FailCount: Int) {
        putInt(context, KEY_GC2_FAIL_COUNT, gc2FailCount)
    }

    /**
     * Passing 0 here means a count that was never written starts at zero.
     */
    fun getGC2FailCount(context: Context): Int {
        return getInt(context, KEY_GC2_FAIL_COUNT, 0)
    }

    fun putCountryCode(context: Context, countryCode: String) {
        // Country, city and client IP are not scoped by configuration, unlike the constants and
        // the checksum.
        val key = KEY_COUNTRYCODE
        val value = countryCode
        putString(context, key, value)
    }

    fun getCountryCode(context: Context): String? {
        val key = KEY_COUNTRYCODE
        return getString(context, key)
    }

    fun putCity(context: Context, city: String) {
        val key = KEY_CITY
        val value = city
        putString(context, key, value)
    }

    fun getCity(context: Context): String? {
        val key = KEY_CITY
        return getString(context, key)
    }

    fun putClientIP(context: Context, clientIP: String) {
        val key = KEY_CLIENT_IP
        val value = clientIP
        putString(context, key, value)
    }

    fun getClientIP(context: Context): String? {
        val key = KEY_CLIENT_IP
        return getString(context, key)
    }
}
