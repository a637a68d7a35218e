/*
 * Reads a promotion's display settings from a server response, returning null when PromotionData
 * can't parse it.
 */
package com.zalvovan.uiview.contents.internal.promotion

import org.json.JSONException

data class PromotionConfig private constructor(
    val exposedDate: Long,
    val strokeColor: String?,
    val useDim: Boolean?,
) {
    companion object {
        @JvmStatic
        fun parse(serverResponse: String): PromotionConfig? {
            val root = PromotionData.parseWebViewJSONObject(serverResponse) ?: return null

            val exposedDate = root.optLong("exposedDate")
            // A missing or mistyped strokeColor or useDim throws JSONException and becomes null,
            // while exposedDate falls back to 0.
            val strokeColor = try { root.getString("strokeColor") } catch (e: JSONException) { null }
            val useDim = try { root.getBoolean("useDim") } catch (e: JSONException) { null }

            return PromotionConfig(exposedDate, strokeColor, useDim)
        }
    }
}
