/*
 * Holds a Result, LinkedState and Player so that run passes them unchanged to onFetch.
 */
package com.zalvovan.auth

import com.zalvovan.Result

internal class FetchLinkedStateLambdaRunnable(
    private val listener: Auth.FetchLinkedStateListener,
    private val result: Result,
    private val linkedState: LinkedState,
    private val player: Player?
) :
    Runnable {
    override fun run() {
        listener.onFetch(result, linkedState, player)
    }
}
