package com.zalvovan.pushnotification.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.zalvovan.pushnotification.R
import com.zalvovan.pushnotification.impl.PushNotificationLogger

/**
 * @internal
 * 푸시 알림 채널 관리 (Android O 이상).
 */
internal object NotificationChannelManager {

    const val DEFAULT_CHANNEL_ID = "ZalvovanS.PushNotification.Default"

    /**
     * Creates the default channel, named in the app's current language. Creating it again only
     * renames it; the user's settings of the channel stay.
     */
    fun createDefaultChannel(context: Context) {
        // Notification channels exist only from API 26; below it nothing is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            DEFAULT_CHANNEL_ID,
            context.getString(R.string.push_default_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Renames the channels this kit created after the language changed.
     */
    fun updateCustomChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Acts only when the default channel already exists. One never created is left for
        // getChannelId to create on first use.
        if (notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID) != null) {
            PushNotificationLogger.d("updateCustomChannels")
            createDefaultChannel(context)
        }
    }

    /**
     * The app's own channel when the push names one that exists, else the default channel
     * (created when missing).
     */
    fun getChannelId(context: Context, customChannelID: String?): String {
        // Below API 26 the default ID is returned and customChannelID is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return DEFAULT_CHANNEL_ID

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An empty name, or a channel the app has not created, falls back to the default channel.
        if (!customChannelID.isNullOrEmpty() && notificationManager.getNotificationChannel(customChannelID) != null) {
            return customChannelID
        }
        if (notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
            createDefaultChannel(context)
        }
        return DEFAULT_CHANNEL_ID
    }
}
