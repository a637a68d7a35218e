package com.zalvovan.pushnotification.local

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zalvovan.pushnotification.impl.PushNotificationDataManager
import com.zalvovan.pushnotification.impl.PushNotificationLogger
import com.zalvovan.pushnotification.notification.NotificationUtils

/**
 * Shows a local notification scheduled by LocalPushNotification.setLocalNotification, from the
 * input data it wrote (notificationID, groupKey, title, alert, ..., extraKeys and extras_<key>).
 * WorkManager creates it by reflection, so it stays public with this constructor.
 */
class NMLocalNotificationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val notificationID = inputData.getInt("notificationID", 0)
        // 0 is also the default for a missing key, so absent and non-positive IDs both fail. A
        // failed Worker result is not retried.
        if (notificationID <= 0) {
            PushNotificationLogger.d("NMLocalNotificationWorker : no notificationID")
            return Result.failure()
        }

        // While the app is in the foreground the notification is dropped unless enabled.
        if (NotificationUtils.isAppForeground() &&
            !PushNotificationDataManager(applicationContext).enabledForegroundLocalNotification()) {
            PushNotificationLogger.d("NMLocalNotificationWorker : foreground, notification $notificationID skipped")
            // Reported as success so the skipped work is finished rather than counted as failed.
            return Result.success()
        }

        // Copied because keyValueMap cannot be modified, and keys are removed and renamed below.
        val data = HashMap<String, Any?>(inputData.keyValueMap)
        // The extras go to the opened activity under their own keys, without the "extras_" prefix.
        inputData.getStringArray("extraKeys")?.forEach { key ->
            data.remove(key)?.let { data[key.removePrefix("extras_")] = it }
        }
        data.remove("extraKeys")

        NotificationUtils.showNotification(applicationContext, notificationID, data)
        return Result.success()
    }
}
