/*
 * Binds the email authentication screen's layout to the shared web view manager. Each overridden
 * view property looks up its widget by id in the inflated layout on every access, and each read of
 * the cutout manager returns a fresh no-op object. The back button steps through the web view's
 * history before it closes the controller. Keyboard and orientation callbacks both go through
 * setKeyboardMode, which hides the title bar and stretches the dimmed area only while the keyboard
 * is up in landscape.
 */
package com.zalvovan.emailauth.uiview

import android.content.res.Configuration
import android.view.DisplayCutout
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.zalvovan.emailauth.R
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseCutoutManager
import com.zalvovan.uiview.internal.template.BaseWebViewController

internal class EmailAuthViewManager(controller: WebViewController, config: WebViewConfig.Value) :
    ViewManager(controller, config) {

    /**
     * Height of the dimmed layout, saved before it is stretched. Zero also means nothing has been
     * saved yet, so restoring is skipped while it is zero.
     */
    private var dimmedOriginHeight = 0

    override fun inflate(): View {
        return inflate(R.layout.nm_email_auth_authenticate_view)
    }

    override val dimmedLayout: ViewGroup?
        get() = findViewById(R.id.nm_email_auth_dimmed)

    override val titleText: TextView?
        get() = findViewById(R.id.nm_email_auth_title)

    override val titleBar: ViewGroup?
        get() = findViewById(R.id.nm_email_auth_title_bar)

    override val closeButton: Button?
        get() = findViewById(R.id.nm_email_auth_close)

    override val errorLayout: ViewGroup?
        get() = findViewById(R.id.nm_email_auth_error_layout)

    override val progressBar: ProgressBar?
        get() = findViewById(R.id.nm_email_auth_progressbar)

    override val webView: WebView?
        get() = findViewById(R.id.nm_email_auth_webview)

    override val cutoutManager: BaseCutoutManager?
        get() {
        // Has no JavaScript callback name or parameter and does nothing when the cutout changes.
        return object : BaseCutoutManager(controller.activity, null, null) {
            override val jsCutoutFunctionName: String? = null
            override val jsCutoutFunctionParam: String? = null

            override fun onChangedCutout(cutout: DisplayCutout) {}
        }
    }

    private val backButton: Button?
        get() = findViewById(R.id.nm_email_auth_back)
    private val inProgressView: View?
        get() = findViewById(R.id.nm_email_auth_inprogress_frame)

    override fun initCustomViews(customViews: Map<String, View>?) {
        // Back first navigates within the page history; only when there is none does it close, and
        // the cast requires the controller to be a BaseWebViewController.
        backButton?.setOnClickListener {
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                (controller as BaseWebViewController).close()
            }
        }
    }

    private fun setKeyboardMode(orientation: Int, isKeyboardShowing: Boolean? = null) {
        val dimmedLayoutParams = dimmedLayout?.layoutParams
        // Example: in landscape with the keyboard up, a dimmed height of 600 px is saved and
        // replaced by MATCH_PARENT; when the keyboard hides, 600 is put back. Saving only while
        // the value is zero stops repeated keyboard events from overwriting it with MATCH_PARENT.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && (isKeyboardShowing == true)) {
            titleBar?.visibility = View.GONE
            if (dimmedOriginHeight == 0) dimmedOriginHeight = dimmedLayoutParams?.height ?: 0
            dimmedLayoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            titleBar?.visibility = View.VISIBLE
            if (dimmedOriginHeight != 0) dimmedLayoutParams?.height = dimmedOriginHeight
        }
        // Assigning the params back is what makes the view apply the changed height.
        dimmedLayout?.layoutParams = dimmedLayoutParams
    }

    override fun onKeyboardVisibilityChanged(isKeyboardShowing: Boolean) {
        this.setKeyboardMode(
            activity.resources.configuration.orientation, isKeyboardShowing
        )
    }

    override fun onOrientationChanged(orientation: Int) {
        // No keyboard state is passed, so a rotation always shows the title bar and restores any
        // saved height.
        this.setKeyboardMode(orientation)
    }

    fun setInProgressVisible(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden progress frame takes no space in the layout.
        inProgressView?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
