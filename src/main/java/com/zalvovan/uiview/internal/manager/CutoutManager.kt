/*
 * A deprecated cutout manager that keeps the view manager and config for subclasses and gives
 * empty JavaScript cutout function name and parameter values.
 */
package com.zalvovan.uiview.internal.manager

import android.app.Activity
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.template.BaseCutoutManager
import com.zalvovan.uiview.internal.template.BaseViewManager

@Deprecated("4.9.0.1")
internal open class CutoutManager(
    activity: Activity, protected val viewManager: BaseViewManager, protected val config: WebViewConfig.Value
) : BaseCutoutManager(activity) {
    override val jsCutoutFunctionName: String? = ""
    override val jsCutoutFunctionParam: String? = ""

}
