/*
 * Signs the player in to Google Play Games and reports the outcome through the nested listener
 * interface. signIn chains three asynchronous tasks: sign-in, then a server-side access request
 * using a client id read from the activity's metadata, then a lookup of the current player id.
 * Only when all three succeed with non-empty results does it call onConnected. Every path through
 * signIn ends in exactly one listener call, and failures at the last two steps are also logged
 * through PGSLogger with an error code. authenticate stops after sign-in and reports only the
 * authentication flag.
 */
package com.zalvovan.pgs

import android.app.Activity
import com.google.android.gms.games.PlayGames
import com.zalvovan.Log
import com.zalvovan.util.Utils

class PGSAuth {
    interface PGSAuthListener {
        fun onConnected(playerId: String, pgsAccessToken: String)
        fun onAuthenticated(isAuthenticated: Boolean)
        fun onFailed(errorMessage: String)
    }

    // 구글 서버 인증을 사용하고 있는 경우에 호출하여 로그인 후 서버 액세스 토큰과 플레이어 정보 요청
    fun signIn(activity: Activity, listener: PGSAuthListener) {
        Log.d(TAG, "PGSAuth: signIn")
        // The client id is read before sign-in starts and is used only later, when server-side
        // access is requested.
        val clientId = Utils.getMetaDataString(activity, "google.client.id")

        PlayGames.getGamesSignInClient(activity)
            .signIn()
            .addOnCompleteListener { authenticateTask ->
                if (!authenticateTask.isSuccessful) {
                    // When the task carries no exception, the message ends right after the colon.
                    listener.onFailed("Authenticate is failed : " + (authenticateTask.exception?.message ?: ""))
                    return@addOnCompleteListener
                }

                // A sign-in task can succeed while the player is still not authenticated. That
                // case reports onAuthenticated(false) and stops, so signIn never calls
                // onAuthenticated(true).
                if (!authenticateTask.result.isAuthenticated) {
                    listener.onAuthenticated(false)
                    return@addOnCompleteListener
                }

                PlayGames.getGamesSignInClient(activity)
                    .requestServerSideAccess(clientId, false)
                    .addOnCompleteListener { accessTokenTask ->
                        if (accessTokenTask.isSuccessful && (accessTokenTask.result ?: "").isNotEmpty()) {
                            PlayGames.getPlayersClient(activity).currentPlayerId
                                .addOnCompleteListener { playerIdTask ->
                                    if (playerIdTask.isSuccessful && (playerIdTask.result ?: "").isNotEmpty()) {
                                        // The token is taken from the outer task's result inside
                                        // the nested callback, so both results are available
                                        // together.
                                        val pgsAccessToken = accessTokenTask.result
                                        val playerId = playerIdTask.result
                                        listener.onConnected(playerId, pgsAccessToken)
                                    } else {
                                        val errorMessage = "Getting pgsPlayerId is failed : " +
                                                (playerIdTask.exception?.message ?: "")
                                        listener.onFailed(errorMessage)
                                        // The error is logged after the listener has already been
                                        // notified.
                                        PGSLogger.e(
                                            "[signIn] - $errorMessage",
                                            "PGS_ERROR_GET_CURRENT_PLAYER_ID_ERROR"
                                        )
                                    }
                                }
                        } else {
                            val errorMessage = "Getting pgsAccessToken is failed : " +
                                    (accessTokenTask.exception?.message ?: "")
                            listener.onFailed(errorMessage)
                            PGSLogger.e(
                                "[signIn] - $errorMessage",
                                "PGS_ERROR_REQUEST_SERVER_SIDE_ACCESS_ERROR"
                            )
                        }
                    }
            }
    }

    // 구글 서버인증을 사용하지 않고 구글 플레이 게임즈에 연동하는 메소드
    fun authenticate(activity: Activity, listener: PGSAuthListener) {
        Log.d(TAG, "PGSAuth: authenticate")
        PlayGames.getGamesSignInClient(activity)
            .signIn()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val result = task.result
                    // A successful sign-in passes the flag as it is, so the listener can receive
                    // either true or false here.
                    listener.onAuthenticated(result.isAuthenticated)
                } else {
                    listener.onFailed("Authenticate is failed : " + (task.exception?.message ?: ""))
                }
            }
    }

    companion object {
        private const val TAG = "PGSAuth"
    }
}
