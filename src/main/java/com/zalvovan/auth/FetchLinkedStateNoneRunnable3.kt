/*
 * When run, calls onFetch with the stored Result, LinkedState.NONE and a null Player.
 */
package com.zalvovan.auth

import com.zalvovan.Result

internal class FetchLinkedStateNoneRunnable3(
    private val listener: Auth.FetchLinkedStateListener,
    private val result: Result
) : Runnable {
    override fun run() {
        listener.onFetch(result, LinkedState.NONE, null)
    }
}
