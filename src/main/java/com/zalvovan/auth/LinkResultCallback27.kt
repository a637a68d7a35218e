/*
 * Runnable invoking the link listener's onLink with the Result it holds.
 */
package com.zalvovan.auth

import com.zalvovan.Result

internal class LinkResultCallback27(
    private val listener: Auth.LinkListener,
    private val result: Result
) : Runnable {

    override fun run() {
        listener.onLink(result)
    }
}
