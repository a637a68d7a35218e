/*
 * Runs an age check for the current player, using a status code stored per player through
 * TosDataManager to decide whether to show the age dialog, the email web page or the
 * parent-canceled dialog, or to ask the server first. showCoppa waits through postInitialized
 * until the session is initialized, then showCoppaInternal branches on the stored status. Server
 * replies are saved and often dispatched again. Remote values read through SessionImpl.getUrl
 * decide whether COPPA or the age gate applies and which adult age counts. Callers learn the
 * outcome only through OPENED, CLOSED and FAILED events, while isAddedQueue, registerFailedDialog
 * and the main-looper handler are shared across calls.
 */
package com.zalvovan.uiview.tos.coppa

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.SessionImpl
import com.zalvovan.core.SessionStatus
import com.zalvovan.termsofservice.R
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.TermsOfServiceEventListener
import com.zalvovan.uiview.TermsOfServiceState
import com.zalvovan.uiview.WebView
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.WebViewState
import com.zalvovan.uiview.tos.TosDataManager
import com.zalvovan.uiview.tos.TosDeepLinkManager
import com.zalvovan.uiview.tos.TosLog
import com.zalvovan.uiview.tos.TosLogger
import com.zalvovan.uiview.tos.TosNetwork
import com.zalvovan.util.Utils
import java.lang.ref.SoftReference
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object CoppaManager {
    /**
     * Server resultCode from the register call when a status is already stored there; it is also
     * reused as the Result code that registerChildAgreedStatus branches on.
     */
    private const val RESULT_ALREADY_EXIST = 1002
    /**
     * Local status codes saved per player and dispatched on by showCoppaInternal; any stored value
     * outside 1 to 7 is reset to STATUS_NONE and reported as FAILED.
     */
    private const val STATUS_NONE = 1
    private const val STATUS_ADULT_AND_AGREED = 2
    private const val STATUS_CHILD_AND_NOT_CONFIRM = 3
    private const val STATUS_CHILD_AND_AGREED = 4
    private const val STATUS_CHILD_AND_PARENT_CANCELED = 5
    /**
     * Marks that a server query began at channel load and its answer has not yet been saved; a
     * stored 6 makes showCoppaInternal query the server again.
     */
    private const val STATUS_CHANNEL_LOAD_COMPLETED = 6
    private const val STATUS_CHILD_AGE_SELECTED = 7
    /**
     * Offsets subtracted from the error codes below by getErrorMessage, so a network failure reads
     * -5103113 for register (-5103013 - 100) and -5103213 for request (-5103013 - 200).
     */
    private const val API_CODE_REGISTER_STATUS = 100
    private const val API_CODE_REQUEST_STATUS = 200
    private const val ERROR_CODE_JSON_PARSING_FAILED = -5103004
    private const val ERROR_CODE_NETWORK_ERROR = -5103013
    private const val ERROR_CODE_SERVER_FAILED = -5103014

    internal const val TAG = "CoppaManager"

    /**
     * True while a postInitialized call waits in the session queue; a fresh call made during that
     * time fails at once and clears the flag.
     */
    private var isAddedQueue = false
    /**
     * Main-looper handler used to open the email web view and to reshow the error dialog after a
     * delay.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Kept so setDialogVisible can hide and reshow the registration error dialog; its dismiss
     * listener clears it, and a SoftReference may return null once collected.
     */
    private var registerFailedDialog: SoftReference<AlertDialog>? = null

    /**
     * Only a successful reply is saved; on failure the stored marker 6 stays, so the next
     * showCoppaInternal queries the server again.
     */
    private val loadStatusWhenChannelLoadedListener: (Result, Int, Boolean) -> Unit = { result, status, _ ->
        if (result.isSuccess) {
            saveCoppaStatus(status)
        }
    }

    /**
     * Does nothing for any actionCode other than 4.
     */
    fun loadStatusWhenChannelLoaded(actionCode: Int) {
        if (actionCode != 4) {
            return
        }
        if (!isCoppaEnabled() && !isAgeGateEnabled()) {
            Log.d(TAG, "COPPA, AgeGate disabled")
            return
        }

        // Saved before the request, so the reply replaces the marker when it arrives instead of
        // the marker overwriting the reply.
        saveCoppaStatus(STATUS_CHANNEL_LOAD_COMPLETED)
        requestCoppaStatus(loadStatusWhenChannelLoadedListener)
    }

    fun showCoppa(listener: TermsOfServiceEventListener?) {
        // false marks a fresh call rather than a rerun from the session queue.
        postInitialized(showCoppaListener(listener), false)
    }

    /**
     * Wraps the caller's listener so that failing to reach an initialized session is reported as
     * FAILED rather than showing anything.
     */
    private fun showCoppaListener(listener: TermsOfServiceEventListener?): (Boolean) -> Unit = { isInitialized ->
        if (isInitialized) {
            showCoppaInternal(listener)
        } else {
            listener?.onEvent(TermsOfServiceState.FAILED)
        }
    }

    // The child has already agreed locally; the server state may have been changed by the guardian.
    private fun showCoppaInternalListener1(listener: TermsOfServiceEventListener?): (Result, Int, Boolean) -> Unit =
        { result, status, _ ->
            if (result.isSuccess) {
                // Any failed query ends in CLOSED rather than FAILED, leaving the locally agreed
                // status as it is.
                saveCoppaStatus(status)
                if (status == STATUS_CHILD_AND_PARENT_CANCELED) {
                    showCppParentCanceled(listener)
                } else {
                    listener?.onEvent(TermsOfServiceState.CLOSED)
                }
            } else {
                listener?.onEvent(TermsOfServiceState.CLOSED)
            }
        }

    private fun showCoppaInternalListener2(listener: TermsOfServiceEventListener?): (Result, Int, Boolean) -> Unit =
        { result, status, _ ->
            if (result.isSuccess && status != STATUS_CHANNEL_LOAD_COMPLETED) {
                saveCoppaStatus(status)
                showCoppaInternal(listener)
            } else {
                listener?.onEvent(TermsOfServiceState.FAILED)
            }
        }

    private fun showCoppaInternalListener3(listener: TermsOfServiceEventListener?): (Result, Int, Boolean) -> Unit =
        { result, status, _ ->
            if (result.isSuccess && status == STATUS_CHILD_AND_AGREED) {
                saveCoppaStatus(status)
                listener?.onEvent(TermsOfServiceState.CLOSED)
            } else if (result.isSuccess && status == STATUS_CHILD_AND_PARENT_CANCELED) {
                saveCoppaStatus(status)
                showCppParentCanceled(listener)
            } else {
                showCppEmail(listener, getCoppaAge(), false)
            }
        }

    /**
     * Runs runnable with true once the session is initialized, either now or later from the
     * session queue; it runs with false if there is no activity, the age dialog is already open or
     * another call is already queued.
     */
    private fun postInitialized(runnable: (Boolean) -> Unit, isCalledInQueue: Boolean = false) {
        val activity: Activity? = ActivityManager.getInstance().activity

        if (activity == null) {
            Log.e(TAG, "Activity is null")
            runnable.invoke(false)
            return
        }

        if (AgeDialog.isShowing()) {
            Log.w(TAG, "Terms of service view is progress.")
            runnable.invoke(false)
            return
        }

        val session: SessionImpl = SessionImpl.getInstance()
        val sessionStatus: SessionStatus = session.status

        // A queued rerun that still finds the session below INITIALIZED means initialization did
        // not complete, so the false result is delivered on the UI thread and the queue flag is
        // released.
        if (isCalledInQueue && sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
            Log.e(TAG, "Fail to get zalvovanS constants")
            activity.runOnUiThread {
                runnable.invoke(false)
            }
            isAddedQueue = false
            return
        }

        // A second fresh call while one is queued fails, and it clears the flag even though the
        // first call is still in the queue.
        if (!isCalledInQueue && isAddedQueue) {
            Log.e(TAG, "Terms of service is progress.")
            runnable.invoke(false)
            isAddedQueue = false
            return
        }

        // INITIALIZED and any status comparing above it fall into the else branch and run
        // immediately.
        when (sessionStatus) {
            SessionStatus.NONE -> {
                Log.d(TAG, "session not initialized. waiting...")
                isAddedQueue = true
                // The rerun is queued before initialize() is called, so it is already in place
                // however soon initialization finishes.
                session.queue.add(Runnable { postInitialized(runnable, true) })
                session.initialize()
            }
            SessionStatus.INITIALIZING -> {
                Log.d(TAG, "session initialing.. waiting...")
                isAddedQueue = true
                session.queue.add(Runnable { postInitialized(runnable, true) })
            }
            else -> {
                isAddedQueue = false
                runnable.invoke(true)
            }
        }
    }

    /**
     * Dispatches on the locally stored status: it shows the matching screen, closes at once for an
     * adult, or queries the server and lets one of the listeners above continue.
     */
    internal fun showCoppaInternal(listener: TermsOfServiceEventListener?) {
        val coppaStatus: Int = getCoppaStatus()
        Log.v(TAG, "coppaStatus : $coppaStatus")
        when (coppaStatus) {
            STATUS_NONE -> {
                if (isCoppaEnabled() || isAgeGateEnabled()) {
                    // Example: COPPA is on but the country is not in coppaCountries, while the age
                    // gate is on and the country is not restricted, so the age dialog is shown;
                    // with the age gate off instead, the player is saved as an adult and CLOSED is
                    // sent.
                    if ((isCoppaEnabled() && isCoppaTargetCountry()) || (isAgeGateEnabled() && !isAgeGateRestrictedCountry())) {
                        showCppAge(listener, false)
                    } else {
                        saveCoppaStatus(STATUS_ADULT_AND_AGREED)
                        TosLogger.d("-5103002, [COPPA] Not target country : ${SessionImpl.getInstance().countryCode}")
                        listener?.onEvent(TermsOfServiceState.CLOSED)
                    }
                } else {
                    saveCoppaStatus(STATUS_ADULT_AND_AGREED)
                    TosLogger.d("-5103001, [COPPA] Disabled.")
                    listener?.onEvent(TermsOfServiceState.CLOSED)
                }
            }

            STATUS_ADULT_AND_AGREED -> {
                listener?.onEvent(TermsOfServiceState.CLOSED)
            }

            STATUS_CHILD_AND_NOT_CONFIRM -> {
                showCppEmail(listener, getCoppaAge(), false)
            }

            STATUS_CHILD_AND_AGREED -> {
                // The child agreed earlier, but the server is asked again so a guardian's
                // cancellation can be picked up.
                requestCoppaStatus(showCoppaInternalListener1(listener))
            }

            STATUS_CHILD_AND_PARENT_CANCELED -> {
                showCppParentCanceled(listener)
            }

            STATUS_CHANNEL_LOAD_COMPLETED -> {
                requestCoppaStatus(showCoppaInternalListener2(listener))
            }

            STATUS_CHILD_AGE_SELECTED -> {
                requestCoppaStatus(showCoppaInternalListener3(listener))
            }

            else -> {
                saveCoppaStatus(STATUS_NONE)
                TosLogger.d("-5103004, [COPPA] Status is invalid : $coppaStatus")
                listener?.onEvent(TermsOfServiceState.FAILED)
            }
        }
    }

    /**
     * isFromShowCppEmail is true when returning from the email page, so OPENED is not sent a
     * second time.
     */
    internal fun showCppAge(listener: TermsOfServiceEventListener?, isFromShowCppEmail: Boolean) {
        val activity = ActivityManager.getInstance().activity

        AgeDialog.show(activity, object : AgeDialog.Listener {
            // Set by onFailed and read later inside the registration callback, which may run on
            // another thread, so a result that arrives after failure is ignored.
            @Volatile
            private var isCanceled = false

            override fun onOpened() {
                TosLog.sendPlatformLog("COPPA", "IMPRESS_AGE_CONFIRM_DIALOG")
                if (!isFromShowCppEmail) {
                    listener?.onEvent(TermsOfServiceState.OPENED)
                }
            }

            override fun onClosed(birthDate: String, age: Int): Boolean {
                // A COPPA target country uses its per-country age; otherwise the age gate age
                // applies. Example: coppaCountries {"US":13}, country US and age 12 is below 13,
                // so it takes the child path.
                val adultAge: Int = if (isCoppaEnabled() && isCoppaTargetCountry()) {
                    getCoppaAdultAgeByCountry()
                } else {
                    getAgeGateAdultAge()
                }

                if (age >= adultAge) {
                    saveCoppaStatus(STATUS_ADULT_AND_AGREED)
                    TosLog.sendPlatformLog("COPPA", "SELECT_ABOVE_AGE")
                    listener?.onEvent(TermsOfServiceState.CLOSED)
                } else {
                    if (isCoppaEnabled() && isCoppaTargetCountry()) {
                        saveCoppaStatus(STATUS_CHILD_AGE_SELECTED)
                        // The stored value is the adult age threshold, not the entered age; it is
                        // later passed to the email page as coppaAge.
                        saveCoppaAge(adultAge)
                        TosLog.sendPlatformLog("COPPA", "SELECT_BELOW_AGE")
                        showCppEmail(listener, adultAge, true)
                    } else {
                        // On the age-gate-only path the child's agreed status is registered on the
                        // server before the dialog closes, with progress shown meanwhile.
                        AgeDialog.setProgress(true)

                        registerChildAgreedStatus { isSuccess, errorMessage ->
                            if (isCanceled) {
                                Log.w(TAG, "register canceled")
                            } else if (isSuccess) {
                                saveCoppaAge(adultAge)
                                TosLog.sendPlatformLog("COPPA", "SELECT_BELOW_AGE")
                                AgeDialog.dismiss()
                                listener?.onEvent(TermsOfServiceState.CLOSED)
                            } else {
                                // Progress is turned off so the user can submit again from the
                                // still-open dialog.
                                showRegisterFailedDialog(errorMessage)
                                AgeDialog.setProgress(false)
                            }
                        }
                        // Keeps the age dialog open while the status is being registered.
                        return true
                    }
                }

                // Adult and COPPA-child paths return false; the true return above applies only
                // while registration is pending.
                return false
            }

            override fun onFailed() {
                isCanceled = true
                listener?.onEvent(TermsOfServiceState.FAILED)
            }
        })
    }

    /**
     * Builds the code shown in the error dialog. 196613 is the parse-failure code set by the two
     * request methods. Example: a server failure on request with detailCode 500 gives "(-5103214,
     * 500)".
     */
    private fun getErrorMessage(offset: Int, result: Result, isNetworkError: Boolean): String {
        return when {
            result.code == 196613 -> {
                "(${ERROR_CODE_JSON_PARSING_FAILED - offset})"
            }
            isNetworkError -> {
                "(${ERROR_CODE_NETWORK_ERROR - offset}, " +
                        "${result.code}, " +
                        "${result.detailCode})"
            }
            else -> {
                "(${ERROR_CODE_SERVER_FAILED - offset}, " +
                        "${result.detailCode})"
            }
        }
    }

    /**
     * Shows the registration error with a single OK button on the UI thread.
     */
    internal fun showRegisterFailedDialog(errorMessage: String) {
        val activity = ActivityManager.getInstance().activity
        activity.runOnUiThread {
            val context = activity.baseContext
            val message = context.getString(R.string.nm_tos_coppa_unexpected_error) + "\n" + errorMessage
            val positiveText = context.getString(R.string.nm_tos_coppa_ok)
            val alertDialog = AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(positiveText) { dialog, _ -> dialog.dismiss() }
                .setOnDismissListener {
                    // Clearing the reference on dismiss keeps setDialogVisible from reshowing a
                    // dialog the user closed.
                    registerFailedDialog?.clear()
                    registerFailedDialog = null
                }
                .create()

            alertDialog.setOnShowListener { dialogInterface ->
                (dialogInterface as? AlertDialog)?.getButton(DialogInterface.BUTTON_NEUTRAL)?.let {
                    it.isAllCaps = false
                }
            }

            // The reference is stored only for a dialog that is actually shown.
            if (!activity.isFinishing) {
                registerFailedDialog = SoftReference(alertDialog)
                alertDialog.show()
            }
        }
    }

    // Falls back to the age gate URL when no COPPA URL is configured.
    private fun getCoppaUrl(): String? {
        // A missing or empty coppaUrl falls back to ageGateUrl, but only while the age gate is
        // enabled; otherwise the result is null and showCppEmail reports FAILED.
        return SessionImpl.getInstance().getUrl("coppaUrl")?.takeIf { it.isNotEmpty() }
            ?: SessionImpl.getInstance().getUrl("ageGateUrl")?.takeIf { isAgeGateEnabled() }
    }

    /**
     * Only a case-insensitive "true" enables the age gate; a missing, empty or any other value
     * disables it.
     */
    private fun isAgeGateEnabled(): Boolean {
        val ageGateAndroid = SessionImpl.getInstance().getUrl("useAgeGateAndroid")
        Log.v(TAG, "useAgeGateAndroid : $ageGateAndroid")

        return if (ageGateAndroid.isNullOrEmpty()) false else when {
            ageGateAndroid.equals("true", ignoreCase = true) -> true
            ageGateAndroid.equals("false", ignoreCase = true) -> false
            else -> false
        }
    }

    /**
     * Falls back to 13 when the value is missing or not an integer, so "abc" gives 13.
     */
    internal fun getAgeGateAdultAge(): Int {
        val ageGateAdultAge = SessionImpl.getInstance().getUrl("ageGateAdultAge")
        var age = 13

        try {
            age = ageGateAdultAge?.toInt() ?: 13
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return age
    }

    /**
     * Reads the adult age for the session's country from a JSON object. Example: {"US":13,"KR":14}
     * gives 14 for KR, while for JP getInt throws and the default 16 is kept; invalid JSON also
     * gives 16.
     */
    internal fun getCoppaAdultAgeByCountry(): Int {
        val coppaAgeByCountry = SessionImpl.getInstance().getUrl("coppaCountries")
        var age = 16

        if (!coppaAgeByCountry.isNullOrEmpty()) {
            try {
                val myJSONObject = JSONObject(coppaAgeByCountry)
                val countryCode = SessionImpl.getInstance().countryCode
                age = myJSONObject.getInt(countryCode)
            } catch (e: JSONException) {
                e.printStackTrace()
                TosLogger.d("[EXCEPTION] getCoppaAdultAgeByCountry ${e.message ?: ""}")
            }
        }

        return age
    }

    /**
     * True only if the country code exactly matches an entry of the JSON array; missing or
     * unparsable config gives false.
     */
    private fun isAgeGateRestrictedCountry(): Boolean {
        val ageGateRestrictedCountries = SessionImpl.getInstance().getUrl("ageGateRestrictedCountries")
        Log.v(TAG, "ageGateRestrictedCountries : $ageGateRestrictedCountries")

        if (!ageGateRestrictedCountries.isNullOrEmpty()) {
            try {
                val jsonArray = JSONArray(ageGateRestrictedCountries)
                val countryCode = SessionImpl.getInstance().countryCode

                for (i in 0 until jsonArray.length()) {
                    if (jsonArray.getString(i) == countryCode) {
                        return true
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                TosLogger.d("[EXCEPTION] isAgeGateRestrictedCountry ${e.message ?: ""}")
            }
        }

        return false
    }

    /**
     * Same rule as isAgeGateEnabled: only a case-insensitive "true" enables COPPA.
     */
    internal fun isCoppaEnabled(): Boolean {
        val coppaEnabled = SessionImpl.getInstance().getUrl("useCoppa")
        Log.v(TAG, "useCoppa : $coppaEnabled")

        return if (coppaEnabled.isNullOrEmpty()) false else when {
            coppaEnabled.equals("true", ignoreCase = true) -> true
            coppaEnabled.equals("false", ignoreCase = true) -> false
            else -> false
        }
    }

    /**
     * A country counts as a target when it is a key of the coppaCountries object, whatever its
     * value; invalid JSON gives false.
     */
    internal fun isCoppaTargetCountry(): Boolean {
        val coppaCountries = SessionImpl.getInstance().getUrl("coppaCountries")
        Log.v(TAG, "coppaCountries : $coppaCountries")

        if (!coppaCountries.isNullOrEmpty()) {
            try {
                val myJSONObject = JSONObject(coppaCountries)
                val countryCode = SessionImpl.getInstance().countryCode

                return myJSONObject.has(countryCode)
            } catch (e: JSONException) {
                e.printStackTrace()
                TosLogger.d("[EXCEPTION] isCoppaTargetCountry ${e.message ?: ""}")
            }
        }

        return false
    }

    /**
     * Registers the child-agreed status and reports success or an error string. For code 0 it
     * saves agreed locally; for already-existing it fetches and saves the server's status, which
     * may not be agreed, yet still reports success.
     */
    internal fun registerChildAgreedStatus(onRegistered: (Boolean, String) -> Unit) {
        registerCoppaStatus(STATUS_CHILD_AND_AGREED) { registerResult, isNetworkError ->
            when (registerResult.code) {
                0 -> {
                    saveCoppaStatus(STATUS_CHILD_AND_AGREED)
                    onRegistered.invoke(true, "")
                }

                RESULT_ALREADY_EXIST -> {
                    requestCoppaStatus { requestResult, status, requestNetworkError ->
                        if (requestResult.isSuccess) {
                            saveCoppaStatus(status)
                            onRegistered.invoke(true, "")
                        } else {
                            val errorMessage = getErrorMessage(API_CODE_REQUEST_STATUS, requestResult, requestNetworkError)
                            onRegistered.invoke(false, errorMessage)
                        }
                    }
                }

                else -> {
                    val errorMessage = getErrorMessage(
                        API_CODE_REGISTER_STATUS,
                        registerResult,
                        isNetworkError
                    )
                    onRegistered.invoke(false, errorMessage)
                }
            }
        }
    }

    /**
     * Turns the status query into (result, status, isNetworkError): resultCode 200 gives
     * resultData.state, 1000 counts as adult-agreed, and any other code gives Result 65538 with
     * status -1. A parse failure gives 196613 and -1, and a transport failure passes the original
     * result with -1 and true.
     */
    internal fun requestCoppaStatus(requestStatusListener: (Result, Int, Boolean) -> Unit) {
        val coppaUrl = getCoppaUrl()
        val playerId = SessionImpl.getInstance().playerID
        val gameCode = Configuration.getGameCode()
        TosNetwork.requestCoppaStatus(coppaUrl, playerId, gameCode) { result, message ->
            if (result.isSuccess) {
                try {
                    val myJSONObject = JSONObject(message)
                    when (val resultCode = myJSONObject.getInt("resultCode")) {
                        200 -> {
                            val status =
                                myJSONObject.getJSONObject("resultData").getInt("state")
                            requestStatusListener.invoke(
                                result,
                                status,
                                false
                            )
                        }

                        1000 -> {
                            requestStatusListener.invoke(
                                result,
                                STATUS_ADULT_AND_AGREED,
                                false
                            )
                        }

                        else -> {
                            // Uses the same -5103003 log code as the network branch below and as
                            // registerCoppaStatus.
                            val errorMessage = "Request status failed : $resultCode"
                            Log.w(TAG, errorMessage)
                            TosLogger.d("-5103003, $errorMessage")
                            requestStatusListener.invoke(
                                Result(
                                    65538,
                                    resultCode,
                                    errorMessage
                                ),
                                -1,
                                false
                            )
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    requestStatusListener.invoke(
                        Result(
                            196613,
                            "Request status json parsing failed"
                        ),
                        -1,
                        false
                    )
                }
            } else {
                val errorMessage = "Request status network error : $result"
                Log.w(TAG, errorMessage)
                TosLogger.d("-5103003, $errorMessage")
                requestStatusListener.invoke(result, -1, true)
            }
        }
    }

    /**
     * Turns the register reply into a Result: 200 becomes code 0, already-existing keeps 1002, and
     * other codes become 65538. resultMessage is read before the code check, so a reply without it
     * counts as a parse failure even with code 200.
     */
    private fun registerCoppaStatus(status: Int, onRegister: (Result, Boolean) -> Unit) {
        val coppaUrl = getCoppaUrl()
        val playerId = SessionImpl.getInstance().playerID
        val gameCode = Configuration.getGameCode()
        TosNetwork.registerCoppaStatus(
            coppaUrl,
            playerId,
            gameCode,
            status
        ) { result, message ->
            if (result.isSuccess) {
                try {
                    val myJSONObject = JSONObject(message)
                    val resultCode = myJSONObject.getInt("resultCode")
                    val resultMessage = myJSONObject.getString("resultMessage")

                    when (resultCode) {
                        // Code 0 is what registerChildAgreedStatus checks for success.
                        200 -> {
                            onRegister.invoke(
                                Result(0, "Success"),
                                false
                            )
                        }

                        RESULT_ALREADY_EXIST -> {
                            Log.d(TAG, "status already registered")
                            onRegister.invoke(
                                Result(RESULT_ALREADY_EXIST, "status already registered"),
                                false
                            )
                        }

                        else -> {
                            val errorMessage = "Register status failed : [$resultCode] $resultMessage"
                            Log.w(TAG, errorMessage)
                            TosLogger.d("-5103003, $errorMessage")
                            onRegister.invoke(
                                Result(
                                    65538,
                                    resultCode,
                                    errorMessage
                                ),
                                false
                            )
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    TosLogger.d("[EXCEPTION] registerCoppaStatus ${e.message ?: ""}")
                    onRegister.invoke(
                        Result(
                            196613,
                            "Register status json parsing failed"
                        ),
                        false
                    )
                }
            } else {
                val errorMessage = "Register status network error : $result"
                Log.w(TAG, errorMessage)
                TosLogger.d("-5103003, $errorMessage")
                // The network flag is true only on this path; getErrorMessage then adds the
                // transport result code to the message.
                onRegister.invoke(result, true)
            }
        }
    }

    /**
     * Status is stored per player id, so switching players reads a separate value.
     */
    fun getCoppaStatus(): Int {
        return TosDataManager.getCoppaStatus(
            ActivityManager.getInstance().applicationContext,
            SessionImpl.getInstance().playerID
        )
    }

    /**
     * When the age gate is enabled, an adult status enables the advertising id and a child agreed
     * or age-selected status disables it; other statuses leave it unchanged. The status is always
     * saved, and TosDataManager's result is returned.
     */
    fun saveCoppaStatus(status: Int): Boolean {
        if (isAgeGateEnabled()) {
            when (status) {
                STATUS_ADULT_AND_AGREED -> {
                    Utils.setAdvertisingIdEnabled(true)
                }

                STATUS_CHILD_AND_AGREED, STATUS_CHILD_AGE_SELECTED -> {
                    Utils.setAdvertisingIdEnabled(false)
                }

                else -> {}
            }
        }

        return TosDataManager.setCoppaStatus(
            ActivityManager.getInstance().applicationContext,
            SessionImpl.getInstance().playerID,
            status
        )
    }

    /**
     * Reads the age saved by saveCoppaAge for the current player, which is the adult age
     * threshold.
     */
    private fun getCoppaAge(): Int {
        return TosDataManager.getCoppaAge(
            ActivityManager.getInstance().applicationContext,
            SessionImpl.getInstance().playerID
        )
    }

    /**
     * Stores the age per player for later email page visits.
     */
    internal fun saveCoppaAge(age: Int): Boolean {
        return TosDataManager.setCoppaAge(
            ActivityManager.getInstance().applicationContext,
            SessionImpl.getInstance().playerID,
            age
        )
    }

    internal fun showCppEmail(
        listener: TermsOfServiceEventListener?,
        coppaAge: Int,
        isFromShowCppAge: Boolean
    ) {
        val coppaUrl = getCoppaUrl()
        if (!coppaUrl.isNullOrEmpty()) {
            // Locale.US keeps %d as ASCII digits, while language comes from the device locale's
            // toString form, e.g. en_US; with coppaAge 13 the query ends in coppaAge=13.
            val url = String.format(
                Locale.US,
                "%s/coppa?gameCode=%s&playerId=%s&language=%s&countryCode=%s&coppaAge=%d",
                coppaUrl,
                Configuration.getGameCode(),
                SessionImpl.getInstance().playerID,
                Locale.getDefault().toString(),
                SessionImpl.getInstance().countryCode,
                coppaAge
            )
            Log.v(TAG, "url : $url")

            // Posted to the main-looper handler so the web view is created on the main thread.
            handler.post {
                WebView.contents(
                    CoppaEmailContents(
                        url,
                        isFromShowCppAge,
                        object : CoppaEmailContents.Listener {
                            override fun onReportPlatformLog(message: String, detailCode: Int) {
                                TosLogger.d("$detailCode, $message")
                            }

                            override fun onReportHandledException(e: Exception) {
                                TosLogger.d("[EXCEPTION] showCppEmail ${e.message ?: ""}")
                            }
                        }
                    )
                ).listener(object : OnWebViewEventListener {
                    override fun onEvent(state: WebViewState, result: WebViewResult) {
                        when (state) {
                            WebViewState.OPENED -> {
                                if (!isFromShowCppAge) {
                                    listener?.onEvent(TermsOfServiceState.OPENED)
                                }
                            }
                            WebViewState.CLOSED -> {
                                // Only resultCode 1 saves the child as agreed; any code other than
                                // -1 or 1 reports FAILED.
                                when (result.resultCode) {
                                    // Returns to the age dialog.
                                    -1 -> {
                                        showCppAge(listener, true)
                                    }

                                    1 -> {
                                        // Saved locally only; unlike the age-gate path, nothing is
                                        // registered on the server here.
                                        saveCoppaStatus(STATUS_CHILD_AND_AGREED)
                                        listener?.onEvent(TermsOfServiceState.CLOSED)
                                    }

                                    else -> {
                                        listener?.onEvent(TermsOfServiceState.FAILED)
                                    }
                                }
                            }
                            WebViewState.FAILED -> {
                                listener?.onEvent(TermsOfServiceState.FAILED)
                            }
                            else -> {}
                        }
                    }
                }).show()
            }
        } else {
            Log.e(TAG, "coppaUrl is null or empty")
            listener?.onEvent(TermsOfServiceState.FAILED)
        }
    }

    /**
     * Shows the guardian-canceled notice with strings looked up by resource name at runtime. The
     * button closes and starts the deep link, while cancelling reports FAILED.
     */
    internal fun showCppParentCanceled(listener: TermsOfServiceEventListener?) {
        val activity = ActivityManager.getInstance().activity
        activity.runOnUiThread {
            val context = activity.baseContext
            val title = context.getString(Utils.getResourceId(context, "string", "nm_tos_cpp_6"))
            val message = context.getString(Utils.getResourceId(context, "string", "nm_tos_cpp_7"))
            val positiveText = context.getString(Utils.getResourceId(context, "string", "nm_tos_cpp_8"))
            val alertDialog = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText) { _, _ ->
                    listener?.onEvent(TermsOfServiceState.CLOSED)
                    // CLOSED is sent before the deep link starts.
                    TosDeepLinkManager.startDeepLink(TosDeepLinkManager.getParentCanceledUri())
                }
                .setOnCancelListener {
                    listener?.onEvent(TermsOfServiceState.FAILED)
                }
                .create()

            alertDialog.setOnShowListener { dialogInterface ->
                (dialogInterface as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.let {
                    it.isAllCaps = false
                }
            }

            // OPENED is sent only after the dialog is actually shown; a finishing activity reports
            // FAILED instead.
            if (!activity.isFinishing) {
                alertDialog.show()
                listener?.onEvent(TermsOfServiceState.OPENED)
            } else {
                listener?.onEvent(TermsOfServiceState.FAILED)
            }
        }
    }

    /**
     * Hides or shows the age dialog and the registration error dialog together.
     */
    fun setDialogVisible(isVisible: Boolean) {
        AgeDialog.setVisible(isVisible)

        if (isVisible) {
            // Removes every pending callback on the shared handler, including an email web view
            // post from showCppEmail that has not yet run.
            handler.removeCallbacksAndMessages(null)
            // The error dialog is reshown 300 ms later; nothing happens if it was dismissed or its
            // reference was cleared.
            handler.postDelayed({
                val alertDialog = registerFailedDialog?.get()
                alertDialog?.show()
            }, 300L)
        } else {
            // hide keeps the dialog and its reference, so it can be shown again, whereas dismiss
            // would clear it through the dismiss listener.
            registerFailedDialog?.get()?.hide()
        }
    }
}
