/*
 * The global entry for the channel-connect contents, with contents code 6, the name
 * "channelconnect" and its own WebView preferences file. A deep link's show path is mapped by
 * location to a Default, Guest or Link screen. Any other location is reported through
 * onInvalidLocation and yields no contents. Both session callbacks clear the channels recorded as
 * connected through the channel-connect screen.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.net.Uri
import com.zalvovan.uiview.contents.internal.channelconnect.ChannelConnectChannelManager
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * 채널 연동 관련 global 설정
 */
object ChannelConnectGlobal : Contents.Global() {
    override val contentsCode: Int = 6

    override val contentsName: String = "channelconnect"

    override val preferenceConfig: WebViewPreference.Config =
        WebViewPreference.Config("ZalvovanS.ChannelConnectWebView")

    /**
     * An unknown location returns null after onInvalidLocation, so callers must handle a null
     * contents.
     */
    override fun getContentsForShowDeepLink(activity: Activity, showPathUri: Uri): Contents? {
        return when (val location = getLocation(showPathUri)) {
            ChannelConnect.LOC_DEFAULT -> ChannelConnect.Default()
            ChannelConnect.LOC_GUEST -> ChannelConnect.Guest()
            ChannelConnect.LOC_LINK -> ChannelConnect.Link()
            else -> {
                onInvalidLocation(activity, location)
                null
            }
        }
    }

    /**
     * 새 세션에서는 채널 연동 화면에서 연동한 채널을 지우고 인증 서버의 목록만 사용합니다.
     */
    override fun onInitializedSession() {
        ChannelConnectChannelManager.connectedChannelsByChannelConnect.clear()
    }

    /**
     * Clears the same set as onInitializedSession.
     */
    override fun onSignedSession() {
        ChannelConnectChannelManager.connectedChannelsByChannelConnect.clear()
    }
}
