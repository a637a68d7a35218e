/*
 * Adapts a no-argument lambda to Runnable, and run invokes the stored action.
 */
package com.zalvovan.auth

internal class ApiCallbackRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
