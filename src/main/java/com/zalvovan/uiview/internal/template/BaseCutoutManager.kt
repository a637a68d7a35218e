/*
 * Deprecated base for cutout handling, where subclasses override onChangedCutout and supply a
 * JavaScript function name and parameter. On API 28 and above, init reports an empty cutout. The
 * default onChangedCutout clears isOverride, so after init it stays true only if a subclass
 * replaced that method without calling super.
 */
package com.zalvovan.uiview.internal.template

import android.app.Activity
import android.graphics.Insets
import android.os.Build
import android.os.Build.VERSION_CODES
import android.view.DisplayCutout
import android.view.View
import android.webkit.WebView
import com.zalvovan.Log

@Deprecated("4.9.0.1")
abstract class BaseCutoutManager(
    protected val activity: Activity,
) {
	companion object {
		private val TAG = BaseCutoutManager::class.java.name
	}

	private var activityImmersiveMode = false
	internal var isOverride = true

	@Deprecated("4.9.0.1")
	open fun onChangedCutout(cutout: DisplayCutout) {
		Log.d(TAG ,"onChangedCutout not override")
		isOverride = false
	}

	/**
	 * rootView and webView are ignored, and only the activity is kept.
	 */
	@Deprecated("4.7.1.0")
	constructor(activity: Activity, rootView: View?, webView: WebView?) : this(activity) {
	}

	@Deprecated("4.9.0.1")
	fun init(rootView: View?) {
		// Below API 28 nothing is reported, and isOverride keeps its starting value of true.
		if (Build.VERSION.SDK_INT < VERSION_CODES.P) {
			return
		}

		if (Build.VERSION.SDK_INT >= VERSION_CODES.Q) {
			// API 29 and above build the empty cutout from Insets.NONE with no bounding rects,
			// while API 28 uses the two-argument constructor.
			onChangedCutout(
				DisplayCutout(
					Insets.NONE,
					null,
					null,
					null,
					null
				)
			)
		} else {
			onChangedCutout(DisplayCutout(null, null))
		}
	}

	abstract val jsCutoutFunctionName: String?
	abstract val jsCutoutFunctionParam: String?
}
