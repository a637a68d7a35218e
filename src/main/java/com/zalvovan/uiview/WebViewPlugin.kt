/*
 * Forwards the host SDK's session events, activity lifecycle callbacks and deep links to the
 * registered web view contents and, as broadcasts, to other modules. Creating the singleton
 * registers the content classes. The CREATED, INITIALIZED, UPDATED and SIGNED events go to
 * Contents first, and all but CREATED are then broadcast. Lifecycle callbacks only broadcast,
 * packing their arguments into a Bundle. The activity and application context are read from
 * ActivityManager on every access, so they are null until an activity has been set there.
 */
package com.zalvovan.uiview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.zalvovan.UIView
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.plugin.IDeepLink
import com.zalvovan.plugin.IUIView
import com.zalvovan.uiview.contents.ChannelConnect
import com.zalvovan.uiview.contents.CommonWebView
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.contents.Coupon
import com.zalvovan.uiview.contents.CustomerSupport
import com.zalvovan.uiview.contents.Forum
import com.zalvovan.uiview.contents.GameGuide
import com.zalvovan.uiview.contents.Notice
import com.zalvovan.uiview.contents.Promotion
import com.zalvovan.uiview.contents.SelfCertification
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import com.zalvovan.uiview.internal.util.WebViewLog
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * [IUIView] 과 [IDeepLink] 를 구현한 플러그인
 */
class WebViewPlugin : IUIView, IDeepLink {

    /**
     * The instance is created lazily, so the init block, and with it content registration, runs on
     * the first access to instance.
     */
    companion object {
        private val TAG = WebViewPlugin::class.java.name
        @JvmStatic
        val instance: WebViewPlugin by lazy { WebViewPlugin() }

        // Listener
        var onDeepLinkListener: OnWebViewEventListener? = null
    }

    /**
     * This is not cached; each read asks ActivityManager again, so the value follows whichever
     * activity is current at call time.
     */
    private val activity: Activity?
        get() = ActivityManager.getInstance().activity

    /**
     * This is null whenever activity is null, and the broadcasts below then receive a null
     * context.
     */
    private val appContext: Context?
        get() = activity?.applicationContext

    /**
     * This runs once per WebViewPlugin object, so content registration happens once through the
     * lazy singleton.
     */
    init {
        Log.i(TAG, "[Plug-in Version] WebView : 4.10.0.1.1")
        // The Globals of the contents take the session events and deep links of this plug-in.
        Contents.registerContents(
            CommonWebView::class, Coupon::class, CustomerSupport::class, Forum::class,
            GameGuide::class, Notice::class, Promotion::class, ChannelConnect::class,
            SelfCertification::class
        )
    }

    /**
     * CREATED 이벤트 처리
     */
    override fun onCreatedSession() {
        com.zalvovan.Log.d(TAG, "onCreatedSession")
        // + 새 버전 로깅
        if(isNewVersion(appContext)) {
            (ConfigurationImpl.getInstance().gameCode).let { gameCode ->
                WebViewLog.sendNewVersion("WebView", "4.10.0.1.1", gameCode)
            }
        }

        // Contents CREATED 이벤트 처리
        // - 자사 기능
        Contents.onCreatedSession()
    }

    /**
     * This returns true only when the stored kit version differs from "4.10.0.1.1". It saves the
     * new value first, so the new-version log is sent once per version change. A null context
     * returns false and nothing is stored or logged.
     */
    private fun isNewVersion(context: Context?) : Boolean {
        context?:return false
        if(WebViewPreference.getKitVersion(context) != "4.10.0.1.1") {
            WebViewPreference.saveKitVersion(context, "4.10.0.1.1")
            return true
        }
        return false
    }
    /**
     * INITIALIZED 이벤트 처리
     */
    override fun onInitializedSession() {
        com.zalvovan.Log.d(TAG, "onInitializedSession")
        // Contents INITIALIZED 이벤트 처리
        // - 자사 기능
        Contents.onInitializedSession()
        // - 타사 모듈
        WebViewBroadcast.sendWithMethodName(appContext)
    }

    /**
     * UPDATED 이벤트 처리
     * actionCode 를 전달받음
     */
    override fun onUpdatedSession(actionCode: Int) {
        // The same actionCode reaches Contents directly and other modules through the
        // EXTRA_ACTION_CODE bundle entry.
        com.zalvovan.Log.d(TAG, "onUpdatedSession : $actionCode")
        // Contents UPDATED 이벤트 처리
        // - 자사 기능
        Contents.onUpdatedSession(actionCode)
        // - 타사 모듈
        WebViewBroadcast.sendWithMethodName(appContext, Bundle().apply {
            putInt(WebViewBroadcast.EXTRA_ACTION_CODE, actionCode)
        })
    }

    /**
     * SIGNED 이벤트 처리
     */
    override fun onSignedSession() {
        com.zalvovan.Log.d(TAG, "onSignedSession")
        // Contents SIGNED 이벤트 처리
        // - 자사 기능
        Contents.onSignedSession()
        // - 타사 모듈
        WebViewBroadcast.sendWithMethodName(appContext)
    }

    /**
     * lifecycle override
     */
    override fun onResume() {
        WebViewBroadcast.sendWithMethodName(appContext)
    }

    override fun onPause() {
        WebViewBroadcast.sendWithMethodName(appContext)
    }

    /**
     * The Intent is flattened into the bundle. The data URI becomes a string, or "" when data or
     * its URI is null. The extras and clipData entries are null when absent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        WebViewBroadcast.sendWithMethodName(appContext, Bundle().apply {
            putInt(WebViewBroadcast.EXTRA_REQUEST_CODE, requestCode)
            putInt(WebViewBroadcast.EXTRA_RESULT_CODE, resultCode)
            putString(WebViewBroadcast.EXTRA_DATA, data?.data?.toString()?:"")
            putBundle(WebViewBroadcast.EXTRA_EXTRAS, data?.extras)
            putParcelable(WebViewBroadcast.EXTRA_CLIP_DATA, data?.clipData)

            data?.clipData
        })
    }

    /**
     * The arrays are put as received and may be null.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        WebViewBroadcast.sendWithMethodName(appContext, Bundle().apply {
            putInt(WebViewBroadcast.EXTRA_REQUEST_CODE, requestCode)
            putStringArray(WebViewBroadcast.EXTRA_PERMISSIONS, permissions)
            putIntArray(WebViewBroadcast.EXTRA_GRANT_RESULTS, grantResults)
        })
    }

    override fun onStop() {
        WebViewBroadcast.sendWithMethodName(appContext)
    }

    override fun onDestroy() {
        WebViewBroadcast.sendWithMethodName(appContext)
    }

    /**
     * A null configuration is reported as orientation 0, which is
     * Configuration.ORIENTATION_UNDEFINED.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        WebViewBroadcast.sendWithMethodName(appContext, Bundle().apply {
            putInt(WebViewBroadcast.EXTRA_ORIENTATION, newConfig?.orientation?:0)
        })
    }

    /**
     * DeepLink 이벤트를 확인해서 WebView를 열지 여부를 결정
     * 자사 기능에만 체크
     */
    override fun onDeepLink(uri: Uri?) {
        // Only Contents decides whether the link opens a web view. The activity passed may be null
        // if none is current.
        com.zalvovan.Log.d(TAG, "onDeepLink: $uri")
        // Contents DeepLink 이벤트 처리
        Contents.onDeepLink(activity, uri)
    }

    /**
     * This is hidden from callers and never shows anything, because no URL can be derived from a
     * location. Any listener is always told onFailed.
     */
    @Deprecated("This method not working", level = DeprecationLevel.HIDDEN)
    override fun show(location: Int, listener: UIView.UIViewListener?) {
        com.zalvovan.Log.w(TAG, "Cannot know url to load")
        com.zalvovan.Log.w(TAG, "Use this API: WebView.contents().show()")
        listener?.onFailed()
    }

    /**
     * This and close are empty, so location settings and close requests have no effect in this
     * plugin.
     */
    override fun setLocation(location: Int, showCount: Int) {
    }

    override fun close() {
    }
}
