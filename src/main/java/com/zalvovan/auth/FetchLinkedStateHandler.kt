/*
 * Turns a server reply about a channel's link status into a LinkedState decision and hands it to
 * the listener. invoke first rejects a missing body or a failed result, then reads errorCode from
 * the JSON. With errorCode 0 it parses channel data and compares the owner ID with playerID. With
 * 404 it checks linkedChannelIDAtMyPlayerID instead. Any other code is reported as an error. Every
 * outcome reaches the listener as a Result, a LinkedState and an optional Player.
 */
package com.zalvovan.auth

import android.content.Context

import com.zalvovan.Result

import org.json.JSONException
import org.json.JSONObject

/**
 * Only path and listener shape error reporting; auth parses channel data, context reads stored
 * channels, and the remaining values fill the returned Player.
 */
internal class FetchLinkedStateHandler(
    private val path: String,
    private val listener: (Result, LinkedState, Player?) -> Unit,
    private val auth: Auth,
    private val playerID: String,
    private val gameToken: String?,
    private val region: String?,
    private val joinedCountryCode: String?,
    private val context: Context,
    private val linkedChannelIDAtMyPlayerID: String?
) : (Result, JSONObject?) -> Unit {

    override operator fun invoke(result: Result, response: JSONObject?) {
        // code 65538 still carries a response body to evaluate
        if (response == null || (!result.isSuccess && result.code != 65538)) {
            // Transport-level failure keeps the original detail code, so message "m", status 500
            // and path "/p" give "m : 500 (/p)" under code 1048580.
            listener.invoke(
                Result(
                    1048580,
                    result.detailCode,
                    result.message.toString() + " : " + result.httpStatusCode + " (" + path + ")"
                ), LinkedState.NONE, null
            )
            return
        }

        try {
            // optInt with fallback -1 returns -1 when errorCode is absent or not numeric, so -1
            // marks a missing field.
            val errorCode = response.optInt("errorCode", -1)
            if (errorCode == -1) {
                // A body without errorCode is reported as 1048579, with the same message format as
                // a transport failure.
                listener.invoke(
                    Result(
                        1048579,
                        result.detailCode,
                        result.message.toString() + " : " + result.httpStatusCode + " (" + path + ")"
                    ), LinkedState.NONE, null
                )
                return
            }
            // exist and success together choose one of four LinkedState outcomes below, and
            // channelData stays null unless errorCode is 0.
            var exist = false
            var success = true
            var channelData: Triple<String?, String?, String?>? = null
            when (errorCode) {
                0 -> {
                    channelData = auth.parseChannelData(response)
                    // If channelData is null, null never equals the non-null playerID, so exist
                    // stays false.
                    exist = (channelData?.first) == playerID
                }
                // 404: the channel is not linked to any player yet
                404 -> {
                    success = false
                }
                else -> {
                    // optString yields an empty string when errorMessage is missing; for errorCode
                    // 500 and errorMessage "x" the message reads "errorCode : 500, errorMessage :
                    // x (path)".
                    val errorMessage = response.optString("errorMessage")
                    listener.invoke(
                        Result(
                            1048579,
                            errorCode,
                            "errorCode : $errorCode, errorMessage : $errorMessage ($path)"
                        ), LinkedState.NONE, null
                    )
                    return
                }
            }

            if (success) {
                if (exist) {
                    // The channel's owner is the current player, so the current player's data is
                    // returned with the channels AuthDataManager has on record.
                    listener.invoke(
                        Result(0, "Success"), LinkedState.PRESERVE_CURRENT_PLAYER,
                        Player(
                            playerID,
                            gameToken,
                            region,
                            joinedCountryCode,
                            AuthDataManager.getConnectedChannelsByAuthServer(context)
                        )
                    )
                } else {
                    // The owner differs from playerID, so the Player is built from channelData,
                    // with every field null when channelData is null, and with no game token.
                    listener.invoke(
                        Result(0, "Success"),
                        LinkedState.LOAD_EXIST_PLAYER,
                        Player(channelData?.first, null, channelData?.second, channelData?.third, null)
                    )
                }
            } else {
                // The channel is unlinked; without a linked channel ID the current player is
                // returned as LINK_CURRENT_PLAYER, otherwise an all-null Player as
                // LOAD_NEW_PLAYER.
                if (linkedChannelIDAtMyPlayerID == null) {
                    listener.invoke(
                        Result(0, "Success"), LinkedState.LINK_CURRENT_PLAYER,
                        Player(
                            playerID,
                            gameToken,
                            region,
                            joinedCountryCode,
                            AuthDataManager.getConnectedChannelsByAuthServer(context)
                        )
                    )
                } else {
                    listener.invoke(
                        Result(0, "Success"),
                        LinkedState.LOAD_NEW_PLAYER,
                        Player(null, null, null, null, null)
                    )
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            // Parse failures carry detail code -201, the value LinkCompletionHandler singles out
            // for remapping.
            listener.invoke(
                Result(
                    1048579,
                    -201,
                    e.message.toString() + " (" + path + ")"
                ), LinkedState.NONE, null
            )
        }
    }
}
