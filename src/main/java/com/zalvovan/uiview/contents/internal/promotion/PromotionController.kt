package com.zalvovan.uiview.contents.internal.promotion

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.zalvovan.Log
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Promotion
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.util.WebViewPreference
import org.json.JSONObject

class PromotionController(
    activity: Activity, dialog: Dialog,
    private val promotionContents: Promotion, listener: OnWebViewEventListener,
    config: WebViewConfig.Value
) : WebViewController(activity, dialog, promotionContents, listener, config) {

    companion object {
        private val TAG = PromotionController::class.java.name

        private const val SHOW_DIALOG_TIMEOUT: Long = 2000
    }

    /**
     * 현재 화면에 표시되고 있는 프로모션의 index
     */
    var promotionIndex = 0

    /**
     * webView 별로 대기중인 deeplink 목록 (key: webView 의 hashCode)
     *
     * @see enqueueDeeplink
     */
    private val savedDeeplink = HashMap<Int, ArrayList<String>>()

    private var delayedShowHandler: Handler? = null

    val promotionList: List<PromotionData>?
        get() = promotionContents.promotionList

    val currentPromotion: PromotionData?
        get() = if (promotionIndex < (promotionList?.size ?: 0)) {
            promotionList?.get(promotionIndex)
        } else {
            null
        }

    override fun loadUrlOnCreate() {
        Log.d(TAG, "loadUrlOnCreate")
        showDialogDelayed()
    }

    /**
     * Promotion을 닫습니다.
     *
     * 다음으로 표시할 webView 가 있으면 webView 를 전환하고,
     * 없으면 promotion을 닫습니다.
     */
    fun closePromotion() {
        val manager = viewManager as? PromotionViewManager
        if (manager?.nextWebView() == true) {
            // 일회성 deeplink 호출 내용이 있는지 확인 & 호출
            loadSavedDeeplink(viewManager.webView)

            PromotionLog.sendShowLog(activity.applicationContext, currentPromotion, promotionIndex)
        } else {
            // WebView 를 더 이상 표시할 내용이 없음.
            close()
        }
    }

    /**
     * 닫기 버튼 클릭을 처리한다.
     *
     * @return 항상 true
     */
    fun onClickClose(): Boolean {
        // The trailing numbers are the close or click type codes passed to the log. The back
        // button uses the same code as the close button.
        PromotionLog.sendCloseLog(currentPromotion, promotionIndex, 1)

        closePromotion()

        return true
    }

    fun onClickErrorView(): Boolean {
        PromotionLog.sendClickLog(
            currentPromotion,
            promotionIndex,
            6
        )
        return false
    }

    override fun onBackPressedClose() {
        PromotionLog.sendCloseLog(currentPromotion, promotionIndex, 1)

        closePromotion()
    }

    override fun doNotShowToday() {
        PromotionLog.sendCloseLog(currentPromotion, promotionIndex, 2)

        val config = WebViewPreference.with(activity, contents.global.preferenceConfig)
        // The preference is saved before closePromotion advances promotionIndex, so it records the
        // promotion that was on screen.
        config.saveNotShowToday(currentPromotion?.url)

        closePromotion()
    }

    private fun isCurrentWebView(view: WebView?): Boolean {
        return view == viewManager.webView
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Several WebViews can be loading at once, so callbacks from ones that are not on screen
        // are dropped.
        if (isCurrentWebView(view).not()) return

        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?, isError: Boolean) {
        // 지연 표시 중인 다이얼로그가 있으면 즉시 표시
        showDialogWhenPageFinished(view, url)

        if (isCurrentWebView(view).not()) return

        Log.d(TAG, "isWebViewVisible onPageFinished")
        val manager = viewManager as? PromotionViewManager
        manager?.syncScrollArrow()

        super.onPageFinished(view, url, isError)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        if (isCurrentWebView(view).not()) return

        super.doUpdateVisitedHistory(view, url, isReload)
    }

    // showInvisibly 상태에서 첫 promotion 로딩이 너무 느려 아예 표시되지 않는 경우
    // 2초의 대기 시간을 두고 강제로 표시한다.
    private fun showDialogDelayed() {
        // Only invisible-start dialogs need the fallback; otherwise the dialog is already visible.
        if (!contents.isShowInvisibly) return

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            // 첫 번째 프로모션이 표시 중일 때만 표시
            if (promotionIndex == 0 /* first promotion */) {
                Log.d(TAG, "showDialogDelayed")
                dialog.show()
                delayedShowHandler = null
            }
        }, SHOW_DIALOG_TIMEOUT)
        delayedShowHandler = handler
    }

    // 지연 표시 대기 중이면, 현재 webView 의 로딩이 끝났을 때 다이얼로그를 즉시 표시한다
    private fun showDialogWhenPageFinished(view: WebView?, url: String?) {
        // A null handler means the dialog was already shown by the timer or by an earlier page
        // finish.
        if (delayedShowHandler == null) return

        if (isCurrentWebView(view)) {
            Log.d(TAG, "showDialogWhenPageFinished")
            // The pending timeout is cancelled so that dialog.show() is not called a second time.
            delayedShowHandler?.removeCallbacksAndMessages(null)
            delayedShowHandler = null
            dialog.show()
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        if (isCurrentWebView(view).not()) return

        super.onReceivedTitle(view, title)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (isCurrentWebView(view).not()) return

        super.onProgressChanged(view, newProgress)
    }

    /**
     * webView 에서 요청된 deeplink 를 해당 webView 의 대기 큐에 등록한다.
     * 등록된 deeplink 는 해당 webView 가 화면에 표시될 때 호출된다.
     *
     * @param webView deeplink로 이동이 요청된 webView
     * @param deeplink 요청된 deeplink url
     */
    fun enqueueDeeplink(webView: WebView?, deeplink: String) {
        val key = webView?.hashCode() ?: 0
        Log.d(TAG, "[$key] Deeplink enqueue : $url")
        var links = savedDeeplink[key]
        if (links == null) {
            links = ArrayList()
            savedDeeplink[key] = links
        }
        links.add(deeplink)
    }

    /**
     * webView가 화면에 표시될 때, 해당 webView에 대기중인 deeplink가 있는지 확인하고 호출한다.
     *
     * @param webView 화면에 표시된 webView
     */
    private fun loadSavedDeeplink(webView: WebView?) {
        val key = webView?.hashCode() ?: 0
        val urlBuilder = StringBuilder()
        // Each queued URL becomes a JSON-quoted location.href assignment, and all of them are
        // joined into one script. The queue entry is removed even when nothing is evaluated.
        savedDeeplink[key]?.iterator()?.forEach { url ->
            // location.href 로 호출한다.
            urlBuilder.append("location.href=${JSONObject.quote(url)};")
        }
        savedDeeplink.remove(key)

        if (urlBuilder.isNotEmpty()) {
            Log.d(TAG, "Saved deeplink call : $urlBuilder")

            webView?.evaluateJavascript(urlBuilder.toString(), null)
        }
    }
}
