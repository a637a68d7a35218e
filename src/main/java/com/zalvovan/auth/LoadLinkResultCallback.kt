/*
 * Runnable that hands its stored link result to the load listener's onLoad when run.
 */
package com.zalvovan.auth

import com.zalvovan.Result

//link api result callback
internal class LoadLinkResultCallback(
    private val listener: Auth.LoadListener,
    private val linkResult: Result
) : Runnable {

    override fun run() {
        listener.onLoad(linkResult)
    }
}
