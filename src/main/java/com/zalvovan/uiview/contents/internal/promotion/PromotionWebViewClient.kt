/*
 * Decides how navigations inside promotion pages are handled, turning recognised links into native
 * actions and logging clicks through PromotionLog. onPageLoading classifies each URL with
 * NMWebViewClient.URLType against the controller's contentsName. It tags every log with the
 * controller's current promotion and promotionIndex, and returns true when it has consumed the
 * navigation. KakaoTalk links are checked before the URL type, and anything not consumed here
 * falls through to the base client.
 */
package com.zalvovan.uiview.contents.internal.promotion

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import com.zalvovan.Log
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.webkit.NMWebViewClient

class PromotionWebViewClient(private val promotionController: PromotionController)
    : NMWebViewClient(promotionController) {

    companion object {
        private val TAG = PromotionWebViewClient::class.java.name
    }

    override fun onPageLoading(view: WebView?, url: String?): Boolean {
        if (view == null) return false
        // Deep links need an Activity to start from, so without a view or an Activity context the
        // navigation is left to the base behaviour.
        val activity = view.context as? Activity ?: return false

        val currentPromotion = promotionController.currentPromotion
        val promotionIndex = promotionController.promotionIndex

        val uri = Uri.parse(url ?: "")
        val type = NMWebViewClient.URLType.get(url, controller.contentsName)

        // A page still hidden behind the current one must not launch anything. Its non-default
        // links are queued with the controller and reported as handled.
        if (view.visibility != View.VISIBLE && type != NMWebViewClient.URLType.DEFAULT) {
            promotionController.enqueueDeeplink(view, url ?: "")
            return true
        }

        // Check Kakao Talk urls first
        var result = false
        if(isKakaoTalk(uri)) {
            startKakaoTalkDeepLink(activity, uri)
            result = true
        }
        else {
            // The click codes used here are 1 for an ordinary link, 2 for show, 3 for run and 4
            // for app events and other kits. Only SHOW, RUN and MARKET set result to true.
            when (type) {
                NMWebViewClient.URLType.SHOW -> {
                    startShowDeepLink(activity, uri, currentPromotion, promotionIndex)
                    result = true
                }

                NMWebViewClient.URLType.RUN -> {
                    startRunDeepLink(activity, uri, currentPromotion, promotionIndex)
                    result = true
                }

                NMWebViewClient.URLType.MARKET -> {
                    startMarketDeepLink(activity, url)
                    result = true
                }

                NMWebViewClient.URLType.APP_EVENT -> {
                    PromotionLog.sendClickLog(currentPromotion, promotionIndex, 4)
                    PromotionLog.sendCloseLog(currentPromotion, promotionIndex, 3)
                }

                NMWebViewClient.URLType.OTHER_KIT -> {
                    PromotionLog.sendClickLog(currentPromotion, promotionIndex, 4)
                }

                NMWebViewClient.URLType.DEFAULT -> {
                    // The page's own URL, compared ignoring case, is not counted as a click, so
                    // loading the promotion itself logs nothing. Any other address logs code 1.
                    if (!currentPromotion?.url.equals(url, true)) {
                        Log.d(TAG, "DEFAULT WINDOW")
                        PromotionLog.sendClickLog(currentPromotion, promotionIndex, 1)
                    }
                }

                else -> {}
            }
        }
        // APP_EVENT, OTHER_KIT, DEFAULT and any other type still reach the base client after their
        // logging.
        return if(result) result else super.onPageLoading(view, url)
    }

    private fun isKakaoTalk(uri: Uri) : Boolean {
        return WebViewDeepLinkUtil.matches(uri.scheme, "kakaotalk")
    }

    private fun startKakaoTalkDeepLink(activity: Activity, uri: Uri) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no app handles the kakaotalk link, the store page for it is opened instead. An
            // error from this second start is not caught here.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"))
            activity.startActivity(intent)
        }
    }

    private fun startShowDeepLink(context: Context, uri: Uri, promotion: PromotionData?, promotionIndex: Int) {
        // A show link without a url parameter is dropped without a click log, yet onPageLoading
        // still returns true for it.
        val showUrl = uri.getQueryParameter("url")
        Log.d(TAG, "/show url:$showUrl")
        if (TextUtils.isEmpty(showUrl)) {
            Log.d(TAG, "/show url is null or empty")
            return
        }
        PromotionLog.sendClickLog(promotion, promotionIndex, 2)

        WebViewDeepLinkUtil.startDeepLink(context, showUrl)
    }

    private fun startRunDeepLink(activity: Activity, uri: Uri, promotion: PromotionData?, promotionIndex: Int) {
        val gameCode = uri.getQueryParameter("gamecode")
        Log.d(TAG, "/run gameCode:$gameCode")
        if (TextUtils.isEmpty(gameCode)) {
            Log.d(TAG, "/run gameCode is null or empty")
            return
        }

        PromotionLog.sendClickLog(promotion, promotionIndex, 3)
        // When the run helper invokes this callback, it logs close code 4 and closes the whole
        // controller.
        WebViewDeepLinkUtil.startRunDeepLink(activity, gameCode) {
            PromotionLog.sendCloseLog(promotion, promotionIndex, 4)
            controller.close()
        }
    }

    private fun startMarketDeepLink(context: Context, url: String?) {
        // The full market URL is passed on unchanged.
        WebViewDeepLinkUtil.startDeepLink(context, url)
    }
}
