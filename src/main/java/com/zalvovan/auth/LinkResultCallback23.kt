/*
 * Runnable that forwards its stored Result to the link listener's onLink when run.
 */
package com.zalvovan.auth

import com.zalvovan.Result

//link api result callback
internal class LinkResultCallback23(
    private val listener: Auth.LinkListener,
    private val result: Result
) : Runnable {

    override fun run() {
        this.listener.onLink(this.result)
    }
}
