/*
 * Wraps a caller's allow-push listener: each result is written to the API callback log and the
 * push debug log with its allow types, then passed on unchanged, so logging always comes before
 * the caller's code.
 */
package com.zalvovan.pushnotification

import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.pushnotification.impl.PushNotificationLogger

internal class GetAllowPushNotificationWrappedListener(
    private val methodInfo: String,
    private val listener: (
        result: Result,
        allowTypes: PushNotification.AllowTypes
    ) -> Unit
) : ((Result, PushNotification.AllowTypes) -> Unit) {

    override fun invoke(result: Result, allowTypes: PushNotification.AllowTypes) {
        Log.APICallback(methodInfo, "$result")
        PushNotificationLogger.d("getAllowPushNotification callback result : $result, allowTypes : $allowTypes")
        listener(result, allowTypes)
    }
}
