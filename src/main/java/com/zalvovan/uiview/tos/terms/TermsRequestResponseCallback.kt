/*
 * Adapts the terms-list network callback to a Continuation by submitting the transport result and
 * the TermsResult together as one unchanged pair, which WebViewUtil.toSync in
 * requestTermsListAndSave then returns.
 */
package com.zalvovan.uiview.tos.terms

import com.zalvovan.Result
import com.zalvovan.uiview.internal.util.Continuation

internal class TermsRequestResponseCallback(
    private val cont: Continuation<Pair<Result, TermsNetwork.TermsResult<List<TermsData>>>>
) : (Result, TermsNetwork.TermsResult<List<TermsData>>) -> Unit {
    override fun invoke(
        result: Result, requestTermsDataListResult: TermsNetwork.TermsResult<List<TermsData>>
    ) {
        cont.submit(result to requestTermsDataListResult)
    }
}
