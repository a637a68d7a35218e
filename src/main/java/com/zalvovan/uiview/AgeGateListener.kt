package com.zalvovan.uiview

/**
 * A listener for operating events of the age gate UI.
 */
interface AgeGateListener {
    /**
     * Called when the age gate UI is opened.
     */
    fun onOpened()

    /**
     * Called when the age gate UI is closed, with the [AgeGateResult] of the check.
     *
     * @param result The age, birth date and child status.
     */
    fun onClosed(result: AgeGateResult)

    /**
     * Called when the age gate check fails.
     */
    fun onFailed()
}
