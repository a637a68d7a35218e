/*
 * Registers the notice content type under code 1 and the name "notice". A show deep link is turned
 * into an intro or in-game notice according to its location value.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.net.Uri
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * 공지 관련 global 설정
 */
object NoticeGlobal : Contents.Global() {
    /**
     * These are the location values a notice deep link may carry; any other value is rejected.
     */
    const val LOCATION_INTRO = 10001
    const val LOCATION_IN_GAME = 10002

    override val contentsCode: Int = 1

    override val contentsName: String = "notice"

    /**
     * Intro 공지는 checkSkipCount 를 사용하므로 skip count 키가 필요합니다.
     */
    override val preferenceConfig: WebViewPreference.Config =
        WebViewPreference.Config("ZalvovanS.Notice", "ZalvovanS.NoticeSkipCount")

    override fun getContentsForShowDeepLink(activity: Activity, showPathUri: Uri): Contents? {
        // For any location other than the two constants, onInvalidLocation is called with the
        // activity and the value, and no contents are returned.
        return when (val location = getLocation(showPathUri)) {
            LOCATION_INTRO -> Notice.Intro()
            LOCATION_IN_GAME -> Notice.InGame()
            else -> {
                onInvalidLocation(activity, location)
                null
            }
        }
    }
}
