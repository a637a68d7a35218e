/*
 * Lays out children like a relative layout but, while isRound is true, clips their drawing to a
 * rounded rectangle inset by the padding. The clip path is rebuilt whenever radius, size or
 * padding changes, and dispatchDraw applies it around the children's drawing.
 */
package com.zalvovan.uiview.internal.view

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.zalvovan.webview.R

@Deprecated("4.9.0.1")
class RoundRelativeLayout : RelativeLayout {

    /**
     * Setting radius rebuilds the path, whereas toggling isRound only redraws because the shape is
     * unchanged.
     */
    var radius: Float = 0f
            set(value) {
                field = value
                updatePath(); invalidate()
            }
    var isRound: Boolean = true
            set(value) {
                field = value; invalidate()
            }

    private val path = Path()
    private val rect = RectF()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize(attrs, defStyleAttr)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initialize(attrs, defStyleAttr)
    }

    private fun initialize(attrs: AttributeSet?, defStyle: Int) {
        // Without attributes radius stays 0, which clips to a plain rectangle.
        attrs ?: return

        context.obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout, defStyle, 0)
                .apply {
                    radius = getDimension(R.styleable.RoundRelativeLayout_radius, 0F)
                    recycle()
                }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePath()
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        updatePath()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // save returns the stack depth that restoreToCount rewinds to, so the clip ends after the
        // children are drawn.
        canvas.save().also {
            if (isRound)
                canvas.clipPath(path)
            super.dispatchDraw(canvas)
            canvas.restoreToCount(it)
        }
    }

    private fun updatePath() {
        path.reset()
        // With width 200, height 100 and padding 10 on every side, the rectangle spans 10,10 to
        // 190,90.
        rect.set(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                width.toFloat() - paddingRight,
                height.toFloat() - paddingBottom)
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        path.close()
    }
}
