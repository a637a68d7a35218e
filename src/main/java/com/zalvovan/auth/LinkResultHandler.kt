/*
 * Takes the result of a link step. If the link succeeded, it looks up an advertising ID, signs in
 * as newPlayerID, saves the session and reports success. If not, it reports the link error. Each
 * path logs the outcome through Log.APICallback and Log.d, tagged with methodName. It then posts a
 * Runnable to the main looper, so listener.onLoad runs on the main thread whatever thread called
 * invoke. Some detail codes are wrapped in a new Result before delivery, and the rest are passed
 * through unchanged.
 */
package com.zalvovan.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.base.PlatformDetails
import com.zalvovan.util.Utils

internal class LinkResultHandler(
    private val auth: Auth,
    private val methodName: String,
    private val context: Context,
    private val listener: Auth.LoadListener,
    private val gameCode: String,
    private val newPlayerID: String,
    private val deviceKey: String,
    private val nmDeviceKey: String?
) : (Result) -> Unit {
    override fun invoke(linkResult: Result) {
        Log.d("Auth.loadWithCredential", "linkResult: $linkResult")
        // Sign-in runs only after a successful link. The advertising ID lookup uses a callback, so
        // sign-in, saving and reporting all happen inside onReceived, not before invoke returns.
        if (linkResult.isSuccess) {
            Utils.getAdvertisingId(context, object : Utils.AdvertisingIdCallback {
                override fun onReceived(advertisingId: String) {
                    auth.signIn(
                        gameCode,
                        newPlayerID,
                        deviceKey,
                        nmDeviceKey,
                        PlatformDetails.getCountryCode(context),
                        advertisingId
                    ) { signInResult, gameToken, player, cipherKeyList ->
                        Log.d("Auth.loadWithCredential", "signInResult: $signInResult")
                        if (signInResult.isSuccess) {
                            // Session data is saved only when sign-in succeeds. worldID is saved
                            // as null and shownTermsOfService as the string "TRUE". region and
                            // joinedCountryCode are read from the returned player object through
                            // auth's optNullableString.
                            AuthDataManager.set(context, mapOf(
                                "playerID" to newPlayerID,
                                "region" to with(auth) { player.optNullableString("gameRegion") },
                                "joinedCountryCode" to with(auth) { player.optNullableString("joinedCountryCode") },
                                "gameToken" to gameToken,
                                "cipherKeyList" to cipherKeyList,
                                "connectedChannelsByAuthServer" to auth.makeConnectedChannelsFromPlayer(player),
                                "worldID" to null,
                                "shownTermsOfService" to "TRUE"
                            ))

                            // These events are sent only after the session has been saved, event 1
                            // first and then event 3.
                            AuthDataManager.sendSessionEvent(1)
                            AuthDataManager.sendSessionEvent(3)

                            Log.APICallback(methodName, linkResult.toString())
                            Log.d(Auth::class.java.canonicalName, "${methodName}_callback $linkResult")
                            // On success the listener gets linkResult, not signInResult, so
                            // callers see the outcome of the link call.
                            Handler(Looper.getMainLooper()).post(SignInSuccessCallback(listener, linkResult))
                        } else {
                            // Each listed sign-in detail code is wrapped in a new Result and keeps
                            // signInResult's message. -206 becomes (1048577, -2003206), -205
                            // becomes (1048577, -2003205), -204 becomes (1048579, -2003204) and
                            // -201 becomes (1048579, -2003201). In each shown case the new detail
                            // code is -2003000 plus the old one, for example -2003000 + (-206) =
                            // -2003206.
                            when (signInResult.detailCode) {
                                -206 -> {
                                    val result = Result(
                                        1048577,
                                        -2003206,
                                        signInResult.message
                                    )

                                    Log.APICallback(methodName, result.toString())
                                    Log.d(Auth::class.java.canonicalName, "${methodName}_callback $result")
                                    Handler(Looper.getMainLooper()).post(SignInLambda7Callback(listener, result))
                                }
                                -205 -> {
                                    val result = Result(
                                        1048577,
                                        -2003205,
                                        signInResult.message
                                    )

                                    Log.APICallback(methodName, result.toString())
                                    Log.d(Auth::class.java.canonicalName, "${methodName}_callback $result")
                                    Handler(Looper.getMainLooper()).post(SignInLambda5Callback(listener, result))
                                }
                                -204 -> {
                                    val result = Result(
                                        1048579,
                                        -2003204,
                                        signInResult.message
                                    )

                                    Log.APICallback(methodName, result.toString())
                                    Log.d(Auth::class.java.canonicalName, "${methodName}_callback $result")
                                    Handler(Looper.getMainLooper()).post(SignInLambda3Callback(listener, result))
                                }
                                -201 -> {
                                    val result = Result(
                                        1048579,
                                        -2003201,
                                        signInResult.message
                                    )

                                    Log.APICallback(methodName, result.toString())
                                    Log.d(Auth::class.java.canonicalName, "${methodName}_callback $result")
                                    Handler(Looper.getMainLooper()).post(SignInLambda1Callback(listener, result))
                                }
                                else -> {
                                    // Any other failed sign-in goes to the listener unchanged.
                                    Log.APICallback(methodName, signInResult.toString())
                                    Log.d(Auth::class.java.canonicalName, "${methodName}_callback $signInResult")
                                    Handler(Looper.getMainLooper()).post(SignInDefaultCallback(listener, signInResult))
                                }
                            }
                        }
                    }
                }
            })
        } else {
            // On link failure only detail code -201 is wrapped, as (1048579, -2003201) with the
            // link's message. This is the same pair the sign-in -201 case produces.
            if (linkResult.detailCode == -201) {
                val result = Result(
                    1048579,
                    -2003201,
                    linkResult.message
                )

                Log.APICallback(methodName, result.toString())
                Log.d(Auth::class.java.canonicalName, "${methodName}_callback $result")
                Handler(Looper.getMainLooper()).post(LinkLambda1Callback(listener, result))
            } else {
                // Any other link failure is passed on unchanged, so the caller sees the link's own
                // codes.
                Log.APICallback(methodName, linkResult.toString())
                Log.d(Auth::class.java.canonicalName, "${methodName}_callback $linkResult")
                Handler(Looper.getMainLooper()).post(LinkCallback(listener, linkResult))
            }
        }
    }
}
