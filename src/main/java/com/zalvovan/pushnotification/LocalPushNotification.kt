/*
 * Schedules, cancels and configures local push notifications through WorkManager.
 * setLocalNotification validates its arguments, takes a notification ID from NotificationUtils and
 * enqueues a delayed one-time request. That request is named after the ID, is tagged for bulk and
 * per-group cancellation, and carries the payload as worker input Data. The worker class comes
 * from the workerClass field; setLocalNotificationWorker sets it, but a worker class named in the
 * app metadata replaces it on every scheduling call. The foreground display preference is stored
 * through PushNotificationDataManager.
 */
package com.zalvovan.pushnotification

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.zalvovan.Log
import com.zalvovan.pushnotification.impl.PushNotificationDataManager
import com.zalvovan.pushnotification.impl.PushNotificationLog
import com.zalvovan.pushnotification.local.NMLocalNotificationWorker
import com.zalvovan.pushnotification.notification.NotificationUtils
import com.zalvovan.util.Utils
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

object LocalPushNotification {

    private const val TAG = "LocalPushNotification"
    private const val KEY_LOCAL_NOTIFICATION_WORKER = "com.zalvovan.pushnotification.Worker"

    /**
     * Defaults to NMLocalNotificationWorker and is shared by every scheduling call in the process.
     */
    private var workerClass: Class<out ListenableWorker> = NMLocalNotificationWorker::class.java

    /**
     * 로컬 푸시 메시지를 설정한다.
     *
     * @param context Context
     * @param seconds 예약할 푸시 메시지의 표시 시간 [초 이상]
     * @param groupID 예약할 푸시 메시지의 그룹 ID
     * @param payload 예약할 푸시 메시지의 페이로드
     *
     * @return 예약한 푸시 메시지의 ID. 작업이 실패한 경우 작업 결과에 따른 오류 번호를 반환한다.
     */
    fun setLocalNotification(context: Context, seconds: Int, groupID: Int, payload: PushNotificationPayload): Int {
        PushNotificationLog.printAPICalledLog("Int", context, "seconds" to seconds, "groupID" to groupID, payload)
        Log.d(TAG, "setNotification - seconds: $seconds, groupID: $groupID, payload: $payload")

        // The checks run in order and the first failure wins: non-positive seconds give -1, a
        // negative groupID gives -2, and an empty message gives -4. Nothing is enqueued in those
        // cases.
        if (seconds <= 0) {
            Log.d(TAG, "seconds must be greater than 0.")
            return -1
        }

        if (groupID < 0) {
            Log.d(TAG, "groupID must be equal to or greater than 0.")
            return -2
        }

        if (payload.message.isEmpty()) {
            Log.d(TAG, "payload.content is empty.")
            return -4
        }

        val notificationID = NotificationUtils.getNotificationId(context)

        setNotification(context, seconds, groupID, payload, notificationID)

        Log.d(TAG, "setNotification - notificationID: $notificationID")

        return notificationID
    }

    /**
     * 예약된 로컬 푸시 메시지를 취소한다.
     *
     * @param context Context
     * @param notificationID 예약한 푸시 메시지의 ID
     *
     * @return 푸시 메시지 취소 성공 여부를 반환한다. true : 성공, false : 실패
     */
    fun cancelLocalNotification(context: Context, notificationID: Int): Boolean {
        PushNotificationLog.printAPICalledLog("Boolean", context, notificationID)
        Log.d(TAG, "cancelNotification - notificationID: $notificationID")

        // Only the unique work name for this ID is cancelled, matching the name setNotification
        // enqueued. The call returns true without checking whether such work existed.
        if (notificationID <= 0) {
            Log.d(TAG, "notificationID must be greater than 0.")
            return false
        }

        val instance = WorkManager.getInstance(context)
        instance.cancelUniqueWork("NSP-Local-${notificationID}")

        return true
    }

    /**
     * 모든 로컬 푸시 메시지를 취소한다.
     *
     * @param context Context
     *
     * @return 모든 푸시 메시지 취소 성공 여부를 반환한다. true : 성공, false : 실패
     */
    fun cancelAllLocalNotifications(context: Context): Boolean {
        PushNotificationLog.printAPICalledLog("void", context)
        Log.d(TAG, "cancelAllNotification")

        val instance = WorkManager.getInstance(context)
        // Every request carries this tag, so this cancels all scheduled local notifications
        // regardless of group.
        instance.cancelAllWorkByTag("NSP-Local-Notification")

        return true
    }

    /**
     * 포그라운드 상태에서 로컬 푸시를 활성화한다.
     *
     * @param context Context
     * @param enable 사용 여부
     */
    fun setEnabledForegroundLocalNotification(context: Context, enable: Boolean) {
        PushNotificationLog.printAPICalledLog("void", context, enable)
        Log.d(TAG, "setEnabledForegroundNotification - enable: $enable")

        val dataManager = PushNotificationDataManager(context)
        dataManager.setEnabledForegroundLocalNotification(enable)
    }

    /**
     * 포그라운드 상태에서 로컬 푸시 활성화 상태를 반환한다.
     *
     * @param context Context
     */
    fun enabledForegroundLocalNotification(context: Context): Boolean {
        PushNotificationLog.printAPICalledLog("Boolean", context)

        val dataManager = PushNotificationDataManager(context)
        val enable = dataManager.enabledForegroundLocalNotification()
        Log.d(TAG, "enabledForegroundNotification - enable: $enable")

        return enable
    }

    fun setLocalNotificationWorker(workerClass: Class<out ListenableWorker>) {
        PushNotificationLog.printAPICalledLog("void", workerClass)
        Log.d(TAG, "setNotificationWorker - workerClass: ${workerClass.name}")

        this.workerClass = workerClass
    }

    private fun setNotification(context: Context, seconds: Int, groupID: Int, payload: PushNotificationPayload, notificationID: Int) {
        // When the metadata names a class, it overrides any class set through
        // setLocalNotificationWorker. A name that cannot be loaded, or is not a ListenableWorker,
        // resets workerClass to the default rather than keeping the earlier value.
        val customWorker = Utils.getMetaDataString(context, KEY_LOCAL_NOTIFICATION_WORKER)

        if (!customWorker.isNullOrBlank()) {
            Log.d(TAG, "setNotification - customWorker: $customWorker")

            try {
                workerClass = Class.forName(customWorker).asSubclass(ListenableWorker::class.java)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()

                workerClass = NMLocalNotificationWorker::class.java
            } catch (e: ClassCastException) {
                e.printStackTrace()

                workerClass = NMLocalNotificationWorker::class.java
            }
        }

        // Local group IDs are offset by 300000000
        val localGroupID = 300000000 + groupID
        // Example: groupID 5 becomes 300000005 in the worker data and groupKey
        // NSP-Local-300000005, while the tag keeps the raw value as NSP-Local-Group-5. A groupID
        // above 1847483647 makes the sum overflow to a negative Int.
        val request = OneTimeWorkRequest.Builder(workerClass)
            .setInputData(payloadToWorkData(notificationID, localGroupID, payload))
            .setInitialDelay(seconds.toLong(), TimeUnit.SECONDS)
            .addTag("NSP-Local-Notification")
            .addTag("NSP-Local-Group-$groupID")
            .build()

        val instance = WorkManager.getInstance(context)
        // APPEND chains this request after any unfinished work already under the same name instead
        // of replacing it.
        instance.enqueueUniqueWork("NSP-Local-$notificationID", ExistingWorkPolicy.APPEND, request)
    }

    /**
     * Flattens the payload into the Data keys the worker reads; notificationID and the offset
     * group ID travel as ints, and the text fields as strings.
     */
    private fun payloadToWorkData(localNotificationID: Int, localGroupID: Int, payload: PushNotificationPayload) : Data {
        val builder = Data.Builder()

        builder.putInt("notificationID", localNotificationID)
        builder.putInt("groupID", localGroupID)
        builder.putString("groupKey", "NSP-Local-$localGroupID")
        builder.putString("title", payload.title)
        builder.putString("alert", payload.message)
        builder.putInt("type", payload.type)
        builder.putString("url", payload.executeUrl)
        builder.putString("fileUrl", payload.fileUrl)
        builder.putString("large-icon", payload.largeIconUrl)
        builder.putString("big-title", payload.bigTitle)
        builder.putString("big-alert", payload.bigMessage)
        builder.putString("channelId", payload.customChannelID)

        // Extra keys are prefixed with extras_ to keep them apart from the fixed keys, and
        // extraKeys records the prefixed names. For example, an extra id=7 is stored as extras_id,
        // with extraKeys holding extras_id. A null extras map adds neither.
        payload.extras?.let {
            val extras = LinkedHashMap<String, Any?>(it.size)

            for ((key, value) in it) {
                extras["extras_$key"] = value
            }

            builder.putStringArray("extraKeys", extras.keys.toTypedArray())
            builder.putAll(extras)
        }

        return builder.build()
    }

}
