/*
 * Parses a server response into promotion entries sorted by ascending priority. parseList unwraps
 * the "promotion" object through parseWebViewJSONObject, which yields null on a non-zero error
 * code or on malformed JSON. Each element of the "webviews" array then goes through parse, and
 * PromotionPriorityCompare orders the result. Instances can only be built through parse, and each
 * one gets its own random trackingId.
 */
package com.zalvovan.uiview.contents.internal.promotion

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Locale
import java.util.UUID

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

data class PromotionData private constructor(
    val seq: Int,
    val location: Int,
    val url: String,
    val priority: Int,
    val exposureType: String,
    val useNotShowToday: Boolean,
    val contentsType: Int,
    val endDate: Long
){
    companion object {
        const val CONTENTS_TYPE_IMAGE = 0
        const val CONTENTS_TYPE_HTML = 1
        const val CONTENTS_TYPE_LINK = 2

        @JvmStatic
        private fun parse(webViewsJson: JSONObject?): PromotionData {
            // Every field falls back to a default when the element is null. On a non-null object,
            // org.json's opt getters return 0, false or an empty string for missing keys, so "PID"
            // is used only when the whole element is absent.
            val seq = webViewsJson?.optInt("seq") ?: 0
            val location = webViewsJson?.optInt("location") ?: 0
            val url: String = webViewsJson?.optString("url") ?: ""
            val priority: Int = webViewsJson?.optInt("priority") ?: 0
            val exposureType: String = webViewsJson?.optString("exposureType") ?: "PID"
            // The "type" string maps to one of the CONTENTS_TYPE constants; any other value,
            // including a missing one, yields -1.
            val contentsType: Int = when (webViewsJson?.optString("type") ?: "") {
                "IMAGE" -> CONTENTS_TYPE_IMAGE
                "HTML" -> CONTENTS_TYPE_HTML
                "LINK" -> CONTENTS_TYPE_LINK
                else -> -1
            }
            val endDate = webViewsJson?.optLong("endDateTime") ?: 0L
            val useNotShowToday = webViewsJson?.optBoolean("todayEnable") ?: false
            return PromotionData(seq, location, url, priority, exposureType, useNotShowToday, contentsType, endDate)
        }

        @JvmStatic
        fun parseList(serverResponse: String): List<PromotionData>? {
            val promotionJson = parseWebViewJSONObject(serverResponse)
                ?: return null
            // optJSONArray returns null when "webviews" is absent, which gives an empty list.
            val array = promotionJson.optJSONArray("webviews")

            val list = ArrayList<PromotionData>()
            for (i in 0 until (array?.length() ?: 0)) {
                list.add(parse(array.optJSONObject(i)))
            }
            // Collections.sort is stable, so entries with equal priority keep the order the server
            // sent them in.
            Collections.sort(list, PromotionPriorityCompare())
            return list
        }

        fun parseWebViewJSONObject(serverResponse: String): JSONObject? {
            return try {
                val root = JSONObject(serverResponse)
                // A missing "errorCode" or "promotion" key throws JSONException and ends in null,
                // and so does any non-zero code.
                if (root.getInt("errorCode") == 0)
                    root.getJSONObject("promotion") else null
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }
    }

    private class PromotionPriorityCompare : Comparator<PromotionData> {
        override fun compare(promotion1: PromotionData, promotion2: PromotionData): Int {
            // Orders by ascending priority: comparing priorities 1 and 3 gives -1, so priority 1
            // comes first.
            return if (promotion1.priority > promotion2.priority) {
                1
            } else if (promotion1.priority < promotion2.priority) {
                -1
            } else {
                0
            }
        }
    }

    /**
     * Declared in the body, so it takes no part in equals, hashCode, toString or copy. Each
     * instance, copies included, gets a fresh 32-character uppercase hex id without dashes.
     */
    val trackingId:String = UUID.randomUUID().toString().replace("-","").uppercase(Locale.ENGLISH)
}
