/*
 * On a language change, re-registers push when registration is due and refreshes the custom
 * notification channels; any other key is ignored.
 */
package com.zalvovan.pushnotification

import android.content.Context
import com.zalvovan.pushnotification.impl.PushNotificationLogger
import com.zalvovan.pushnotification.notification.NotificationChannelManager

internal object GameDetailsListener : (
    Context,
    String,
    String?,
    String?
) -> Unit {

    override fun invoke(
        context: Context,
        key: String,
        value: String?,
        previousValue: String?
    ) {
        if (key == "language") {
            PushNotificationLogger.d("LANGUAGE CHANGED")
            if (PushNotification.checkRegisterPush(context)) {
                PushNotification.registerForRemoteNotificationInternal(context)
            }
            // Channels are refreshed on every language change, even when push registration is
            // skipped.
            NotificationChannelManager
                .updateCustomChannels(context)
        }
    }
}
