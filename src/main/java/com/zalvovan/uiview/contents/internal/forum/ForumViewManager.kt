/*
 * Sizes and places a forum popup inside a web view screen. The web view is moved into a frame of
 * the inflated layout. On each layout change, the dimmed area is resized to a 16:9 box scaled from
 * the screen's short side, then shrunk to leave room for cutout insets, the close button and a
 * minimum margin. Orientation changes re-set the content view and then re-anchor the close button
 * beside or above that box. The floating back button walks the web view history before closing the
 * controller, and the not-show-today row stays only for intro content.
 */
package com.zalvovan.uiview.contents.internal.forum

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.content.res.Resources
import android.util.Size
import android.util.TypedValue
import android.view.DisplayCutout
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalvovan.Log
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Forum
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.ChangeLayoutData
import com.zalvovan.uiview.internal.util.WebViewUtil
import com.zalvovan.uiview.internal.webkit.NMWebView
import com.zalvovan.webview.R

internal class ForumViewManager(controller: WebViewController, config: WebViewConfig.Value) :
    ViewManager(controller, config) {

    companion object {
        private val TAG = ForumViewManager::class.java.name
    }

    /**
     * Created on first access, so the activity must be available by then.
     */
    override val webView: WebView by lazy { NMWebView(activity) }

    override fun inflate(): View {
        return inflate(R.layout.nm_forum)
    }

    override fun initWebView(view: WebView?) {
        super.initWebView(view)

        // A view can have only one parent, so it is detached first to keep addView from throwing
        // when it is already attached elsewhere.
        val viewGroup = view?.parent as? ViewGroup
        viewGroup?.removeView(view)

        // The two -1 values are MATCH_PARENT for width and height, so the web view fills the
        // frame.
        findViewById<ViewGroup>(R.id.nm_webview_webview_frame)?.addView(view, -1, -1)
    }

    override fun initNotShowToday(
        notShowTodayLayout: ViewGroup?,
        notShowTodayCheckBox: CheckBox?,
        notShowTodayText: TextView?
    ) {
        super.initNotShowToday(notShowTodayLayout, notShowTodayCheckBox, notShowTodayText)

        // Intro 화면을 제외한 모든 게시물 View 는 사라져야 한다.
        if (controller.contents !is Forum.Intro) {
            // Runs after super has set the row up, then hides it for every content type other than
            // Forum.Intro.
            notShowTodayLayout?.visibility = View.GONE
        }
    }

    override fun initFloatingBack(floatingBackButton: Button?) {
        floatingBackButton?.setOnClickListener {
            Log.v(TAG, "User Click : floatingBackButton")
            // Back steps through the web view's own history first, and the controller is closed
            // only when no page is left to go back to.
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                controller.close()
            }
        }
    }

    override fun onOrientationChanged(orientation: Int) {
        // 고정 비율로 변경
        setContentView()

        // 닫기 버튼 위치를 변경
        moveCloseButton(orientation)
    }

    override fun onChangeLayout(changeLayoutData: ChangeLayoutData) {
        super.onChangeLayout(changeLayoutData)

        // applyRatio returns without resizing while the keyboard is showing, so in that case only
        // the height change below takes effect.
        applyRatio(
            changeLayoutData.orientation,
            changeLayoutData.contentSize,
            changeLayoutData.isKeyboardShowing
        )

        // 키보드가 표시된 경우 dimmed 레이아웃의 높이를 MATCH_PARENT 로 조정한다
        if (changeLayoutData.isKeyboardShowing) {
            dimmedLayout?.let {
                val params = it.layoutParams
                params?.height = ViewGroup.LayoutParams.MATCH_PARENT
                it.layoutParams = params
            }
        }
    }

    /**
     * Example in portrait with no cutout and minSide 100: for content 1080x2340 and percent 0.9,
     * shortLength is 972 and longLength is 972*16/9 = 1728, which fits, so the result is 972x1728.
     * For content 1080x1600, the total of 1928 exceeds 1600, so longLength becomes 1400 and
     * shortLength becomes 1400*9/16 = 787.
     */
    private fun applyRatio(orientation: Int, contentSize: Size, isKeyboardShowing: Boolean) {
        val dimmedLayout = dimmedLayout
        if (dimmedLayout == null) {
            Log.e(TAG, "dimmedLayout is null")
            return
        }

        val params = dimmedLayout.layoutParams as? ViewGroup.MarginLayoutParams
        if (params == null) {
            Log.e(TAG, "dimmedLayout layoutParams is null")
            return
        }

        Log.d(TAG, "orientation : $orientation")

        if (isKeyboardShowing) {
            // 키보드가 표시된 경우 레이아웃을 변화시키지 않음.
            return
        }

        // View ratio 계산 (scale)
        @SuppressLint("ResourceType")
        val percent = TypedValue().also { value ->
            try {
                // Reads the dimen as a float fraction of the short side, with references resolved.
                activity.resources?.getValue(R.dimen.nm_forum_popup_percent, value, true)
            } catch (ex: Resources.NotFoundException) {
                ex.printStackTrace()
            }
        }.float

        val longSide = Math.max(contentSize.width, contentSize.height)
        val shortSide = Math.min(contentSize.width, contentSize.height)

        val isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT
        // lineEdge is the inset at the ends of the long side and frontEdge the inset at the ends
        // of the short side.
        val (lineEdge, frontEdge) = getCutoutForRatio(orientation)

        Log.d(TAG, "contentSize : $longSide, $shortSide")

        var shortLength = (shortSide * percent).toInt()
        // Keeps the short side inside the space left after frontEdge on both ends: shortSide 1080
        // at 0.95 gives 1026, and with frontEdge 80 it is cut to 920.
        val shortOverLength = shortLength - (shortSide - (frontEdge * 2))
        if (shortOverLength > 0) {
            shortLength -= shortOverLength
        }

        // 16:9 로 긴 변의 길이를 산출
        var longLength = shortLength * 16 / 9

        // Close button 의 간격을 체크
        // Notch, 잘림의 여유 길이도 함께 계산
        val squareOfClose =
            lineEdge + WebViewUtil.getDimensionPx(activity, R.dimen.nm_forum_close_button_size) +
                    WebViewUtil.getDimensionPx(activity, R.dimen.nm_forum_close_button_margin)
        val minMargin = WebViewUtil.getDimensionPx(activity, R.dimen.nm_forum_margin)
        // The larger of the close-button clearance and the plain margin is reserved at each end of
        // the long side.
        val minSide = Math.max(squareOfClose, minMargin)

        if (squareOfClose > minMargin) {
            Log.d(TAG, "CloseMargin : $minSide")
        } else {
            Log.d(TAG, "MinMargin : $minSide")
        }

        // minSide 를 제외한 공간보다 View 의 최대 길이가 길면 전체 길이를 재설정
        val totalLength = longLength + minSide * 2
        if (longSide < totalLength) {
            Log.d(TAG, "childSize is over")
            // Both lengths are recomputed from the long side so that the 16:9 ratio is kept.
            shortLength = ((longSide - minSide * 2) * 9) / 16
            longLength = longSide - minSide * 2
        }

        Log.d(TAG, "childSize : $longLength, $shortLength")

        // In portrait the short length is the width; in landscape it is the height.
        val width = if (isPortrait) shortLength else longLength
        val height = if (isPortrait) longLength else shortLength

        params.width = width
        params.height = height

        dimmedLayout.layoutParams = params

        // Reached only after a size has been applied, so the early returns leave safeArea as it
        // was.
        safeArea?.visibility = View.VISIBLE
    }

    private fun getCutoutForRatio(orientation: Int): Pair<Int, Int> {
        val cutout = cutoutInfo?.let {
            // In portrait the top and bottom insets lie along the long side; in landscape the left
            // and right insets do, so the pair is swapped to stay (long-side inset, short-side
            // inset). With no cutout the pair is (0, 0).
            val frontEdge = Math.max(it.safeInsetLeft, it.safeInsetRight)
            val lineEdge = Math.max(it.safeInsetTop, it.safeInsetBottom)
            val cutout = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                lineEdge to frontEdge
            } else {
                frontEdge to lineEdge
            }
            cutout ?: 0 to 0
        } ?: 0 to 0

        if (cutout.first != 0 && cutout.second != 0) {
            Log.d(TAG, "cutout : $cutout")
        }

        return cutout
    }

    private fun moveCloseButton(orientation: Int) {
        val closeButton = closeButton
        if (closeButton == null) {
            Log.e(TAG, "closeButton is null")
            return
        }

        val params = closeButton.layoutParams as? RelativeLayout.LayoutParams
        params?.let {
            // Each branch removes the other branch's rules so that rules don't pile up over
            // repeated rotations.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 세로 모드: Close button 을 dimmed 영역의 위쪽, 오른쪽 끝에 배치
                it.addRule(RelativeLayout.ALIGN_RIGHT, R.id.nm_webview_dimmed_area)
                it.addRule(RelativeLayout.ABOVE, R.id.nm_webview_dimmed_area)
                it.removeRule(RelativeLayout.RIGHT_OF)
                it.removeRule(RelativeLayout.ALIGN_TOP)
            } else {
                // 가로 모드: Close button 을 dimmed 영역의 오른쪽, 위쪽 끝에 배치
                it.addRule(RelativeLayout.RIGHT_OF, R.id.nm_webview_dimmed_area)
                it.addRule(RelativeLayout.ALIGN_TOP, R.id.nm_webview_dimmed_area)
                it.removeRule(RelativeLayout.ABOVE)
                it.removeRule(RelativeLayout.ALIGN_RIGHT)
            }
        }

        // The params are assigned back so that the new rules take effect in layout.
        closeButton.layoutParams = params
    }

    /**
     * Keyboard state is handled through the isKeyboardShowing flag in onChangeLayout instead.
     */
    override fun onKeyboardVisibilityChanged(isKeyboardShowing: Boolean) {
    }

    override fun onApplyCutout(cutout: DisplayCutout) {

    }
}
