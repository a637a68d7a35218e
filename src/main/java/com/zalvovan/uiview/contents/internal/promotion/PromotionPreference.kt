/*
 * Wraps a WebViewPreference store, configured by PromotionGlobal, that keeps per-player promotion
 * records as JSON text. Every key is a fixed prefix joined by an underscore to the player id, so
 * each player has separate history and end-date entries. The readers return an empty JSONObject
 * when the stored value is missing or does not parse, and the two older history keys can only be
 * read and removed, never written.
 */
package com.zalvovan.uiview.contents.internal.promotion

import android.content.Context
import com.zalvovan.uiview.contents.PromotionGlobal
import com.zalvovan.uiview.internal.util.WebViewPreference
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from with(), which builds a new wrapper on
 * every call rather than reusing one.
 */
class PromotionPreference private constructor(private val context: Context) {
    val preference: WebViewPreference = WebViewPreference.with(context, PromotionGlobal.preferenceConfig)

    fun isNotShowToday(key: String): Boolean {
        return preference.isNotShowToday(key)
    }

    /**
     * @return JSONObject("$location" : JSONObject(playerId or characterId : JSONObject(seq : JSONArray(dates))))
     */
    fun getHistory(pid: String): JSONObject {
        return try {
            // A missing entry or unparsable text lands in the catch and yields an empty object, so
            // callers never get null.
            JSONObject(preference.get(KEY_OPEN_HISTORY3 + "_" + pid, ""))
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    fun setHistory(pid: String, webViewHistory: JSONObject) {
        // The whole object is stored as one string, replacing any previous value for this player.
        preference.put(KEY_OPEN_HISTORY3 + "_" + pid, webViewHistory.toString())
    }

    fun getEndDate(pid: String): JSONObject {
        return try {
            JSONObject(preference.get(KEY_END_DATE + "_" + pid, ""))
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    /**
     * Whatever its parameter name, the object is stored under the end-date key, not the history
     * key.
     */
    fun setEndDate(pid: String, webViewHistory: JSONObject) {
        preference.put(KEY_END_DATE + "_" + pid, webViewHistory.toString())
    }

    fun getOldHistory1(pid: String): JSONObject {
        return try {
            JSONObject(preference.get(KEY_OPEN_HISTORY1 + "_" + pid, ""))
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    fun getOldHistory2(pid: String): JSONObject {
        return try {
            JSONObject(preference.get(KEY_OPEN_HISTORY2 + "_" + pid, ""))
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    /**
     * Only the two older history keys are removed; the current history and end-date entries stay.
     */
    fun removeOldHistory(pid: String) {
        preference.remove(KEY_OPEN_HISTORY1 + "_" + pid)
        preference.remove(KEY_OPEN_HISTORY2 + "_" + pid)
    }

    companion object {
        private const val KEY_OPEN_HISTORY1 = "Promotion_open_history"
        const val KEY_OPEN_HISTORY2 = "Promotion_open_history2"
        private const val KEY_OPEN_HISTORY3 = "Promotion_open_history3"
        private const val KEY_END_DATE = "Promotion_end_date"

        private val TAG = PromotionPreference::class.java.name

        @JvmStatic
        fun with(context: Context): PromotionPreference {
            return PromotionPreference(context)
        }
    }
}
