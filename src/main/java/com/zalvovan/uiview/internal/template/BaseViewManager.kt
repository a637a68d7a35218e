/*
 * Builds and drives a web-view screen template: a subclass supplies inflate() and the individual
 * views, and this base inflates the layout on first use, then runs the init hooks whenever a
 * different layout instance appears. Views are looked up through a per-layout cache that is
 * cleared on each re-initialization. The public sync and visibility methods update the floating
 * back button, controller bar, progress bar and error layout from the config and the WebView
 * history. requestChangeLayout reads rotation, orientation, cutout, keyboard state and window
 * sizes from a Dialog, drops snapshots equal to the last one, and hands new ones to
 * onChangeLayout, which fans out to the orientation, cutout and keyboard hooks.
 */
package com.zalvovan.uiview.internal.template

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Insets
import android.os.Build
import android.util.Size
import android.view.DisplayCutout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import com.zalvovan.Log
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.util.ViewUtil
import com.zalvovan.uiview.internal.util.WebViewUtil
import com.zalvovan.uiview.internal.webkit.NMJavascriptInterface

abstract class BaseViewManager(
    protected val controller: WebViewController,
    protected val config: WebViewConfig.Value
) {
    companion object {
        internal val TAG: String = BaseViewManager::class.java.name
    }

    /**
     * Backing field; stays null until the first read of contentView or a call to setContentView.
     */
    private var _contentView: View? = null

    // Template 의 rootLayout 을 contentView 로 반환
    val contentView: View
        get() {
            if (_contentView == null) {
                Log.d(TAG, "contentView first inflate")
                _contentView = inflate()
            }
            // A new layout is detected by comparing hash codes, so a view whose hashCode equals
            // the stored value is treated as already initialized. The hash is stored before
            // initViews runs, so findViewById calls made from the init hooks read contentView
            // without re-entering this block.
            if (contentViewHashCode != _contentView.hashCode()) {
                Log.d(TAG, "contentViewHashCode not matched")
                contentViewHashCode = _contentView.hashCode()
                // Cleared before initViews so that lookups cannot return views that belong to the
                // replaced layout.
                foundViews.clear()
                initViews()
                // Runs after initViews, so the cutout manager receives the mainFrame resolved from
                // the new layout.
                cutoutManager?.init(mainFrame)
            }
            return _contentView!!
        }
    /**
     * Zero means no layout has been initialized yet; the contentView getter compares against it.
     */
    private var contentViewHashCode: Int = 0

    /**
     * Filled by requestChangeLayout from the current cutout; it stays null until the first layout
     * change has been dispatched.
     */
    var cutoutInfo: CutoutInfo? = null
        internal set
    /**
     * The last dispatched snapshot; it serves both as oldData for the next snapshot and as the
     * value that repeated snapshots are compared against.
     */
    internal var latestChangeLayoutData: ChangeLayoutData? = null
    protected val activity: Activity = controller.activity

    // not_show_today layout 의 visible 제어 시 사용
    protected open val useNotShowToday: Boolean = config.useNotShowToday

    // inflate 된 View 의 Id를 key 로 가지고 있는 map
    private val foundViews = HashMap<Int, View>()

    /**
     * Created on first access from the controller's activity and reused after that.
     */
    protected val localeContext: Context by lazy {
        WebViewUtil.getLocaleContext(controller.activity)
    }

    protected abstract fun inflate(): View
    protected fun inflate(layoutId: Int): View {
        // Inflated with no parent, so the root view is returned detached and is not attached to
        // any container here.
        return LayoutInflater.from(activity).inflate(layoutId, null)
    }

    @Deprecated(
        "4.7.1.0",
        ReplaceWith("setContentView(@LayoutRes layoutId: Int)")
    )
    protected fun reinflate(layoutId: Int) {
        setContentView(layoutId)
    }

    /**
     * contentView 를 변경합니다.(inflate 수행)
     */
    fun setContentView(@LayoutRes layoutId: Int) {
        setContentView(inflate(layoutId))
    }

    /**
     * contentView 를 변경합니다.(view 미지정 시 inflate 수행)
     */
    fun setContentView(view: View = inflate()) {
        // The order matters: store the view, let the controller attach it, then read contentView
        // so that the hash check runs the init hooks for the new layout.
        _contentView = view
        controller.setContentView()
        contentView
    }

    abstract val mainFrame: ViewGroup?
    abstract val safeArea: ViewGroup?
    abstract val dimmedLayout: ViewGroup?

    abstract val closeButton: Button?
    abstract val titleBar: ViewGroup?
    abstract val titleText: TextView?
    abstract val titleUnderline: View?

    abstract val progressBar: ProgressBar?

    abstract val webView: WebView?

    abstract val errorLayout: ViewGroup?
    abstract val errorImage: ImageView?
    abstract val errorText: TextView?

    abstract val floatingBackButton: Button?

    abstract val notShowToday: ViewGroup?
    abstract val notShowTodayCheckBox: CheckBox?
    abstract val notShowTodayText: TextView?

    abstract val controllerBar: ViewGroup?
    abstract val controllerBarBack: View?
    abstract val controllerBarForward: View?
    abstract val controllerBarRefresh: View?
    abstract val controllerBarStop: View?
    abstract val controllerBarBrowser: View?
    abstract val controllerBarShare: View?

    abstract val customViews: Map<String, View>?

    /**
     * 기존에 찾은 View 중에 ID가 일치하는것이 있다면 해당 View를 반환하고,
     * 없으면 findViewById 수행 후 그 결과를 저장해 반환한다.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : View?> findViewById(resId: Int): T? {
        // A cache hit returns the stored view. A miss searches contentView and caches only
        // non-null results, so an id that is absent is searched again on every call. The unchecked
        // cast means a wrong T fails only where the result is used.
        return (foundViews[resId] ?: contentView.findViewById<View>(resId)?.apply {
            foundViews[resId] = this
        }) as T?
    }

    /**
     * The default setup (JavaScript bridge and user agent) runs first, then the subclass hooks in
     * a fixed order from main frame to custom views, each receiving views resolved through
     * findViewById.
     */
    private fun initViews() {
        initDefault()

        initMain(mainFrame, safeArea, dimmedLayout)
        initClose(closeButton)
        initTitleBar(titleBar, titleText, titleUnderline)
        initProgressBar(progressBar)
        initWebView(webView)
        initErrorView(errorLayout, errorImage, errorText)
        initFloatingBack(floatingBackButton)
        initNotShowToday(notShowToday, notShowTodayCheckBox, notShowTodayText)
        initControllerBar(
            controllerBar,
            controllerBarBack,
            controllerBarForward,
            controllerBarRefresh,
            controllerBarStop,
            controllerBarBrowser,
            controllerBarShare
        )
        initCustomViews(customViews)
    }

    open fun onConfigurationChanged(newConfig: Configuration) {}

    protected open fun onOrientationChanged(orientation: Int) {}

    /**
     * cutout 변경시 호출됩니다.
     *
     * cutoutManager 가 override 된 경우에는 호출되지 않습니다.
     */
    protected open fun onApplyCutout(cutout: DisplayCutout) {}

    protected open fun onKeyboardVisibilityChanged(isKeyboardShowing: Boolean) {}

    abstract fun initMain(
        mainFrame: ViewGroup?,
        safeArea: ViewGroup?,
        dimmedLayout: ViewGroup?
    )

    abstract fun initClose(closeButton: Button?)

    abstract fun initTitleBar(
        titleBar: ViewGroup?,
        titleText: TextView?,
        titleUnderline: View?
    )

    abstract fun initProgressBar(progressBar: ProgressBar?)

    abstract fun initWebView(webView: WebView?)

    abstract fun initErrorView(
        errorLayout: ViewGroup?,
        errorImage: ImageView?,
        errorText: TextView?
    )

    abstract fun initFloatingBack(floatingBackButton: Button?)

    abstract fun initNotShowToday(
        notShowTodayLayout: ViewGroup?,
        notShowTodayCheckBox: CheckBox?,
        notShowTodayText: TextView?
    )

    abstract fun initControllerBar(
        controllerBarLayout: ViewGroup?,
        controllerBarBack: View?,
        controllerBarForward: View?,
        controllerBarRefresh: View?,
        controllerBarStop: View?,
        controllerBarBrowser: View?,
        controllerBarShare: View?
    )

    abstract fun initCustomViews(customViews: Map<String, View>?)

    private fun initDefault() {
        webView?.apply {
            // Exposes the bridge object to page scripts under the name "native"; nothing is
            // registered when webView is null.
            addJavascriptInterface(NMJavascriptInterface(this, controller), "native")
        }
        config.extraUserAgent?.let { extraUserAgent ->
            webView?.settings?.apply {
                // The extra agent is appended, after one space, to whatever user agent string the
                // WebView currently has.
                userAgentString = userAgentString + " " + extraUserAgent
            }
        }
        Log.i(TAG, "UserAgent: ${webView?.settings?.userAgentString}")
    }

    /**
     * 플로팅 형태의 Web Back 버튼을 업데이트 합니다.
     *
     * 디폴트 동작
     * - useFloatingBackButton 이 true이고 useControllerBar가 false인 경우,
     *      히스토리가 있으면 플로팅 백버튼을 노출하고 없으면 이 버튼을 미노출 합니다.
     * - Controller 에는 디자인 상 floatingBtn back 버튼을 사용하지 않습니다.
     */
    fun syncFloatingBack() {
        // Example: with useControllerBar false, useFloatingBackButton true and back history
        // present, the button is shown. Any other combination, or a null webView, hides it with
        // GONE.
        if (!config.useControllerBar && config.useFloatingBackButton && webView?.canGoBack() == true) {
            floatingBackButton?.visibility = View.VISIBLE
        } else {
            floatingBackButton?.visibility = View.GONE
        }
    }

    /**
     * 컨트롤러 바의 전진 후진 버튼 enabled 값을 업데이트합니다.
     *
     * 디폴트 동작
     * - 전진,후진을 컨트롤 하는 경우 history 가 있으면 활성화, 없으면 비활성화 됩니다.
     */
    fun syncControllerBarBackForward() {
        controllerBarBack?.apply {
            // Enabled only when the config allows it and the WebView has history in that
            // direction. A null webView makes the comparison false, so the button is disabled.
            isEnabled = config.controllerBarConfig.useBack && webView?.canGoBack() == true
        }
        controllerBarForward?.apply {
            isEnabled = config.controllerBarConfig.useForward && webView?.canGoForward() == true
        }
    }


    /**
     * 컨트롤러바의 Refresh/Stop 버튼 visibility 를 업데이트합니다.
     *
     * 디폴트 동작
     * - showRefresh 가 true 이면 Refresh, 아니면 Stop 버튼을 노출합니다.(나머지는 감춤)
     * - Refresh 를 사용하지 않으면 비활성화된 Stop 버튼만 노출합니다.
     */
    fun toggleRefreshStop(showRefresh: Boolean) {
        // When refresh is turned off, showRefresh is ignored: Stop stays visible but disabled, and
        // Refresh is hidden and disabled.
        if (!config.controllerBarConfig.useRefresh) {
            controllerBarStop?.isVisible = true
            controllerBarStop?.isEnabled = false
            controllerBarRefresh?.isVisible = false
            controllerBarRefresh?.isEnabled = false
            return
        }

        // Both buttons are re-enabled first, which undoes any earlier disabled state from the
        // branch above.
        controllerBarStop?.isEnabled = true
        controllerBarRefresh?.isEnabled = true
        if (showRefresh) {
            controllerBarRefresh?.isVisible = true
            controllerBarStop?.isVisible = false
        } else {
            controllerBarStop?.isVisible = true
            controllerBarRefresh?.isVisible = false
        }
    }

    fun setProgressBarVisible(visible: Boolean) {
        // A request to show the bar is ignored when useProgressBar is false; the bar then stays
        // GONE.
        if (visible && config.useProgressBar) {
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    fun setErrorViewVisible(visible: Boolean) {
        if (visible) {
            webView?.visibility = View.GONE
            // INVISIBLE keeps the title's space in the bar, while the WebView is removed from
            // layout with GONE and its loading is stopped.
            titleText?.visibility = View.INVISIBLE
            errorLayout?.visibility = View.VISIBLE
            webView?.stopLoading()
        } else {
            webView?.visibility = View.VISIBLE
            titleText?.visibility = View.VISIBLE
            errorLayout?.visibility = View.GONE
        }
    }

    internal fun requestChangeLayout(dialog: Dialog) {
        // 회전 변화
        val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display
        } else {
            @Suppress("DEPRECATION")
            (activity.windowManager.defaultDisplay)
        }
        // -1 marks that no display was available, so the rotation is unknown.
        val rotation = display?.rotation ?: -1

        val orientation = activity.resources.configuration.orientation
        val isImmersiveMode = controller.isImmersiveMode

        // cutout 변화
        val cutout = getDisplayCutout(dialog, isImmersiveMode)

        // 키보드 등장
        val isKeyboardShowing = isKeyboardShowing(dialog)

        // 화면 사이즈가 변한다.
        getWindowSize(dialog) { rootSize: Size, contentSize: Size ->
            val changeLayoutData = ChangeLayoutData(
                orientation = orientation,
                rotation = rotation,
                rootSize = rootSize,
                contentSize = contentSize,
                cutout = cutout,
                isKeyboardShowing = isKeyboardShowing,
                oldData = latestChangeLayoutData,
            )

            // Compared through ChangeLayoutData equality. When the snapshot matches, nothing below
            // runs, and latestChangeLayoutData keeps the earlier object.
            if (latestChangeLayoutData == changeLayoutData) {
                Log.d(TAG, "changeLayoutData not changed")
                return@getWindowSize
            }

            // The keyboard workaround runs before the new snapshot is stored and before any hook
            // sees it.
            if (changeLayoutData.isChangedKeyboardShowing) {
                fixKeyboardIssues(dialog, isImmersiveMode, isKeyboardShowing)
            }

            latestChangeLayoutData = changeLayoutData
            // cutoutInfo is refreshed either when there is no cutout manager, or when the manager
            // names a JavaScript cutout function. A manager without that name leaves the previous
            // value in place.
            if (cutoutManager != null) {
                if (cutoutManager?.jsCutoutFunctionName != null) {
                    cutoutInfo = CutoutInfo.parse(activity, cutout)
                }
            } else {
                // cutoutManager 가 없으면 항상 cutoutInfo 를 갱신한다.
                cutoutInfo = CutoutInfo.parse(activity, cutout)
            }
            onChangeLayout(changeLayoutData)
        }
    }

    // 아직 사이즈가 정해지지 않은 경우(width 가 0) post 후 다시 사이즈를 구한다.
    private fun getWindowSize(dialog: Dialog, callback: (Size, Size) -> Unit) {
        val decorView = dialog.window?.decorView
        val rootView = decorView?.rootView
        val rootSize = Size(rootView?.width ?: 0, rootView?.height ?: 0)
        val contentView = decorView?.findViewById<View>(android.R.id.content)
        val contentSize = Size(contentView?.width ?: 0, contentView?.height ?: 0)
        // Only a zero width triggers the deferral; a zero height with a non-zero width is passed
        // on as it is. If either view is missing, the zero sizes are reported directly.
        if (rootView != null && contentView != null && (rootSize.width == 0 || contentSize.width == 0)) {
            rootView.post {
                callback(
                    Size(rootView.width, rootView.height),
                    Size(contentView.width, contentView.height)
                )
            }
        } else {
            callback(rootSize, contentSize)
        }
    }

    /**
     * Returns null below API 28, or when neither immersive mode nor edge-to-edge is on. In that
     * case onChangeLayout skips both cutout hooks.
     */
    private fun getDisplayCutout(dialog: Dialog, isImmersiveMode: Boolean): DisplayCutout? {
        var cutout: DisplayCutout? = null
        Log.d(TAG, "ImmersiveMode : $isImmersiveMode")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (isImmersiveMode || ViewUtil.isEdgeToEdgeEnabled(activity)) {
                cutout = dialog.window?.decorView?.rootWindowInsets?.displayCutout
                // 기기에 노치가 없으면 null이 넘어오므로 빈값 생성해 줌.
                if (cutout == null) {
                    // Substitutes an empty cutout, so a device without a notch still reports a
                    // cutout and the cutout hooks still run.
                    cutout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        DisplayCutout(
                            Insets.NONE,
                            null,
                            null,
                            null,
                            null
                        )
                    } else {
                        DisplayCutout(null, null)
                    }
                }
            }
        }
        return cutout
    }

    private fun isKeyboardShowing(dialog: Dialog): Boolean {
        val adjustResizeContentHeight = ViewUtil.getAdjustResizeContentHeight(dialog)
        val rootViewHeight = dialog.window?.decorView?.rootView?.height ?: 0
        // Example: with a root height of 2000 the threshold is 1500, so a content height of 1200
        // counts as keyboard showing and 1900 does not. A missing root gives 0, so this returns
        // false.
        return adjustResizeContentHeight < rootViewHeight * 0.75f
    }

    private fun fixKeyboardIssues(dialog: Dialog, isImmersiveMode: Boolean, isKeyboardShowing: Boolean) {
        // Build 30 미만의 immersive 모드에서 dialog 와 owner activity 에 immersive 모드를 다시 적용함.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && isImmersiveMode) {
            ViewUtil.setImmersiveMode(dialog.window, true)
            ViewUtil.setImmersiveMode(dialog.ownerActivity?.window, true)
            // 키보드가 보이는 경우 hide navigation 플래그를 반전시킴
            if (isKeyboardShowing) {
                dialog.window?.decorView?.apply {
                    // xor toggles the flag: it clears it when set and sets it when clear, so each
                    // call flips the previous state rather than forcing one value.
                    systemUiVisibility = systemUiVisibility xor View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                }
            }
        }
    }

    /**
     * Hooks run in a fixed order: orientation (only when it changed), cutout (only when non-null),
     * then keyboard on every dispatched change.
     */
    protected open fun onChangeLayout(changeLayoutData: ChangeLayoutData) {
        Log.d(TAG, "onChangeLayout : $changeLayoutData")

        if (changeLayoutData.isChangedOrientation) {
            onOrientationChanged(changeLayoutData.orientation)
        }
        // When the cutout is null, neither the cutout manager nor onApplyCutout is called.
        changeLayoutData.cutout?.let {
            // cutoutManager 가 override 된 경우에만 onChangedCutout 호출
            if (cutoutManager?.isOverride == true) {
                Log.d(TAG, "[Old] CutoutManager.onChangedCutout")
                cutoutManager?.onChangedCutout(it)
            } else { // default 방식으로 함
                Log.d(TAG, "[New] onApplyCutout")
                onApplyCutout(it)
            }
        }
        // Called for every dispatched snapshot, even when the keyboard state is the same as
        // before.
        onKeyboardVisibilityChanged(changeLayoutData.isKeyboardShowing)
    }

    @Deprecated(
        "4.9.0.1",
        level = DeprecationLevel.WARNING
    )
    /**
     * The default is null, which sends cutouts to onApplyCutout and makes requestChangeLayout
     * always refresh cutoutInfo.
     */
    open val cutoutManager: BaseCutoutManager? = null
}
