/*
 * Receives an advertising ID, then chains two asynchronous owner calls: signIn with newly made
 * identifiers, and on success link with the returned game token. Only when both succeed is the
 * account data written to AuthDataManager and a session event sent; a failure at either step
 * leaves stored data untouched. Selected detail codes are rewritten into new Result values before
 * delivery. Each branch ends in a single apiCallback call, which logs the result and posts a
 * Runnable that hands it to the load listener on the main thread.
 */
package com.zalvovan.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.base.PlatformDetails
import com.zalvovan.util.Utils
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// Signs in with a freshly generated player ID and device key, then links the channel credential to them.
class LoadCredentialAdvertisingCallback internal constructor(
    private val owner: Auth, private val context: Context,
    private val gameCode: String, private val methodName: String,
    private val channelCode: Int, private val authParams: Map<String, Any>?,
    private val loadListener: Auth.LoadListener,
    private val channelKey: String, private val channelID: String
) : Utils.AdvertisingIdCallback {

    override fun onReceived(advertisingId: String) {
        // Hyphens are removed and letters uppercased, so a 36-character UUID becomes 32 uppercase
        // hex characters; deviceKey below is generated the same way but independently.
        val playerID =
            UUID.randomUUID().toString().replace("-", "").uppercase(Locale.ENGLISH)
        val deviceKey =
            UUID.randomUUID().toString().replace("-", "").uppercase(Locale.ENGLISH)
        val nmDeviceKey = owner.getAndroidID(context)
        val countryCode = PlatformDetails.getCountryCode(context)
        owner.signIn(
            gameCode,
            playerID, deviceKey, nmDeviceKey, countryCode, advertisingId
        ) { signInResult: Result, gameToken: String,
            player: JSONObject,
            cipherKeyList: JSONArray? ->
            Log.d("Auth.loadWithCredential", "signInResult: $signInResult")
            if (signInResult.isSuccess) {
                // Runs only after sign-in succeeds, reusing the same playerID and deviceKey with
                // the new gameToken; a null authParams is sent as an empty map.
                owner.link(
                    gameCode, playerID, deviceKey, gameToken,
                    playerID, channelCode, authParams ?: emptyMap(), nmDeviceKey
                ) { linkResult: Result ->
                    Log.d(
                        "Auth.loadWithCredential", "linkResult: $linkResult"
                    )
                    if (linkResult.isSuccess) {
                        // Stored only once link succeeds; the connected channel map built from the
                        // player gets channelKey mapped to channelID, and worldID is written as
                        // null.
                        AuthDataManager.set(
                            context,
                            mapOf(
                                "playerID" to playerID,
                                "deviceKey" to deviceKey,
                                "region" to with(owner) { player.optNullableString("gameRegion") },
                                "joinedCountryCode" to with(owner) { player.optNullableString("joinedCountryCode") },
                                "gameToken" to gameToken,
                                "cipherKeyList" to cipherKeyList,
                                "connectedChannelsByAuthServer" to owner.makeConnectedChannelsFromPlayer(player)
                                    .apply {
                                        set(
                                            channelKey,
                                            channelID
                                        )
                                    },
                                "worldID" to null
                            )
                        )
                        AuthDataManager.sendSessionEvent(2)
                        apiCallback(linkResult, LoadLinkResultCallback(loadListener, linkResult))
                    } else {
                        // Link failure -201 is remapped exactly like sign-in -201 below, keeping
                        // the original message; every other link failure reaches the listener
                        // unchanged.
                        if (linkResult.detailCode == -201) {
                            Result(
                                1048579,
                                -2003201,
                                linkResult.message
                            ).let { apiCallback(it, LoadResultCallback1(loadListener, it)) }
                        } else {
                            apiCallback(linkResult, LoadLinkResultCallback(loadListener, linkResult))
                        }
                    }
                }
            } else {
                // Known sign-in codes are rewritten, e.g. -205 becomes Result(1048577, -2003205)
                // with the original message; -204 and -201 use 1048579 instead, and any other code
                // is passed on as is.
                when (signInResult.detailCode) {
                    -204 -> Result(
                        1048579,
                        -2003204, signInResult.message
                    ).let {
                        apiCallback(it, LoadResultCallback3(loadListener, it))
                    }

                    -205 -> Result(
                        1048577,
                        -2003205, signInResult.message
                    ).let {
                        apiCallback(it, LoadResultCallback5(loadListener, it))
                    }

                    -206 -> Result(
                        1048577,
                        -2003206, signInResult.message
                    ).let { apiCallback(it, LoadResultCallback7(loadListener, it)) }

                    -201 -> Result(
                        1048579,
                        -2003201, signInResult.message
                    ).let {
                        apiCallback(it, LoadResultCallback1(loadListener, it))
                    }

                    else -> apiCallback(signInResult, LoadSignInResultCallback(loadListener, signInResult))
                }
            }
        }
    }

    // Logs the result and delivers it to the listener on the main thread.
    private fun apiCallback(result: Result, callback: Runnable) {
        // Both log lines are written before posting, so they appear even though delivery to the
        // listener is deferred.
        Log.APICallback(methodName, result.toString())
        Log.d(Auth::class.java.canonicalName, "${methodName}_callback $result")
        // A new main-looper Handler is made per call, so the listener runs later on the main
        // thread, after this method has returned.
        Handler(Looper.getMainLooper()).post(callback)
    }
}
