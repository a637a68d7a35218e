package com.zalvovan.uiview

/**
 * WebView 의 상태입니다. [OnWebViewEventListener.onEvent] 로 전달됩니다.
 */
enum class WebViewState {
    OPENED,
    CLOSED,
    FAILED,
    /**
     * Unlike TermsOfServiceState, this enum also has REWARDED, delivered through onEvent.
     */
    REWARDED,
}
