/*
 * Forwards a successful link Result to onLink; a null listener throws there.
 */
package com.zalvovan.auth

import com.zalvovan.Result

internal class LinkSuccessRunnable(private val listener: Auth.LinkListener?, private val linkResult: Result) : Runnable {
    override fun run() {
        listener!!.onLink(linkResult)
    }
}
