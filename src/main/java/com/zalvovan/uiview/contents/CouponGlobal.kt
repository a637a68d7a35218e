/*
 * Registers the coupon content type under code 3 and the name "coupon", with its own preference
 * store. A show deep link always yields a new Coupon, whatever the URI holds.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.net.Uri
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * 쿠폰 관련 global 설정
 */
object CouponGlobal : Contents.Global() {
    override val contentsCode: Int = 3

    override val contentsName: String = "coupon"

    override val preferenceConfig: WebViewPreference.Config =
        WebViewPreference.Config("ZalvovanS.Coupon")

    override fun getContentsForShowDeepLink(activity: Activity, showPathUri: Uri): Contents? = Coupon()
}
