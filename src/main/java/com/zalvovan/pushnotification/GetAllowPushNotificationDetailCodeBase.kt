/*
 * Returns the fixed base number -8903000 on every call.
 */
package com.zalvovan.pushnotification

internal object GetAllowPushNotificationDetailCodeBase : (() -> Int) {

    override fun invoke(): Int {
        return -8903000
    }
}
