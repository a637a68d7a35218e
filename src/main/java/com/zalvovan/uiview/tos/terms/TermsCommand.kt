/*
 * Declares the steps a terms-of-service flow relies on. These cover clearing legacy preferences
 * and checking whether migration is needed, reading and saving the cached terms list through a
 * TermsDataManager, fetching the list asynchronously through a callback, and judging a terms list
 * against a map of agreement flags.
 */
package com.zalvovan.uiview.tos.terms

import com.zalvovan.Result

interface TermsCommand {
    fun removeLegacyPreferences(dataManager: TermsDataManager)
    fun isRequiredMigration(dataManager: TermsDataManager): Boolean
    fun hasLocalTermsDataList(dataManager: TermsDataManager): Boolean
    fun getLocalTermsDataList(dataManager: TermsDataManager): List<TermsData>
    fun saveLocalTermsDataList(
        dataManager: TermsDataManager,
        termsDataList: List<TermsData>?
    )

    fun requestTermsDataList(onRequestTermsDataList: ((Result, TermsNetwork.TermsResult<List<TermsData>>) -> Unit))
    fun getAgreementMapForMigration(termsDataList: List<TermsData>): Map<String, Boolean>
    fun isAlreadyAgreed(
        termsDataList: List<TermsData>,
        agreementMap: Map<String, Boolean>
    ): Boolean
    fun getUndecidedTermsDataList(
        termsDataList: List<TermsData>,
        agreementMap: Map<String, Boolean>
    ): List<TermsData>
}
