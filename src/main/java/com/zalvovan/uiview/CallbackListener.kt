/*
 * Runs the callback mapped to an event's state, then passes the event to the optional wrapped
 * listener.
 */
package com.zalvovan.uiview

internal class CallbackListener(
    private val callbackMap: HashMap<WebViewState, () -> Unit>,
    private val listener: OnWebViewEventListener?,
) : OnWebViewEventListener {
    override fun onEvent(state: WebViewState, result: WebViewResult) {
        // Only CLOSED, OPENED, REWARDED and FAILED run a mapped callback; other states go straight
        // to the listener.
        when (state) {
            WebViewState.CLOSED -> callbackMap[state]?.invoke()
            WebViewState.OPENED -> callbackMap[state]?.invoke()
            WebViewState.REWARDED -> callbackMap[state]?.invoke()
            WebViewState.FAILED -> callbackMap[state]?.invoke()
            else -> {}
        }

        listener?.onEvent(state, result)
    }
}
