/*
 * Recalls a player ID through the Play Games recall API on the first launch after install, and
 * sends later player ID changes from AuthDataManager back to that API. Both directions first
 * obtain a recall session ID with getRecallSessionId, then call PGSNetwork: getToken reads the
 * linked ID and setToken writes it. Two flags are shared. lockUpdatePlayerId mutes
 * authDataManagerListener while a recall is running. isUpdatePlayerId records that the stored ID
 * is already in sync, so updates that don't touch playerID do not resend it.
 */
package com.zalvovan.pgs

import android.app.Activity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.PlayGames
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.auth.AuthDataManager
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.PGSLogUpdateHelper
import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Play Games Recall SDK를 통한 playerId 관련 기능을 제공합니다.
 *
 * @suppress
 */
object PGSGooglePlayGames {
    private val TAG: String = "PGSGooglePlayGames"
    /**
     * Set after a recalled ID is stored or a push succeeds, and cleared when playerID and
     * deviceKey change together.
     */
    private var isUpdatePlayerId = false
    /**
     * True only from the start of a recall until the end of its callback.
     */
    private var lockUpdatePlayerId = false

    /**
     * 기기의 첫 실행 여부 및 playerId 리콜 가능 여부를 확인하고 리콜이 가능할 경우 playerId를 가져옵니다.
     */
    fun recallPlayerId(listener: (Result, String) -> Unit) {
        if (!PGSConfiguration.useGooglePlayGames()) {
            listener(
                Result(
                    65538,
                    196610,
                    "useGooglePlayGames in nmconfiguration.xml is false"
                ),
                ""
            )
            return
        }

        // A null activity means no session exists, so the caller gets an error result and an empty
        // ID instead of a recall attempt.
        val activity = ActivityManager.getInstance().activity
        if (activity == null) {
            Log.d(TAG, "createSession() is NOT called")
            listener(
                Result(
                    65538,
                    196610,
                    "createSession() is NOT called"
                ),
                ""
            )
            return
        }

        val deviceKey = AuthDataManager.getDeviceKey(activity)
        // An existing device key makes the caller get a success result with an empty ID, not an
        // error.
        if (!deviceKey.isNullOrEmpty()) { // NOT first launch after installation on this device
            Log.d(TAG, "NOT first launch after installation on this device")
            listener(
                Result(0, "NOT first launch after installation on this device"),
                ""
            )
            return
        }

        Log.d(TAG, "First launch after installation on this device")
        lockUpdatePlayerId = true
        getPlayerIdFromRecall(activity) { result, playerId ->
            val defaultValue = ""
            if (result.isSuccess && playerId.isNotEmpty()) {
                // Only an ID that passes isValidUUID is stored. Any other non-empty ID becomes an
                // error result and is logged.
                if (isValidUUID(playerId)) {
                    // The lock is still set here, so authDataManagerListener ignores any change
                    // notice it receives before the lock clears. This keeps the recalled ID from
                    // being written straight back to recall.
                    AuthDataManager.set(activity, HashMap<String, Any>().apply { put("playerID", playerId) })
                    PGSLogUpdateHelper().onInitialized()
                    isUpdatePlayerId = true
                    Log.d(TAG, "Getting playerId from recall API is success : $playerId")
                    listener(result, playerId)
                } else {
                    val message = "PlayerId getting from recall API is invalid UUID : $playerId"
                    Log.d(TAG, message)
                    val invalidResult =
                        Result("NETMARBLES_DOMAIN", 196610, message)
                    listener(invalidResult, defaultValue)
                    PGSLogger.e("[recallPlayerId] - $invalidResult", "PGS_RECALL_PLAYER_ID_ERROR")
                }
            } else {
                // The recall result is passed through as is. A success with an empty ID, for
                // example when no resultData came back, also lands here.
                Log.d(TAG, "Getting playerId from recall API is failed : $result")
                listener(result, defaultValue)
            }

            // Cleared after the caller's listener has run on every branch.
            lockUpdatePlayerId = false
        }
    }

    fun isRunOnGooglePlayGames(activity: Activity): Boolean {
        return activity.packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")
    }

    /**
     * A session failure goes straight to callback with an empty ID. Otherwise the getToken result
     * is passed through unchanged, and the ID is resultData.playerId, or empty when resultData is
     * absent.
     */
    private fun getPlayerIdFromRecall(activity: Activity, callback: (Result, String) -> Unit) {
        Log.d(TAG, "getPlayerIdFromRecall")

        getRecallSessionId(activity) { getResult, recallSessionId ->
            if (!getResult.isSuccess) {
                callback(getResult, "")
                return@getRecallSessionId
            }

            val network = PGSNetwork()
            network.getToken(recallSessionId) { result, json ->
                Log.d(TAG, "getPlayerIdFromRecall : $result / $json")
                val errorMessage = json.optString("errorMessage")
                val errorCode = json.optInt("errorCode")
                val resultData = json.optJSONObject("resultData")
                var returnedPlayerId = ""
                if (resultData != null) {
                    val recallPlayerId = resultData.optString("playerId")
                    returnedPlayerId = recallPlayerId
                    PGSLogger.d("[getPlayerIdFromRecall] - success : $recallPlayerId")
                }

                callback(result, returnedPlayerId)
            }
        }
    }

    /**
     * Runs without a callback to the caller. A session failure ends it silently. If the current
     * player lookup fails, setToken is still called with an empty current player ID. Only a
     * successful setToken sets isUpdatePlayerId.
     */
    internal fun updatePlayerIdToRecall(activity: Activity, updatePlayerId: String) {
        Log.d(TAG, "updatePlayerIdToRecall : $updatePlayerId")

        getRecallSessionId(activity) { getResult, recallSessionId ->
            if (!getResult.isSuccess) {
                return@getRecallSessionId
            }

            PlayGames.getPlayersClient(activity)
                .currentPlayer
                .addOnCompleteListener { task ->
                    var currentPlayerId = ""
                    if (task.isSuccessful) {
                        val player = task.result
                        currentPlayerId = player.playerId
                    }

                    val network = PGSNetwork()
                    network.setToken(recallSessionId, updatePlayerId, currentPlayerId) { result, jsonObject ->
                        Log.d(TAG, "updatePlayerIdToRecall : $result / $jsonObject")
                        if (result.isSuccess) {
                            Log.d(TAG, "Updating player id to recall is success : $updatePlayerId")
                            isUpdatePlayerId = true
                        } else {
                            PGSLogger.w("[updatePlayerIdToRecall] - $result", "PGS_UPDATE_PLAYER_ID_WARNING")
                            Log.d(TAG, "Updating player id to recall is failed : $result")
                        }
                    }
                }
        }
    }

    /**
     * Turns the recall access task into a Result plus a session ID, which is empty on failure.
     */
    private fun getRecallSessionId(activity: Activity, callback: (Result, String) -> Unit) {
        val recallClient = PlayGames.getRecallClient(activity)
        recallClient.requestRecallAccess()
            .addOnCompleteListener { task ->
                var resultCode = 65537
                var sessionId = ""
                var errorMessage: String = ""
                val result: Result

                if (task.isSuccessful) {
                    val recallAccessData = task.result
                    sessionId = recallAccessData.sessionId
                    Log.d(TAG, "Getting recall session id is success : $sessionId")
                    result = Result(0, "Success")
                } else {
                    task.exception?.let { exception ->
                        errorMessage = exception.message ?: ""
                        if (exception is ApiException) {
                            resultCode = exception.statusCode
                        }
                    }

                    // Status 17 is reported as not authenticated and is not logged as an error,
                    // unlike all other failures.
                    if (resultCode == 17) {
                        result = Result(
                            "GOOGLE_DOMAIN",
                            196609,
                            resultCode,
                            "PGS is NOT Authenticated"
                        )
                    } else {
                        result = Result(
                            "GOOGLE_DOMAIN",
                            65537,
                            resultCode,
                            errorMessage
                        )
                        PGSLogger.e("[getRecallSessionId] - $result", "PGS_GET_RECALL_SESSION_ID_ERROR")
                    }
                }

                callback(result, sessionId)
            }
    }

    /**
     * Reacts to auth data changes by pushing the current player ID to recall. It returns early
     * while a recall holds the lock, or when there is no activity.
     */
    private val authDataManagerListener = listener@{
            updateKeys: Set<String>,
            newValue: Map<String, Any?>,
            oldValue: Map<String, Any?> ->
        if (lockUpdatePlayerId) {
            return@listener
        }

        val activity = ActivityManager.getInstance().activity ?: return@listener

        if (updateKeys.contains("playerID")) {
            val oldPlayerId = oldValue["playerID"] ?: ""
            val newPlayerId = newValue["playerID"] ?: ""

            // A push happens only for a non-empty String ID that differs from the old value.
            if (newPlayerId is String && newPlayerId.isNotEmpty() && oldPlayerId != newPlayerId) {
                if (updateKeys.contains("deviceKey")) {
                    val oldDeviceKey = oldValue["deviceKey"] ?: ""
                    val newDeviceKey = newValue["deviceKey"] ?: ""
                    // If deviceKey changes to a new non-empty value in the same update, there is
                    // no push and isUpdatePlayerId is cleared. If deviceKey goes from "a" to "",
                    // the push still happens.
                    if (newDeviceKey is String && newDeviceKey.isNotEmpty() && oldDeviceKey != newDeviceKey) {
                        isUpdatePlayerId = false
                    } else {
                        updatePlayerIdToRecall(activity, newPlayerId)
                    }
                } else {
                    updatePlayerIdToRecall(activity, newPlayerId)
                }
            }
        } else {
            // If playerID did not change, the stored ID is pushed only once, until a push succeeds
            // or a recall stores one.
            if (isUpdatePlayerId) {
                return@listener
            }

            val newPlayerId = AuthDataManager.getPlayerID(activity)
            if (!newPlayerId.isNullOrEmpty()) {
                updatePlayerIdToRecall(activity, newPlayerId)
            }
        }
    }

    /**
     * Must stay below authDataManagerListener, because property initializers and init blocks run
     * in textual order. Moved above it, the listener would still be null when added. Registration
     * happens only when Google Play Games is enabled.
     */
    init {
        if (PGSConfiguration.useGooglePlayGames()) {
            AuthDataManager.addListener(authDataManagerListener)
        }
    }

    /**
     * Accepts exactly 32 hex digits with no separators. For example, 32 characters of 0-9/a-f
     * pass, while the 36-character hyphenated form fails because '-' is not hex.
     */
    internal fun isValidUUID(uuid: String): Boolean {
        val regex = "^[0-9a-fA-F]{32}\$"
        val p: Pattern = Pattern.compile(regex)
        val m: Matcher = p.matcher(uuid)
        return m.find()
    }
}
