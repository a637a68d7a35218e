package com.zalvovan.uiview

/**
 * Listener of TermsOfService.show(location, listener) (COPPA and buy limit).
 */
fun interface TermsOfServiceEventListener {
    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda.
     */
    fun onEvent(state: TermsOfServiceState)
}
