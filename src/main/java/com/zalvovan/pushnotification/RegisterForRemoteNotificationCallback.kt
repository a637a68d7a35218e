/*
 * Wraps a registration listener so each result is logged to the API callback log and the push
 * debug log before being passed on unchanged.
 */
package com.zalvovan.pushnotification

import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.pushnotification.impl.PushNotificationLogger

internal class RegisterForRemoteNotificationCallback(
    private val methodInfo: String,
    private val listener: ((result: Result) -> Unit)
) : ((Result) -> Unit) {

    override fun invoke(result: Result) {
        Log.APICallback(methodInfo, "$result")
        PushNotificationLogger.d("registerForRemoteNotification callback result : $result")
        listener(result)
    }
}
