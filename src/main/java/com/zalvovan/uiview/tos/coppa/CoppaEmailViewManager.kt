/*
 * Builds the COPPA parent-email screen: it inflates its layout, creates one web view lazily and
 * places it at the bottom of the main container, and wires a floating back button to the
 * controller's back handling. Most view getters call findViewById on every read, so after rotation
 * triggers reinflate they resolve to the views of the new layout. The web view is created only
 * once, so initWebView detaches it from any earlier parent before adding it again. Keyboard
 * changes in landscape hide the title and bottom areas and shrink the web view, and hiding the
 * keyboard restores them.
 */
package com.zalvovan.uiview.tos.coppa

import android.content.res.Configuration
import android.view.DisplayCutout
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.zalvovan.termsofservice.R
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseCutoutManager
import com.zalvovan.uiview.internal.util.ViewUtil
import com.zalvovan.uiview.internal.webkit.NMWebView

internal class CoppaEmailViewManager(controller: WebViewController, config: WebViewConfig.Value) :
    ViewManager(controller, config) {

    /** 레이아웃 전체 View 객체. */
    override fun inflate(): View = inflate(R.layout.nm_tos_cpp_email)

    /**
     * Created on first access and kept across reinflate, so the same page survives a rotation.
     */
    override val webView: WebView by lazy { NMWebView(activity) }

    /**
     * Has no JS function or parameter and an empty onChangedCutout, so cutout changes are never
     * passed to the page.
     */
    override val cutoutManager: BaseCutoutManager by lazy {
        object : BaseCutoutManager(activity, null, null) {
            override val jsCutoutFunctionName: String? = null
            override val jsCutoutFunctionParam: String? = null
            override fun onChangedCutout(cutout: DisplayCutout) = Unit
        }
    }

    override val titleBar: ViewGroup?
        get() = findViewById(R.id.nm_tos_cpp_email_top)

    /** 플로팅 뒤로가기 버튼. */
    val backButton: Button?
        get() = findViewById(R.id.nm_tos_floating_back)

    /**
     * The map is rebuilt on every read, so it always holds the current back button lookup; a
     * missing back button leaves it out.
     */
    override val customViews: Map<String, View>
        get() = hashMapOf<String, View>().apply {
            backButton?.let { put("backButton", it) }
        }

    /**
     * Hidden together with the title bar while the keyboard is up in landscape.
     */
    private val bottom: View?
        get() = findViewById(R.id.nm_tos_cpp_email_bottom)

    override val errorLayout: ViewGroup?
        get() = findViewById(R.id.nm_tos_cpp_error_layout)

    override fun initTitleBar(titleBar: ViewGroup?, titleText: TextView?, titleUnderline: View?) {
        super.initTitleBar(titleBar, titleText, titleUnderline)
        // 이메일 입력 페이지에 사용되는 타이틀 텍스트는 여기서 처리합니다.
        findViewById<TextView>(R.id.nm_tos_cpp_title)?.text = localeContext.getString(R.string.nm_tos_age_1)
    }

    override fun initWebView(webView: WebView?) {
        super.initWebView(webView)
        // 웹뷰 크기가 커스텀된 경우에도 부모 화면 전체를 꽉 채우도록 매치합니다.
        webView?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        // A view can have only one parent, and addView throws if it is still attached, for example
        // to the layout that existed before reinflate. Index 0 makes the web view draw first, so
        // its siblings, such as the back button, stay on top.
        if (webView?.parent is ViewGroup) {
            (webView.parent as ViewGroup).removeView(webView)
        }
        findViewById<ViewGroup>(R.id.nm_tos_cpp_main)?.addView(webView, 0)
    }

    override fun initCustomViews(customViews: Map<String, View>?) {
        super.initCustomViews(customViews)
        // 뒤로가기 버튼
        if (backButton != null) {
            // Visibility follows the config, but the click listener is set either way.
            backButton?.visibility = if (config.useFloatingBackButton) View.VISIBLE else View.GONE
            backButton?.setOnClickListener {
                controller.onBackPressed()
            }
        }
    }

    /**
     * Adjust Resize 일 때 다이얼로그 내부 레이아웃 변경
     */
    override fun onKeyboardVisibilityChanged(isKeyboardShowing: Boolean) {
        // Only the landscape-with-keyboard case shrinks the layout: the web view height becomes
        // the content height from ViewUtil for the dialog. Every other case restores MATCH_PARENT.
        if (isKeyboardShowing &&
            activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            titleBar?.visibility = View.GONE
            bottom?.visibility = View.GONE
            webView?.layoutParams = webView?.layoutParams?.apply {
                height = ViewUtil.getAdjustResizeContentHeight(controller.dialog)
            }
        } else {
            // 키보드가 사라지면 정상의 크기로 복귀합니다.
            titleBar?.visibility = View.VISIBLE
            bottom?.visibility = View.VISIBLE
            webView?.layoutParams = webView?.layoutParams?.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    // 가로세로 회전 시 레이아웃을 다시 구성합니다.
    override fun onOrientationChanged(orientation: Int) {
        // Reloads the same layout so the id-based getters pick up views sized for the new
        // orientation.
        reinflate(R.layout.nm_tos_cpp_email)
    }

}
