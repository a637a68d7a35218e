/*
 * Replays a stored fetch outcome to onFetch on run; a null listener throws there.
 */
package com.zalvovan.auth

import com.zalvovan.Result

internal class FetchLinkedStateInlinedRunnable(private val listener: Auth.FetchLinkedStateListener?, private val result: Result, private val linkedState: LinkedState, private val player: Player?) : Runnable {
    override fun run() {
        listener!!.onFetch(result, linkedState, player)
    }
}
