/*
 * Holds game constants in an in-memory map guarded by a read-write lock, fills it from local
 * storage through Gc2DataManager or from the server through Gc2Network, and hands out the saved
 * country code, city and client IP. getGc2 sends the stored checksum to the server and, on
 * success, refreshes the saved geo data. Unless the server reports the constants unchanged, it
 * XOR-decodes the constants with a key from the response headers, RSA-decrypts each secret entry
 * with that same key, saves the merged map and checksum, and swaps the map into memory. Failed
 * requests raise a stored fail count, and at the threshold gc2Fail drops every gateway URL entry
 * from memory and storage.
 */
package com.zalvovan.gc2

import android.content.Context
import android.util.Base64
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.ActivityManager
import com.zalvovan.util.CookieHelper
import com.zalvovan.util.Utils
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Loads game constants from GameConstant2(GC2).
 *
 * The Gc2 class provides game constants and it can be used like below.
 *
 *     val apiGatewayURL = Gc2.get("gatewayUrl") // Returns locked value.
 *
 *     Gc2.set("testURL", "http://192.168.x.x")
 *     val testURL = Gc2.get("testURL")
 *
 * Using Gc2 class, you can get the saved country code, city and ip address from GC2 server.
 *
 *     val countryCode = Gc2.getCountryCode(context)
 *     val city = Gc2.getCity(context)
 *     val ip = Gc2.getClientIP(context)
 */
object Gc2 {
    private const val TAG = "GC2"

    /**
     * Response header names read in getGc2: the first carries the key used for both XOR decoding
     * and RSA decryption, the second the checksum stored for the next request.
     */
    private const val KEY_HEADER_DEC = "DECKEY"
    private const val KEY_HEADER_CHECKSUM = "eTag"

    private const val REAL_GATE_WAY_URL = "https://apis.zalvovan.com"
    /**
     * Server errorCode meaning the constants match the checksum that was sent, so getGc2 keeps the
     * saved constants instead of decoding new ones.
     */
    private const val ERROR_CODE_CONSTANTS_NOT_CHANGED = 20000

    /**
     * Every read and write of this map goes through locked; LinkedHashMap keeps keys in insertion
     * order.
     */
    private val constants = LinkedHashMap<String, String>()
    private val locked = ReentrantReadWriteLock()

    var defaultGatewayUrl = REAL_GATE_WAY_URL

    /** Saves the given key-value pair on memory.
     *
     * @param key Key of data to save
     * @param value Value of data to save
     */
    fun set(key: String, value: String) {
        locked.write {
            constants.put(key, value)
        }
    }

    /** Returns the value of given key and returns nil if it does not exist.
     *
     * @param key Key of data to get
     */
    fun get(key: String): String? {
        // Only keys starting with "gatewayUrl" are checked: a non-empty value failing
        // isUrlAvailable comes back as an empty string, not null, so callers must treat both null
        // and "" as missing.
        locked.readLock().withLock {
            var value = constants[key]
            if (value != null && key.startsWith("gatewayUrl") && value.isNotEmpty()) {
                if (isUrlAvailable(value)) {
                    Log.d(TAG, "\"${key}\" received from GC2 is returned : $value")
                } else {
                    Log.d(TAG, "\"${key}\" received from GC2 has invalid URL format : $value")
                    value = ""
                }
            }
            return value
        }
    }

    /** Returns the value of country code that received from GC2 server.
     *
     */
    fun getCountryCode(context: Context): String? {
        return Gc2DataManager.getCountryCode(context)
    }

    /** Returns the value of city that received from GC2 server.
     *
     */
    fun getCity(context: Context): String? {
        return Gc2DataManager.getCity(context)
    }

    /** Returns the value of client IP that received from GC2 server.
     *
     */
    fun getClientIP(context: Context): String? {
        return Gc2DataManager.getClientIP(context)
    }

    /** Returns Boolean value representing whether game constants is loaded or not.
     *
     */
    fun isGc2ConstantsEmpty(): Boolean {
        locked.readLock().withLock {
            return constants.isEmpty()
        }
    }

    /** Loads game constants from local storage.
     *
     * @param context Context necessary to load constants.
     * @param configuration Detail information about the platform.
     */
    fun loadGc2(context: Context, configuration: PlatformDetails.Configuration) {
        locked.write {
            // Calling isGc2ConstantsEmpty here takes the read lock while this thread holds the
            // write lock, which ReentrantReadWriteLock allows. Stored values are loaded only into
            // an empty map, so constants already set or fetched from the server are not
            // overwritten.
            if (isGc2ConstantsEmpty()) {
                val savedConstants = Gc2DataManager.getConstants(context, configuration)
                if (!savedConstants.isNullOrEmpty()) {
                    constants.putAll(savedConstants)
                }
            }
        }
    }

    /** Update the constants with given new constants.
     *
     * @param newConstants Game constants data received from GC2 server.
     */
    internal fun updateGc2(newConstants: Map<String, String>) {
        // Replaces the whole map rather than merging, so keys absent from newConstants, including
        // ones added with set, are dropped.
        locked.write {
            constants.clear()
            constants.putAll(newConstants)
        }
    }

    /** Loads game constants from GC2 server.
     *  Updates locally stored data and calls the listener.
     *
     * According to the result, it means that:
     * <table border>
     *   <tr><th>result.code</th><th>definition</th></tr>
     *   <tr><td>0</td><td>result was successfully received</td></tr>
     *   <tr><td>65538</td><td>error occurred</td></tr>
     *   <tr><td>65539</td><td>connection error occurred</td></tr>
     *   <tr><td>65540</td><td>connection timeout error occurred</td></tr>
     * </table>
     *
     * @param context    Context necessary for network connection.
     * @param configuration Detail information about the platform.
     * @param listener Callback object for notifying the result of GC2 server.
     */
    fun getGc2(context: Context, configuration: PlatformDetails.Configuration,
               listener: (result: Result, isGc2Updated: Boolean) -> Unit) {
        // The value comes through get, so an invalid "gatewayUrl_gc2" has already become "" and,
        // like a missing one, falls back to PlatformDetails.getGatewayUrl().
        val gateWayURL = this.get("gatewayUrl_gc2").run {
            if (isNullOrEmpty())
                null
            else
                this
        } ?: PlatformDetails.getGatewayUrl()
        val checksum = Gc2DataManager.getChecksum(context, configuration)
        Gc2Network.getGc2(gateWayURL, configuration, checksum) { result, gc2Response, headers ->
            if (result.isSuccess) {
                val resultData = gc2Response.resultData
                if (resultData == null) {
                    listener.invoke(Result(65538, "resultData is null"), false)
                } else {
                    var isSavedDataChanged = false
                    if (resultData.geoIp != null) {
                        if (resultData.geoIp.geoLocation.isNotEmpty()) {
                            // The cookie gets the raw geoLocation, including "A1", before the save
                            // rule below is applied.
                            setCountyCodeCookie(resultData.geoIp.geoLocation)
                            val currentCountryCode = Gc2DataManager.getCountryCode(context)
                            // A geoLocation of "A1" is saved only when no country code is stored
                            // yet. For example, with "KR" saved and "A1" received, "KR" is kept;
                            // with nothing saved, "A1" is stored.
                            if (resultData.geoIp.geoLocation != "A1" || currentCountryCode.isNullOrEmpty()) {
                                if (currentCountryCode != resultData.geoIp.geoLocation) {
                                    Gc2DataManager.putCountryCode(context, resultData.geoIp.geoLocation)
                                    isSavedDataChanged = true
                                }
                            } else {
                                Log.d(TAG, "countryCode is A1. keep $currentCountryCode")
                            }
                        }
                        if (resultData.geoIp.isoCity.isNotEmpty() &&
                            this.getCity(context) != resultData.geoIp.isoCity) {
                            Gc2DataManager.putCity(context, resultData.geoIp.isoCity)
                            isSavedDataChanged = true
                        }
                        if (resultData.geoIp.clientIp.isNotEmpty() &&
                            this.getClientIP(context) != resultData.geoIp.clientIp) {
                            Gc2DataManager.putClientIP(context, resultData.geoIp.clientIp)
                            isSavedDataChanged = true
                        }
                    }
                    // isSavedDataChanged still reaches the listener on this path, so geo updates
                    // are reported even when the constants are unchanged.
                    if (gc2Response.errorCode == ERROR_CODE_CONSTANTS_NOT_CHANGED) {
                        val savedConstants =
                            Gc2DataManager.getConstants(context, configuration)
                        if (savedConstants.isNullOrEmpty()) {
                            // Stores an empty checksum, so the next getGc2 does not send a
                            // checksum matching constants that are no longer saved.
                            Gc2DataManager.putChecksum(context, configuration, "")
                            listener.invoke(Result(65538, "savedConstants is empty"), isSavedDataChanged)
                        } else {
                            listener.invoke(Result(0, "Constants not changed"), isSavedDataChanged)
                        }
                        return@getGc2
                    }

                    val decryptKey = headers?.get(KEY_HEADER_DEC) ?: ""
                    val checksum = headers?.get(KEY_HEADER_CHECKSUM) ?: ""

                    Log.d(TAG, "decKey length: ${decryptKey.length}")
                    Log.d(TAG, "checksum: $checksum")

                    // The empty-key check must come first, because decryptXor divides by the key
                    // length.
                    if (decryptKey.isEmpty()) {
                        listener.invoke(Result(65538, "decKey is empty"), isSavedDataChanged)
                    } else {
                        val constantsJson =
                            decryptXor(resultData.encConstants, decryptKey)
                        Log.d(TAG, "constantsJson: $constantsJson");

                        var constants: Map<String, String>
                        try {
                            constants = JSONObject(constantsJson).toMap()
                        } catch (exception: JSONException) {
                            listener.invoke(Result(65538, "encConstants parsing failed"), isSavedDataChanged)
                            return@getGc2
                        }

                        val secretConstantsJson =
                            decryptXor(resultData.encSecretConstants, decryptKey)
                        Log.d(TAG, "secretConstantsJson: $secretConstantsJson");

                        var secretConstants: Map<String, String>
                        try {
                            // Each array item is RSA-decrypted and the results are joined inside
                            // braces, so each item must decrypt to a JSON member. For example,
                            // items decrypting to "a":"1" and "b":"2" become {"a":"1", "b":"2"},
                            // which JSONObject then parses.
                            val decryptedSecretConstants =
                                JSONArray(secretConstantsJson)
                                    .toList()
                                    .joinToString(", ", "{", "}") { item ->
                                        decryptRSA(item, decryptKey)
                                    }
                            secretConstants =
                                JSONObject(decryptedSecretConstants).toMap()
                            Log.d(TAG, "decryptedSecretConstants keys: ${secretConstants.keys}");
                        } catch (e: JSONException) {
                            listener.invoke(Result(65538, "encSecretConstants parsing failed"), isSavedDataChanged)
                            return@getGc2
                        }

                        // Map addition lets a secret constant replace a plain constant with the
                        // same key.
                        constants = constants + secretConstants

                        Log.d(TAG, "Constants keys: ${constants.keys}")
                        // Constants and checksum are saved before the in-memory swap, and the
                        // listener gets the original success result with isGc2Updated set to true.
                        Gc2DataManager.putConstants(context, configuration, constants)
                        Gc2DataManager.putChecksum(context, configuration, checksum)
                        updateGc2(constants)
                        listener.invoke(result, true)
                    }
                }
            } else {
                val code: Int
                val detailCode: Int
                val message: String

                // When the request failed with the generic code and the body carries a non-zero
                // server errorCode, the server's code and message are reported instead of the
                // transport details.
                if (result.code == 65538 &&
                    gc2Response.errorCode != 0) {
                    code = 65538
                    detailCode = gc2Response.errorCode
                    message = "errorCode : ${gc2Response.errorCode}, errorMessage : ${gc2Response.errorMessage}"
                } else {
                    code = result.code
                    detailCode = result.detailCode
                    message = result.message + " : ${result.httpStatusCode}"
                }

                // Connection and timeout failures count toward the fail threshold only while the
                // device reports a network connection, so being offline never clears gateway URLs.
                if (result.code == 65539 ||
                    result.code == 65540) {
                    if (Utils.isNetworkConnected()) {
                        gc2Fail(context, configuration)
                    }
                } else if (result.httpStatusCode != 0) {
                    var gc2FailCount = 0
                    // A non-zero HTTP status with no server errorCode stores 4 before gc2Fail adds
                    // one. If that stored count is read back, gc2Fail reaches 5 and clears the
                    // gateway entries on this same call.
                    if (gc2Response.errorCode == 0) {
                        gc2FailCount = 4
                        Gc2DataManager.putGC2FailCount(context, gc2FailCount)
                    }
                    gc2Fail(context, configuration)
                }
                listener.invoke(Result(code, detailCode, message), false)
            }
        }
    }

    /**
     * XORs each character code with the key character at the same index, wrapping over the key. A
     * 5-character input with a 3-character key uses key indices 0, 1, 2, 0, 1. The key must be
     * non-empty.
     */
    internal fun decryptXor(input: String, key: String): String {
        var output = StringBuilder()

        for (i in 0 until input.length) {
            output.append((input[i].code xor key[i % key.length].code).toChar())
        }

        return output.toString();
    }

    /**
     * Both arguments are Base64 text: the key is decoded as a PKCS#8 RSA private key, and the
     * input is decrypted with OAEP using SHA-256, MGF1 with SHA-256 and an empty label. The
     * plaintext is read as UTF-8.
     */
    internal fun decryptRSA(input: String, key: String): String {
        val encryptedBytes: ByteArray = Base64.decode(input, Base64.DEFAULT)
        val privateKeyBytes: ByteArray = Base64.decode(key, Base64.DEFAULT)

        val keyFactory = KeyFactory.getInstance("RSA")
        val keySpec = PKCS8EncodedKeySpec(privateKeyBytes)
        val privateKey = keyFactory.generatePrivate(keySpec)

        var cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        val oaepParams = OAEPParameterSpec(
                "SHA-256",
                "MGF1",
                MGF1ParameterSpec.SHA256,
                PSource.PSpecified.DEFAULT
        )
        cipher.init(Cipher.DECRYPT_MODE, privateKey, oaepParams)

        val decryptedBytes: ByteArray = cipher.doFinal(encryptedBytes)
        return String(decryptedBytes, StandardCharsets.UTF_8)
    }

    private fun isUrlAvailable(url: String): Boolean {
        val pattern = "^(https?:\\/\\/)([\\da-z\\.-]+\\.[a-z\\.]{2,6}|[\\d\\.]+)([\\/:?=&#]{1}[\\da-z\\.-]+)*[\\/\\?]?$"
        return Regex(pattern).matches(url)
    }

    internal fun gc2Fail(context: Context, configuration: PlatformDetails.Configuration) {
        // Each call adds one to the stored count; a stored 3 becomes 4 here and triggers the
        // reset.
        var gc2FailCount = Gc2DataManager.getGC2FailCount(context) + 1
        Log.d(TAG, "gc2FailCount : $gc2FailCount")

        if (gc2FailCount >= 4) {
            Log.d(TAG, "Fail count of requesting GC2 is more than 4. APIGatewayURL are reset.")
            locked.write {
                constants.remove("gatewayUrl")
                constants.remove("coreGc2Path")
                // Matching keys are collected first and removed afterwards, because removing from
                // the map while iterating its key set would throw ConcurrentModificationException.
                val iter = constants.keys.iterator()
                val removeKeys = mutableListOf<String>()
                while (iter.hasNext()) {
                    val key = iter.next()
                    if (key.contains("gatewayUrl_")) {
                        removeKeys.add(key)
                    }
                }
                for (key in removeKeys) {
                    constants.remove(key)
                }
                // The trimmed map is saved while still under the write lock, so storage and memory
                // hold the same entries. The count then restarts at 0.
                Gc2DataManager.putConstants(context, configuration, constants)
            }
            gc2FailCount = 0
        }

        Gc2DataManager.putGC2FailCount(context, gc2FailCount)
    }

    internal fun setCountyCodeCookie(countryCode: String) {
        // Without an application context no cookie is set, and no error is reported.
        val context = ActivityManager.getInstance().getApplicationContext()
        if (context != null) {
            // The same cookie is written for three domains, each with and without a leading dot.
            CookieHelper.setCookie(context, ".zalvovan.net", "countryCode", countryCode)
            CookieHelper.setCookie(context, "zalvovan.net", "countryCode", countryCode)

            CookieHelper.setCookie(context, ".zalvovan.com", "countryCode", countryCode)
            CookieHelper.setCookie(context, "zalvovan.com", "countryCode", countryCode)

            CookieHelper.setCookie(context, ".zalvovan.com.cn", "countryCode", countryCode)
            CookieHelper.setCookie(context, "zalvovan.com.cn", "countryCode", countryCode)
        }
    }

    @Throws(JSONException::class)
    internal fun JSONObject.toMap(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        this.keys().forEach({ key: String ->
            val value = this.getString(key)
            map[key] = value
        })
        return map
    }

    @Throws(JSONException::class)
    internal fun JSONArray.toList(): List<String> {
        val list = mutableListOf<String>()
        for (i in 0 until this.length()) {
            val value = this.getString(i)
            list.add(value)
        }

        return list
    }
}
