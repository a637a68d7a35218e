/*
 * Persists terms entries and agreement flags in the app's default SharedPreferences, behind a
 * process-wide singleton obtained from with(). Terms keys combine the session country code, the
 * configured language value and a terms code, so each country and language keeps its own cache.
 * Agreement keys carry the player ID, so each player has separate local and server agreement
 * objects. Keys are recomputed on every call, so results change as soon as the session or language
 * does.
 */
package com.zalvovan.uiview.tos.terms

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.core.SessionImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TermsDataManager private constructor(context: Context) {
    /**
     * Comes from the context passed to the first with() call.
     */
    private var preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Any non-empty string stored under the legacy key counts as agreed.
     */
    val isLegacyTermsAgreed: Boolean
        get() = get(legacyTermsAgreementKey, "").isNotEmpty()

    fun removeLegacyTermsAgreement() {
        remove(legacyTermsAgreementKey)
    }

    val isLegacyLBSAgreed: Boolean
        get() = get(legacyLocalLBSAgreementKey, false)

    fun removeLegacyLBSAgreement() {
        remove(legacyLocalLBSAgreementKey)
        remove(legacyServerLBSAgreementKey)
    }

    /**
     * Null or invalid data deletes the entry under the given termsCode. Valid data is written
     * under its own termsCode.
     */
    fun setSingleTerms(termsCode: String, termsData: TermsData?) {
        if (termsData == null || !termsData.isValid) {
            Log.w(TAG, "termsData is not valid : $termsData")
            remove(getTermsDataKey(termsCode))
            return
        }
        val jsonString: String = termsData.toJsonObject().toString()
        Log.d(TAG, "setTermsData : \n$jsonString")
        set(getTermsDataKey(termsData.termsCode), jsonString)
    }

    /**
     * A missing key yields "", which fails to parse, so absent, malformed and invalid entries all
     * return null.
     */
    fun getSingleTerms(termsCode: String): TermsData? {
        val jsonObject: JSONObject
        try {
            jsonObject = JSONObject(get(getTermsDataKey(termsCode), ""))
        } catch (e: JSONException) {
            return null
        }
        val termsData = TermsData(jsonObject)
        if (!termsData.isValid) {
            Log.d(TAG, "termsData is not valid")
            return null
        }
        Log.d(TAG, "getTermsData($termsCode) : \n$termsData")
        return termsData
    }

    /**
     * Invalid entries are dropped, and the array replaces the whole list stored under the
     * empty-code key. An empty input therefore stores "[]".
     */
    fun setMultipleTerms(termsDataList: List<TermsData>) {
        val jsonArray = JSONArray()
        termsDataList.forEach {
            if (!it.isValid) return@forEach
            jsonArray.put(it.toJsonObject())
        }
        val jsonString: String = jsonArray.toString()
        Log.d(TAG, "setTermsDataList : \n$jsonString")
        set(getTermsDataKey(), jsonString)
    }

    /**
     * Missing or unparsable storage gives an empty list; non-object elements and invalid entries
     * are skipped.
     */
    fun getMultipleTerms(): List<TermsData> {
        var jsonArray: JSONArray
        try {
            jsonArray = JSONArray(get(getTermsDataKey(), ""))
        } catch (e: JSONException) {
            jsonArray = JSONArray()
        }
        val termsDataList: MutableList<TermsData> = mutableListOf<TermsData>()
        val length = jsonArray.length()
        for (i in 0 until length) {
            val jsonObject = jsonArray.optJSONObject(i) ?: continue
            val termsData = TermsData(jsonObject)
            if (!termsData.isValid) continue
            termsDataList.add(termsData)
        }
        Log.d(TAG, "getTermsDataList : \n" + termsDataList.joinToString(",\n"))
        return termsDataList
    }

    /**
     * With the default empty code, this checks for the whole-list entry.
     */
    fun hasTermsData(termsCode: String = ""): Boolean = preferences.contains(getTermsDataKey(termsCode))

    fun updateLocalAgreement(agreementMap: Map<String, Boolean>) {
        Log.d(TAG, "updateLocalAgreement : \n$agreementMap")
        updateAgreement(localAgreementKey, agreementMap)
    }

    fun getLocalAgreement(): JSONObject {
        val jsonObject = getAgreement(localAgreementKey)
        Log.d(TAG, "getLocalAgreement : \n$jsonObject")
        return jsonObject
    }

    fun updateServerAgreement(agreementMap: Map<String, Boolean>) {
        Log.d(TAG, "updateServerAgreement : \n$agreementMap")
        updateAgreement(serverAgreementKey, agreementMap)
    }

    fun getServerAgreement(): JSONObject {
        val jsonObject: JSONObject = getAgreement(serverAgreementKey)
        Log.d(TAG, "getServerAgreement : \n$jsonObject")
        return jsonObject
    }

    /**
     * Merges into the stored object: keys in the map overwrite and all other keys stay. For
     * example, stored {A:true,B:false} plus {B:true} becomes {A:true,B:true}. Unparsable storage
     * starts from an empty object.
     */
    private fun updateAgreement(agreementKey: String, agreementMap: Map<String, Boolean>) {
        val jsonObject: JSONObject = try {
            JSONObject(get(agreementKey, "{}"))
        } catch (e: JSONException) {
            JSONObject()
        }
        agreementMap.forEach { (key, value) ->
            jsonObject.put(key, value)
        }
        set(agreementKey, jsonObject.toString())
    }

    private fun getAgreement(agreementKey: String): JSONObject {
        return try {
            JSONObject(get(agreementKey, "{}"))
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following get already sees the value.
     */
    private operator fun set(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    private operator fun get(key: String, defValue: String): String = preferences.getString(key, defValue) ?: defValue

    private operator fun set(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    private operator fun get(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    private fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    companion object {
        private val TAG: String = TermsDataManager::class.java.getName()

        @Volatile
        private var instance: TermsDataManager? = null

        /**
         * Double-checked locking on the companion. Only the first caller's context is used; later
         * contexts are ignored.
         */
        @JvmStatic
        fun with(context: Context): TermsDataManager {
            return instance ?: synchronized(this) {
                instance ?: TermsDataManager(context).also {
                    instance = it
                }
            }
        }

        /**
         * Prefers the joined country code, then the session country code, then "" when neither
         * exists.
         */
        private val countryCode: String
            get() {
                val session: SessionImpl = SessionImpl.getInstance()
                val joinedCountryCode: String? = session.joinedCountryCode
                return joinedCountryCode ?: session.countryCode ?: ""
            }

        private val locale: String
            get() = Configuration.getLanguage().value

        /**
         * ${'$'} emits a literal dollar sign. For example, country "KR", language value "ko" and
         * code "T1" give "TERMS_DATA$KRkoT1", and an empty code gives the list key
         * "TERMS_DATA$KRko".
         */
        private fun getTermsDataKey(termsCode: String = ""): String {
            return "TERMS_DATA${'$'}${countryCode}${locale}${termsCode}"
        }

        /**
         * Empty when the session has no player ID, so all player-less sessions share the same
         * agreement keys.
         */
        private val playerId: String
            get() = SessionImpl.getInstance().playerID ?: ""

        private val localAgreementKey: String
            get() = "LOCAL_AGREEMENT${playerId}"

        private val serverAgreementKey: String
            get() = "SERVER_AGREEMENT${playerId}"

        val legacyTermsAgreementKey: String
            get() = "TERMS_OF_SERVICE${playerId}"

        val legacyLocalLBSAgreementKey: String
            get() = "LOCAL_LBS_AGREEMENT${playerId}"

        private val legacyServerLBSAgreementKey: String
            get() = "SERVER_LBS_AGREEMENT${playerId}"
    }
}
