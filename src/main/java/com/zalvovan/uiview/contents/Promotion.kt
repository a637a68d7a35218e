/*
 * Loads promotion content for a numeric location. onLoadUrl checks that the location is in range,
 * runs the sign-in check and, for the main location, the skip-count check, then blocks on an
 * asynchronous promotion request and stores the returned list and config. forcedConfig reads that
 * stored config for stroke colour and dim, and isShowInvisibly reads the first list item. The
 * controller, view manager and web view client are cast to promotion-specific types, and any cast
 * that fails falls back to the generic version. Nested subclasses fix the location to constants
 * from PromotionGlobal.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.content.Context
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.internal.promotion.PromotionConfig
import com.zalvovan.uiview.contents.internal.promotion.PromotionController
import com.zalvovan.uiview.contents.internal.promotion.PromotionData
import com.zalvovan.uiview.contents.internal.promotion.PromotionLog
import com.zalvovan.uiview.contents.internal.promotion.PromotionRequester
import com.zalvovan.uiview.contents.internal.promotion.PromotionViewManager
import com.zalvovan.uiview.contents.internal.promotion.PromotionWebViewClient
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewUtil
import com.zalvovan.uiview.internal.webkit.NMWebViewClient

/**
 * 프로모션 컨텐츠
 */
open class Promotion @JvmOverloads constructor(
    location: Int
) : LocationContents(location) {

    /**
     * Written only by onLoadUrl from the last response; stays null before loading, or when there
     * was no response or no list.
     */
    internal var promotionList: List<PromotionData>? = null
        private set
    /**
     * Display config from the same response; forcedConfig reads it on every access.
     */
    private var promotionConfig: PromotionConfig? = null

    override val global: Global
        get() = PromotionGlobal

    /**
     * Base settings turn dim on and the title bar off; the GMC2-keyed entries then adjust stroke
     * colour, dim and the floating back button from values looked up by those keys.
     */
    override val defaultConfig: WebViewConfig = WebViewConfig()
        .useDim(true)
        .useTitleBar(false)
        .byGMC2StrokeColor()
        .byGMC2Boolean("useDim") { config, value -> config.useDim(value) }
        .byGMC2Boolean("promotionFloatingBackButton") { config, value -> config.useFloatingBackButton(value) }

    /**
     * Rebuilt on each read, so it always reflects the most recent onLoadUrl result.
     */
    override val forcedConfig: WebViewConfig get() {
        val promotionConfig = promotionConfig
        return WebViewConfig()
            .strokeColor(promotionConfig?.strokeColor)
            .useDim(promotionConfig?.useDim)
    }

    /**
     * True only when a list was loaded, it has at least one item, and the first item's
     * contentsType is 0; a null or empty list gives false.
     */
    override val isShowInvisibly: Boolean get() {
        return promotionList.let {
            it != null &&
            it.isNotEmpty() &&
            it[0]?.contentsType == 0
        }
    }

    /**
     * Fixed-location variants; for example, Main passes location 1 and Monitoring passes 801.
     */
    class Monitoring @JvmOverloads constructor(): Promotion(PromotionGlobal.LOCATION_MONITORING)
    class Main @JvmOverloads constructor(): Promotion(PromotionGlobal.LOCATION_MAIN)
    class Event @JvmOverloads constructor(): Promotion(PromotionGlobal.LOCATION_EVENT)
    class Etc @JvmOverloads constructor(): Promotion(PromotionGlobal.LOCATION_ETC)

    /**
     * Runs synchronously and returns either the URL to load or a failure result. Locations outside
     * 1..1000, such as 0 or 1001, skip every check and the request, and return error code 7
     * formatted with the location.
     */
    override fun onLoadUrl(context: Context): URLResult {
        if (location in 1..1000) {
            // monitoring locations (801..900) skip the sign-in check
            if (location !in 801..900) {
                // A non-null result from the sign-in check ends loading early with that result.
                checkSignIn()?.let { return it }
            }

            // skip count validate
            if (location == PromotionGlobal.LOCATION_MAIN) {
                // Only location 1 goes through the skip-count check; a non-null result stops
                // loading there.
                checkSkipCount(context)?.let { return it }
            }

            // load
            val response = WebViewUtil.toSync<PromotionResponse> {
                cont -> PromotionRequester.requestPromotion(location, fromDeepLink, object :
                    PromotionRequester.OnResponsePromotionListener {
                    override fun onResponse(
                        result: WebViewResult,
                        promotionList: List<PromotionData>?,
                        promotionConfig: PromotionConfig?
                    ) {
                        cont.submit(
                            PromotionResponse(
                                result,
                                promotionList,
                                promotionConfig
                            )
                        )
                    }
                })
            }

            // result
            promotionList = response?.promotionList
            promotionConfig = response?.config
            // If there is no response, the result built from code 0 is used instead.
            val result = response?.result ?: resultFactory.create(0)
            // On RESULT_OK, the loaded list's string form becomes the URLResult's first argument
            // with null as the second; any other result is returned as a failure.
            return if (result == WebViewResult.RESULT_OK) {
                URLResult(response?.promotionList.toString(), null)
            } else {
                URLResult(result)
            }
        }

        return toUrlResult(resultFactory.create(
            errorCode = 7,
            format = location.toString()
        ))
    }

    override fun onOpened(activity: Activity, controller: BaseWebViewController) {
        (controller as? PromotionController).let {
            PromotionLog.sendShowLog(
                activity.applicationContext,
                it?.currentPromotion,
                it?.promotionIndex ?: 0
            )
        }
    }

    override fun getViewManager(
        controller: WebViewController,
        config: WebViewConfig.Value
    ): BaseViewManager {
        // PromotionGlobal supplies a PromotionController only for Promotion contents; any other
        // controller prints the cast error and gets the generic ViewManager.
        return try {
            PromotionViewManager(controller as PromotionController, config)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            ViewManager(controller, config)
        }
    }

    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        // Same fallback as getViewManager: a non-promotion controller gets a plain
        // NMWebViewClient.
        return try {
            PromotionWebViewClient(controller as PromotionController)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            NMWebViewClient(controller)
        }
    }

    /**
     * Bundles the three listener arguments so toSync can return them as one value.
     */
    private data class PromotionResponse(
        val result: WebViewResult,
        val promotionList: List<PromotionData>?,
        val config: PromotionConfig?
    )

    companion object {
        internal val TAG: String = Promotion::class.java.name
    }
}
