/*
 * Runnable delivering one stored Result to a load listener's onLoad when executed.
 */
package com.zalvovan.auth

import com.zalvovan.Result

internal class LoadResultCallback1(
    private val listener: Auth.LoadListener,
    private val result: Result
) : Runnable {

    override fun run() {
        listener.onLoad(result)
    }
}
