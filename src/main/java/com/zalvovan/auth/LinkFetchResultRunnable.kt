package com.zalvovan.auth

import com.zalvovan.Result

/**
 * When run, passes the stored fetch Result to onLink.
 */
internal class LinkFetchResultRunnable(private val listener: Auth.LinkListener, private val fetchResult: Result) : Runnable {
    override fun run() {
        listener.onLink(fetchResult)
    }
}
