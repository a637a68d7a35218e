/*
 * Shows a sequence of promotion pages, one web view per promotion, stacked in a single frame with
 * only the current one visible. initCustomViews creates and loads every page up front and adds a
 * scroll-down arrow. nextWebView then destroys the current page, advances the controller's
 * promotionIndex and reveals the next page. The current page is always looked up through
 * promotionController.promotionIndex, so the controller and this manager share that index. After
 * each switch syncViews brings the title, back/forward, refresh, progress, not-show-today, error
 * view and scroll arrow in line with the newly visible page.
 */
package com.zalvovan.uiview.contents.internal.promotion

import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalvovan.Log
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.webkit.NMJavascriptInterface
import com.zalvovan.uiview.internal.webkit.NMWebView
import com.zalvovan.util.Utils
import com.zalvovan.webview.R

class PromotionViewManager(private val promotionController: PromotionController, config: WebViewConfig.Value):
        ViewManager(promotionController, config) {

    companion object {
        private val TAG = PromotionViewManager::class.java.name
    }

    /**
     * Built once on first access, with one web view per promotion in list order, so its size is
     * fixed from then on. If promotionList is null at that moment the list stays empty and webView
     * is always null.
     */
    private val webViewList by lazy {
        val arrayList = arrayListOf<NMWebView>()

        promotionList?.let { promotions ->
            for (i in promotions.indices) {
                arrayList.add(NMWebView(controller.activity))
            }
        }

        arrayList
    }

    /**
     * Null once promotionIndex has moved past the last promotion, which is how nextWebView detects
     * the end.
     */
    override val webView: WebView?
        get() = if (promotionController.promotionIndex < webViewList.size) webViewList[promotionController.promotionIndex] else null

    private val nmWebView: NMWebView?
        get() = webView as? NMWebView

    // Kind of customViews
    private val scrollArrow : ImageView by lazy {
        ImageView(activity)
    }

    private val promotionList: List<PromotionData>?
        get() = promotionController.promotionList
    private val currentPromotion: PromotionData?
        get() = promotionController.currentPromotion

     /**
      * Follows the current promotion, so this option can differ from page to page and is re-read
      * by syncViews after each switch.
      */
     override val useNotShowToday: Boolean
        get() = currentPromotion?.useNotShowToday ?: false


    override fun initCustomViews(customViews: Map<String, View>?) {
        initWebViews()
        initScrollArrow()
    }

    private fun initScrollArrow() {
        scrollArrow.run {
            val layoutParam = FrameLayout.LayoutParams(
                    Utils.dpToPixel(45f, activity),
                    Utils.dpToPixel(45f, activity)
            ).apply {
                bottomMargin = Utils.dpToPixel(6f, activity)
                gravity = Gravity.CENTER or Gravity.BOTTOM
            }

            scrollArrow.layoutParams = layoutParam
            scrollArrow.setImageResource(R.drawable.nm_webview_scroll_arrow)
            scrollArrow.visibility = View.GONE
            scrollArrow.contentDescription = localeContext.getString(R.string.nm_webview_scrollable_down)
        }

        // The arrow is detached from any previous parent first, because addView throws if the view
        // already has one. Nothing is added when the bottom container is absent.
        findViewById<ViewGroup>(R.id.nm_webview_bottom_top)?.let {
            if (scrollArrow.parent is ViewGroup) {
                (scrollArrow.parent as ViewGroup).removeView(scrollArrow)
            }

            it.addView(scrollArrow)
        }
    }

    private fun initWebViews() {
        val container = findViewById<FrameLayout>(R.id.nm_webview_webview_frame) ?: return

        // Clearing the frame first means a second call does not duplicate pages.
        container.removeAllViews()

        for (i in 0 until (promotionList?.size ?: 0)) {
            val promotion = promotionList?.get(i)
            val promotionWebView = webViewList[i]

            // Inserting at index 0 puts each later page beneath the earlier ones, so the first
            // promotion is drawn on top. With three pages the child order becomes 2, 1, 0.
            container.addView(promotionWebView,
                    0,
                    ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ))

            // Later pages load while invisible, and nextWebView reveals them in turn.
            if (i != 0) {
                promotionWebView.visibility = View.INVISIBLE
            }

            promotionWebView.setOnScrollChangeListenerCompat(object :NMWebView.OnScrollChangeListener{
                override fun onScrollChange(view: NMWebView, l: Int, t: Int, oldl: Int, oldt: Int) {
                    Log.d(TAG, "onScrollChange : $l, $t, $oldl, $oldt")
                    // Only a downward scroll, with t growing (for example from 0 to 40), hides the
                    // arrow. Scrolling back up does not show it again until syncScrollArrow runs.
                    if(t > oldt) {
                        Log.d(TAG, "onScrollChange hideScrollArrow")
                        hideScrollArrow()
                    }
                }
            })

            promotionWebView.webViewClient = controller.getWebViewClient() as WebViewClient
            promotionWebView.webChromeClient = controller.getWebChromeClient() as WebChromeClient
            // JavaScript bridge calls arrive off the main thread, so the page's close request is
            // posted through handler before the promotion is closed.
            promotionWebView.addJavascriptInterface(object: NMJavascriptInterface(promotionWebView, promotionController) {
                override fun close() {
                    handler.post {
                        promotionController.closePromotion()
                    }
                }
            }, "native")

            // The extra agent text is appended to each page's own default string, after a space.
            config.extraUserAgent?.let {
                promotionWebView.settings.userAgentString = "${promotionWebView.settings.userAgentString} $it"
            }

            promotionWebView.loadUrl(promotion?.url ?: "")
        }

        // Logs the user agent of the current page only.
        Log.i(TAG, "UserAgent: ${webView?.settings?.userAgentString}")
    }

    // When close button is clicked
    override fun onClickClose(): Boolean {
        return promotionController.onClickClose()
    }

    override fun onClickErrorView(errorLayout: ViewGroup?, errorImage: ImageView?, errorText: TextView?): Boolean {
        return promotionController.onClickErrorView()
    }

    private fun removeCurrentWebView() {
        nmWebView?.let { nmWebView ->
            nmWebView.onDestroy()
        }
    }

    // Get next promotion page.
    // If there is no more promotion, return false.
    fun nextWebView(): Boolean {
        // The old page is destroyed before the index moves, because nmWebView resolves through
        // promotionIndex. With two promotions, index 0 becomes 1, the second page is shown and
        // true is returned. A further call raises the index to 2, finds no page and returns false,
        // leaving the index at 2.
        removeCurrentWebView()

        promotionController.promotionIndex++
        val nmWebView = this.nmWebView ?: return false  // No promotion!

        nmWebView.visibility = View.VISIBLE

        syncViews()

        return true
    }

    private fun syncViews() {
        // The title callback receives null for both arguments when no page exists at the index.
        val webView = this.webView

        // onReceivedTitle
        controller.onReceivedTitle(webView, webView?.title)

        syncFloatingBack()
        syncControllerBarBackForward()

        toggleRefreshStop(true)

        progressBar?.visibility = View.GONE

        notShowToday?.visibility = if (useNotShowToday) View.VISIBLE else View.GONE

        adjustFloatingBackMargin()

        syncScrollArrow()

        try {
            // The error view follows the new page's isError state and stays hidden when there is
            // no page.
            setErrorViewVisible((nmWebView as? NMWebView)?.isError() ?: false)
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
        
    }

    fun syncScrollArrow() {
        if(isEnabledScrollArrow(nmWebView)) {
            showScrollArrow()
        } else {
            hideScrollArrow()
        }
    }

    private fun isEnabledScrollArrow(webView: NMWebView?): Boolean {
        // The arrow is offered only in landscape, while the current page is still at its top
        // (offset 0) and the given view reports that it can scroll. In portrait the result is
        // always false.
        return if((nmWebView?.context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) &&
             (nmWebView?.verticalScrollOffset ?: 0)== 0) {
            webView?.let {
                it.isScrollable
            } ?: false
        } else {
            false
        }
    }

    private fun showScrollArrow() {
        // Slides the arrow down from 30 px above its place over 500 ms. A repeatCount of 1 plays
        // it twice, about one second in all.
        val animation = TranslateAnimation(0.0f, 0.0f, -30f,0.0f).apply {
            repeatCount = 1
            duration = 500
        }
        scrollArrow.startAnimation(animation)

        scrollArrow.visibility = View.VISIBLE
    }

    private fun hideScrollArrow() {
        scrollArrow.visibility = View.GONE
        scrollArrow.clearAnimation()
    }

    override fun onOrientationChanged(orientation: Int) {
        super.onOrientationChanged(orientation)

        // The arrow rule depends on orientation, so it is re-evaluated on every rotation.
        syncScrollArrow()
    }
}
