/*
 * Sends notice-view events as platform logs under log id 102: a game launch, a deep-link move, and
 * a close. Detail ids 5, 4 and 3 tell these events apart. Each payload carries the current game
 * code.
 */
package com.zalvovan.uiview.contents.internal.notice

import com.zalvovan.Configuration
import com.zalvovan.core.LogImpl

/**
 * 공지 화면의 게임 실행, 딥링크 이동, 닫기를 플랫폼 로그로 보냅니다.
 */
object NoticeLog {
    private const val LOG_ID_NOTICE = 102
    private const val DETAIL_ID_CLOSE = 3
    private const val DETAIL_ID_DEEPLINK = 4
    private const val DETAIL_ID_RUN_GAME = 5

    fun sendRunGameLog(gameCode: String) {
        val map = hashMapOf<String, Any>(
            "GameCode" to Configuration.getGameCode(),
            "RunGameCode" to gameCode
        )
        LogImpl.getInstance().sendPlatformLog(LOG_ID_NOTICE, DETAIL_ID_RUN_GAME, map)
    }

    fun sendDeepLinkLog() {
        val map = hashMapOf<String, Any>(
            "GameCode" to Configuration.getGameCode()
        )
        LogImpl.getInstance().sendPlatformLog(LOG_ID_NOTICE, DETAIL_ID_DEEPLINK, map)
    }

    /**
     * RemainTime 은 열린 뒤 닫힐 때까지의 시간(ms)입니다.
     */
    fun sendClosedLog(openedTime: Long) {
        // For example, a view opened at 1000 ms and closed at 4500 ms gives a RemainTime of 3500.
        val map = hashMapOf<String, Any>(
            "GameCode" to Configuration.getGameCode(),
            "RemainTime" to System.currentTimeMillis() - openedTime
        )
        LogImpl.getInstance().sendPlatformLog(LOG_ID_NOTICE, DETAIL_ID_CLOSE, map)
    }
}
