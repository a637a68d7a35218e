package com.zalvovan.uiview

import com.zalvovan.Log
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.SessionImpl
import com.zalvovan.core.SessionStatus
import com.zalvovan.uiview.OnWebViewEventListener.Companion.addCallback
import com.zalvovan.uiview.contents.CommonWebView
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewDialog
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import kotlin.reflect.KClass

/**
 * Contents의 UI를 열기 위해 사용합니다.
 *
 * @property contents Contents 인스턴스
 */
public class WebView internal constructor(private val contents: Contents) {

    private var listener: OnWebViewEventListener? = null
    private var config: WebViewConfig? = null
    private var preConfig: WebViewConfig? = null
    internal val resultFactory by lazy { WebViewResult.Factory(contents.global.contentsCode) }

    init {
        preConfig = contentsPreConfig[getContentsName(contents::class.java)]
    }

    /**
     * WebView 상태별로 호출 될 콜백을 지정합니다.
     *
     * Example.
     * ```
     * WebView.contents(TermsContents())
     *   .listener(function)
     *   .show()
     * ```
     *
     * @param onWebViewEventListener 리스너
     * @return this 객체
     */
    public fun listener(onWebViewEventListener: OnWebViewEventListener): WebView {
        this.listener = object : OnWebViewEventListener {
            override fun onEvent(state: WebViewState, result: WebViewResult) {
                onWebViewEventListener.onEvent(state, result)
            }
        }
        return this
    }

    /**
     * WebView 설정을 지정합니다.
     *
     * Example.
     * ```
     * WebView.contents(TermsContents())
     *   .config(config)
     *   .show()
     * ```
     *
     * @param config 설정
     * @return this 객체
     */
    public fun config(config: WebViewConfig): WebView {
        this.config = config
        return this
    }

    /**
     * 설정된 리스너와 설정을 기반으로 해당 Contents UI를 보여줍니다.
     */
    public fun show() {
        val params = "Parameters\nContents : " + contents.global.contentsName
        Log.APICalled("void WebView.show()", params)
        Log.d(TAG, params)
        showWhenLoadedGMC2()
    }

    /**
     * GMC2 성공 응답 수신 후 바로 열지, SessionImpl이 초기화 되었을 때 열지 여부에 따라 호출됩니다.
     */
    private fun showWhenLoadedGMC2() {
        // gmc2로 콘텐츠 활성화 여부를 판단할 때, 중복하여 호출되지 않게 합니다.
        if (isWaitingForShow[contents::class.java.name] == true) {
            val result = resultFactory.create(9)
            Log.e(TAG, result.message)
            listener?.onEvent(WebViewState.FAILED, result)
            return
        }

        val isSessionInitialized = when (SessionImpl.getInstance().status) {
            SessionStatus.INITIALIZING -> false
            SessionStatus.NONE -> false
            else -> true
        }

        if (!isSessionInitialized) {
            if (contents.global.waitForGMC2Loaded) {
                Log.d(TAG, "session not initialized. waiting...")
                Log.d(TAG, "SessionImpl.getInstance().queue.add(show)")
                // The flag is set only on the waiting path and is cleared by the CLOSED, FAILED or
                // OPENED callbacks built in showImmediately().
                isWaitingForShow[contents::class.java.name] = true
                SessionImpl.getInstance().queue.add(
                    Runnable {
                        Log.d(TAG, "reserved show start")
                        showImmediately()
                    }
                )
            } else {
                // Without waitForGMC2Loaded, show() fails at once with code 3 while the session is
                // NONE or INITIALIZING.
                val result = resultFactory.create(3)
                Log.e(TAG, result.message)
                listener?.onEvent(WebViewState.FAILED, result)
            }
        } else {
            showImmediately()
        }
    }

    /**
     * 설정된 리스너와 설정을 기반으로 해당 Contents UI를 보여줍니다.
     */
    private fun showImmediately() {
        // The wrapped listener clears the waiting flag on CLOSED, FAILED and OPENED, so a later
        // show() of the same class is not rejected.
        val wrappedListener =
            listener.addCallback(
                hashMapOf(
                    WebViewState.CLOSED to { isWaitingForShow[contents::class.java.name] = false },
                    WebViewState.FAILED to { isWaitingForShow[contents::class.java.name] = false },
                    WebViewState.OPENED to {
                        isWaitingForShow[contents::class.java.name] = false
                        // Only a normal open, not one from a deep link, registers the user
                        // listener for deep link events.
                        if (!contents.fromDeepLink) {
                            WebViewPlugin.onDeepLinkListener = listener
                        }
                    },
                )
            )

        val activity = ActivityManager.getInstance().activity
        // When there is no activity, the failure goes through the wrapped listener so the waiting
        // flag is still cleared.
        if (activity == null) {
            val result = resultFactory.create(3)
            Log.w(TAG, result.message)
            wrappedListener.onEvent(WebViewState.FAILED, result)

            return
        }

        contents.loadUrl(activity, wrappedListener) {
            // This check runs after loading, because the activity can begin finishing while the
            // URL loads.
            if (activity.isFinishing) {
                val result = resultFactory.create(10)
                Log.w(TAG, result.message)
                wrappedListener.onEvent(WebViewState.FAILED, result)
                return@loadUrl
            }

            // A deep-link open skips the duplicate-dialog check.
            if (!contents.fromDeepLink && WebViewDialog.isShowing(contents)) {
                val result = resultFactory.create(8)
                Log.w(TAG, result.message)
                wrappedListener.onEvent(WebViewState.FAILED, result)
                return@loadUrl
            }

            // Building and showing the dialog must run on the UI thread; the loadUrl callback may
            // run on another thread.
            activity.runOnUiThread {
                val config = buildConfig()
                val dialog = WebViewDialog(activity, contents, wrappedListener, config)
                dialog.show()

                // The dialog is shown first and then hidden, so invisible content is still created
                // and attached.
                if (contents.isShowInvisibly) {
                    dialog.hide()
                }
            }
        }
    }

    /**
     * 기본 설정에 사용자 설정과 강제 설정을 차례로 반영하여 WebView 설정을 만듭니다.
     */
    internal fun buildConfig(): WebViewConfig.Value {
        val config = contents.defaultConfig

        // A view config set through config() replaces the pre-config from setConfig(); the web
        // config from config() is applied either way.
        if (this.config?.isSetViewConfig() == true) {
            Log.d(TAG, "buildConfig : viewConfig ${this.config}")
            config.updateViewConfig(this.config)
        } else {
            Log.d(TAG, "buildConfig: preViewConfig $preConfig")
            config.updateViewConfig(preConfig)
        }

        config.updateWebConfig(this.config)

        // The GMC2 settings are applied after user settings so they take priority, and the forced
        // config is applied last of all.
        config.setByGMC2()

        val forcedConfig = contents.forcedConfig
        if (forcedConfig != null) {
            Log.d(TAG, "buildConfig: forcedConfig $forcedConfig")
            config.update(forcedConfig)
        }

        return config.build()
    }

    public companion object {
        public const val VERSION: String = "4.10.0.1.1"

        internal val TAG = WebView::class.java.name
        private val contentsPreConfig = HashMap<String, WebViewConfig>()

        /**
         * The map is shared by all WebView instances and keyed by Contents class name.
         */
        private var isWaitingForShow = hashMapOf<String, Boolean>()

        /**
         * WebView 인스턴스를 생성합니다.
         * WebView에 열기 위한 Contents를 파라미터로 설정합니다.
         *
         * @param contents 열고자 하는 Contents 인스턴스
         *
         * @return WebView
         */
        @JvmStatic
        public fun contents(contents: Contents): WebView {
            return WebView(contents)
        }

        /**
         * WebView 인스턴스를 생성합니다.
         * WebView에 열기 위한 url로 Contents를 생성합니다.
         *
         * @param url 열고자 하는 Url
         *
         * @return WebView
         */
        @JvmStatic
        public fun contents(url: String?): WebView {
            return WebView(CommonWebView(url))
        }

        /**
         * 현재 열려 있는 WebView를 닫습니다.
         * 자동으로 닫힌 경우와 똑같은 과정이 생성됩니다.
         */
        @JvmStatic
        public fun close() {
            Log.APICalled("void WebView.close()", null)
            WebViewBroadcast.requestClose()
        }

        /**
         * 해당 Contents에서 열 때 사용할 WebView 설정을 미리 설정합니다.
         *
         *
         * 다음의 조건으로 설정합니다.
         * 1. 즉시 설정
         * 2. 우선 순위:
         *
         * 서버 지시 &gt; WebView.config() &gt;  setConfig() > {@link Contents.defaultConfig}
         *
         * @param contentsCls Contents Class
         * @param webViewConfig 설정
         */
        public fun setConfig(contentsCls: KClass<out Contents>, webViewConfig: WebViewConfig) {
            setConfig(contentsCls.java, webViewConfig)
        }

        /**
         * 해당 Contents에서 열 때 사용할 WebView 설정을 미리 설정합니다. 다음의 조건으로 설정합니다.
         * 1. 즉시 설정
         * 2. 우선 순위:
         *
         *
         * `WebView.config() > setConfig() > {@link Contents.defaultConfig}`
         *
         * @param contentsCls Contents Class
         * @param webViewConfig 설정
         */
        @JvmStatic
        public fun <T : Contents?> setConfig(contentsCls: Class<out T>, webViewConfig: WebViewConfig) {
            val params = "Parameters\nContents : " + contentsCls.simpleName + ", WebViewConfig : " + webViewConfig
            Log.APICalled("void WebView.setConfig()", params)
            Log.d(TAG, params)

            val global = Contents.GLOBALS[contentsCls.kotlin]
            // Contents whose global disables setConfig ignore this call, and no pre-config is
            // stored.
            if (global != null && global.disableSetConfig) {
                Log.d(TAG, "DisableSetConfig")
                return
            }

            // Storing under the same name as the init block lookup means a later WebView of this
            // class picks the config up.
            contentsPreConfig[getContentsName(contentsCls)] = webViewConfig
        }

        private fun <T : Contents?> getContentsName(contentsCls: Class<out T>): String {
            // 상위 클래스가 Contents 계열이 아니면 상위 클래스 이름을 사용합니다.
            return if (contentsCls.superclass?.name?.contains("Contents") == false) {
                contentsCls.superclass.name
            } else {
                contentsCls.name
            }
        }
    }
}
