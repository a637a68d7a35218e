package com.zalvovan.auth

import com.zalvovan.Result

//result callback for checking error code
internal class LoadResultCallback7(
    private val listener: Auth.LoadListener,
    private val result: Result
) : Runnable {

    /**
     * Delivers the remapped -206 sign-in result to the load listener.
     */
    override fun run() {
        listener.onLoad(result)
    }
}
