/*
 * Wraps a result listener so each setAllowPushNotification result is logged as an API callback and
 * as a debug line, then passed on unchanged.
 */
package com.zalvovan.pushnotification

import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.pushnotification.impl.PushNotificationLogger

internal class AllowLoggingListener(private val methodInfo: String, private val listener: (Result) -> Unit) : (Result) -> Unit {
    override fun invoke(result: Result) {
        Log.APICallback(methodInfo, result.toString())
        PushNotificationLogger.d("setAllowPushNotification callback result : $result")
        listener(result)
    }
}
