/*
 * Runnable passing the stored sign-in result unchanged to the load listener's onLoad.
 */
package com.zalvovan.auth

import com.zalvovan.Result

//signin result callback
internal class LoadSignInResultCallback(
    private val listener: Auth.LoadListener,
    private val signInResult: Result
) : Runnable {

    override fun run() {
        listener.onLoad(signInResult)
    }
}
