/*
 * Shows a modal, non-cancelable-by-outside-touch dialog that lists several terms items in a
 * RecyclerView and turns the user's check marks into an agreement map. The adapter reports check
 * state back through callbacks, which enable the agree button once all required items are checked;
 * detail taps open the item's URL in a WebView. Pressing agree logs each item, may show a per-item
 * toast, stores the map in agreementMap, hands it to TermsOfServiceManager and dismisses. The host
 * must forward foreground, background and configuration events, and the window copies the
 * activity's immersive and cutout settings.
 */
package com.zalvovan.uiview.tos.terms

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalvovan.Log
import com.zalvovan.termsofservice.R
import com.zalvovan.termsofservice.databinding.NmTosMultipleBinding
import com.zalvovan.uiview.WebView
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.tos.TosLog
import com.zalvovan.uiview.tos.TosUtil
import com.zalvovan.uiview.tos.toast.NMToast

class MultipleTermsDialog(
    private val activity: Activity,
    private val termsDataList: List<TermsData>,
) : Dialog(activity) {

    companion object {
        private val TAG: String = MultipleTermsDialog::class.java.name
    }

    private lateinit var binding: NmTosMultipleBinding

    /**
     * Lazy because the callbacks touch binding, which exists only after onCreate inflates it.
     */
    private val adapter: MultipleTermsAdapter by lazy {
        MultipleTermsAdapter(
            onDetailClick = { _: View, termsData: TermsData, position: Int ->
                WebView.contents(termsData.url)
                    .config(WebViewConfig().useDim(true).useTitleBar(false))
                    .show()
            },
            onAllRequiredChecked = { enable ->
                binding.nmTosAgreeButton.isEnabled = enable
            },
            onCheck = { _: View, _: TermsData, position: Int, isChecked: Boolean ->
            },
        )
    }

    /**
     * Evaluated once, on first use in init, so later immersive changes on the activity are not
     * picked up.
     */
    private val activityImmersiveMode by lazy {
        TosUtil.isImmersiveMode(activity.window)
    }

    var agreementMap: Map<String, Boolean>? = null

    init {
        window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#7F000000")))
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        TosUtil.setImmersiveMode(window, activityImmersiveMode)
        // Display cutout mode is available from API 28; it copies the activity's mode, falling
        // back to 0 when the activity has no window attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window?.attributes?.layoutInDisplayCutoutMode =
                activity.window?.attributes?.layoutInDisplayCutoutMode ?: 0
        }
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NmTosMultipleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        binding.nmTosList.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@MultipleTermsDialog.adapter
        }
        adapter.submitList(termsDataList.toMutableList())
        binding.nmTosAgreeButton.apply {
            // With no required items the button is enabled at once; otherwise only
            // onAllRequiredChecked can enable it.
            if (termsDataList.none { it.isRequired }) {
                isEnabled = true
            }
            setOnClickListener {
                agree()
            }
        }
    }

    private fun agree() {
        val agreedList = hashMapOf<String, Boolean>()
        // A repeated termsCode keeps the checked value of the last such item. The log value is 1
        // for checked and 2 for unchecked.
        adapter.getItems().map { item ->
            agreedList[item.termsCode] = item.checked
            TosLog.sendPlatformLog(
                "TERMS_OF_SERVICE",
                "AGREE_MULTI",
                if (item.checked) 1 else 2,
                item.termsCode
            )
            // Only one of the two messages can apply per item, but several items can each show a
            // toast.
            if (item.useAlert && item.checked && item.agreedMessage.isNotEmpty()) {
                NMToast.makeText(activity, item.agreedMessage, Toast.LENGTH_LONG).show()
            }
            if (item.useAlert && item.checked.not() && item.disagreedMessage.isNotEmpty()) {
                NMToast.makeText(activity, item.disagreedMessage, Toast.LENGTH_LONG).show()
            }
        }
        // Stored before dismiss so a caller can read the result afterwards.
        this.agreementMap = agreedList
        TermsOfServiceManager.agree(activity.applicationContext, agreementMap!!)
        dismiss()
    }

    /**
     * Not a Dialog override; the host must call it, and only after onCreate, since binding is
     * lateinit.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        binding.nmTosBackground.layoutParams.width =
            context.resources.getDimensionPixelSize(R.dimen.nm_tos_background_width)
        adapter.notifyDataSetChanged()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            TosUtil.setImmersiveMode(window, activityImmersiveMode)
        }
    }

    override fun show() {
        // The window is unfocusable while super.show() attaches it and becomes focusable right
        // after; focus then reaches onWindowFocusChanged, which reapplies immersive mode.
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * app foreground 시 호출
     */
    fun onForeground() {
        Log.d(TAG, "onForeground")
        // Clearing pending posts means quick repeated foreground calls lead to a single show, 300
        // ms after the last one.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ show() }, 300)
    }

    /**
     * app background 시 호출
     */
    fun onBackground() {
        Log.d(TAG, "onBackground")
        hide()
        super.onStop()
    }

    override fun dismiss() {
        // Exceptions from super.dismiss are caught and ignored, so agree() and outside callers do
        // not propagate them.
        try {
            super.dismiss()
        } catch (e: Exception) {

        }
    }
}
