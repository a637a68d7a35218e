/*
 * Tracks a view's margins in two snapshots, an origin one and a current one, and rewrites the
 * view's MarginLayoutParams from them. The helper is stored in the view's tag, so later calls to
 * with reuse the same snapshots. For a display cutout, the origin margins are restored first and
 * the chosen safe insets are then added on top, so repeated cutout changes do not pile up insets.
 * The result is then saved as the current margin. When the layout params are not
 * MarginLayoutParams, the snapshot and restore paths do nothing.
 */
package com.zalvovan.uiview.internal.util

import android.graphics.Rect
import android.os.Build
import android.view.DisplayCutout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.MarginLayoutParams
import androidx.annotation.RequiresApi

/**
 * Helper class for processing margins of views
 */
internal class MarginHelper private constructor(private val view: View) {
    /**
     * Margins as first recorded; cutout handling resets to these before adding insets.
     */
    private var originMargin: Rect? = null
    private var currentMargin: Rect? = null

    /**
     * Saving an origin also resets the current snapshot to it; a null margin leaves both
     * unchanged.
     */
    fun saveOriginMargin(margin: Rect? = toMargin(view.layoutParams)) {
        margin?.let {
            originMargin = it
            saveCurrentMargin(it)
        }
    }

    fun saveCurrentMargin(margin: Rect? = toMargin(view.layoutParams)) {
        margin?.let {
            currentMargin = it
        }
    }

    fun restoreOriginMargin() {
        if (originMargin != null) {
            applyMargins(originMargin)
        } else {
            // With no origin saved yet, the view's present margins become the origin and the view
            // is left as it is.
            saveOriginMargin()
        }
    }

    fun restoreCurrentMargin() {
        // Falls back to the origin when no current margin has been saved.
        applyMargins(currentMargin ?: originMargin)
    }

    @RequiresApi(Build.VERSION_CODES.P)
    fun onChangedCutout(displayCutout: DisplayCutout?, vararg gravities: Int) {
        if (displayCutout != null) {
            // Starting from the origin stops insets from earlier calls adding up.
            restoreOriginMargin()
            // Slots are left, top, right and bottom, and gravities other than these four are
            // ignored; for example, gravities TOP and BOTTOM with safe insets of 80 and 40 add 80
            // to the top margin and 40 to the bottom margin.
            val margins = IntArray(4)
            for (gravity: Int in gravities) {
                when (gravity) {
                    Gravity.LEFT -> {
                        margins[0] = displayCutout.safeInsetLeft
                    }
                    Gravity.TOP -> {
                        margins[1] = displayCutout.safeInsetTop
                    }
                    Gravity.RIGHT -> {
                        margins[2] = displayCutout.safeInsetRight
                    }
                    Gravity.BOTTOM -> {
                        margins[3] = displayCutout.safeInsetBottom
                    }
                }
            }
            addMargin(margins[0], margins[1], margins[2], margins[3])
            saveCurrentMargin()
        }
    }

    fun addMargin(
        addLeftMargin: Int,
        addTopMargin: Int,
        addRightMargin: Int,
        addBottomMargin: Int
    ) {
        val params = view.layoutParams as MarginLayoutParams

        params.apply {
            leftMargin += addLeftMargin
            topMargin += addTopMargin
            rightMargin += addRightMargin
            bottomMargin += addBottomMargin
        }

        // Assigning the params again makes the view request a new layout with the changed margins.
        view.layoutParams = params
    }

    private fun applyMargins(margin: Rect?) {
        margin?.let {
            (view.layoutParams as? MarginLayoutParams)?.apply {
                setMargins(it.left, it.top, it.right, it.bottom)
            }
        }
    }

    companion object {
        fun with(view: View): MarginHelper {
            // The helper takes over the view's tag, so any other tag value is replaced.
            val helper: MarginHelper? = if (view.tag is MarginHelper) {
                view.tag as MarginHelper
            } else {
                MarginHelper(view).apply {
                    view.tag = this
                }
            }
            return helper!!
        }

        /**
         * Returns null when the params carry no margins.
         */
        fun toMargin(layoutParams: LayoutParams?): Rect? {
            return (layoutParams as? MarginLayoutParams)?.let {
                Rect(
                    it.leftMargin,
                    it.topMargin,
                    it.rightMargin,
                    it.bottomMargin
                )
            }
        }
    }
}
