/*
 * Fetches the promotions for one location and hands the caller only those it may show now, along
 * with the parsed configuration. requestPromotion reads the player's stored history and turns it
 * into exposureData for the request. On the response, it maps failures to result codes, parses the
 * list, filters it by location and the not-show-today setting, and updates the history when the
 * config carries a positive exposedDate. Each response path ends in exactly one listener call:
 * either a failure code with a null list and config, or RESULT_OK.
 */
package com.zalvovan.uiview.contents.internal.promotion

import com.zalvovan.Log
import com.zalvovan.cache.NetworkExtensionCache
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.PromotionGlobal
import org.json.JSONArray
import org.json.JSONObject

object PromotionRequester {
    internal val TAG = PromotionRequester::class.java.name

    /**
     * The preference is created lazily on first use from the application context, so that context
     * must already be available by then.
     */
    private val promotionPreference by lazy {
        PromotionPreference.with(ActivityManager.getInstance().applicationContext)
    }

    interface OnResponsePromotionListener {
        fun onResponse(
            result: WebViewResult,
            promotionList: List<PromotionData>?,
            promotionConfig: PromotionConfig?
        )
    }

    /**
     * A null player id becomes an empty string; it is used both in the preference key and in the
     * exposure data.
     */
    private fun getPlayerId() = SessionImpl.getInstance().getPlayerID().orEmpty()

    fun requestPromotion(location: Int, isDeepLink: Boolean, listener: OnResponsePromotionListener) {
        Log.d(TAG, "requestPromotion")

        val pid = getPlayerId()
        // The history is read before the request, and this same object is later passed to
        // updateHistory.
        val webViewHistory = promotionPreference.getHistory(pid)
        val exposureData = getExposureData(location, webViewHistory)

        PromotionNetwork.requestLocationPromotion(location, exposureData) { result, body ->
            fun onResultFailed(code: Int) {
                listener.onResponse(WebViewResult.create(code, PromotionGlobal.contentsCode), null, null)
            }

            when {
                // -1 is checked first, so it reports 2 even if it is also unsuccessful; any other
                // unsuccessful result reports 13.
                result.getCode() == -1 -> {
                    onResultFailed(2)
                    return@requestLocationPromotion
                }
                !result.isSuccess -> {
                    onResultFailed(13)
                    return@requestLocationPromotion
                }
            }

            // A null body is parsed as empty text. A null list reports 14, whereas a list that
            // parses but is fully filtered out reports the empty-promotion code.
            val allPromotionList = PromotionData.parseList(body ?: "")
            Log.d(TAG, "allPromotionList\n[${allPromotionList?.joinToString(", ")}]")

            if (allPromotionList == null) {
                onResultFailed(14)
                return@requestLocationPromotion
            }

            val promotionList = getAvailablePromotionList(location, allPromotionList, isDeepLink)
            if (promotionList.isEmpty()) {
                onResultFailed(WebViewResult.RESULT_CODE_PROMOTION_EMPTY_PROMOTION)
                return@requestLocationPromotion
            }

            val promotionConfig = PromotionConfig.parse(body ?: "")
            Log.d(TAG, "promotionConfig\n$promotionConfig")

            // A missing config or a non-positive exposedDate skips the update; otherwise only the
            // filtered list handed back is recorded.
            val exposedDate = promotionConfig?.exposedDate ?: 0L
            if (exposedDate > 0) {
                PromotionHistoryManager.updateHistory(webViewHistory, promotionList, exposedDate)
            }
            listener.onResponse(WebViewResult.RESULT_OK, promotionList, promotionConfig)
        }
    }

    /**
     * Always builds two entries, playerId then characterId, each listing the seqs and dates stored
     * in the history under this location and that identity's id. For example, history
     * {"3":{"p1":{"12":[d]}}} with playerId p1 yields [{playerId:p1, exposures:[{seq:12,
     * dates:[d]}]}, {characterId:..., exposures:[]}].
     */
    private fun getExposureData(location: Int, webViewHistory: JSONObject): JSONArray {
        val characterId = NetworkExtensionCache.getInstance().get("NMCharacterID").orEmpty()

        return JSONArray().apply {
            // linkedMapOf keeps insertion order, which fixes playerId as the first entry.
            linkedMapOf("playerId" to getPlayerId(), "characterId" to characterId).entries.onEach {
                val exposures = JSONArray()

                webViewHistory.optJSONObject("$location")?.optJSONObject(it.value)?.also { promotions ->
                    promotions.keys()?.forEach { seq ->
                        promotions.optJSONArray(seq)?.also { dates ->
                            exposures.put(JSONObject().apply {
                                // A seq key that is not an integer is sent as 0.
                                put("seq", seq.toIntOrNull() ?: 0)
                                put("dates", dates)
                            })
                        }
                    }
                }

                put(JSONObject().apply {
                    put(it.key, it.value)
                    put("exposures", exposures)
                })
            }
        }
    }

    /**
     * 0: 해당 장소에서 보여줘야하는 이미지
     * 1: 딥링크가 아니면 해당 장소에서 오늘 하루 그만보기 제외
     */
    internal fun getAvailablePromotionList(
        location: Int,
        promotionList: List<PromotionData>,
        isDeepLink: Boolean
    ): MutableList<PromotionData> {
        // A promotion is kept only if its location matches and, unless it was opened by deep link,
        // it is not marked not-show-today; the input order is preserved.
        return promotionList.filter {
            when {
                !isSameLocation(location, it) -> {
                    Log.w(TAG, "${it.seq} not available : !isSameLocation")
                    return@filter false
                }
                !isDeepLink && isNotShowToday(it) -> {
                    Log.w(TAG, "${it.seq} not available : !isDeepLink && isNotShowToday(promotion)")
                    return@filter false
                }
            }
            Log.i(TAG, "${it.seq} available : image")
            return@filter true
        }.toMutableList()
    }

    private fun isSameLocation(location: Int, promotion: PromotionData) = location == promotion.location

    /**
     * The not-show-today flag is looked up by the promotion's url, not by its seq.
     */
    private fun isNotShowToday(promotion: PromotionData) = promotionPreference.isNotShowToday(promotion.url)
}
