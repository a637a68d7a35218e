package com.zalvovan.auth

import com.zalvovan.Result

//result callback for cheching error code
internal class LoadResultCallback3(
    private val listener: Auth.LoadListener,
    private val result: Result
) : Runnable {

    /**
     * Delivers the remapped -204 sign-in result to the load listener.
     */
    override fun run() {
        listener.onLoad(result)
    }
}
