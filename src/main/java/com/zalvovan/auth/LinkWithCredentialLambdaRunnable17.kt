/*
 * Keeps a Result until run, then delivers it to onLink.
 */
package com.zalvovan.auth

import com.zalvovan.Result

internal class LinkWithCredentialLambdaRunnable17(
    private val listener: Auth.LinkListener,
    private val result: Result
) :
    Runnable {
    override fun run() {
        listener.onLink(result)
    }
}
