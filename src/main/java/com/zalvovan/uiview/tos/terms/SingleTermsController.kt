/*
 * A web view controller for a single term that turns agree and cancel clicks into closes. Agreeing
 * logs a platform event and closes with result code 1, carrying the term. close then records
 * agreement, or disagreement for any other non-null result, and shows the term's toast when alerts
 * are enabled. Every path then hands off to the base close.
 */
package com.zalvovan.uiview.tos.terms

import android.app.Activity
import android.app.Dialog
import android.widget.Toast
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.tos.TosLog
import com.zalvovan.uiview.tos.toast.NMToast

class SingleTermsController(
    activity: Activity,
    dialog: Dialog,
    private val termsContents: SingleTermsContents,
    listener: OnWebViewEventListener,
    config: WebViewConfig.Value
) : WebViewController(activity, dialog, termsContents, listener, config) {
    companion object {
        private val TAG: String = SingleTermsController::class.java.name
    }

    val termsData: TermsData
        get() = termsContents.termsData

    fun onAgreeClick() {
        TosLog.sendPlatformLog(
            "TERMS_OF_SERVICE",
            "AGREE_SINGLE",
            1,
            termsData.termsCode
        )
        val result = WebViewResult(
            1,
            "",
            termsData
        )
        close(result)
    }

    fun onCancelClick() {
        close()
    }
    /**
     * Result code 1 means agree, any other non-null result is stored as disagreement, and a null
     * result records nothing. A toast appears only when useAlert is set and the matching message
     * is non-empty.
     */
    override fun close(onClosedResult: WebViewResult?) {
        if (onClosedResult != null && onClosedResult.resultCode == 1) {
            TermsOfServiceManager.agree(activity.applicationContext, termsData.termsCode, true)
            if (termsData.useAlert && termsData.agreedMessage.isNotEmpty()) {
                NMToast.makeText(
                    activity,
                    termsData.agreedMessage,
                    Toast.LENGTH_LONG
                ).show()
            }
        } else if (onClosedResult != null) {
            TermsOfServiceManager.agree(activity.applicationContext, termsData.termsCode, false)
            if (termsData.useAlert && termsData.disagreedMessage.isNotEmpty()) {
                NMToast.makeText(
                    activity,
                    termsData.disagreedMessage,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Reached on every path, after any agreement has been recorded and any toast shown.
        super.close(onClosedResult)
    }
}
