/*
 * Helpers for window modes and for fitting content to the area the soft keyboard leaves visible.
 * Immersive mode is handed to TosUtil. System bars are switched with WindowInsetsController on
 * Android 11 and later, and with systemUiVisibility flags on older versions. applyAdjustResize
 * adds a global layout listener that resizes the content's first child on each layout pass. The
 * caller keeps the returned listener and passes it to releaseForcedAdjustSize to remove it.
 */
package com.zalvovan.uiview.internal.util

import android.app.Activity
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowInsets
import com.zalvovan.uiview.tos.TosUtil

/**
 * 창(immersive, system bar, 키보드)과 View 여백을 다루는 도구입니다.
 */
object ViewUtil {

    fun setImmersiveMode(window: Window?, on: Boolean) = TosUtil.setImmersiveMode(window, on)

    fun isImmersiveMode(window: Window?): Boolean = TosUtil.isImmersiveMode(window)

    /**
     * 컨텐츠가 system bar 아래까지 그려지는지 여부입니다.
     */
    @Suppress("DEPRECATION")
    fun isEdgeToEdgeEnabled(activity: Activity): Boolean {
        val decorView = activity.window?.decorView ?: return false
        // On Android 15, an app targeting API 35 or higher is always drawn edge to edge, so the
        // layout flags are not read.
        if (Build.VERSION.SDK_INT >= 35 && activity.applicationInfo.targetSdkVersion >= 35) {
            return true
        }
        // Before that, either layout flag means the content is laid out under a system bar.
        return (decorView.systemUiVisibility and
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) != 0
    }

    /**
     * @param statusToNav status bar, navigation bar 의 표시 여부
     */
    @Suppress("DEPRECATION")
    fun setSystemBarsVisibility(window: Window?, statusToNav: Pair<Boolean, Boolean>) {
        // A null window leaves everything unchanged.
        window ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If the decor view has no insets controller yet, neither bar is changed.
            val controller = window.decorView.windowInsetsController ?: return
            if (statusToNav.first) controller.show(WindowInsets.Type.statusBars())
            else controller.hide(WindowInsets.Type.statusBars())
            if (statusToNav.second) controller.show(WindowInsets.Type.navigationBars())
            else controller.hide(WindowInsets.Type.navigationBars())
        } else {
            // Each bar's flag is cleared to show the bar and set to hide it. All other visibility
            // flags stay as they were.
            var flags = window.decorView.systemUiVisibility
            flags = if (statusToNav.first) flags and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
            else flags or View.SYSTEM_UI_FLAG_FULLSCREEN
            flags = if (statusToNav.second) flags and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
            else flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            window.decorView.systemUiVisibility = flags
        }
    }

    fun getAdjustResizeContentHeight(dialog: Dialog): Int =
        getAdjustResizeContentHeight(dialog.window, dialog.findViewById(android.R.id.content))

    /**
     * 키보드에 가려지지 않고 보이는 컨텐츠 높이입니다.
     */
    fun getAdjustResizeContentHeight(window: Window?, content: View?): Int {
        // The frame is measured on the content view if one is given, else on the decor view. If
        // both are null, the height is 0.
        val rect = Rect()
        (content ?: window?.decorView)?.getWindowVisibleDisplayFrame(rect) ?: return 0
        return rect.height()
    }

    /**
     * 컨텐츠 높이를 키보드 위 보이는 영역에 맞춥니다. 등록한 리스너를 반환합니다.
     */
    fun applyAdjustResize(dialog: Dialog): ViewTreeObserver.OnGlobalLayoutListener? {
        val content = dialog.findViewById<View>(android.R.id.content) ?: return null
        // The first child is looked up now. If it is missing, the listener looks it up again on
        // each layout pass.
        val child = (content as? ViewGroup)?.getChildAt(0)
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val target = child ?: (content as? ViewGroup)?.getChildAt(0) ?: return@OnGlobalLayoutListener
            val height = getAdjustResizeContentHeight(dialog.window, content)
            val rootHeight = content.rootView.height
            val params = target.layoutParams ?: return@OnGlobalLayoutListener
            // A visible height from 1 up to one less than the root height pins the child to that
            // height. A height of 0, or one equal to the root, restores MATCH_PARENT. For example,
            // with a 2000 px root, a 1200 px visible height sets 1200; a 2000 px visible height
            // sets MATCH_PARENT.
            val newHeight = if (height in 1 until rootHeight) height else ViewGroup.LayoutParams.MATCH_PARENT
            // Layout is requested only when the height changes. Each request causes another global
            // layout pass, which calls this listener again.
            if (params.height != newHeight) {
                params.height = newHeight
                target.requestLayout()
            }
        }
        content.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return listener
    }

    fun releaseForcedAdjustSize(dialog: Dialog, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
        // A null listener is ignored; applyAdjustResize returns null when the dialog has no
        // content view.
        listener ?: return
        dialog.findViewById<View>(android.R.id.content)?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
    }

    /**
     * Uses the system display density and truncates the result. For example, 100 px at density
     * 2.75 gives 36 dp.
     */
    fun pixelToDp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density).toInt()

    /**
     * 지정한 방향의 margin 만 바꿉니다. 지정하지 않은 방향은 그대로 둡니다.
     */
    fun setMargins(view: View?, left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
        // A null view, or one whose layout params are not margin params, is left unchanged.
        val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(
            left ?: params.leftMargin,
            top ?: params.topMargin,
            right ?: params.rightMargin,
            bottom ?: params.bottomMargin
        )
        // Setting the params again makes the view lay out with the new margins.
        view.layoutParams = params
    }
}
