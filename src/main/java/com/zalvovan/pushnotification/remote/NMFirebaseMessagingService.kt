package com.zalvovan.pushnotification.remote

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalvovan.pushnotification.PushNotification
import com.zalvovan.pushnotification.impl.PushNotificationDataManager
import com.zalvovan.pushnotification.impl.PushNotificationLogger
import com.zalvovan.pushnotification.notification.NotificationUtils

/**
 * Shows the remote pushes and registers a refreshed token with the push server. Declared in the
 * manifest for com.google.firebase.MESSAGING_EVENT.
 *
 * The data keys are those of the local notifications (title, alert, url, big-title, big-alert,
 * channelId, type, ...). A type of 0 (or none) is a notice push, any other a game push; each
 * kind is shown in the foreground only while enabled for it.
 */
class NMFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        PushNotificationLogger.d("onNewToken : $token")
        // The refreshed token is sent only when checkRegisterPush returns true.
        if (PushNotification.checkRegisterPush(applicationContext)) {
            PushNotification.registerForRemoteNotificationInternal(applicationContext)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data: Map<String, Any?> = message.data
        PushNotificationLogger.d("onMessageReceived : $data")

        // A push without an alert is dropped and never shown.
        val alert = data["alert"] as? String
        if (alert.isNullOrEmpty()) {
            PushNotificationLogger.d("onMessageReceived : no alert")
            return
        }

        // In the background every push with an alert is shown. The notice and game settings are
        // checked only while in the foreground.
        if (NotificationUtils.isAppForeground()) {
            val pushDM = PushNotificationDataManager(applicationContext)
            // A missing or non-numeric type counts as 0, so it is a notice. For example "2" is a
            // game push and "x" is a notice.
            val isNotice = ((data["type"] as? String)?.toIntOrNull() ?: 0) == 0
            val enabled = if (isNotice) pushDM.enabledForegroundNoticeNotification() else pushDM.enabledForegroundGameNotification()
            if (!enabled) {
                PushNotificationLogger.d("onMessageReceived : foreground, skipped")
                return
            }
        }

        // A fresh id per message, so pushes stack instead of replacing each other.
        NotificationUtils.showNotification(applicationContext, NotificationUtils.getNotificationId(applicationContext), data)
    }
}
