/*
 * Reacts to changes in authentication data by keeping push registration in step. A game token
 * change can log a new-version event when a new version is detected. It then re-registers push
 * when registration is due, and refreshes custom notification channels once while the flag stays
 * unset. A world ID change either re-registers, or, for a removed world, sends update type "D"
 * with the previous world ID. A player ID change is checked on its own and clears the saved push
 * character name.
 */
package com.zalvovan.pushnotification

import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.pushnotification.impl.PushNotificationLog
import com.zalvovan.pushnotification.impl.PushNotificationLogger
import com.zalvovan.pushnotification.notification.NotificationChannelManager

internal object AuthDataManagerListener : ((
    Set<String>,
    Map<String, Any?>,
    Map<String, Any?>
) -> Unit) {

    override fun invoke(
        changedKeys: Set<String>,
        changedData: Map<String, Any?>,
        previousData: Map<String, Any?>
    ) {
        val applicationContext = ActivityManager.getInstance().getApplicationContext()
        // Game token and world ID are handled with else-if, so when both change in one call only
        // the game token branch runs.
        if (changedKeys.contains("gameToken")) {
            PushNotificationLogger.d("GAME_TOKEN Changed");
            if (applicationContext != null) {
                if (PushNotification.isNewVersion(applicationContext)) {
                    ConfigurationImpl.getInstance().gameCode?.run {
                        PushNotificationLog.sendNewVersion(
                            "PushNotification",
                            "4.9.0.3.1",
                            this
                        );
                    }
                }

                if (PushNotification.checkRegisterPush(applicationContext)) {
                    PushNotification.registerForRemoteNotificationInternal(applicationContext)
                }
                // 최초 1회
                if (!PushNotification.isUpdateCustomChannels) {
                    // The flag is set after the update, so later token changes skip the refresh
                    // while it stays true.
                    NotificationChannelManager
                        .updateCustomChannels(applicationContext)
                    PushNotification.isUpdateCustomChannels = true
                }
            }
        } else if (changedKeys.contains("worldID")) {
            PushNotificationLogger.d("WORLD_ID Changed")
            if (applicationContext != null && PushNotification.checkRegisterPush(applicationContext)) {
                // A missing or non-string new value counts as removal; if the previous value is
                // not a string either, nothing is sent.
                if (changedData["worldID"] as? String == null) {
                    PushNotificationLogger.d("WORLD REMOVED")
                    (previousData["worldID"] as? String)?.let {
                        PushNotification.registerForRemoteNotificationInternal(
                            applicationContext,
                            "D",
                            it
                        )
                    }
                } else {
                    PushNotificationLogger.d("WORLD CHANGED")
                    PushNotification.registerForRemoteNotificationInternal(applicationContext)
                }
            }
        }

        if (changedKeys.contains("playerID")) {
            PushNotificationLogger.d("PLAYER_ID Changed");
            if (applicationContext != null) {
                val playerID = previousData["playerID"]
                // Null and an empty value compare equal here, so going from null to "" keeps the
                // saved name, while "a" to "b" clears it.
                if ((playerID ?: "") !=
                    (changedData["playerID"] ?: "")) {
                    PushNotification.getPushDM(applicationContext).savePushCharacterName("")
                }
            }
        }
    }
}
