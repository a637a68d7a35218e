/*
 * Runnable that passes its stored Result to the listener's onLoad.
 */
package com.zalvovan.auth

import com.zalvovan.Result

internal class LoadLambda37Callback(private val listener: Auth.LoadListener, private val result: Result) :
    Runnable {
    override fun run() = listener.onLoad(result)
}
