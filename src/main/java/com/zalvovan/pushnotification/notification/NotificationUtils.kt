/*
 * Shows push notifications and provides gateway URLs and persistent notification IDs.
 * showNotification reads the shared push keys from a map and picks a channel through
 * NotificationChannelManager.getChannelId. It then adds a big-text style and a group when given,
 * and attaches a PendingIntent from makeContentIntent that carries the map's values as extras.
 * isAppForeground lets callers skip display while the app is visible.
 */
package com.zalvovan.pushnotification.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zalvovan.base.PlatformDetails
import com.zalvovan.pushnotification.R
import com.zalvovan.pushnotification.impl.PushNotificationLogger

/**
 * @internal
 * 푸시 서버 URL, 알림 ID 발급과 알림 표시.
 */
internal object NotificationUtils {

    /**
     * This file, separate from PushNotificationDataManager's, holds only the last issued id.
     */
    private const val SETTING_FILENAME = "ZalvovanS.PushNotification"
    private const val KEY_NOTIFICATION_ID = "ZalvovanS.PushNotificationID"

    fun getGatewayUrlWithPath(path: String): String {
        // A null gateway URL leaves just the path.
        return (PlatformDetails.getGatewayUrl() ?: "") + path
    }

    /**
     * Returns the next id (1, 2, ...), kept across launches so a new notification never replaces
     * an earlier one; after Int.MAX_VALUE it starts again at 1.
     */
    @Synchronized
    fun getNotificationId(context: Context): Int {
        val prefs = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE)
        val lastId = prefs.getInt(KEY_NOTIFICATION_ID, 0)
        // Example: a stored 0 gives 1 and 41 gives 42; Int.MAX_VALUE or a negative value gives 1.
        val id = if (lastId >= Int.MAX_VALUE || lastId < 0) 1 else lastId + 1
        // commit() writes synchronously, and @Synchronized serialises callers, so two calls in one
        // process never share an id.
        prefs.edit().putInt(KEY_NOTIFICATION_ID, id).commit()
        return id
    }

    /**
     * Posts one notification built from the push keys shared by local and remote pushes: title,
     * alert, big-title, big-alert, url, channelId and groupKey. Every other key is handed to the
     * opened activity as an intent extra.
     */
    fun showNotification(context: Context, notificationID: Int, data: Map<String, Any?>) {
        val title = data["title"] as? String
        // as? gives null for a non-String value, so a missing or wrongly typed alert becomes "".
        val alert = data["alert"] as? String ?: ""
        val bigTitle = data["big-title"] as? String
        val bigAlert = data["big-alert"] as? String
        val url = data["url"] as? String
        val groupKey = data["groupKey"] as? String

        val channelId = NotificationChannelManager.getChannelId(context, data["channelId"] as? String)

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(getSmallIcon(context))
            .setContentTitle(if (title.isNullOrEmpty()) getAppLabel(context) else title)
            .setContentText(alert)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())

        // The expanded style is used only when a big title or big alert is given; with only a big
        // title, the expanded text repeats alert.
        if (!bigTitle.isNullOrEmpty() || !bigAlert.isNullOrEmpty()) {
            val style = NotificationCompat.BigTextStyle()
                .bigText(if (bigAlert.isNullOrEmpty()) alert else bigAlert)
            if (!bigTitle.isNullOrEmpty()) style.setBigContentTitle(bigTitle)
            builder.setStyle(style)
        }

        if (!groupKey.isNullOrEmpty()) {
            builder.setGroup(groupKey)
        }

        // With no url and no launch intent, the notification is posted without a tap action.
        makeContentIntent(context, notificationID, url, data)?.let {
            builder.setContentIntent(it)
        }

        PushNotificationLogger.d("showNotification id : $notificationID, channel : $channelId, title : $title")
        NotificationManagerCompat.from(context).notify(notificationID, builder.build())
    }

    /**
     * A url opens with ACTION_VIEW; without one the app's launch activity opens.
     */
    private fun makeContentIntent(context: Context, notificationID: Int, url: String?, data: Map<String, Any?>): PendingIntent? {
        val intent = if (url.isNullOrEmpty()) {
            context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return null
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        // Every entry, including title and alert, is copied; values other than String, Int, Long,
        // Boolean or arrays are skipped, and arrays become String arrays.
        for ((key, value) in data) {
            when (value) {
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Array<*> -> intent.putExtra(key, value.map { it?.toString() }.toTypedArray())
            }
        }

        // FLAG_IMMUTABLE exists from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // The notification ID is the request code, so each notification gets its own PendingIntent
        // instead of FLAG_UPDATE_CURRENT rewriting another notification's extras.
        return PendingIntent.getActivity(context, notificationID, intent, flags)
    }

    private fun getSmallIcon(context: Context): Int {
        val icon = context.applicationInfo.icon
        // A zero icon means the app has none, so the kit's drawable is used.
        return if (icon != 0) icon else R.drawable.push_small_icon
    }

    private fun getAppLabel(context: Context): String {
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    /**
     * True while one of the app's activities is in the foreground.
     */
    fun isAppForeground(): Boolean {
        val processInfo = android.app.ActivityManager.RunningAppProcessInfo()
        android.app.ActivityManager.getMyMemoryState(processInfo)
        // Only IMPORTANCE_FOREGROUND counts; any other level, such as a foreground service, reads
        // as background.
        return processInfo.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
