/*
 * Tracks soft keyboard visibility for a dialog by watching global layout passes on its window's
 * decor view. Each pass compares the resized content height with the root view height. register
 * installs the listener, which caches the last screen and content heights and reports visibility
 * only when the content height changes. Below Android R with isKeepImmersiveMode set, each pass
 * also asks for the system bars to be hidden again. unregister removes the listener stored by the
 * latest register call.
 */
package com.zalvovan.uiview.internal.manager

import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import com.zalvovan.Log
import com.zalvovan.uiview.internal.util.ViewUtil

internal class KeyboardManager(private val dialog: Dialog) {
    companion object {
        private const val DEBUG = false
        private val TAG = KeyboardManager::class.java.name
    }

    /**
     * Updated only inside the layout callback, and read there by the immersive branch on later
     * passes.
     */
    var isKeyboardShowing = false // 키보드가 표시 중인지 여부
        private set

    /**
     * Checked only below Android R, on every layout pass.
     */
    var isKeepImmersiveMode = false

    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * When these are null, the next pass reports visibility. That happens on the first layout and
     * whenever the root view height changes, because a new screen height clears the cached content
     * height.
     */
    private var latestScreenHeight: Int? = null
    private var latestContentHeight: Int? = null

    /**
     * 가상 키보드 표시상태 등록
     */
    fun register(onKeyboardVisibilityChangeListener: (isVisible: Boolean) -> Unit) {
        val window = dialog.window
        if (window == null) {
            Log.w(TAG, "window is null")
            return
        }
        val content = dialog.findViewById<View>(android.R.id.content)
        val decorView = window.decorView
        val viewTreeObserver = decorView.viewTreeObserver ?: run {
            Log.w(TAG, "viewTreeObserver is null")
            return
        }
        onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.d(TAG, "onGlobalLayout")
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && isKeepImmersiveMode) {
                    // system bar 항상 감추도록 유지
                    ViewUtil.setSystemBarsVisibility(dialog.window, false to false)
                    ViewUtil.setSystemBarsVisibility(dialog.ownerActivity?.window, false to false)
                    // softNavi은 항상 감추는 게 기본 상태로, 키보드 표시 중 일 때만 표시
                    if (isKeyboardShowing) {
                        // XOR flips the hide-navigation flag from whatever state it has after the
                        // calls above.
                        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    }
                }

                val screenHeight = decorView.rootView.height
                if (latestScreenHeight == null || latestScreenHeight != screenHeight) {
                    latestScreenHeight = screenHeight
                    latestContentHeight = null
                    if (DEBUG) {
                        Log.d(TAG, "update screenHeight=$latestScreenHeight")
                    }
                }
                val contentHeight = ViewUtil.getAdjustResizeContentHeight(dialog.window, content)
                // Example: with a screen height of 2000 px the threshold is 1700, so a content
                // height of 1100 gives visible true and 1950 gives false.
                val visible: Boolean = contentHeight < screenHeight * 0.85f // 스크린 높이가 대비가 85%보다 작으면 키보드 표시 중
                // Passes with an unchanged content height do not notify again. A height change
                // that keeps the same visibility still calls the listener.
                if (latestContentHeight == null || latestContentHeight != contentHeight) {
                    isKeyboardShowing = visible
                    onKeyboardVisibilityChangeListener(visible)
                    latestContentHeight = contentHeight
                    if (DEBUG) {
                        Log.d(TAG, "update contentHeight=$latestContentHeight / kb=$visible")
                    }
                }
            }
        }

        // A dead observer throws IllegalStateException. The exception is printed, and the listener
        // stays stored but is not attached.
        try {
            viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * 가상 키보드 표시상태 해제
     */
    fun unregister() {
        // Does nothing when the window, decor view or observer is missing.
        val window = dialog.window
        if (window != null) {
            val decorView = window.decorView
            if (decorView != null) {
                val viewTreeObserver = decorView.viewTreeObserver
                if (viewTreeObserver != null) {
                    viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
                }
            }
        }
    }
}
