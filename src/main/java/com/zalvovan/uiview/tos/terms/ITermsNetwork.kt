package com.zalvovan.uiview.tos.terms

import com.zalvovan.Result
import com.zalvovan.uiview.tos.terms.TermsNetwork.TermsResult
import org.json.JSONObject

/**
 * Requests of the terms and agreement servers; the listeners may get a null value.
 */
internal interface ITermsNetwork {
    /**
     * TermsNetwork replaces a null value with an empty converted result, so its own callers never
     * see null.
     */
    fun requestMultipleTerms(listener: (Result, TermsResult<MutableList<TermsData>>?) -> Unit)
    fun requestSingleTerms(termsCode: String, listener: (Result, TermsResult<TermsData>?) -> Unit)
    fun requestAgreementList(listener: (Result, TermsResult<MutableMap<String, Boolean>>?) -> Unit)
    fun postAgreementList(agreementMap: Map<String, Boolean>, listener: (Result, JSONObject?) -> Unit)
}
