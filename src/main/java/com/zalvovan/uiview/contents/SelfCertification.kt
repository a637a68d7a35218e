/*
 * Opens the mobile identity verification page in the web view and reports its outcome. onLoadUrl
 * takes the base URL from the session, appends the s3/mobileSelfAuth path, and builds form-encoded
 * post data from the game code, game token and player ID. The custom web view client watches page
 * loads for the success or error callback paths; on success it sets isSucceed, and on either path
 * it asks for the web view to close. onClosed uses isSucceed to pick the result it hands back, and
 * sendLog records the opened, succeeded and failed steps as platform logs.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.core.LogImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import com.zalvovan.uiview.internal.webkit.NMWebViewClient

/**
 * 모바일 본인 인증 컨텐츠
 */
class SelfCertification : Contents() {

    /**
     * Set only by the success branch of the web view client; onClosed reads it to tell a completed
     * verification apart from any other close.
     */
    internal var isSucceed = false

    final override val global: Global
        get() = SelfCertificationGlobal

    final override val defaultConfig: WebViewConfig = WebViewConfig()
        .byGMC2StrokeColor()

    /**
     * Fixed layout for the verification page: title bar and progress bar on, with dim, floating
     * back button, controller bar, not-show-today and immersive mode off.
     */
    final override val forcedConfig: WebViewConfig = WebViewConfig()
        .useTitleBar(true)
        .useDim(false)
        .useFloatingBackButton(false)
        .useControllerBar(false)
        .useProgressBar(true)
        .useNotShowToday(false)
        .useImmersiveSticky(WebViewConfig.ImmersiveMode.NONE)

    /**
     * A missing or empty session URL returns the result built from code 2 and sends no request.
     * Otherwise the path is extended, so a base path of /api becomes /api/s3/mobileSelfAuth.
     */
    final override fun onLoadUrl(context: Context): URLResult {
        return (SessionImpl.getInstance().getUrl("selfCertificationUrl")).let {
            if (it.isNullOrEmpty()) {
                // no self certification url in the session
                toUrlResult(resultFactory.create(2))

            } else {
                val url = Uri.parse(it)
                    .buildUpon()
                    .appendPath("s3")
                    .appendPath("mobileSelfAuth")
                    .build().toString()

                // A null token or player ID becomes an empty value rather than the word null. The
                // encoded query, for example gameCode=X&gameToken=&playerId=, becomes the UTF-8
                // POST body.
                val postData = Uri.Builder()
                    .appendQueryParameter("gameCode", Configuration.getGameCode())
                    .appendQueryParameter("gameToken", SessionImpl.getInstance().gameToken ?: "")
                    .appendQueryParameter("playerId", SessionImpl.getInstance().playerID ?: "")
                    .build().encodedQuery

                URLResult(url, postData?.toByteArray(Charsets.UTF_8))
            }
        }
    }

    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        return object : NMWebViewClient(controller) {
            /**
             * Matching is case-insensitive and by substring, so the marker path can appear
             * anywhere in the URL, and success is checked first. In every case the load still goes
             * through super.
             */
            override fun onPageLoading(view: WebView?, url: String?): Boolean {
                if (url != null && url.contains(URL_PATH_SUCCESS, true)) {
                    Log.d(TAG, "Succeed self certification")
                    isSucceed = true
                    sendLog(DETAIL_ID_SUCCEED)
                    WebViewBroadcast.requestClose()

                } else if (url != null && url.contains(URL_PATH_FAILED, true)) {
                    Log.d(TAG, "Failed self certification")
                    // The close carries the self-certification failed code, so onClosed receives a
                    // failure result.
                    WebViewBroadcast.requestClose(resultFactory.create(errorCode = WebViewResult.RESULT_CODE_SELF_CERTIFICATION_FAILED))

                }
                return super.onPageLoading(view, url)
            }
        }
    }

    final override fun onOpened(activity: Activity) {
        sendLog(DETAIL_ID_OPENED)
    }

    final override fun onClosed(activity: Activity, eventResult: WebViewResult?): WebViewResult? {
        return when {
            // Any non-success close with a result is logged as failed; a failure result, such as
            // the failure case above, passes through, and any other close (the controller hands a
            // plain close over as RESULT_OK) is reported as canceled. A null result passes through.
            !isSucceed && eventResult != null -> {
                sendLog(DETAIL_ID_FAILED)
                if (eventResult.isSuccess) resultFactory.create(WebViewResult.RESULT_CODE_SELF_CERTIFICATION_CANCELED) else eventResult
            }
            else -> eventResult
        }
    }

    /**
     * Each log uses the same first argument and tags the entry with the game code and this
     * contents' trackingId.
     */
    private fun sendLog(detailID: Int) {
        LogImpl.getInstance().sendPlatformLog(
            1,
            detailID,
            hashMapOf<String, Any>(Pair("GameCode", Configuration.getGameCode()), Pair("TrackingId", trackingId))
        )
    }

    private companion object {
        internal val TAG: String = SelfCertification::class.java.name

        /**
         * Detail IDs for the opened, failed and succeeded steps, used as the second argument of
         * sendPlatformLog.
         */
        private const val DETAIL_ID_OPENED = 30
        private const val DETAIL_ID_FAILED = 31
        private const val DETAIL_ID_SUCCEED = 32

        private const val URL_PATH_SUCCESS = "/catchMobileSelfAuthComplete"
        private const val URL_PATH_FAILED = "/catchMobileSelfAuthError"
    }
}
