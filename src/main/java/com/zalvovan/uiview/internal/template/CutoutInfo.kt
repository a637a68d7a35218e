/*
 * Builds a read-only view of an activity's display cutout: the screen orientation, the four safe
 * insets and the cutout bounding rectangles left after filtering. Instances come only through
 * parse, which returns null when there is no cutout. All values are set once in init.
 */
package com.zalvovan.uiview.internal.template

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.DisplayCutout
import com.zalvovan.Log

/**
 * Cutout Information
 */
class CutoutInfo private constructor(
    activity: Activity,
    displayCutout: DisplayCutout?
) {
    val screenOrientation: Int
    var safeInsetTop: Int = 0
        private set
    var safeInsetBottom: Int = 0
        private set
    var safeInsetLeft: Int = 0
        private set
    var safeInsetRight: Int = 0
        private set
    var notchPositions: List<Rect> = emptyList()
        private set

    init {
        screenOrientation = activity.resources.configuration.orientation
        // Below API 28 the insets stay 0 and notchPositions stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && displayCutout != null) {
            safeInsetTop = displayCutout.safeInsetTop
            safeInsetBottom = displayCutout.safeInsetBottom
            safeInsetLeft = displayCutout.safeInsetLeft
            safeInsetRight = displayCutout.safeInsetRight
            // Full display height, needed to find where the bottom safe inset begins; API 30 and
            // up read it from maximum window metrics, older versions from the display's real
            // metrics.
            val realHeight: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.windowManager
                    .maximumWindowMetrics
                    .bounds
                    .height()
            } else {
                val dms = DisplayMetrics()
                @Suppress("DEPRECATION")
                activity.windowManager
                    .defaultDisplay
                    .getRealMetrics(dms)
                dms.heightPixels
            }

            val notchRects = ArrayList<Rect>()
            for (rect in displayCutout.boundingRects) {
                // A rect inside a nonzero top inset is dropped: with safeInsetTop 100, a rect
                // whose bottom is 100 or less is skipped.
                if (safeInsetTop != 0 && safeInsetTop >= rect.bottom)                          { Log.d(TAG, "skip top notch rect");    continue }
                // With realHeight 2400 and safeInsetBottom 80, a rect whose top is 2320 or more is
                // skipped.
                if (safeInsetBottom != 0 && realHeight - displayCutout.safeInsetBottom <= rect.top) { Log.d(TAG, "skip bottom notch rect"); continue }
                notchRects.add(rect)
            }
            notchPositions = notchRects
        } else {
            Log.w(TAG, "Cutout not supported")
        }
    }

    companion object {
        private val TAG: String = CutoutInfo::class.java.name

        @JvmStatic
        fun parse(activity: Activity, displayCutout: DisplayCutout?): CutoutInfo? {
            return if (displayCutout != null) CutoutInfo(activity, displayCutout)
            else null
        }
    }
}
