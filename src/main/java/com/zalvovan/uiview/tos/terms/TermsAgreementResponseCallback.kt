/*
 * Adapts the agreement-list callback to a Continuation for the blocking path in getTermsDataSync.
 * Network and server failure codes are shifted down by 200 before submission, while every other
 * code and the agreement map pass through unchanged.
 */
package com.zalvovan.uiview.tos.terms

import com.zalvovan.uiview.TermsListener
import com.zalvovan.uiview.internal.util.Continuation

internal class TermsAgreementResponseCallback(
    private val cont: Continuation<Pair<Pair<Int, String>, Map<String, Boolean>?>>
) : (Pair<Int, String>, Map<String, Boolean>?) -> Unit {
    override fun invoke(agreementResultMessage: Pair<Int, String>, agreementMap: Map<String, Boolean>?) {
        val resultMessage = if (agreementResultMessage.first == TermsListener.RESULT_FAILED_NETWORK_ERROR.first ||
            agreementResultMessage.first == TermsListener.RESULT_FAILED_SERVER_FAILED.first
        ) {
            (agreementResultMessage.first - 200) to agreementResultMessage.second
        } else {
            agreementResultMessage
        }
        cont.submit(resultMessage to agreementMap)
    }
}
