/*
 * Holds the shared promotion settings: the contents code and name, the preference config, and the
 * location constants the Promotion subclasses use. It builds a PromotionController for Promotion
 * contents and a plain WebViewController for anything else. It runs history migration after base
 * session initialization. Deep links become Promotion contents only for locations 1..1000.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.internal.promotion.PromotionController
import com.zalvovan.uiview.contents.internal.promotion.PromotionHistoryManager
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * 프로모션 관련 global 설정
 */
object PromotionGlobal : Contents.Global() {
    override val contentsCode: Int get() = 9
    override val contentsName: String get() = "promotion"
    override val preferenceConfig = WebViewPreference.Config("Promotion", "ZalvovanS.PromotionSkipCount")

    private val TAG: String = javaClass.name

    override val waitForGMC2Loaded: Boolean = true

    /**
     * This value lies in 801..900, the range that Promotion.onLoadUrl exempts from the sign-in
     * check.
     */
    const val LOCATION_MONITORING = 801

    const val LOCATION_MAIN = 1
    const val LOCATION_EVENT = 2
    const val LOCATION_ETC = 3

    override fun onInitializedSession() {
        super.onInitializedSession()

        // 신/구 로컬DB 통합
        PromotionHistoryManager.migrateHistory()
    }

    override fun getWebViewController(
        activity: Activity,
        dialog: Dialog,
        contents: Contents,
        listener: OnWebViewEventListener,
        config: WebViewConfig.Value
    ): WebViewController {
        // Contents that is not a Promotion fails the cast and gets a plain WebViewController;
        // Promotion's own cast-based fallbacks then apply.
        return try {
            PromotionController(
                activity,
                dialog,
                contents as Promotion,
                listener,
                config
            )
        } catch (e: ClassCastException) {
            e.printStackTrace()
            WebViewController(
                activity,
                dialog,
                contents,
                listener,
                config
            )
        }
    }

    /**
     * Returns null after calling onInvalidLocation for locations outside 1..1000, such as 0 or
     * 1500. A valid location yields a base Promotion, not one of its nested subclasses.
     */
    override fun getContentsForShowDeepLink(activity: Activity, showPathUri: Uri): Contents? {
        val location = getLocation(showPathUri)
        return if (location !in 1..1000) {
            onInvalidLocation(activity, location)
            null
        } else {
            Promotion(location)
        }
    }
}
