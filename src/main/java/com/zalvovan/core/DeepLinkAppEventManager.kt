package com.zalvovan.core

import android.net.Uri
import com.zalvovan.AppEvents
import com.zalvovan.Log

/**
 * Deep links to this game (scheme "nm" + gameCode) for AppEvents: the SDK's reward link
 * (app.event.manager/purchase, WebViewDeepLinkUtil.rewardedUri) goes to the reward listener, any other
 * link but the app-data event goes to the deep-link listener.
 */
object DeepLinkAppEventManager {
    private const val TAG = "DeepLinkAppEventManager"
    private const val HOST_REWARD = "app.event.manager"
    private const val PATH_REWARD = "/purchase"

    /**
     * Only one listener of each kind; setting one replaces the last, and null clears it.
     */
    private var rewardListener: AppEvents.RewardListener? = null
    private var deepLinkListener: AppEvents.DeepLinkListener? = null

    fun setRewardListener(listener: AppEvents.RewardListener?) {
        rewardListener = listener
    }

    fun setDeepLinkListener(listener: AppEvents.DeepLinkListener?) {
        deepLinkListener = listener
    }

    fun onDeepLink(uri: Uri) {
        // The scheme is matched ignoring case, so with gameCode "abc" both "nmabc" and "NMABC"
        // pass.
        if (!uri.scheme.equals("nm" + ConfigurationImpl.getInstance().gameCode, true) ||
            uri.host == DeepLinkAppDataEvent.HOST_APP_DATA_EVENT) {
            return
        }

        Log.d(TAG, "onDeepLink : $uri")
        // A null host or path compares unequal here rather than throwing.
        if (uri.host.equals(HOST_REWARD, true) && uri.path.equals(PATH_REWARD, true)) {
            // With no listener set, the event is dropped.
            rewardListener?.onRewarded()
        } else {
            deepLinkListener?.onDeepLink(uri)
        }
    }
}
