/*
 * Builds the screen for one terms document from the nm_tos_single layout, with its title taken
 * from the controller's TermsData. The frame, safe area, progress bar, error layout and buttons
 * are looked up by id each time they are accessed. A lazily created NMWebView is moved into the
 * round layout, and the agree and cancel buttons are labelled and forward their clicks to
 * SingleTermsController. Display cutouts set the safe area's margins, and an orientation change
 * reinflates the same layout.
 */
package com.zalvovan.uiview.tos.terms

import android.os.Build
import android.view.DisplayCutout
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zalvovan.termsofservice.R
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.manager.CutoutManager
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseCutoutManager
import com.zalvovan.uiview.internal.webkit.NMWebView

internal class SingleTermsViewManager(
    private val termsController: SingleTermsController,
    config: WebViewConfig.Value
) : ViewManager(termsController, config) {

    /**
     * Read through the controller on every access; it is not cached here.
     */
    private val termsData: TermsData
        get() = termsController.termsData

    override fun inflate(): View {
        return inflate(R.layout.nm_tos_single)
    }

    /**
     * These getters search the current view tree on each access, so they return null when the id
     * is absent.
     */
    override val mainFrame: ViewGroup?
        get() = findViewById(R.id.nm_tos_main_frame)

    override val safeArea: ViewGroup?
        get() = findViewById(R.id.nm_tos_safe_area)

    override val progressBar: ProgressBar?
        get() = findViewById(R.id.nm_tos_progressbar)

    override val errorLayout: ViewGroup?
        get() = findViewById(R.id.nm_tos_error_layout)

    private val buttonLayout: LinearLayout?
        get() = findViewById(R.id.nm_tos_button_layout)

    private val agreeButton: ViewGroup?
        get() = findViewById(R.id.nm_tos_agree_button_layout)

    private val cancelButton: ViewGroup?
        get() = findViewById(R.id.nm_tos_cancel_button_layout)

    override fun initTitleBar(titleBar: ViewGroup?, titleText: TextView?, titleUnderline: View?) {
        super.initTitleBar(titleBar, titleText, titleUnderline)

        // The title shows titleAndRequired rather than a fixed string.
        findViewById<TextView>(R.id.nm_tos_title)?.apply {
            text = termsData.titleAndRequired
        }
    }

    /**
     * Created once per manager with the controller's activity, so every call to initWebView gets
     * the same instance.
     */
    override val webView: WebView by lazy { NMWebView(termsController.activity) }

    override fun initWebView(view: WebView?) {
        super.initWebView(view)
        view?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Detach the WebView from its current parent before adding it to this layout
        if (view?.parent is ViewGroup) {
            // A View can have only one parent, and addView throws IllegalStateException if the
            // WebView is still attached elsewhere.
            val parent = view.parent as ViewGroup
            parent.removeView(view)
        }

        findViewById<ViewGroup>(R.id.nm_tos_round_layout)?.apply {
            // Index 0 places the WebView first among the round layout's children, so it draws
            // beneath the others.
            addView(view, 0)
        }
    }

    override val cutoutManager: BaseCutoutManager by lazy {
        object : CutoutManager(activity, viewManager = this@SingleTermsViewManager, config) {
            override val jsCutoutFunctionName: String? = null
            override val jsCutoutFunctionParam: String? = null

            override fun onChangedCutout(cutout: DisplayCutout) {
                // DisplayCutout safe insets are available only from API 28, so older devices
                // return without changes.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    return
                }
                // If the safe area is missing or lacks margin params, nothing is changed.
                // Reassigning layoutParams requests a new layout with the inset margins.
                val params = viewManager.safeArea?.layoutParams as? ViewGroup.MarginLayoutParams
                val safeArea = viewManager.safeArea
                if (safeArea != null && params != null) {
                    params.topMargin = cutout.safeInsetTop
                    params.leftMargin = cutout.safeInsetLeft
                    params.bottomMargin = cutout.safeInsetBottom
                    params.rightMargin = cutout.safeInsetRight
                    safeArea.layoutParams = params
                }
            }
        }
    }

    override fun initCustomViews(customViews: Map<String, View>?) {
        super.initCustomViews(customViews)

        // Labels come from localeContext, not from the activity's own resources.
        getTextViewInButton(agreeButton)?.text = localeContext.getString(R.string.nm_terms_of_service_agree)
        getTextViewInButton(cancelButton)?.text = localeContext.getString(R.string.nm_terms_of_service_disagree)

        agreeButton?.setOnClickListener {
            termsController.onAgreeClick()
        }

        cancelButton?.setOnClickListener {
            termsController.onCancelClick()
        }
    }

    private fun getTextViewInButton(button: ViewGroup?): TextView? {
        // Expects each button to hold a ViewGroup as its first child with a TextView as that
        // group's second child. Any other structure yields null, and the label is left unchanged.
        return button?.getChildAt(0)?.run { this as? ViewGroup }?.getChildAt(1)?.run { this as? TextView }
    }

    override fun onOrientationChanged(orientation: Int) {
        // The orientation value is ignored; the same layout is always reinflated.
        reinflate(R.layout.nm_tos_single)
    }

    override fun onKeyboardVisibilityChanged(isKeyboardShowing: Boolean) {
        /**
         * NO OPERATION
         */
    }
}
