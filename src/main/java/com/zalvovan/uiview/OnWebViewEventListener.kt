package com.zalvovan.uiview

/**
 * WebView 의 상태 변화(열림, 닫힘, 실패, 보상)를 전달받는 리스너입니다.
 */
interface OnWebViewEventListener {
    fun onEvent(state: WebViewState, result: WebViewResult)

    /**
     * addCallback is an extension on a nullable listener, so internal callbacks can be attached
     * even when no listener was given.
     */
    companion object {
        /**
         * 상태별 내부 콜백을 먼저 실행한 뒤 이 리스너를 호출하는 리스너를 만듭니다.
         */
        internal fun OnWebViewEventListener?.addCallback(
            callbackMap: HashMap<WebViewState, () -> Unit>
        ): OnWebViewEventListener = CallbackListener(callbackMap, this)
    }
}
