package com.zalvovan.pushnotification

/**
 * AllowTypes reported with a failed getAllowPushNotification: nothing is known, so all NONE.
 */
internal object GetAllowPushNotificationDefaultAllowTypes : (() -> PushNotification.AllowTypes) {

    /**
     * Builds a new AllowTypes on every call, with all three slots NONE.
     */
    override fun invoke(): PushNotification.AllowTypes {
        return PushNotification.AllowTypes(
            PushNotification.AllowType.NONE,
            PushNotification.AllowType.NONE,
            PushNotification.AllowType.NONE
        )
    }
}
