/*
 * Builds event maps for a promotion popup's show, close and click events and hands each to
 * LogImpl's platform logger under one shared log ID, with a separate detail ID per event.
 * sendShowLog records the current time in object-wide state, and sendCloseLog subtracts that time
 * to get how long the popup stayed open, so a show must be logged before its close for RemainTime
 * to mean anything. Passing a null promotion to any of the three methods logs a debug message and
 * sends nothing.
 */
package com.zalvovan.uiview.contents.internal.promotion

import android.content.Context
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.core.LogImpl

object PromotionLog {
    private val TAG = PromotionLog::class.java.name

    private const val LOG_ID_PROMOTION = 102
    private const val DETAIL_ID_CLOSE = 15
    private const val DETAIL_ID_CLICK = 16
    private const val DETAIL_ID_SHOW = 32

    /**
     * This is written only by sendShowLog and read only by sendCloseLog; it stays 0 until the
     * first show, so a close logged before any show reports the raw current epoch milliseconds as
     * RemainTime.
     */
    private var promotionStartTime = 0L

    // 유저가 팝업을 닫기 위해 버튼을 터치했을 때
    const val CLOSE_TYPE_DEFAULT = 1
    const val CLOSE_TYPE_NOT_SHOW_TODAY = 2
    const val CLOSE_TYPE_DEEPLINK = 3
    const val CLOSE_TYPE_RUN_GAME = 4

    // 유저가 이미지 또는 버튼을 터치했을 때
    const val CLICK_TYPE_DEFAULT = 1
    const val CLICK_TYPE_SHOW = 2
    const val CLICK_TYPE_RUN_GAME = 3
    const val CLICK_TYPE_DEEPLINK = 4
    const val CLICK_TYPE_ERROR_VIEW = 6

    fun sendShowLog(context: Context, promotion: PromotionData?, promotionIndex: Int) {
        promotion ?: return Log.d(TAG, "promotion is null")
        promotionStartTime = System.currentTimeMillis()
        // view_order is 1-based, so promotionIndex 0 is sent as 1; today_option is 1 when the
        // promotion offers the not-show-today option and 2 when it does not.
        val map = hashMapOf<String, Any>(
            "GameCode" to Configuration.getGameCode(),
            "Location" to promotion.location,
            "PopupKey" to promotion.seq,
            "today_option" to if (promotion.useNotShowToday) 1 else 2,
            "view_order" to promotionIndex + 1,
            "contents_type" to promotion.contentsType,
            "trackingId" to promotion.trackingId
        )
        LogImpl.getInstance().sendPlatformLog(LOG_ID_PROMOTION, DETAIL_ID_SHOW, map)
    }

    fun sendCloseLog(promotion: PromotionData?, promotionIndex: Int, closeType: Int) {
        promotion ?: return Log.d(TAG, "promotion is null")
        // This is the elapsed milliseconds since the latest sendShowLog; for example, shown at
        // 1000 and closed at 4500 gives 3500. Because the start time is shared, a show of another
        // promotion in between resets it.
        val remainTime = System.currentTimeMillis() - promotionStartTime
        val map = hashMapOf<String, Any>(
            "GameCode" to Configuration.getGameCode(),
            "Location" to promotion.location,
            "PopupKey" to promotion.seq,
            "today_option" to if (promotion.useNotShowToday) 1 else 2,
            "view_order" to promotionIndex + 1,
            "contents_type" to promotion.contentsType,
            "trackingId" to promotion.trackingId,
            "close_type" to closeType,
            "RemainTime" to remainTime
        )
        LogImpl.getInstance().sendPlatformLog(LOG_ID_PROMOTION, DETAIL_ID_CLOSE, map)
    }

    /**
     * productCode defaults to an empty string, so the map, whose values are non-null Any, still
     * carries the key when no product applies.
     */
    fun sendClickLog(
        promotion: PromotionData?,
        promotionIndex: Int,
        clickType: Int,
        productCode: String = ""
    ) {
        promotion ?: return Log.d(TAG, "promotion is null")
        val map = hashMapOf<String, Any>(
            "GameCode" to Configuration.getGameCode(),
            "Location" to promotion.location,
            "PopupKey" to promotion.seq,
            "today_option" to if (promotion.useNotShowToday) 1 else 2,
            "view_order" to promotionIndex + 1,
            "contents_type" to promotion.contentsType,
            "trackingId" to promotion.trackingId,
            "click_type" to clickType,
            "productCode" to productCode
        )
        LogImpl.getInstance().sendPlatformLog(LOG_ID_PROMOTION, DETAIL_ID_CLICK, map)
    }
}
