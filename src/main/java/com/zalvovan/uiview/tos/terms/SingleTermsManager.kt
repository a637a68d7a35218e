/*
 * Shows one terms-of-service document, chosen by its terms code, and reports the outcome to a
 * TermsListener. The terms are fetched through the inherited getTermsData with a TermsCommand from
 * getTermsCommand, and the result code is checked against the success code before a WebView is
 * shown. The command adapts single-terms storage and network calls to a list-based interface: it
 * wraps at most one TermsData in a list and reads only the first element. Once the WebView is
 * open, its OPENED, FAILED and CLOSED events are turned into onOpened, onClosed or onFailed calls
 * on the listener.
 */
package com.zalvovan.uiview.tos.terms

import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.core.ActivityManager
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.TermsListener
import com.zalvovan.uiview.WebView
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.WebViewState
import com.zalvovan.uiview.tos.terms.TermsNetwork.TermsResult

object SingleTermsManager : TermsOfServiceManager() {

    private val TAG = javaClass.name

    override val apiCode: Int = -2000

    /**
     * Only this terms code makes isRequiredMigration consult the legacy location agreement flag.
     */
    const val LBS_TERMS_CODE = "location_info_ko"

    @JvmStatic
    fun show(termsCode: String?, listener: TermsListener?) {
        // A null or empty code fails at once, before the activity is read or any data is
        // requested.
        if (termsCode.isNullOrEmpty()) {
            onFailed(listener, TermsListener.RESULT_FAILED_TERMS_CODE_EMPTY, 'e')
            return
        }

        // The current activity is read at call time and handed to getTermsData.
        val activity = ActivityManager.getInstance().activity
        this.getTermsData(activity, getTermsCommand(termsCode)) { result, termsDataList ->
            when {
                // The order of the branches matters: a code above the success code is reported
                // through onClosed, and any other code that differs from success is reported
                // through onFailed. For example, success + 1 closes and success - 1 fails.
                result.first > TermsListener.RESULT_CLOSED_SUCCESS.first -> {
                    onClosed(listener, result, null, 'i')
                }

                result.first != TermsListener.RESULT_CLOSED_SUCCESS.first -> {
                    onFailed(listener, result, logLevel = 'e')
                }

                // Reaching this branch means the code equals the success code. The list must also
                // have a non-null first element, so the non-null assertion below holds.
                termsDataList != null && termsDataList.getOrNull(0) != null -> {
                    val termsData = termsDataList[0]!!

                    // termsData is captured here so that the CLOSED handler can check its
                    // isRequired flag.
                    WebView.contents(SingleTermsContents(termsData))
                        .listener(object : OnWebViewEventListener {
                            override fun onEvent(state: WebViewState, result: WebViewResult) {
                                when (state) {
                                    WebViewState.OPENED -> {
                                        listener?.onOpened()
                                    }

                                    WebViewState.FAILED -> {
                                        // An already-agreed result from the WebView is reported as
                                        // a close, not as a failure.
                                        if (result.resultCode == TermsListener.RESULT_CLOSED_ALREADY_AGREED.first) {
                                            onClosed(listener, TermsListener.RESULT_CLOSED_ALREADY_AGREED, null, 'i')
                                        } else if (result.resultCode > -6500000) {
                                            // Codes above -6500000 are passed to the listener as they are
                                            onFailed(listener, result.resultCode to result.message, logLevel = 'w')
                                        } else if (result.resultCode == errorCode(10)) {
                                            // These errorCode checks are reached only for codes at
                                            // or below -6500000, because the branch above catches
                                            // every larger code first.
                                            onFailed(listener, TermsListener.RESULT_FAILED_ACTIVITY_FINISHING, logLevel = 'w')
                                        } else if (result.resultCode == errorCode(8)) {
                                            onFailed(listener, TermsListener.RESULT_FAILED_ALREADY_SHOWING, 'w')
                                        } else {
                                            // Any remaining code is logged with its message and
                                            // replaced by the generic unknown-error result.
                                            Log.w(TAG, "WebViewKit occurred unkown error : [${result.resultCode}] ${result.message}")
                                            onFailed(listener, TermsListener.RESULT_FAILED_UNKNOWN_ERROR, logLevel = 'w')
                                        }
                                    }

                                    WebViewState.CLOSED -> {
                                        // Closing required terms without agreeing is reported as a failure
                                        if (result.resultCode == 1 || !termsData.isRequired) {
                                            // The agreement map holds one entry, the returned
                                            // TermsData's code mapped to true, and is null when
                                            // the event data is not a TermsData.
                                            val agreementMap: HashMap<String, Boolean>? = when (val data = result.data) {
                                                is TermsData -> hashMapOf(data.termsCode to true)
                                                else -> null
                                            }
                                            // Code 1 gives success whether the terms are required
                                            // or not. An optional terms closed with any other code
                                            // gives canceled-optional, and its agreement map is
                                            // still passed along.
                                            var resultData = if (!termsData.isRequired && result.resultCode != 1) {
                                                TermsListener.RESULT_CLOSED_CANCELED_OPTIONAL
                                            } else {
                                                TermsListener.RESULT_CLOSED_SUCCESS
                                            }
                                            onClosed(listener, resultData, agreementMap = agreementMap, logLevel = 'd')
                                        } else {
                                            onFailed(listener, TermsListener.RESULT_FAILED_CANCELED, logLevel = 'd')
                                        }
                                    }

                                    else -> {}
                                }
                            }
                        })
                        .show()
                }

                else -> {
                    // The code matched success, but there was no list or no first element to show.
                    Log.e(TAG, "getTermsData succeed but termsDataList is null")
                    onFailed(listener, TermsListener.RESULT_FAILED_UNKNOWN_ERROR, logLevel = 'e')
                }
            }
        }
    }

    /**
     * Builds a WebViewResult from the index and 0 only to read its resultCode, so the comparisons
     * follow WebViewResult's own encoding.
     */
    private fun errorCode(codeIndex: Int): Int {
        return WebViewResult.create(codeIndex, 0).resultCode
    }

    /**
     * Each call returns a new command bound to termsCode, and every method works on that one code.
     */
    fun getTermsCommand(termsCode: String) = object : TermsCommand {

        override fun getLocalTermsDataList(dataManager: TermsDataManager): List<TermsData> {
            // A null from getSingleTerms becomes an empty list instead of null.
            return dataManager.getSingleTerms(termsCode)?.let { arrayListOf(it) } ?: arrayListOf()
        }

        override fun saveLocalTermsDataList(dataManager: TermsDataManager, termsDataList: List<TermsData>?) {
            // Only the first element is saved. An empty or null list passes null to setSingleTerms.
            dataManager.setSingleTerms(termsCode, termsDataList?.getOrNull(0))
        }

        override fun hasLocalTermsDataList(dataManager: TermsDataManager): Boolean {
            return dataManager.hasTermsData(termsCode)
        }

        override fun requestTermsDataList(onRequestTermsDataList: (Result, TermsResult<List<TermsData>>) -> Unit) {
            // The response's json, code and message are copied unchanged. A null resultData gives
            // an empty list rather than a failure.
            TermsNetwork.requestSingleTerms(termsCode) { result, terms ->
                val termsDataList = arrayListOf<TermsData>()
                terms.resultData?.let { termsDataList.add(it) }
                val termsResult = TermsResult(terms.json, terms.resultCode, terms.resultMessage, termsDataList)
                onRequestTermsDataList(result, termsResult)
            }
        }

        override fun isAlreadyAgreed(termsDataList: List<TermsData>, agreementMap: Map<String, Boolean>): Boolean {
            // Returns false when the list is empty or the code is absent from the map. A stored
            // false stays false.
            return termsDataList.getOrNull(0)?.let { agreementMap[it.termsCode] } ?: false
        }

        override fun isRequiredMigration(dataManager: TermsDataManager): Boolean {
            // Any other terms code never needs migration.
            return if (termsCode == LBS_TERMS_CODE) dataManager.isLegacyLBSAgreed else false
        }

        override fun removeLegacyPreferences(dataManager: TermsDataManager) {
            // Removes the legacy location agreement whatever termsCode this command holds.
            dataManager.removeLegacyLBSAgreement()
        }

        override fun getAgreementMapForMigration(termsDataList: List<TermsData>): Map<String, Boolean> {
            // Migration marks only the first element as agreed, and an empty list yields an empty
            // map.
            val agreementMap = HashMap<String, Boolean>()
            termsDataList.getOrNull(0)?.also {
                agreementMap[it.termsCode] = true
            }
            return agreementMap
        }

        override fun getUndecidedTermsDataList(termsDataList: List<TermsData>, agreementMap: Map<String, Boolean>): List<TermsData> {
            // The list is returned as it is and agreementMap is ignored, so the single terms
            // always count as undecided.
            return termsDataList
        }

    }
}
