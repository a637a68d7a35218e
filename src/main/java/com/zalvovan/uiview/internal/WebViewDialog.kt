/*
 * Hosts a controller-supplied web view in a full-screen dialog and passes the dialog's lifecycle
 * events on to a lazily built WebViewController. Construction sets up the window and cookies.
 * onCreate opens the controller, records the contents as showing, registers back handling and the
 * broadcast receiver, installs the content view and then loads the URL. onAttachedToWindow applies
 * the activity's immersive mode and relays each global layout pass to the controller. dismiss
 * undoes the receiver registration and the showing record, and a companion map keyed by contents
 * name lets isShowing report open dialogs per name.
 */
package com.zalvovan.uiview.internal

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebView
import android.window.OnBackInvokedDispatcher
import com.zalvovan.Log
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.util.CookieUtil
import com.zalvovan.uiview.internal.util.ViewUtil
import com.zalvovan.uiview.internal.util.WebViewBroadcast

internal open class WebViewDialog(
    val activity: Activity,
    contents: Contents,
    listener: OnWebViewEventListener,
    config: WebViewConfig.Value
) : Dialog(activity, android.R.style.Theme_Material_NoActionBar) {
    /**
     * Built on first access, which in the normal lifecycle is controller.onOpened() in onCreate,
     * so the constructor has finished by the time this dialog is passed in.
     */
    private val controller: WebViewController by lazy {
        contents.global.getWebViewControllerInternal(activity, this, contents, listener, config)
    }
    /**
     * Held lazily so that registerReceiver in onCreate and unregisterReceiver in dismiss get the
     * same instance.
     */
    private val receiver: WebViewBroadcast.WebViewBroadcastReceiver by lazy { controller.getBroadcastReceiver() }
    /**
     * Read once from the activity window on first use and cached, so later changes to the
     * activity's mode are not seen.
     */
    private val activityImmersiveMode: Boolean by lazy { ViewUtil.isImmersiveMode(activity.window) }

    init {
        setOwnerActivity(activity)
        window?.let {
            // requestFeature has to be called before any content is added, and running it here
            // puts it ahead of setContentView in onCreate.
            it.requestFeature(Window.FEATURE_NO_TITLE)

            // Without useDim the window keeps the theme's background.
            if (config.useDim) {
                it.setBackgroundDrawable(ColorDrawable(Color.parseColor("#b3000000")))
            }
            it.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
            if (Build.VERSION.SDK_INT < 30) {
                it.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            window?.attributes?.apply { // follow the activity's cutout mode
                // Falls back to the default cutout mode when the activity window or its attributes
                // are missing.
                this.layoutInDisplayCutoutMode = if (activity.window != null && activity.window.attributes != null) activity.window.attributes.layoutInDisplayCutoutMode else WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            }
        }
        // Set at construction, ahead of loadUrlOnCreate, so the first page request can carry these
        // cookies.
        CookieUtil.setZalvovanCookies(activity, SessionImpl.getInstance().commonCookies)
    }

    override fun onCreate(savedState: Bundle?) {
        controller.onOpened()

        Log.d(TAG, "onCreate")
        addShowing(controller.contents)
        if (Build.VERSION.SDK_INT >= 28) {
            val processName = Application.getProcessName()
            // From API 28, WebView data cannot be shared between processes, so any process other
            // than the main one (whose name equals the package name) gets its own suffix. The
            // suffix must be set before the first WebView in the process, and a later call throws
            // the IllegalStateException logged below.
            if (activity.packageName != processName) { // The namespace of each process should be different
                try {
                    WebView.setDataDirectorySuffix(processName ?: "")
                } catch (e: IllegalStateException) {
                    Log.d(TAG, "data directory suffix already fixed for this process")
                }
            }
        }

        super.onCreate(savedState)
        if (Build.VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
            // On API 33 and above, back navigation goes through the dispatcher at overlay priority
            // to the same controller handler as onBackPressed.
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_OVERLAY
            ) {
                Log.d(TAG, "onBackInvoked")
                controller.onBackPressed()
            }
        }
        window?.let {
            it.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        setContentView(controller.contentView)
        // Runs after setContentView, so the controller's view is already attached to this dialog.
        controller.initSoftInputMode(this@WebViewDialog)

        WebViewBroadcast.registerReceiver(receiver)
        Log.d(TAG, "WebViewDialog url : " + controller.url)
        Log.d(TAG, "cookie : " + CookieManager.getInstance().getCookie(controller.url))

        // Loads last, once cookies, content view and receiver are in place.
        controller.loadUrlOnCreate()
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "onAttachedToWindow")

        controller.initImmersiveMode(activityImmersiveMode)
        controller.requestChangeLayout()
        // Layout is requested once now and then again on every global layout pass of the root
        // view.
        window?.decorView?.rootView?.viewTreeObserver?.addOnGlobalLayoutListener {
            controller.requestChangeLayout()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Reapplied each time the dialog gains focus.
            ViewUtil.setImmersiveMode(window, activityImmersiveMode)
        }
    }

    public override fun show() {
        // The window is added without taking focus and made focusable right after super.show().
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed")
        // super is not called, so back does not cancel the dialog; closing is left to the
        // controller.
        controller.onBackPressed()
    }

    override fun dismiss() {
        Log.d(TAG, "dismiss")
        // Order here: the receiver is unregistered, onDismiss is run on the UI thread, the showing
        // record is removed, and then super.dismiss runs with any exception caught and dropped.
        WebViewBroadcast.unregisterReceiver(receiver)
        activity.runOnUiThread {
            controller.onDismiss()
        }
        removeShowing(controller.contents)
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }

    companion object {
        private val TAG = WebViewDialog::class.java.name
        /**
         * Maps contents name to the tracking ids of open dialogs; for example, ids a and b under
         * one name give [a, b], and isShowing stays true until both are removed.
         */
        private val showingMap = HashMap<String, ArrayList<String>>()
        internal fun isShowing(contents: Contents) = (showingMap[contents.global.contentsName]?.size ?: 0) > 0
        private fun addShowing(contents: Contents) {
            showingMap[contents.global.contentsName]?.let {
                it.add(contents.trackingId)
            } ?: run {
                showingMap[contents.global.contentsName] = arrayListOf(contents.trackingId)
            }
        }

        private fun removeShowing(contents: Contents) {
            // Removes one matching id; an emptied list stays in the map and isShowing counts it as
            // zero.
            showingMap[contents.global.contentsName]?.remove(contents.trackingId)
        }

    }
}
