/*
 * Defines the base type for one kind of web-view content and the per-kind `Global` singleton that
 * serves it. Each content class is paired with a `Global` object found by reflection and stored in
 * a class-keyed map. The companion forwards every session event and deep link to the registered
 * globals. `loadUrl` runs the subclass's `onLoadUrl` on a worker thread and hands the `URLResult`
 * back on the main looper. A failed result is reported to the listener; a successful one stores
 * `url` and `postData` and then calls `onLoadedUrl`. A per-player skip count kept in preferences
 * is raised on sign-in and on some session updates, and `checkSkipCount` compares it against a
 * threshold read from the session.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.WindowManager
import com.zalvovan.Log
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.SessionCallback
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebView
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewPlugin
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.WebViewState
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.DialogUtil
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.util.WebViewPreference
import com.zalvovan.uiview.internal.webkit.NMWebChromeClient
import com.zalvovan.uiview.internal.webkit.NMWebViewClient
import java.lang.reflect.Field
import java.util.Locale
import java.util.UUID
import kotlin.reflect.KClass

abstract class Contents {
    /**
     * Small background-task helper that runs `doInBackgroundTask` on a new thread and then
     * delivers its result to `onPostExecuteTask` on the main thread.
     */
    protected class LoadUrlTask(
        private val doInBackgroundTask: () -> URLResult,
        private val onPostExecuteTask: (URLResult) -> Unit
    ) : Runnable {
        /**
         * The handler is bound to the main looper, so `onPostExecuteTask` runs on the UI thread
         * whatever thread called `execute`. The `mResult!!` read depends on `run` assigning the
         * result before it sends the message.
         */
        private val mResultHandler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                onPostExecuteTask(mResult!!)
            }
        }
        /**
         * Written by the worker thread and read by the main-thread handler after the message is
         * posted.
         */
        private var mResult: URLResult? = null

        /**
         * Each call starts a fresh thread, so calling it twice runs the background task twice.
         */
        fun execute() {
            Thread(this).start()
        }

        override fun run() {
            // The result must be assigned before the message is sent; in the other order
            // `handleMessage` could find null and throw.
            mResult = doInBackgroundTask()
            mResultHandler.sendEmptyMessage(0)
        }
    }

    /**
     * Either a failure or a load target: `loadUrl` treats a non-null `failedResult` as failure and
     * otherwise uses `url` and `postData`.
     */
    data class URLResult(val failedResult: WebViewResult?, val url: String?, val postData: ByteArray?) {
        constructor(url: String?, postData: ByteArray?) : this(null, url, postData)
        constructor(failedResult: WebViewResult) : this(failedResult, null, null)
    }

    /**
     * Per-content-kind singleton that receives session callbacks and deep links for its content
     * type and keeps that type's skip-count preferences.
     */
    abstract class Global : SessionCallback {

        companion object {
            private val TAG = Global::class.java.name

            // GMC2 관련 skip 관련 URL에서사 내려주는 count
            val gmc2SkipCount get() = SessionImpl.getInstance()?.getUrl("skipCount").let {
                // Because this is a getter, the session value is parsed again on every access. A
                // missing, empty, negative or unparsable value falls back to 3. For example, "5"
                // gives 5, "-1" gives 3, and "abc" logs a warning and gives 3.
                if (it.isNullOrEmpty()) {
                    3
                } else {
                    try {
                        val count = Integer.parseInt(it)
                        if (count >= 0) count else 3
                    } catch (e: NumberFormatException) {
                        Log.w(TAG, "Invalid skipCount : $it")
                        3
                    }
                }
            }
        }

        abstract val contentsCode: Int
        /**
         * Compared with the deep-link host in `onDeepLink`, so it decides which global handles a
         * URI.
         */
        abstract val contentsName: String
        open val disableSetConfig: Boolean = false
        open val waitForGMC2Loaded: Boolean = false
        /**
         * When its `skipCountKey` is null, `onSignedSession` and `onUpdatedSession` leave the skip
         * count untouched.
         */
        abstract val preferenceConfig: WebViewPreference.Config

        /**
         * Lazy, so the abstract `contentsCode` is read only after the subclass has finished
         * initialising.
         */
        protected val resultFactory: WebViewResult.Factory by lazy {
            WebViewResult.Factory(contentsCode)
        }

        internal fun getContentsCode(): Int = contentsCode

        internal fun getPreferenceConfig(): WebViewPreference.Config = preferenceConfig

        internal fun getDisableSetConfig(): Boolean = disableSetConfig

        internal fun getWaitForGMC2Loaded(): Boolean = waitForGMC2Loaded

        protected open fun getWebViewController(
            activity: Activity,
            dialog: Dialog,
            contents: Contents,
            listener: OnWebViewEventListener,
            config: WebViewConfig.Value
        ): WebViewController = WebViewController(activity, dialog, contents, listener, config)

        /**
         * Each protected open hook here has an internal wrapper, so module code can call the
         * overridable version without widening its visibility.
         */
        internal fun getWebViewControllerInternal(
            activity: Activity,
            dialog: Dialog,
            contents: Contents,
            listener: OnWebViewEventListener,
            config: WebViewConfig.Value
        ): WebViewController = getWebViewController(activity, dialog, contents, listener, config)

        /**
         * Returns true when the URI is consumed, which stops the companion's search through
         * globals. A null activity or URI also returns true, so no other global sees it. Only a
         * host other than `contentsName` returns false.
         */
        protected open fun onDeepLink(activity: Activity?, uri: Uri?): Boolean {
            return when {
                activity == null -> {
                    Log.w(TAG, "activity is null")
                    true
                }
                uri == null -> {
                    Log.w(TAG, "onDeepLink: uri is null")
                    true
                }
                uri.host == contentsName -> when {
                    // A matching host with no path gets an error dialog built from code 11 and
                    // still counts as handled.
                    uri.path.isNullOrEmpty() -> {
                        val result = resultFactory.create(11, fromDeepLink = true)
                        Log.w(TAG, result.message)
                        DialogUtil.showErrorDialog(activity, result.resultCode)
                        true
                    }
                    uri.path == "/show" -> {
                        onShowDeepLink(activity, uri)
                        true

                    }
                    uri.path == "/callback" -> {
                        // One-shot listener: it is notified with CLOSED and RESULT_OK and then
                        // cleared, so a second callback link does nothing.
                        WebViewPlugin.onDeepLinkListener?.onEvent(WebViewState.CLOSED, WebViewResult.RESULT_OK)
                        WebViewPlugin.onDeepLinkListener = null
                        true
                    }
                    uri.path == "/close" -> {
                        // Passes a null result and the `closeId` query value in the same slot that
                        // `closeThisWebView` fills with a `trackingId`.
                        WebViewBroadcast.requestClose(null, uri.getQueryParameter("closeId"))
                        true
                    }
                    else -> {
                        // Subclasses can claim extra paths through `onOtherDeepLink`. The error
                        // dialog from code 12 appears only when that returns false, and the link
                        // counts as handled either way.
                        if (!onOtherDeepLink(activity, uri)) {
                            val result = resultFactory.create(12, fromDeepLink = true)
                            Log.w(TAG, result.message)
                            DialogUtil.showErrorDialog(activity, result.resultCode)
                        }

                        true
                    }
                }
                else -> false
            }
        }

        internal fun onDeepLinkInternal(activity: Activity?, uri: Uri?): Boolean = onDeepLink(activity, uri)

        protected open fun onOtherDeepLink(activity: Activity, uri: Uri) = false

        /**
         * Reads all query parameters first. If `getContentsForShowDeepLink` returns null (the
         * default), nothing is shown. Setting `fromDeepLink` makes a later load failure show an
         * error dialog in `loadUrl`.
         */
        protected open fun onShowDeepLink(activity: Activity, showPathUri: Uri) {
            val callbackKitName = showPathUri.getQueryParameter("callback")
            val closeKitName = showPathUri.getQueryParameter("close")
            val closeId = showPathUri.getQueryParameter("closeId")

            val contents = getContentsForShowDeepLink(activity, showPathUri) ?: return

            contents.fromDeepLink = true
            contents.callbackKitName = callbackKitName

            WebView.contents(contents)
                .listener(object : OnWebViewEventListener {
                    override fun onEvent(state: WebViewState, result: WebViewResult) {
                        when (state) {
                            WebViewState.OPENED -> {
                                Log.d(TAG, "onDeepLink $contentsName Opened")
                                // Once the new view opens, a close link is sent to the kit named
                                // by the `close` parameter, carrying `closeId`.
                                if (!closeKitName.isNullOrEmpty()) {
                                    Log.d(TAG, "start close $closeKitName deeplink.")
                                    WebViewDeepLinkUtil.startDeepLink(
                                        activity.applicationContext,
                                        WebViewDeepLinkUtil.getCloseUri(closeKitName, closeId)
                                    )
                                }
                            }
                            WebViewState.FAILED -> Log.d(TAG, "onDeepLink $contentsName Failed")
                            WebViewState.CLOSED -> {
                                Log.d(TAG, "onDeepLink $contentsName Closed")
                                // On close, a callback link goes to the kit named by the
                                // `callback` parameter, if one was given.
                                if (!callbackKitName.isNullOrEmpty()) {
                                    Log.d(TAG, "start callback deeplink.")
                                    WebViewDeepLinkUtil.startDeepLink(
                                        activity,
                                        WebViewDeepLinkUtil.getCallbackUri(callbackKitName)
                                    )
                                }
                            }
                            WebViewState.REWARDED -> {
                                Log.d(TAG, "onDeepLink $contentsName Rewarded")
                                // Every REWARDED event fires the rewarded link, with no parameter
                                // check.
                                WebViewDeepLinkUtil.startDeepLink(activity, WebViewDeepLinkUtil.rewardedUri)
                            }
                            else -> {
                            }
                        }
                    }
                }).show()
        }

        protected open fun getContentsForShowDeepLink(activity: Activity, showPathUri: Uri): Contents? = null

        override fun onCreatedSession() {
            // nothing
        }

        override fun onInitializedSession() {
            // nothing
        }

        /**
         * Each sign-in adds one to the stored count for the current player. For example, a stored
         * count of 2 becomes 3.
         */
        override fun onSignedSession() {
            // update skip Count
            if (preferenceConfig.skipCountKey == null) {
                // skip count를 사용하지 않음
                return
            }

            val context = ActivityManager.getInstance().applicationContext

            val skipCount = WebViewPreference.with(context, preferenceConfig)
                    .getSkipCount(SessionImpl.getInstance()?.playerID)

            WebViewPreference.with(context, preferenceConfig)
                .setSkipCount(
                    SessionImpl.getInstance()?.playerID,
                    skipCount + 1
                )
        }

        override fun onUpdatedSession(actionCode: Int) {
            // update skip Count
            if (preferenceConfig.skipCountKey == null) {
                // skip count를 사용하지 않음
                return
            }

            // Only action codes 3 and 4 change the count. A count at or below the threshold jumps
            // to threshold plus one; a higher count goes up by one. With threshold 3, a count of 1
            // becomes 4 and a count of 5 becomes 6. Either way `checkSkipCount` then passes.
            if (actionCode == 3 || actionCode == 4) {
                val context = ActivityManager.getInstance().applicationContext
                val preference = WebViewPreference.with(context, preferenceConfig)
                val skipCount = preference.getSkipCount(
                    SessionImpl.getInstance().playerID
                )

                val nextSkipCount =
                    if (skipCount <= gmc2SkipCount) (gmc2SkipCount + 1).toLong() else skipCount + 1
                preference.setSkipCount(
                    SessionImpl.getInstance().playerID,
                    nextSkipCount
                )
            }
        }

        /**
         * A missing or non-integer `location` parameter yields -9999. For example, `?location=2`
         * gives 2 and `?location=x` gives -9999.
         */
        protected fun getLocation(uri: Uri): Int {
            return try {
                (uri.getQueryParameter("location") ?: "-9999").toInt()
            } catch (e: NumberFormatException) {
                -9999
            }
        }

        /**
         * Formats the location value into an error result built from code 7, logs it with the
         * content name, and shows the error dialog.
         */
        protected fun onInvalidLocation(activity: Activity, location: Int) {
            val result = resultFactory.create(
                errorCode = 7,
                fromDeepLink = true,
                format = location.toString()
            )

            Log.w(TAG, "[$contentsName] ${result.message}")

            DialogUtil.showErrorDialog(activity, result.resultCode)
        }
    }

    companion object {
        private val TAG = Contents::class.java.name

        /**
         * Keyed by content class, so registering the same class again replaces its global. As a
         * HashMap it iterates in no defined order, which affects which global sees a deep link
         * first.
         */
        internal val GLOBALS: HashMap<KClass<out Contents>, Global> by lazy {
            HashMap<KClass<out Contents>, Global>()
        }

        fun registerContents(contentsCls: KClass<out Contents>, contentsGlobal: Global) {
            GLOBALS[contentsCls] = contentsGlobal
        }

        /**
         * Registers each contents class with its "<ContentsClass>Global" object.
         */
        internal fun registerContents(vararg contentsCls: KClass<out Contents>) {
            // Resolves and registers each class in turn; a missing or invalid global throws before
            // later classes are registered.
            contentsCls.forEach { cls ->
                getGlobalContentsPair(cls).let { (c, global) -> registerContents(c, global) }
            }
        }

        /**
         * Builds the class name by appending "Global" to the Java name, so `com.x.FooContents`
         * maps to `com.x.FooContentsGlobal`. It reads the static `INSTANCE` field that a Kotlin
         * `object` exposes. A missing class, a non-object, or a non-Global instance each throws
         * with an explanatory message.
         */
        private fun getGlobalContentsPair(contentsCls: KClass<out Contents>) : Pair<KClass<out Contents>, Global> {
            val globalClassName = contentsCls.java.name + "Global"

            val globalObject = try {
                val field: Field = Class.forName(globalClassName).getField("INSTANCE")
                field.get(null)
            } catch (e: ClassNotFoundException) {
                throw ClassNotFoundException("${globalClassName}를 구현해주세요. ex. object NewContentsObject: Contents.Global()")
            } catch (e: NoSuchFieldException) {
                throw NoSuchFieldException("${globalClassName}는  object 클래스여야 합니다. ex. object NewContentsObject: Contents.Global()")
            }
            val instance: Global = globalObject as? Global
                ?: throw NullPointerException("${globalClassName}는 Contents.Global을 상속받아야합니다. ex. object NewContentsObject: Contents.Global()")

            return contentsCls to instance
        }

        /**
         * Stops at the first global that returns true; the rest are never asked.
         */
        internal fun onDeepLink(activity: Activity?, uri: Uri?) {
            Contents.GLOBALS.forEach { (_, global) ->
                if (global.onDeepLinkInternal(activity, uri)) {
                    return
                }
            }
        }

        /**
         * This and the next three functions pass each session event to every registered global.
         */
        internal fun onCreatedSession() {
            GLOBALS.forEach { (_, global) ->
                global.onCreatedSession()
            }
        }

        internal fun onInitializedSession() {
            GLOBALS.forEach { (_, global) ->
                global.onInitializedSession()
            }
        }

        internal fun onSignedSession() {
            GLOBALS.forEach { (_, global) ->
                global.onSignedSession()
            }
        }

        internal fun onUpdatedSession(actionCode: Int) {
            GLOBALS.forEach { (_, global) ->
                global.onUpdatedSession(actionCode)
            }
        }
    }

    /**
     * When true, `loadUrl` shows an error dialog for a failed load in addition to notifying the
     * listener.
     */
    internal var fromDeepLink = false
    internal var callbackKitName: String? = null
    /**
     * Empty until a successful `loadUrl`; a null `url` in the result is also stored as an empty
     * string.
     */
    internal var url: String = ""
    /**
     * Only `loadUrl` sets this, from the successful `URLResult`.
     */
    internal var postData: ByteArray? = null
        private set
    /**
     * Assigned once in `init`: a random UUID with dashes removed and uppercased, giving 32 hex
     * characters. `closeThisWebView` uses it as the close target.
     */
    val trackingId: String
    // 오늘 열지 않기 했을 경우 사용하는 키 값
    internal var doNotShowTodayKey: String? = null
        /**
         * Recorded by `checkDoNotShowToday` even when that check passes.
         */
        private set

    /**
     * Lazy, and built from `global.getContentsCode()`, so results match the codes used by the
     * content's `Global`.
     */
    protected val resultFactory: WebViewResult.Factory by lazy {
        WebViewResult.Factory(global.getContentsCode())
    }

    abstract val defaultConfig: WebViewConfig

    open val forcedConfig: WebViewConfig? = null

    abstract val global: Global

    @Deprecated("4.7.0.1", ReplaceWith("softInputMode"))
    protected open val adjustResize = true

    /**
     * Derived from the deprecated `adjustResize`: true gives ADJUST_RESIZE and false gives
     * ADJUST_NOTHING. Overriding this property bypasses `adjustResize` entirely.
     */
    open val softInputMode: Int
        get() {
            return when {
                adjustResize -> WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                else -> WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            }
        }

    open val isShowInvisibly: Boolean
        get() {
            return false
        }

    @Deprecated("4.8.0.1")
    protected open val hardwareAcceleration = true

    internal fun getTrackingId(): String = trackingId

    protected fun getUrl(): String = url

    protected fun getPostData(): ByteArray? = postData

    protected fun setFromDeepLink(fromDeepLink: Boolean) {
        this.fromDeepLink = fromDeepLink
    }

    internal fun getGlobal(): Global = global

    internal fun getForcedConfig(): WebViewConfig? = forcedConfig

    @Deprecated("4.7.0.1", ReplaceWith("getSoftInputMode()"))
    internal fun getAdjustResize(): Boolean = adjustResize

    internal fun getSoftInputMode(): Int = softInputMode

    internal fun isShowInvisibly(): Boolean = isShowInvisibly

    @Deprecated("4.8.0.1")
    internal fun isHardwareAcceleration(): Boolean = hardwareAcceleration

    /**
     * Factory hooks; overriding them lets a subclass supply its own view manager or web clients,
     * which module code obtains through the internal wrappers.
     */
    protected open fun getViewManager(controller: WebViewController, config: WebViewConfig.Value): BaseViewManager {
        return ViewManager(controller, config)
    }

    internal fun getViewManagerInternal(controller: WebViewController, config: WebViewConfig.Value): BaseViewManager {
        return getViewManager(controller, config)
    }

    protected open fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        return NMWebViewClient(controller)
    }

    internal fun getWebViewClientInternal(controller: BaseWebViewController): NMWebViewClient {
        return getWebViewClient(controller)
    }

    protected open fun getWebChromeClient(controller: BaseWebViewController): NMWebChromeClient {
        return NMWebChromeClient(controller)
    }

    internal fun getWebChromeClientInternal(controller: BaseWebViewController): NMWebChromeClient {
        return getWebChromeClient(controller)
    }

    /**
     * Runs on the worker thread started by `LoadUrlTask`, not on the UI thread. It returns either
     * a failure or the URL and optional post data to load.
     */
    protected abstract fun onLoadUrl(context: Context): URLResult

    @Deprecated("4.7.0.1", ReplaceWith("onOpened(activity: Activity, controller: BaseWebViewController)"))
    protected open fun onOpened(activity: Activity) {
        // nothing
    }

    /**
     * Delegates to the deprecated overload, so subclasses that override only the old signature are
     * still called.
     */
    protected open fun onOpened(activity: Activity, controller: BaseWebViewController) {
        onOpened(activity)
    }

    internal fun onOpenedInternal(activity: Activity, controller: BaseWebViewController) {
        onOpened(activity, controller)
    }

    @Deprecated("4.7.0.1", ReplaceWith("onClosed(activity: Activity, controller: BaseWebViewController, eventResult: WebViewResult?)"))
    protected open fun onClosed(activity: Activity, eventResult: WebViewResult?): WebViewResult? = eventResult

    /**
     * Delegates to the deprecated overload in the same way; the returned result may replace
     * `eventResult`.
     */
    protected open fun onClosed(activity: Activity, controller: BaseWebViewController, eventResult: WebViewResult?): WebViewResult? {
        return onClosed(activity, eventResult)
    }

    internal fun onClosedInternal(activity: Activity, controller: BaseWebViewController, eventResult: WebViewResult?): WebViewResult? {
        return onClosed(activity, controller, eventResult)
    }

    /**
     * Returns whether the broadcast was handled; false by default.
     */
    protected open fun onReceivedBroadcast(activity: Activity, action: String, extras: Bundle, controller: WebViewController) = false

    internal fun onReceivedBroadcastInternal(activity: Activity, action: String, extras: Bundle, controller: WebViewController): Boolean {
        return onReceivedBroadcast(activity, action, extras, controller)
    }

    /**
     * Returning true makes `loadUrl` skip both the error dialog and the FAILED event.
     */
    protected open fun onLoadUrlFailed(context: Context, result: URLResult, listener: OnWebViewEventListener?) = false

    protected fun WebViewResult.toUrlResult(): URLResult = URLResult(this)

    @JvmName("toUrlResultOf")
    protected fun toUrlResult(result: WebViewResult): URLResult = URLResult(result)

    /**
     * A null session or an empty game token returns a failure from code 1; null means the check
     * passed, so checks can be chained in `onLoadUrl`.
     */
    protected fun checkSignIn(prefix: String = ""): URLResult? {
        if (SessionImpl.getInstance()?.gameToken.isNullOrEmpty()) {
            return resultFactory.create(1, prefix = prefix).toUrlResult()
        }
        return null
    }

    /**
     * Stores the key first, then returns a failure from code 5 if that key is marked as not shown
     * today; otherwise null.
     */
    protected fun checkDoNotShowToday(context: Context, key: String, prefix: String = ""): URLResult? {
        doNotShowTodayKey = key
        if (WebViewPreference.with(context, global.getPreferenceConfig()).isNotShowToday(key)) {
            return resultFactory.create(5, prefix = prefix).toUrlResult()
        }
        return null
    }

    /**
     * Fails while the stored count is at or below the threshold, with the count formatted into the
     * message. With threshold 3, a count of 2 fails and a count of 4 passes.
     */
    protected fun checkSkipCount(context: Context, prefix: String = ""): URLResult? {
        val skipCount = WebViewPreference.with(context, global.getPreferenceConfig())
            .getSkipCount(
                SessionImpl.getInstance().playerID
            )

        if (skipCount <= Global.gmc2SkipCount) {
            return resultFactory
                .create(6, format = skipCount.toString(), prefix = prefix)
                .toUrlResult()
        }
        return null
    }

    /**
     * Requests a close of the view identified by this instance's `trackingId`.
     */
    fun closeThisWebView(result: WebViewResult = WebViewResult.RESULT_OK) {
        WebViewBroadcast.requestClose(result, trackingId)
    }

    internal fun getDefaultConfig(): WebViewConfig {
        return defaultConfig
    }

    /**
     * `onLoadUrl` runs off the main thread, and the result is handled on the main thread. A
     * failure is logged, may be taken over by `onLoadUrlFailed`, otherwise shows a dialog when
     * opened from a deep link, and is sent to the listener as FAILED. Success stores `url` and
     * `postData` before calling `onLoadedUrl`.
     */
    internal open fun loadUrl(context: Context, listener: OnWebViewEventListener?, onLoadedUrl: () -> Unit) {
        LoadUrlTask(
            {
                onLoadUrl(context)
            },
            { it: URLResult ->
                val failedResult = it.failedResult

                if (failedResult != null) {
                    Log.w(TAG, failedResult.message)

                    if (onLoadUrlFailed(context, it, listener)) {
                        // Leaves only the result lambda, so neither the dialog nor the FAILED
                        // event happens.
                        return@LoadUrlTask
                    }

                    if (fromDeepLink) {
                        // A context that is not an Activity is passed as null to the dialog
                        // helper.
                        DialogUtil.showErrorDialog(context as? Activity, failedResult.resultCode)
                    }

                    listener?.onEvent(WebViewState.FAILED, failedResult)

                } else {
                    url = it.url ?: ""
                    postData = it.postData
                    // Called only after `url` and `postData` are set, so the callback can read
                    // them.
                    onLoadedUrl()
                }
            }
        ).execute()
    }

    init {
        // `trackingId` has no initializer, so this block is where it is assigned, once per
        // instance.
        trackingId = UUID.randomUUID().toString().replace("-", "").uppercase(Locale.ENGLISH)
    }
}
