/*
 * A singleton that shows a dialog listing several terms on the current activity and reports the
 * outcome to a TermsListener. show turns calls away when there is no activity, when a dialog is
 * already showing, or when a deferred show is pending. Otherwise it either queues a deferred show
 * on the session until the session is initialized, or calls showImmediately at once.
 * showImmediately fetches terms data through getTermsData and checks the activity and dialog state
 * again after the asynchronous result arrives. It keeps the dialog only through a weak reference,
 * which the dialog's dismiss listener clears. The remaining overrides supply storage, network,
 * agreement and migration rules for this multiple-terms variant of TermsOfServiceManager.
 */
package com.zalvovan.uiview.tos.terms

import android.app.Activity
import android.content.res.Configuration
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.SessionImpl
import com.zalvovan.core.SessionStatus
import com.zalvovan.uiview.TermsListener
import java.lang.ref.WeakReference

object MultipleTermsManager : TermsOfServiceManager(), TermsCommand {
    private val TAG: String = MultipleTermsManager::class.java.name
    /**
     * Held weakly so this object does not keep the dialog, or its activity, alive; it is set when
     * a dialog is shown and cleared on dismiss.
     */
    private var multipleTermsDialogRef: WeakReference<MultipleTermsDialog>? = null

    /**
     * Null when no dialog has been shown, after dismissal, or once the referent has been
     * collected.
     */
    internal val multipleTermsDialog: MultipleTermsDialog?
        get() = multipleTermsDialogRef?.get()

    // Flag to check while loading GMC2 to prevent calling show API twice
    private var isWaitingGMC2Loaded = false

    private const val API_UNDECIDED = -1000

    /**
     * Forwards only to a dialog that is currently showing; with no live dialog the call does
     * nothing.
     */
    @JvmStatic
    fun onConfigurationChanged(newConfig: Configuration) {
        multipleTermsDialog?.run {
            if (this.isShowing) {
                onConfigurationChanged(newConfig)
            }
        }
    }

    /**
     * Lifecycle hooks that pass foreground and background transitions to the live dialog, if there
     * is one.
     */
    @JvmStatic
    fun onResume() {
        multipleTermsDialog?.onForeground()
    }

    @JvmStatic
    fun onStop() {
        multipleTermsDialog?.onBackground()
    }

    override val apiCode: Int
        get() = API_UNDECIDED

    /**
     * The gates run in order (missing activity, a showing dialog, a pending deferred show), and
     * each ends the call with its own failure result before any session work.
     */
    @JvmStatic
    fun show(listener: TermsListener?) {
        val activity: Activity? = ActivityManager.getInstance().activity
        if (activity == null) {
            onFailed(listener, TermsListener.RESULT_FAILED_NOT_CRATE_SESSION, 'e')
            return
        }

        multipleTermsDialog?.also {
            if (it.isShowing) {
                onFailed(
                    listener,
                    TermsListener.RESULT_FAILED_ALREADY_SHOWING,
                    'w'
                )
                return
            }
        }

        if (isWaitingGMC2Loaded) {
            onFailed(listener, TermsListener.RESULT_FAILED_API_ALREADY_CALLED, 'd')
            return
        }


        val session = SessionImpl.getInstance()
        val status = session.status
        when (status) {
            // While the session is NONE or INITIALIZING, the show is queued on the session, and
            // the flag rejects repeat calls until the queued runnable clears it.
            SessionStatus.NONE, SessionStatus.INITIALIZING -> {
                Log.d(TAG, "session not initialized. waiting...")
                isWaitingGMC2Loaded = true

                val show = Runnable {
                    Log.d(TAG, "reserved show start")
                    // Cleared first so that later show calls are accepted again, whatever
                    // showImmediately then reports.
                    isWaitingGMC2Loaded = false
                    showImmediately(activity, listener)
                }
                session.queue.add(show)
                // Only NONE starts initialization; for INITIALIZING the runnable is just queued.
                if (status == SessionStatus.NONE) {
                    session.initialize()
                }
            }

            else -> showImmediately(activity, listener)
        }
    }

    /**
     * Compares enum ordinals, so any status declared before INITIALIZED counts as not ready; a
     * queued runnable that runs in that state reports RESULT_FAILED_GMC2_FAILED on the UI thread.
     */
    private fun showImmediately(activity: Activity, listener: TermsListener?) {
        // Check if SessionImpl is not initialized
        if (SessionImpl.getInstance().status.ordinal < SessionStatus.INITIALIZED.ordinal) {
            activity.runOnUiThread {
                onFailed(listener, TermsListener.RESULT_FAILED_GMC2_FAILED, 'e')
            }
            return
        }

        // The checks run in order: a result code above success closes with no dialog, any other
        // non-success code is a failure, and then come activity finishing, a dialog that appeared
        // meanwhile, and a null list. Only when all of them pass is a dialog built. For example, a
        // code of RESULT_CLOSED_SUCCESS.first + 1 goes to onClosed with a null map.
        getTermsData(activity, this) { result: Pair<Int, String>, list: List<TermsData>? ->
            // Results above success are closed without showing the dialog
            if (result.first > TermsListener.RESULT_CLOSED_SUCCESS.first) {
                onClosed(listener, result, null, 'i')
                return@getTermsData
            }

            // Failed to get terms data from server
            if (result.first != TermsListener.RESULT_CLOSED_SUCCESS.first) {
                onFailed(listener, result, 'e')
                return@getTermsData
            }

            // ActivityManager.activity may not be Application's main activity.
            // We should check the finishing state of activity.
            if (activity.isFinishing) {
                onFailed(
                    listener,
                    TermsListener.RESULT_FAILED_ACTIVITY_FINISHING,
                    'w'
                )
                return@getTermsData
            }

            // Check dialog showing again because of asynchronous.
            multipleTermsDialog?.also {
                if (it.isShowing) {
                    onFailed(
                        listener,
                        TermsListener.RESULT_FAILED_ALREADY_SHOWING,
                        'w'
                    )
                    return@getTermsData
                }
            }

            if (list == null) {
                Log.e(TAG, "getTermsData succeed but termsDataList is null")
                onFailed(listener, TermsListener.RESULT_FAILED_UNKNOWN_ERROR, 'e')
                return@getTermsData
            }
            val dialog = MultipleTermsDialog(activity, list)
            // On dismiss, reports success with the dialog's agreementMap when it is non-null and a
            // cancel otherwise, then drops the reference so the next show is not rejected as
            // already showing.
            dialog.setOnDismissListener {
                dialog.agreementMap?.also {
                    onClosed(listener, TermsListener.RESULT_CLOSED_SUCCESS, it, 'd')
                } ?: onFailed(listener, TermsListener.RESULT_FAILED_CANCELED, 'd')

                multipleTermsDialogRef?.clear()
                multipleTermsDialogRef = null
            }
            // Stored before show() so that the already-showing checks in show and in later
            // callbacks find this dialog.
            multipleTermsDialogRef = WeakReference(dialog)
            dialog.show()

            // Fires right after show(), before the user has acted in the dialog.
            listener?.onOpened()
        }
    }


    override fun getLocalTermsDataList(dataManager: TermsDataManager): List<TermsData> {
        return dataManager.getMultipleTerms()
    }

    override fun saveLocalTermsDataList(
        dataManager: TermsDataManager,
        termsDataList: List<TermsData>?
    ) {
        // A null list is ignored, leaving the stored terms unchanged.
        termsDataList?.let { dataManager.setMultipleTerms(it) }
    }

    override fun hasLocalTermsDataList(dataManager: TermsDataManager): Boolean {
        return dataManager.hasTermsData()
    }

    override fun requestTermsDataList(onRequestTermsDataList: (Result, TermsNetwork.TermsResult<List<TermsData>>) -> Unit) {
        TermsNetwork.requestMultipleTerms(onRequestTermsDataList)
    }

    /**
     * True only if every term has an entry in agreementMap and no required term maps to false; a
     * missing key fails even for an optional term. Example: optional A=false and required B=true
     * give true, while removing B's entry gives false. An empty list gives true.
     */
    override fun isAlreadyAgreed(
        termsDataList: List<TermsData>,
        agreementMap: Map<String, Boolean>
    ): Boolean {
        for (termsData in termsDataList) {
            val agreed: Boolean? = (agreementMap)[termsData.termsCode]
            agreed?.let {
                if (termsData.isRequired && !agreed) {
                    return false
                }
            } ?: return false
        }
        return true
    }

    /**
     * Migration is required only in a migration country and only when legacy terms were agreed.
     */
    override fun isRequiredMigration(dataManager: TermsDataManager): Boolean {
        if (!isMigrationCountry()) {
            return false
        }

        val isLegacyTermsAgreed = dataManager.isLegacyTermsAgreed
        Log.d(TAG, "legacyTermsAgreed : $isLegacyTermsAgreed")
        return isLegacyTermsAgreed
    }

    /**
     * The session's termsMigrationCountry value is either ALL or a comma-separated list of codes,
     * and KR,JP is used when it is null or empty. Entries are trimmed and compared
     * case-insensitively with joinedCountryCode, which falls back to countryCode and then to an
     * empty string. Example: "kr, jp" with joinedCountryCode JP matches on the second entry.
     */
    fun isMigrationCountry(): Boolean {
        var termsMigrationCountry =
            SessionImpl.getInstance().getUrl("termsMigrationCountry")
        Log.d(TAG, "termsMigrationCountry : $termsMigrationCountry")
        if (termsMigrationCountry.isNullOrEmpty()) {
            termsMigrationCountry = "KR,JP"
        }

        if (termsMigrationCountry.equals("ALL", ignoreCase = true)) {
            return true
        }

        val joinedCountryCode = SessionImpl.getInstance().run {
            this.joinedCountryCode ?: this.countryCode ?: ""
        }
        for (country in termsMigrationCountry.split(",")) {
            if (country.trim().equals(joinedCountryCode, ignoreCase = true)) {
                Log.d(TAG, joinedCountryCode + " is migration country")
                return true
            }
        }
        Log.d(TAG, joinedCountryCode + " is not migration country")
        return false
    }

    override fun removeLegacyPreferences(dataManager: TermsDataManager) {
        dataManager.removeLegacyTermsAgreement()
    }

    /**
     * Marks each required term true and each optional term false, so getUndecidedTermsDataList on
     * the result returns no terms; with duplicate termsCode values the last entry wins.
     */
    override fun getAgreementMapForMigration(termsDataList: List<TermsData>): Map<String, Boolean> {
        val agreementMap = HashMap<String, Boolean>()
        for (termsData in termsDataList) {
            agreementMap[termsData.termsCode] =
                termsData.isRequired // Required terms are migrated as agreed
        }
        return agreementMap
    }

    /**
     * A term is undecided when it has no entry, or when it is required and recorded as false; an
     * optional term recorded as false counts as decided. The result is empty exactly when
     * isAlreadyAgreed returns true for the same inputs.
     */
    override fun getUndecidedTermsDataList(
        termsDataList: List<TermsData>,
        agreementMap: Map<String, Boolean>
    ): List<TermsData> {
        val undecidedTermsDataList = ArrayList<TermsData>()
        for (termsData in termsDataList) {
            if (!agreementMap.containsKey(termsData.termsCode)
                || (termsData.isRequired && (agreementMap[termsData.termsCode] == false))
            ) {
                undecidedTermsDataList.add(termsData)
            }
        }
        return undecidedTermsDataList
    }
}
