/*
 * Registers the game guide content type under code 5 and the name "gameguide", with its own
 * preference store. A show deep link opens a GameGuide for the link's menu id.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.net.Uri
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * 게임 가이드 관련 global 설정
 */
object GameGuideGlobal : Contents.Global() {
    override val contentsCode: Int = 5

    override val contentsName: String = "gameguide"

    override val preferenceConfig: WebViewPreference.Config =
        WebViewPreference.Config("ZalvovanS.GameGuide")

    /**
     * Android's getQueryParameter returns null when the link has no menuid parameter, so GameGuide
     * can get null here.
     */
    override fun getContentsForShowDeepLink(activity: Activity, showPathUri: Uri): Contents? =
        GameGuide(showPathUri.getQueryParameter("menuid"))
}
