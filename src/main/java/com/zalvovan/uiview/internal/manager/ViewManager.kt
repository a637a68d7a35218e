/*
 * Builds and wires the web page screen, choosing a dimmed or plain layout from config.useDim. Each
 * view property looks up its view by id on every access. The matching init method takes those
 * views, attaches click handlers and sets visibility and colors from config, sending close,
 * navigation and "not show today" actions to the controller or the WebView. Subclasses can
 * override onClickClose and onClickErrorView and return true to replace the default close or
 * reload. The rotation, cutout and keyboard callbacks then adjust margins, padding and corner
 * radii. The rotation and keyboard callbacks do nothing unless the dimmed layout is in use.
 */
package com.zalvovan.uiview.internal.manager

import android.content.Context
import android.graphics.Color
import android.view.DisplayCutout
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.zalvovan.Log
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.util.ViewUtil
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.util.WebViewUtil
import com.zalvovan.util.Utils
import com.zalvovan.webview.R

/**
 * Open so that a subclass can override the click hooks and the inherited view lookups while
 * keeping the wiring below.
 */
open class ViewManager(controller: WebViewController, config: WebViewConfig.Value) :
    BaseViewManager(controller, config) {
    companion object {
        /**
         * Fully qualified class name, used as the tag for every log call in this class.
         */
        private val TAG = ViewManager::class.java.name
    }

    /**
     * Every lookup below is nullable and used with safe calls, so if an id is absent from the
     * chosen layout, that view's setup is skipped.
     */
    override fun inflate(): View {
        return this.inflate(
            if (config.useDim) R.layout.nm_webview_dimmed else R.layout.nm_webview
        )
    }

    /**
     * A getter, not a stored field, so findViewById runs again on every access.
     */
    override val mainFrame: ViewGroup? get() = findViewById(R.id.nm_webview_frame)
    override val safeArea: ViewGroup?
        get() = findViewById(R.id.nm_webview_safe_area)

    override val dimmedLayout: ViewGroup?
        get() = findViewById(R.id.nm_webview_dimmed_area)

    /**
     * Used only by onKeyboardVisibilityChanged, which moves this area with negative margins.
     */
    private fun getKeyboardArea(): View? {
        return findViewById(R.id.nm_webview_keyboard_area)
    }

    override fun initMain(
        mainFrame: ViewGroup?,
        safeArea: ViewGroup?,
        dimmedLayout: ViewGroup?
    ) {
        // The safe cast yields null when the dimmed layout is not a CardView, and then no tint is
        // applied. Color.parseColor throws if strokeColor is not a parsable color string.
        val dimmedCardView = dimmedLayout as? CardView
        dimmedCardView?.setCardBackgroundColor(Color.parseColor(config.strokeColor))
    }

    override val closeButton: Button? get() = findViewById(R.id.nm_webview_close)

    override fun initClose(closeButton: Button?) {
        closeButton?.setOnClickListener {
            Log.d(TAG, "User Click : closeButton")
            // A true result from the hook means a subclass has handled the click, so the
            // controller is not closed.
            if (!onClickClose()) {
                controller.close()
            }
        }
    }

    /**
     * Returns false by default, so a close click falls through to controller.close().
     */
    protected open fun onClickClose(): Boolean {
        return false
    }

    override val titleBar: ViewGroup? get() = findViewById(R.id.nm_webview_titlebar)
    override val titleText: TextView? get() = findViewById(R.id.nm_webview_title)
    override val titleUnderline: View?
        get() = findViewById(R.id.nm_webview_title_stroke_view)

    override fun initTitleBar(
        titleBar: ViewGroup?,
        titleText: TextView?,
        titleUnderline: View?
    ) {
        // One value drives the bar, the text and the underline, so all three are shown or hidden
        // together.
        val visibility: Int = if (config.useTitleBar) View.VISIBLE else View.GONE
        titleBar?.visibility = visibility
        titleText?.visibility = visibility
        titleUnderline?.visibility = visibility
        // The underline gets the stroke color even when it is hidden, so it is already colored if
        // later made visible.
        titleUnderline?.setBackgroundColor(Color.parseColor(config.strokeColor))
    }

    override val floatingBackButton: Button?
        get() = findViewById(R.id.nm_webview_floating_back)

    override fun initFloatingBack(floatingBackButton: Button?) {
        floatingBackButton?.apply {
            setOnClickListener {
                Log.v(TAG, "User Click : floatingBackButton")
                // Does nothing when the page has no back history, instead of leaving the WebView.
                webView?.takeIf { it.canGoBack() }?.let { it.goBack() }
            }

            // Runs inside apply, so the margin is adjusted only when the button exists;
            // syncFloatingBack below runs either way.
            adjustFloatingBackMargin()
        }

        syncFloatingBack()
    }

    /**
     * The order of the cases sets priority: "not show today" wins over dim. For example, with both
     * useNotShowToday and useDim true, the bottom margin is 6dp converted to pixels.
     */
    protected fun adjustFloatingBackMargin() {
        val context: Context = activity.applicationContext
        val floatingBackButtonLayoutParams: ViewGroup.MarginLayoutParams? =
            floatingBackButton?.layoutParams as? ViewGroup.MarginLayoutParams
        when {
            useNotShowToday -> {
                floatingBackButtonLayoutParams?.bottomMargin = Utils.dpToPixel(6f, context)
            }
            config.useDim -> {
                floatingBackButtonLayoutParams?.bottomMargin =
                    WebViewUtil.getDimensionPx(context, R.dimen.nm_webview_dimmed_floating_back_margin)
            }
            else -> {
                floatingBackButtonLayoutParams?.bottomMargin =
                    WebViewUtil.getDimensionPx(context, R.dimen.nm_webview_floating_back_margin)
            }
        }
        // Assigning the params back applies the changed margin, since setLayoutParams requests a
        // new layout; changing the field alone does not.
        floatingBackButtonLayoutParams?.let {
            floatingBackButton?.layoutParams = floatingBackButtonLayoutParams
        }
    }

    private fun getControllerBarBackground(): View? {
        return findViewById(R.id.nm_webview_controller_background)
    }

    override val controllerBar: ViewGroup?
        get() = findViewById(R.id.nm_webview_controller)

    override val controllerBarBack: View?
        get() = findViewById(R.id.nm_webview_backpressed)

    override val controllerBarForward: View?
        get() = findViewById(R.id.nm_webview_forward)

    override val controllerBarRefresh: View?
        get() = findViewById(R.id.nm_webview_refresh)

    override val controllerBarStop: View?
        get() = findViewById(R.id.nm_webview_stop)

    override val controllerBarBrowser: View?
        get() = findViewById(R.id.nm_webview_browser)

    override val controllerBarShare: View?
        get() = findViewById(R.id.nm_webview_share)

    /**
     * Listeners are attached whatever config.useControllerBar says; that flag only decides
     * visibility and enabled state below.
     */
    override fun initControllerBar(
        controllerBar: ViewGroup?,
        controllerBarBack: View?,
        controllerBarForward: View?,
        controllerBarRefresh: View?,
        controllerBarStop: View?,
        controllerBarBrowser: View?,
        controllerBarShare: View?
    ) {
        controllerBarBack?.setOnClickListener {
            Log.d(TAG, "User Click : backButton")
            webView?.takeIf { v -> v.canGoBack() }?.let { v -> v.goBack() }
        }

        controllerBarForward?.setOnClickListener {
            Log.d(TAG, "User Click : forwardButton")
            webView?.takeIf { v -> v.canGoForward() }?.let { v -> v.goForward() }
        }

        // Refresh and stop swap visibility, so after a tap only the opposite action is shown.
        controllerBarRefresh?.setOnClickListener { it ->
            Log.v(TAG, "User Click : refreshButton")
            webView?.reload()
            it.visibility = View.GONE
            controllerBarStop?.visibility = View.VISIBLE
        }

        controllerBarStop?.setOnClickListener { it ->
            Log.v(TAG, "User Click : stopButton")
            webView?.stopLoading()
            it.visibility = View.GONE
            controllerBarRefresh?.visibility = View.VISIBLE
        }

        controllerBarBrowser?.setOnClickListener {
            Log.v(TAG, "User Click : browserButton")
            // The current URL is passed as is, which may be null when the WebView is missing or
            // has loaded no page.
            WebViewDeepLinkUtil.startDeepLink(activity, webView?.url)
        }

        controllerBarShare?.setOnClickListener {
            Log.d(TAG, "User Click : shareButton")

            val currentUrl = webView?.url
            // Sharing needs a non-empty URL; otherwise only a warning is logged.
            if (!currentUrl.isNullOrEmpty()) {
                WebViewUtil.share(activity, currentUrl)
            } else {
                Log.w(TAG, "share: currentUrl is null")
            }
        }

        if (config.useControllerBar) {
            getControllerBarBackground()?.visibility = View.VISIBLE
            controllerBar?.visibility = View.VISIBLE
            syncControllerBarBackForward()
            // Browser and share stay visible but are enabled only when their flags in
            // controllerBarConfig allow them.
            controllerBarBrowser?.isEnabled = config.controllerBarConfig.useBrowser
            controllerBarShare?.isEnabled = config.controllerBarConfig.useShare
            // Sets the starting refresh/stop state before any page event arrives.
            toggleRefreshStop(false)
        } else {
            getControllerBarBackground()?.visibility = View.GONE
            controllerBar?.visibility = View.GONE
        }
    }

    override val progressBar: ProgressBar?
        get() = findViewById(R.id.nm_webview_progressbar)

    override fun initProgressBar(progressBar: ProgressBar?) {
        // Hidden at setup; nothing in this class shows it again.
        progressBar?.visibility = View.GONE
    }

    override val notShowToday: ViewGroup? get() = findViewById(R.id.nm_webview_not_show_today)
    override val notShowTodayCheckBox: CheckBox?
        get() = findViewById(R.id.nm_webview_not_show_today_checkbox)

    override val notShowTodayText: TextView?
        get() = findViewById(R.id.nm_webview_not_show_today_text)

    override fun initNotShowToday(
        notShowTodayLayout: ViewGroup?,
        notShowTodayCheckBox: CheckBox?,
        notShowTodayText: TextView?
    ) {
        // Visibility follows useNotShowToday, the same flag that picks the 6dp floating back
        // margin.
        notShowTodayLayout?.apply {
            visibility = if (useNotShowToday) View.VISIBLE else View.GONE
        }

        notShowTodayCheckBox?.setOnClickListener {
            // Fires on every click, whether the box becomes checked or unchecked.
            controller.doNotShowToday()
        }

        notShowTodayText?.apply {
            setOnClickListener {
                // A tap on the label is forwarded to the checkbox, which then toggles and runs the
                // listener above, so both paths act the same.
                notShowTodayCheckBox?.performClick()
            }

            // The localized string replaces the layout's text only when it is non-empty, so a
            // blank translation keeps the default.
            val notShowToday = localeContext.getString(R.string.nm_webview_not_show_today)
            if (!notShowToday.isNullOrEmpty()) {
                text = notShowToday
            }
        }
    }

    override val errorLayout: ViewGroup?
        get() = findViewById(R.id.nm_webview_error_layout)

    /**
     * Looked up by child position, so the error layout must keep the image at index 0 and the text
     * at index 1; a child of another type gives null.
     */
    override val errorImage: ImageView?
        get() = errorLayout?.getChildAt(0) as? ImageView

    override val errorText: TextView?
        get() = errorLayout?.getChildAt(1) as? TextView

    override fun initErrorView(
        errorLayout: ViewGroup?,
        errorImage: ImageView?,
        errorText: TextView?
    ) {
        val errorMsg = localeContext.getString(R.string.nm_webview_network_error)
        if (errorMsg.isNotEmpty()) {
            errorText?.text = errorMsg
        }

        errorLayout?.setOnClickListener {
            Log.v(TAG, "errorView click")
            // The error view reloads the page unless the subclass hook consumes the click.
            if (onClickErrorView(errorLayout, errorImage, errorText).not()) {
                webView?.reload()
            }
        }
    }

    /**
     * Receives the same three views given to initErrorView, so an override can restyle them before
     * deciding.
     */
    protected open fun onClickErrorView(
        errorLayout: ViewGroup?,
        errorImage: ImageView?,
        errorText: TextView?
    ): Boolean {
        return false
    }

    override val webView: WebView?
        get() = findViewById(R.id.nm_webview_webview)

    /**
     * The clients come from the controller, which handles page loading and browser callbacks for
     * this WebView.
     */
    override fun initWebView(webView: WebView?) {
        webView?.apply {
            webViewClient = controller.getWebViewClient()
            webChromeClient = controller.getWebChromeClient()
        }
    }

    /**
     * There are no custom views, so initCustomViews gets null and does nothing.
     */
    override val customViews: Map<String, View>? get() = null

    override fun initCustomViews(customViews: Map<String, View>?) {
        // not implements
    }

    /**
     * Plain layouts skip this. The dimmed layout re-reads its dimension resources on each call
     * instead of caching them.
     */
    override fun onOrientationChanged(orientation: Int) {
        if (config.useDim.not()) {
            return
        }

        val resources = activity.resources
        // Null resources are logged and the margins are left unchanged.
        if (resources == null) {
            Log.w(TAG, "resources is null")
            return
        }

        val closeBtnMarginTop =
            resources.getDimensionPixelSize(R.dimen.nm_webview_dimmed_close_button_margin_top)
        val closeBtnMarginRight =
            resources.getDimensionPixelSize(R.dimen.nm_webview_dimmed_close_button_margin_right)
        // Only the top and right margins of the close button are passed here.
        ViewUtil.setMargins(
            closeButton,
            top = closeBtnMarginTop,
            right = closeBtnMarginRight
        )

        // Left and right share one horizontal dimension, and top and bottom share one vertical
        // dimension.
        val dimmedViewMarginLeft =
            resources.getDimensionPixelSize(R.dimen.nm_webview_dimmed_margin_horizontal)
        val dimmedViewMarginTop =
            resources.getDimensionPixelSize(R.dimen.nm_webview_dimmed_margin_vertical)
        val dimmedViewMarginRight =
            resources.getDimensionPixelSize(R.dimen.nm_webview_dimmed_margin_horizontal)
        val dimmedViewMarginBottom =
            resources.getDimensionPixelSize(R.dimen.nm_webview_dimmed_margin_vertical)
        ViewUtil.setMargins(
            dimmedLayout,
            dimmedViewMarginLeft,
            dimmedViewMarginTop,
            dimmedViewMarginRight,
            dimmedViewMarginBottom
        )
    }

    /**
     * The safe insets are the distances from each screen edge that the cutout covers.
     */
    override fun onApplyCutout(cutout: DisplayCutout) {
        val left = cutout.safeInsetLeft
        val top = cutout.safeInsetTop
        val right = cutout.safeInsetRight
        val bottom = cutout.safeInsetBottom

        // In dimmed mode, margins that already exist are subtracted, so the safe area adds only
        // the part of the cutout they do not cover. For example, a top inset of 80 with a close
        // button top margin of 24 gives 56; an inset of 10 gives -14, which is raised to 0.
        if (config.useDim) {
            val parentViewMarginParams =
                dimmedLayout?.layoutParams as? ViewGroup.MarginLayoutParams
            val closeButtonMarginParams =
                closeButton?.layoutParams as? ViewGroup.MarginLayoutParams
            // Top and right subtract the close button's margins, while left and bottom subtract
            // the dimmed layout's margins.
            ViewUtil.setMargins(
                safeArea,
                left = (left - (parentViewMarginParams?.leftMargin ?: 0)).coerceAtLeast(0),
                top = (top - (closeButtonMarginParams?.topMargin ?: 0)).coerceAtLeast(0),
                right = (right - (closeButtonMarginParams?.rightMargin ?: 0)).coerceAtLeast(0),
                bottom = (bottom - (parentViewMarginParams?.bottomMargin ?: 0)).coerceAtLeast(0)
            )
        } else {
            // Without dim there is no outer margin, so the full insets are applied.
            ViewUtil.setMargins(safeArea, left, top, right, bottom)
        }

        // Only the non-dimmed screen sends the cutout information to the page, through the
        // controller.
        if (config.useDim.not()) {
            (controller as? WebViewController)
                ?.sendCutoutInfoToWeb(webView, cutoutInfo)
        }
    }

    /**
     * The keyboard changes below apply only in the dimmed layout.
     */
    override fun onKeyboardVisibilityChanged(isKeyboardShowing: Boolean) {
        if (config.useDim.not()) {
            Log.v(TAG, "not use dim")
            return
        }
        Log.d(TAG, "onKeyboardVisibilityChanged : $isKeyboardShowing")

        with(ViewUtil) {
            var marginTop = 0
            var marginBottom = 0

            if (isKeyboardShowing) {
                val safeAreaLayoutParams =
                    safeArea?.layoutParams as? ViewGroup.MarginLayoutParams
                val dimmedViewLayoutParams =
                    dimmedLayout?.layoutParams as? ViewGroup.MarginLayoutParams
                // Negates the sum of the safe area and dimmed layout top margins. For example, 56
                // and 40 give -96. Both values return to 0 when the keyboard hides.
                marginTop =
                    ((safeAreaLayoutParams?.topMargin ?: 0) +
                            (dimmedViewLayoutParams?.topMargin ?: 0)) * -1
                marginBottom =
                    ((safeAreaLayoutParams?.bottomMargin ?: 0) +
                            (dimmedViewLayoutParams?.bottomMargin ?: 0)) * -1
            }

            setMargins(
                getKeyboardArea(),
                top = marginTop,
                bottom = marginBottom
            )

            // The keyboard hides the title bar, close button and controller bar. When it closes,
            // the bars come back only if config enables them, while the close button always
            // returns.
            titleBar?.visibility =
                if (isKeyboardShowing || !config.useTitleBar) View.GONE else View.VISIBLE
            closeButton?.visibility = if (isKeyboardShowing) View.GONE else View.VISIBLE
            controllerBar?.visibility =
                if (isKeyboardShowing || !config.useControllerBar) View.GONE else View.VISIBLE

            val dimmedView = dimmedLayout as? CardView
            dimmedView?.apply {
                // The top and bottom content padding, the stroke width, drops to 0 while the
                // keyboard is up. Left and right padding are kept as they are.
                val padding = if (isKeyboardShowing) 0
                else WebViewUtil.getDimensionPx(context, R.dimen.nm_webview_dimmed_stroke_width)
                setContentPadding(
                    contentPaddingLeft,
                    padding,
                    contentPaddingRight,
                    padding
                )

                // Corners become square while the keyboard shows and return to the outer radius
                // dimension afterwards.
                val radius = if (isKeyboardShowing) 0f
                else WebViewUtil.getDimensionPx(context, R.dimen.nm_webview_dimmed_outer_radius)
                    .toFloat()
                this.radius = radius
            }

            // The first child of the dimmed layout is treated as the inner card; if it is not a
            // CardView, its radius is left unchanged.
            val innerView = dimmedLayout?.getChildAt(0) as? CardView
            innerView?.apply {
                val radius = if (isKeyboardShowing) 0f
                else WebViewUtil.getDimensionPx(context, R.dimen.nm_webview_dimmed_inner_radius)
                    .toFloat()
                this.radius = radius
            }
        }
    }
}
