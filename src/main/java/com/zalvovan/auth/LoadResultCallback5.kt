package com.zalvovan.auth

import com.zalvovan.Result

//result callback for cheching error code
internal class LoadResultCallback5(
    private val listener: Auth.LoadListener,
    private val result: Result
) : Runnable {

    /**
     * Delivers the remapped -205 sign-in result to the load listener.
     */
    override fun run() {
        listener.onLoad(result)
    }
}
