/*
 * Fetches terms-of-service lists and agreement state, works out which terms still need a decision,
 * and records agreements locally and on the server. getTermsData runs the blocking
 * getTermsDataSync on a shared pool and hands the result back to the main looper. That path
 * migrates legacy data first, then loads or requests the terms list, then checks the local and
 * server agreement maps in turn. Agreement writes go to TermsDataManager before being posted
 * through TermsNetwork, with timed retries. Push permission choices are written into shared
 * preferences or passed to PushNotification, depending on whether a game token exists.
 */
package com.zalvovan.uiview.tos.terms

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.Session
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.SessionImpl
import com.zalvovan.pushnotification.PushNotification
import com.zalvovan.pushnotification.PushNotification.AllowType
import com.zalvovan.pushnotification.PushNotification.AllowTypes
import com.zalvovan.uiview.TermsListener
import com.zalvovan.uiview.internal.util.Continuation
import com.zalvovan.uiview.internal.util.WebViewUtil
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Subclasses supply apiCode, drive the flow through getTermsData and report through onFailed or
 * onClosed; every other entry point is static in the companion.
 */
abstract class TermsOfServiceManager {

    protected fun getTermsData(
        context: Context,
        termsCommand: TermsCommand,
        onGetTermsData: (Pair<Int, String>, List<TermsData>?) -> Unit
    ) {
        // The Handler is bound to the main looper, so onGetTermsData runs on the main thread
        // whichever pool thread produced the result.
        val handler = Handler(Looper.getMainLooper()) { msg ->
            val (result, data) = toResultAndTermsDataList(msg.obj)
            onGetTermsData(result, data)
            return@Handler true
        }

        // The whole blocking sequence, network waits included, holds one pool thread; the pair is
        // sent as message 0 with the result as its obj.
        threadPool.execute {
            val (result, data) = getTermsDataSync(context, termsCommand)
            handler.sendMessage(handler.obtainMessage(0, result to data))
        }
    }

    /**
     * Blocking lookup meant to run off the main thread. Each exit returns a closed or failed code
     * with null data, except the last one, where RESULT_CLOSED_SUCCESS carries the terms not yet
     * decided.
     */
    private fun getTermsDataSync(
        context: Context,
        termsCommand: TermsCommand
    ): Pair<Pair<Int, String>, List<TermsData>?> {
        var resultMessage = migrate(context, termsCommand)
        // A successful migration has already recorded agreements derived from the legacy data, so
        // the caller is told the user already agreed; any code other than the NO_NEED_MIGRATION
        // sentinel is a failure and is returned.
        if (resultMessage.first == TermsListener.RESULT_CLOSED_SUCCESS.first) {
            return TermsListener.RESULT_CLOSED_ALREADY_AGREED to null
        } else if (resultMessage.first != NO_NEED_MIGRATION.first) {
            return resultMessage to null
        }

        val termsDataManager = TermsDataManager.with(context)
        // Read before the existence check and replaced below when nothing is stored locally.
        var termsDataList = termsCommand.getLocalTermsDataList(termsDataManager)

        if (!termsCommand.hasLocalTermsDataList(termsDataManager)) {
            Log.d(TAG, "localTermsDataList is not exist")
            // With no stored list the request has to finish first, and any error it reports is
            // returned directly.
            val pair = requestTermsListAndSave(context, termsCommand)
            resultMessage = pair.first

            if (resultMessage.first != TermsListener.RESULT_CLOSED_SUCCESS.first) {
                return pair
            }
            // On success requestTermsListAndSave returns the filtered list next to the code, which
            // the non-null assertion relies on.
            termsDataList = pair.second!!
        } else {
            Log.d(TAG, "localTermsDataList is exist")
            // A stored list is used right away while a refresh runs in the background on the same
            // pool; its outcome is only logged, and the saved list takes effect on a later call.
            threadPool.execute {
                val pair = requestTermsListAndSave(context, termsCommand)
                val (resultMessage, data) = pair
                // The logged code is the raw result code plus apiCode.
                Log.d(
                    TAG,
                    "requestTerms background : [${resultMessage.first + apiCode}] ${resultMessage.second}" +
                            "\n${data?.joinToString("\n")}"
                )
            }
        }

        Log.d(TAG, "termsDataList : \n$termsDataList")

        // An empty list, for example one saved after a RESPONSE_TERMS_EMPTY reply, ends the flow
        // with RESULT_CLOSED_TERMS_EMPTY.
        if (termsDataList.isEmpty()) {
            return TermsListener.RESULT_CLOSED_TERMS_EMPTY to null
        }

        // The local agreement JSON is flattened into a map; a value optBoolean cannot read as a
        // boolean becomes false.
        val agreement = termsDataManager.getLocalAgreement()
        val agreementMap = HashMap<String, Boolean>()
        val keyIterator = agreement.keys()
        while (keyIterator.hasNext()) {
            val termsCode = keyIterator.next()
            agreementMap[termsCode] = agreement.optBoolean(termsCode, false)
        }
        // If the local records already cover the terms, the server round trip is skipped.
        if (termsCommand.isAlreadyAgreed(termsDataList, agreementMap)) {
            return TermsListener.RESULT_CLOSED_ALREADY_AGREED to null
        }

        // toSync turns the callback-based agreement request into a blocking call; the callback
        // shifts network and server failure codes by 200 before they come back here.
        val requestAgreementListResult =
            WebViewUtil.toSync { cont: Continuation<Pair<Pair<Int, String>, Map<String, Boolean>?>> ->
                requestAgreementListAndSave(context, TermsAgreementResponseCallback(cont))
            }
        // A null from toSync is reported as an unknown error rather than as a network failure.
        if (requestAgreementListResult == null) {
            Log.e(TAG, "WebViewUtil.toSync(requestAgreementList) failed")
            return TermsListener.RESULT_FAILED_UNKNOWN_ERROR to null
        }
        val (agreementResultMessage, agreementMap2) = requestAgreementListResult
        // A missing server map is treated as empty, so isAlreadyAgreed and
        // getUndecidedTermsDataList below are never given null.
        val serverAgreementMap = (agreementMap2 ?: HashMap())

        val (code, _) = agreementResultMessage
        // Only codes equal to RESPONSE_SUCCESS or RESPONSE_AGREEMENT_EMPTY continue; any other
        // code, the shifted failure codes included, is passed back as it is.
        if (code != RESPONSE_SUCCESS && code != RESPONSE_AGREEMENT_EMPTY) {
            return agreementResultMessage to null
        }

        // The server request has also overwritten the local and server agreement stores, so this
        // second check works from the fresher data.
        if (termsCommand.isAlreadyAgreed(termsDataList, serverAgreementMap)) {
            return TermsListener.RESULT_CLOSED_ALREADY_AGREED to null
        }

        // Whatever terms the server map leaves undecided are returned to the caller.
        val result = termsCommand.getUndecidedTermsDataList(termsDataList, serverAgreementMap)
        Log.d(TAG, "undecidedTermsDataList : $result")
        return TermsListener.RESULT_CLOSED_SUCCESS to result
    }

    /**
     * Requests the terms list synchronously, keeps only the valid entries and stores them. Returns
     * RESULT_CLOSED_SUCCESS with the list, or an error code with null.
     */
    private fun requestTermsListAndSave(
        context: Context,
        termsCommand: TermsCommand
    ): Pair<Pair<Int, String>, List<TermsData>?> {
        val requestTermsDataListResult =
            WebViewUtil.toSync { cont: Continuation<Pair<Result, TermsNetwork.TermsResult<List<TermsData>>>> ->
                termsCommand.requestTermsDataList(TermsRequestResponseCallback(cont))
            }
        if (requestTermsDataListResult == null) {
            Log.e(TAG, "WebViewUtil.toSync(requestTermsDataList) failed")
            return TermsListener.RESULT_FAILED_UNKNOWN_ERROR to null
        }
        val (result, networkResult) = requestTermsDataListResult
        // The TermsResult is split into the server code, the parsed list and the raw JSON; the
        // JSON is used only in error messages.
        val (resultCode, termsDataList, json) = networkResult

        if (!result.isSuccess) {
            // An empty-URL failure keeps its own detail code and message; every other transport
            // failure becomes a network error shifted down by 100.
            return if (result.detailCode == TermsListener.RESULT_FAILED_EMPTY_URL.first) {
                (result.detailCode to result.message) to null
            } else {
                toRequestTermsError(TermsListener.RESULT_FAILED_NETWORK_ERROR, result, json) to null
            }
        }
        // RESPONSE_TERMS_EMPTY is accepted, so an empty list overwrites the stored one; any other
        // server code becomes a server failure shifted down by 100.
        if (resultCode != RESPONSE_SUCCESS && resultCode != RESPONSE_TERMS_EMPTY) {
            return toRequestTermsError(TermsListener.RESULT_FAILED_SERVER_FAILED, result, json) to null
        }

        // Entries whose isValid is false are dropped before saving, so neither the stored list nor
        // the returned one contains them.
        val validTermsDataList = termsDataList.filter { it.isValid }
        termsCommand.saveLocalTermsDataList(
            TermsDataManager.with(context),
            validTermsDataList
        )

        return TermsListener.RESULT_CLOSED_SUCCESS to validTermsDataList
    }

    /**
     * Supplied by each subclass and passed to TermsListener.from in onFailed and onClosed.
     */
    protected abstract val apiCode: Int

    /**
     * Unpacks a Handler payload by casting: elements that are not TermsData are dropped, a payload
     * that is not a list yields an empty list, and a missing Int code or String message becomes
     * RESULT_FAILED_UNKNOWN_ERROR.
     */
    private fun toResultAndTermsDataList(value: Any): Pair<Pair<Int, String>, List<TermsData>> {
        val (result, data) = ((value as? Pair<*, *>)?.first to (value as? Pair<*, *>)?.second)
        var (code, message) = ((result as? Pair<*, *>)?.first to (result as? Pair<*, *>)?.second)
            .run { (this.first as? Int) to this.second as? String }
        val termsDataList = (data as? MutableList<*>)
            ?.run {
                val result = ArrayList<TermsData>(size)
                forEach {
                    val termsData = it as? TermsData
                    if (termsData != null) {
                        result.add(termsData)
                    }
                }
                result
            }
            ?: emptyList()
        // Code and message are replaced together even if only one of them failed to cast, so the
        // returned pair always comes from the same source.
        if (code == null || message == null) {
            val pair = TermsListener.RESULT_FAILED_UNKNOWN_ERROR
            code = pair.first
            message = pair.second
            Log.e(TAG, "Handler message parsing failed")
        }
        return (code!! to message!!) to termsDataList
    }

    /**
     * Runs the migration only when the command reports it is needed. It fetches the terms list,
     * agrees to whatever getAgreementMapForMigration derives from it, and only then removes the
     * legacy preferences, so a failed fetch leaves them in place for the next attempt.
     */
    private fun migrate(
        context: Context,
        termsCommand: TermsCommand
    ): Pair<Int, String> {
        val termsDataManager = TermsDataManager.with(context)
        if (!termsCommand.isRequiredMigration(termsDataManager)) {
            Log.d(TAG, "No need to migrate")
            return NO_NEED_MIGRATION
        }

        Log.d(TAG, "migration start")
        val (result, termsDataList) = requestTermsListAndSave(context, termsCommand)
        val (resultCode, _) = result

        // Any code other than RESPONSE_SUCCESS stops the migration and is returned unchanged to
        // getTermsDataSync.
        if (resultCode != RESPONSE_SUCCESS) {
            return result
        }
        if (termsDataList == null) {
            Log.e(TAG, "requestTermsListAndSave succeed but termsDataList is null")
            return TermsListener.RESULT_FAILED_UNKNOWN_ERROR
        }

        // agree writes the local store and starts the server post without waiting for it to
        // finish.
        agree(context, termsCommand.getAgreementMapForMigration(termsDataList))
        termsCommand.removeLegacyPreferences(termsDataManager)
        return TermsListener.RESULT_CLOSED_SUCCESS
    }

    /**
     * Converts the internal result with TermsListener.from and apiCode, logs it at the requested
     * level and notifies the listener if one is set.
     */
    protected fun onFailed(
        listener: TermsListener?,
        result: Pair<Int, String>,
        logLevel: Char,
        resultData: Any? = null
    ) {
        val code = TermsListener.from(result, apiCode)
        log(logLevel, "onFailed : [${code.first}] ${code.second}")
        listener?.onFailed(code.first, code.second, resultData)
    }

    /**
     * Uses the same conversion as onFailed; a null agreement map reaches the listener as an empty
     * map.
     */
    protected fun onClosed(
        listener: TermsListener?,
        result: Pair<Int, String>,
        agreementMap: Map<String, Boolean>?,
        logLevel: Char
    ) {
        val code = TermsListener.from(result, apiCode)
        log(logLevel, "onClosed : [${code.first}] ${code.second}")
        listener?.onClosed(code.first, code.second, agreementMap ?: emptyMap())
    }

    /**
     * Only 'e', 'w', 'd' and 'i' produce a log line; any other character drops the message without
     * a trace.
     */
    private fun log(logLevel: Char, message: String) {
        when {
            logLevel == 'e' -> Log.e(TAG, message)
            logLevel == 'w' -> Log.w(TAG, message)
            logLevel == 'd' -> Log.d(TAG, message)
            logLevel == 'i' -> Log.i(TAG, message)
        }
    }

    companion object {
        /**
         * Server response codes, compared against TermsResult codes and not against listener
         * codes.
         */
        private const val RESPONSE_SUCCESS = 0
        private const val RESPONSE_TERMS_EMPTY = -1
        private const val RESPONSE_AGREEMENT_EMPTY = 30001

        /**
         * Seven-digit fallbacks chosen by country in savePushAllowToPushKit when no valid stored
         * flag exists.
         */
        private const val DEFAULT_PUSH_FLAG_KR = 1000110
        private const val DEFAULT_PUSH_FLAG_GLOBAL = 1000111

        val TAG: String = TermsOfServiceManager::class.java.name

        /**
         * Internal sentinel from migrate meaning the normal flow may continue; getTermsDataSync
         * never returns it to the caller.
         */
        private val NO_NEED_MIGRATION = 1 to "No need to migrate"

        /**
         * Shared by the terms fetch and the background refresh, so at most three run at once.
         */
        private val threadPool = Executors.newFixedThreadPool(3)

        /**
         * Runs delayed agreement retries without holding a thread of the shared pool.
         */
        private val retryScheduler = Executors.newSingleThreadScheduledExecutor()

        fun agree(context: Context, termsCode: String, isAgreed: Boolean) {
            agree(context, mapOf(termsCode to isAgreed))
        }

        /**
         * The local store is updated first, so getAgreement sees the choice at once even if the
         * server post fails.
         */
        fun agree(context: Context, agreementMap: Map<String, Boolean>) {
            TermsDataManager.with(context).updateLocalAgreement(agreementMap)
            postAgreementList(context, agreementMap)
        }

        /**
         * Sends agreements to the server and marks them as confirmed there only when errorCode is
         * 0; a missing errorCode reads as -1 and is logged as a failure. An empty map returns
         * before any request is made.
         */
        internal fun postAgreementList(context: Context, agreementMap: Map<String, Boolean>) {
            if (agreementMap.isEmpty()) {
                Log.d(TAG, "agreementMap is empty")
                return
            }

            // Captured at call time so that a delayed retry can tell whether the player has
            // changed.
            val playerID = SessionImpl.getInstance().playerID
            TermsNetwork.postAgreementList(agreementMap) { result, response ->
                if (result.isSuccess) {
                    val errorCode = response.optInt("errorCode", -1)
                    if (errorCode == 0) {
                        TermsDataManager.with(context).updateServerAgreement(agreementMap)
                    } else {
                        Log.e(
                            TAG,
                            "postAgreementList failed : [$errorCode] ${response.optString(
                                "errorMessage"
                            )}" +
                                    "\n${response.optString("errorCause")}"
                        )
                    }
                } else if (result.code == 65540 ||
                    result.code == 65539
                ) {
                    // Retry once a minute while the same player is still signed in
                    retryScheduler.schedule(Runnable {
                        // Each retry checks the player again and calls postAgreementList, which
                        // can schedule the next retry, so retries repeat every 60000 ms until a
                        // different outcome or a player change.
                        if (SessionImpl.getInstance().playerID != playerID) {
                            Log.w(TAG, "retry postAgreementList stopped")
                            return@Runnable
                        }

                        Log.d(TAG, "retry postAgreementList")
                        postAgreementList(context, agreementMap)
                    }, 60000, TimeUnit.MILLISECONDS)
                }
            }
        }

        /**
         * Re-sends only the terms agreed locally but not confirmed on the server. Example: local
         * {A: true, B: false} and server {A: false} give {A: true}; with nothing pending the map
         * is empty and postAgreementList returns early.
         */
        fun retryPostAgreementList(context: Context) {
            val localAgreement = TermsDataManager.with(context).getLocalAgreement()
            val serverAgreement = TermsDataManager.with(context).getServerAgreement()
            val agreementMap = HashMap<String, Boolean>()

            val keyIterator = localAgreement.keys()
            while (keyIterator.hasNext()) {
                val termsCode = keyIterator.next()
                val localIsAgreed = localAgreement.optBoolean(termsCode, false)
                val serverIsAgreed = serverAgreement.optBoolean(termsCode, false)
                if (localIsAgreed && !serverIsAgreed) {
                    agreementMap[termsCode] = true
                }
            }

            postAgreementList(context, agreementMap)
        }

        /**
         * Answers from the local store when the term has a non-null entry there, and otherwise
         * asks the server, which also refreshes both stores; the Boolean is null when the request
         * failed or the server map lacks the term.
         */
        fun getAgreement(
            termsCode: String,
            onGetAgreement: (Pair<Int, String>, Boolean?) -> Unit
        ) {
            val context = ActivityManager.getInstance().applicationContext
            if (context == null) {
                Log.w(TAG, "context is null")
                val code = TermsListener.RESULT_FAILED_NOT_CRATE_SESSION
                // -5000 goes where the instance methods pass apiCode.
                onGetAgreement(TermsListener.from(code, -5000), null)
                return
            }

            val localAgreement = TermsDataManager.with(context).getLocalAgreement()
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // falls through to the server.
            if (!localAgreement.isNull(termsCode)) {
                val isAgreed = localAgreement.optBoolean(termsCode, false)
                Log.d(TAG, "[LocalAgreement] $termsCode : $isAgreed")
                onGetAgreement(TermsListener.RESULT_CLOSED_SUCCESS, isAgreed)
                return
            }

            requestAgreementListAndSave(context) { resultMessage, agreementMap ->
                Log.d(TAG, "[ServerAgreement] $termsCode : ${agreementMap?.get(termsCode)}")
                onGetAgreement(
                    TermsListener.from(resultMessage, -5000),
                    agreementMap?.get(termsCode)
                )
            }
        }

        /**
         * Fetches the server agreement map and, on RESPONSE_SUCCESS or RESPONSE_AGREEMENT_EMPTY,
         * writes it to both the local and server stores before calling listener. Codes are not
         * shifted here; TermsAgreementResponseCallback does that on the getTermsDataSync path.
         */
        internal fun requestAgreementListAndSave(
            context: Context,
            listener: (Pair<Int, String>, Map<String, Boolean>?) -> Unit
        ) {
            TermsNetwork.requestAgreementList { result, networkResult ->
                val (resultCode, agreementMap, json) = networkResult
                if (!result.isSuccess) {
                    // An empty-URL failure keeps its detail code; other transport failures are
                    // wrapped as network errors with the result and JSON added to the message.
                    val code = if (result.detailCode == TermsListener.RESULT_FAILED_EMPTY_URL.first) {
                        result.detailCode to result.message
                    } else {
                        toRequestAgreementError(
                            TermsListener.RESULT_FAILED_NETWORK_ERROR,
                            result,
                            networkResult
                        )
                    }
                    listener(code, null)
                } else if (resultCode == RESPONSE_SUCCESS || resultCode == RESPONSE_AGREEMENT_EMPTY) {
                    val termsDataManager = TermsDataManager.with(context)
                    termsDataManager.updateLocalAgreement(agreementMap)
                    termsDataManager.updateServerAgreement(agreementMap)
                    listener(TermsListener.RESULT_CLOSED_SUCCESS, agreementMap)
                } else {
                    listener(
                        toRequestAgreementError(
                            TermsListener.RESULT_FAILED_SERVER_FAILED,
                            result,
                            networkResult
                        ),
                        null
                    )
                }
            }
        }

        /**
         * Without a game token, or without a session, the choice is written straight into shared
         * preferences; with a token it goes through PushNotification.
         */
        fun setInitialPushAllow(
            isAllowNoticePush: Boolean?,
            isAllowGamePush: Boolean?,
            isAllowNightPush: Boolean?
        ) {
            if (Session.getInstance()?.gameToken.isNullOrEmpty()) {
                savePushAllowToPushKit(isAllowNoticePush, isAllowGamePush, isAllowNightPush)
            } else {
                setPushAllow(isAllowNoticePush, isAllowGamePush, isAllowNightPush)
            }
        }

        private fun savePushAllowToPushKit(
            isAllowNoticePush: Boolean?,
            isAllowGamePush: Boolean?,
            isAllowNightPush: Boolean?
        ) {
            val context = ActivityManager.getInstance().applicationContext
            if (context == null) {
                Log.d(TAG, "context is null")
                return
            }

            val sharedPreferences = context.getSharedPreferences(
                "marblePush.ko_Kr.real", Context.MODE_PRIVATE
            )
            // A stored value is reused only when it is not -1 and is exactly seven characters
            // long; anything else falls back to a country default.
            val pushAllowFlag = sharedPreferences.getInt("pushAllowFlag", -1)
                .run {
                    if (this == -1 || toString().length != 7) {
                        null
                    } else {
                        this
                    }
                }

            val oldPushAllowFlag = pushAllowFlag ?: run {
                // The joined country code is used unless it is null or empty; only "KR" selects
                // DEFAULT_PUSH_FLAG_KR.
                val countryCode =
                    SessionImpl.getInstance().joinedCountryCode.takeUnless { it.isNullOrEmpty() }
                        ?: SessionImpl.getInstance().countryCode

                if (countryCode == "KR") {
                    DEFAULT_PUSH_FLAG_KR
                } else {
                    DEFAULT_PUSH_FLAG_GLOBAL
                }
            }

            // The first four digits are kept, the last three hold the notice/game/night flags
            val oldFlagString = oldPushAllowFlag.toString()
            val oldGcmFlag = oldFlagString.substring(0..3)
            val oldTopicFlags = oldFlagString.substring(4).map { it.toString().toInt() }

            val categoryFlags = listOf(isAllowNoticePush, isAllowGamePush, isAllowNightPush)

            val topicFlags = Array(3) { 0 }
            for (index in categoryFlags.indices) {
                val categoryFlag = categoryFlags[index]
                // A null argument keeps the old digit. Example: stored 1234101 with (null, true,
                // false) keeps the prefix 1234 and the notice digit 1, then sets game to 1 and
                // night to 0, giving 1234110.
                topicFlags[index] = when (categoryFlag) {
                    null -> oldTopicFlags[index]
                    else -> if (categoryFlag) 1 else 0
                }
            }

            val newPushAllowFlag =
                "$oldGcmFlag${topicFlags.joinToString("")}".toInt()
            Log.d(TAG, "pushAllowFlag : $newPushAllowFlag")

            sharedPreferences.edit()
                .putString("pushInfo", "")
                .putInt("pushAllowFlag", newPushAllowFlag)
                .apply()
        }

        private fun setPushAllow(
            isAllowNoticePush: Boolean?,
            isAllowGamePush: Boolean?,
            isAllowNightPush: Boolean?
        ) {
            // The class is looked up by name first, so a missing push kit ends the call with a log
            // line instead of failing at the PushNotification call.
            try {
                Class.forName("com.zalvovan.pushnotification.PushNotification")
            } catch (e: ClassNotFoundException) {
                Log.w(TAG, "PushNotification not exist")
                Log.e(TAG, "PushNotification Kit not exist")
                return
            }

            // A null choice maps to AllowType.NONE, which is passed for each category the caller
            // left unset.
            fun parseAllowType(allow: Boolean?): AllowType {
                return when (allow) {
                    null -> AllowType.NONE
                    true -> AllowType.ON
                    false -> AllowType.OFF
                }
            }

            // The push result is only logged and is not reported to any caller.
            val onSetPushAllow: (Result) -> Unit = { result ->
                Log.d(TAG, "onSetPushAllow : $result")
            }

            Log.d(TAG, "PushNotification.setAllowPushNotification")
            val context = ActivityManager.getInstance().applicationContext
            if (context == null) {
                Log.d(TAG, "context is null")
                return
            }

            PushNotification.setAllowPushNotification(
                context,
                AllowTypes(
                    parseAllowType(isAllowNoticePush),
                    parseAllowType(isAllowGamePush),
                    parseAllowType(isAllowNightPush)
                ),
                onSetPushAllow
            )
        }

        /**
         * Shifts the code down by 100 and builds the message from a requestTerms prefix, the
         * result and the JSON.
         */
        private fun toRequestTermsError(
            error: Pair<Int, String>,
            result: Result,
            json: JSONObject
        ): Pair<Int, String> {
            return (error.first - 100) to ("requestTerms ${error.second}" +
                    "\n$result\n$json")
        }

        /**
         * Keeps the code unchanged; only the message gets the requestAgreement prefix, the result
         * and the JSON.
         */
        private fun toRequestAgreementError(
            error: Pair<Int, String>,
            result: Result,
            networkResult: TermsNetwork.TermsResult<Map<String, Boolean>>
        ): Pair<Int, String> {
            return error.first to ("requestAgreement ${error.second}" +
                    "\n$result\n${networkResult.json}")
        }
    }
}
