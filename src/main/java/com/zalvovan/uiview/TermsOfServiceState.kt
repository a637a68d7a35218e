package com.zalvovan.uiview

/**
 * States reported to TermsOfServiceEventListener by the COPPA and buy-limit screens.
 */
enum class TermsOfServiceState {
    /**
     * Only three states; there is no REWARDED state as in WebViewState.
     */
    OPENED,
    CLOSED,
    FAILED
}
