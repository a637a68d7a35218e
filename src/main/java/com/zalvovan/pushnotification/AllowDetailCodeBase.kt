package com.zalvovan.pushnotification

// setAllowPushNotification 상세 오류 코드 기준값
internal object AllowDetailCodeBase : () -> Int {
    /**
     * Base for setAllowPushNotification detail codes; offsets are added to it.
     */
    override fun invoke(): Int = -8902000
}
