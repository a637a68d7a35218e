/*
 * Links third-party channel accounts (identified by a Credential's channelCode, channelKey and
 * userID) to the game's player accounts, and reports how a credential relates to the current
 * player. Each public method logs its call through apiCall, then validates the credential and the
 * session values read from Configuration and AuthDataManager, stopping at the first failure. Next,
 * fetchLinkedState either settles the LinkedState locally or asks ChannelNetwork.getChannel. The
 * caller then branches on that state: it links through ChannelNetwork.setChannel, fetches an
 * advertising ID first, or reports straight away. Every result this class reports itself goes
 * through apiCallback, which logs it and posts the listener call to the main thread.
 */
package com.zalvovan.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.SessionNetwork
import com.zalvovan.util.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Declares no properties, so every call reads its session data again from AuthDataManager and
 * Configuration and shares no state with other calls on the same instance.
 */
internal class Auth {
    /**
     * Receives the outcome of loadWithCredential; results that loadWithCredential reports itself
     * arrive on the main thread via apiCallback.
     */
    interface LoadListener {
        fun onLoad(result: Result)
    }

    /**
     * Receives the outcome of linkWithCredential. The linking branch passes this listener to
     * LinkCompletionHandler; every other branch posts to it via apiCallback.
     */
    interface LinkListener {
        fun onLink(result: Result)
    }

    /**
     * Receives the fetched state together with the player that fetchLinkedState resolved;
     * validation failures pass LinkedState.ERROR and a null player.
     */
    interface FetchLinkedStateListener {
        fun onFetch(result: Result, linkedState: LinkedState, player: Player?)
    }

    /**
     * Link a user account to the currently logged-in player account.
     *
     * Integrate the account of the channel (such as Facebook) the user is to be logged in with to the currently logged-in Zalvovan account.
     * After signing in to Zalvovan and preparing for API calls by creating a session, you can link a user'saccount by using this method.
     *
     * @param context Current context.
     * @param credential Credential object with information for linking the account.
     * @param listener LinkListener to notify the results.
     */
    fun linkWithCredential(context: Context, credential: Credential, listener: LinkListener) {
        val methodName = "Auth.linkWithCredential"
        // Logs every argument, including the credential's toString, before any check runs, so
        // failed calls are logged too.
        apiCall(
            methodName,
            "Parameters\n" + "context : $context\n" + "credential : $credential\n" + "listener : $listener"
        )

        // Checks run in a fixed order (channelCode, channelKey, userID, gameCode, playerID,
        // deviceKey, gameToken), and only the first failure is reported. Credential errors here
        // use -20021xx and session errors use -20020xx. For example, a negative channelCode yields
        // -2002101 even if the session is also missing.
        val channelCode = credential.channelCode
        if (channelCode < 0) {
            val errorResult =
                Result(
                    1048578,
                    -2002101,
                    "credential.channelCode must be greater than or equal to 0."
                )
            // apiCallback only posts the listener call, so the listener runs after this method has
            // returned; the return keeps later checks from posting a second result.
            apiCallback(methodName, errorResult) { listener.onLink(errorResult) }
            return
        }

        val channelKey = credential.channelKey
        if (channelKey.isBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2002102,
                    "credential.channelKey is null or empty."
                )
            apiCallback(methodName, errorResult) { listener.onLink(errorResult) }
            return
        }

        val channelID = credential.userID
        if (channelID.isBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2002103,
                    "credential.userID is null or empty."
                )
            apiCallback(methodName, errorResult) { listener.onLink(errorResult) }
            return
        }
        // Snapshotted into a plain map up front. In this method it is used only when the
        // LINK_CURRENT_PLAYER branch calls link.
        val authParams = credential.authParams.toMap()

        // The messages point to ordering: gameCode and playerID must exist after session creation,
        // and deviceKey and gameToken after sign-in, before any of the credential methods can
        // pass.
        val gameCode = Configuration.getGameCode()
        if (gameCode.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2002004,
                    "gameCode is null or empty. try again after createSession."
                )
            apiCallback(methodName, errorResult) { listener.onLink(errorResult) }
            return
        }

        val playerID = AuthDataManager.getPlayerID(context)
        if (playerID.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2002001,
                    "playerID is null or empty. try again after createSession."
                )
            apiCallback(methodName, errorResult) { listener.onLink(errorResult) }
            return
        }

        val deviceKey = AuthDataManager.getDeviceKey(context)
        if (deviceKey.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2002002,
                    "deviceKey is null or empty. try again after signIn."
                )
            apiCallback(methodName, errorResult) { listener.onLink(errorResult) }
            return
        }

        val gameToken = AuthDataManager.getGameToken(context)
        if (gameToken.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2002003,
                    "gameToken is null or empty. try again after signIn."
                )
            apiCallback(methodName, errorResult) { listener.onLink(errorResult) }
            return
        }

        // The lambda may run synchronously when the credential is already linked locally, or later
        // from FetchLinkedStateHandler after the network reply, so it must not rely on code after
        // this call.
        fetchLinkedState(
            context,
            gameCode,
            playerID,
            gameToken,
            channelCode,
            channelKey,
            channelID
        ) { fetchResult, linkedState, player ->
            Log.d(
                "Auth.loadWithCredential",
                "fetchResult: $fetchResult, linkedState: $linkedState, player: $player"
            )
            // A fetch failure with detailCode -201 is rewrapped with this method's own code
            // -2002201 but keeps the server message; any other failure is forwarded unchanged.
            if (!fetchResult.isSuccess) {
                when (fetchResult.detailCode) {
                    -201 -> {
                        val errorResult =
                            Result(
                                1048579,
                                -2002201,
                                fetchResult.message
                            )
                        apiCallback(methodName, errorResult) { listener.onLink(errorResult) }
                    }

                    else -> {
                        apiCallback(methodName, fetchResult) { listener.onLink(fetchResult) }
                    }
                }
                // Leaves only the lambda, so a failed fetch never reaches the state dispatch
                // below.
                return@fetchLinkedState
            }

            when (linkedState) {
                LinkedState.LINK_CURRENT_PLAYER -> {
                    // The current player is its own link target here, so playerID is passed both
                    // as the caller and as targetPlayerID, and the possibly null Android ID goes
                    // in as nmDeviceKey.
                    link(
                        gameCode,
                        playerID,
                        deviceKey,
                        gameToken,
                        playerID,
                        channelCode,
                        authParams,
                        getAndroidID(context),
                        LinkCompletionHandler(
                            this@Auth,
                            methodName,
                            context,
                            channelKey,
                            channelID,
                            listener
                        )
                    )
                }

                // The channel account is already linked to this player, so nothing is sent and the
                // result is Result(0, "Success : PRESERVE_CURRENT_PLAYER").
                LinkedState.PRESERVE_CURRENT_PLAYER -> {
                    val result = Result(0, "Success : ${linkedState.name}")
                    apiCallback(methodName, result) { listener.onLink(result) }
                }

                else -> {
                    // Covers every other state, including LOAD_NEW_PLAYER, LOAD_EXIST_PLAYER and
                    // ERROR. The state's name is appended to the message, for example "Unable to
                    // link to current player. : LOAD_EXIST_PLAYER".
                    val result =
                        Result(
                            1048577,
                            -2002203,
                            "Unable to link to current player. : ${linkedState.name}"
                        )
                    apiCallback(methodName, result) { listener.onLink(result) }
                }
            }
        }
    }

    /**
     * Load the player linked with a user account.
     *
     * Loads a new or existing player associated with the credential, or keeps the current player
     * if the credential's account is already linked to it.
     *
     * @param context Current context.
     * @param credential Credential object with information for linking the account.
     * @param listener LoadListener to notify the results.
     */
    fun loadWithCredential(context: Context, credential: Credential, listener: LoadListener) {
        // Follows the same validation order as linkWithCredential, with its own code range:
        // -20031xx for credential errors and -20030xx for session errors.
        val methodName = "Auth.loadWithCredential"
        apiCall(
            methodName,
            "Parameters\n" + "context : $context\n" + "credential : $credential\n" + "listener : $listener"
        )

        val channelCode = credential.channelCode
        if (channelCode < 0) {
            val errorResult =
                Result(
                    1048578,
                    -2003101,
                    "credential.channelCode must be greater than or equal to 0."
                )
            apiCallback(methodName, errorResult) { listener.onLoad(errorResult) }
            return
        }

        val channelKey = credential.channelKey
        if (channelKey.isBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2003102,
                    "credential.channelKey is null or empty."
                )
            apiCallback(methodName, errorResult) { listener.onLoad(errorResult) }
            return
        }

        val channelID = credential.userID
        if (channelID.isBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2003103,
                    "credential.userID is null or empty."
                )
            apiCallback(methodName, errorResult) { listener.onLoad(errorResult) }
            return
        }
        // Forwarded to both the new-player and the existing-player branches below.
        val authParams = credential.authParams.toMap()

        val gameCode = Configuration.getGameCode()
        if (gameCode.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2003004,
                    "gameCode is null or empty. try again after createSession."
                )
            apiCallback(methodName, errorResult) { listener.onLoad(errorResult) }
            return
        }

        val playerID = AuthDataManager.getPlayerID(context)
        if (playerID.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2003001,
                    "playerID is null or empty. try again after createSession."
                )
            apiCallback(methodName, errorResult) { listener.onLoad(errorResult) }
            return
        }

        val deviceKey = AuthDataManager.getDeviceKey(context)
        if (deviceKey.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2003002,
                    "deviceKey is null or empty. try again after signIn."
                )
            apiCallback(methodName, errorResult) { listener.onLoad(errorResult) }
            return
        }

        val gameToken = AuthDataManager.getGameToken(context)
        if (gameToken.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2003003,
                    "gameToken is null or empty. try again after signIn."
                )
            apiCallback(methodName, errorResult) { listener.onLoad(errorResult) }
            return
        }

        // Same resolution step as in linkWithCredential. Here the LinkedState decides whether a
        // new player, an existing one or the current one is used.
        fetchLinkedState(
            context,
            gameCode,
            playerID,
            gameToken,
            channelCode,
            channelKey,
            channelID
        ) { fetchResult, linkedState, player ->
            Log.d(
                "Auth.loadWithCredential",
                "fetchResult: $fetchResult, linkedState: $linkedState, player: $player"
            )
            // As in linkWithCredential, a -201 failure becomes -2003201 with the original message,
            // and other failures pass through as they are.
            if (!fetchResult.isSuccess) {
                when (fetchResult.detailCode) {
                    -201 -> {
                        val errorResult =
                            Result(
                                1048579,
                                -2003201,
                                fetchResult.message
                            )
                        apiCallback(methodName, errorResult) { listener.onLoad(errorResult) }
                    }

                    else -> {
                        apiCallback(methodName, fetchResult) { listener.onLoad(fetchResult) }
                    }
                }
                return@fetchLinkedState
            }

            when (linkedState) {
                LinkedState.LOAD_NEW_PLAYER -> {
                    // Looking up the advertising ID is asynchronous, so the new-player path
                    // continues in LoadCredentialAdvertisingCallback, which receives the values
                    // gathered here.
                    Utils.getAdvertisingId(
                        context,
                        LoadCredentialAdvertisingCallback(
                            this@Auth,
                            context,
                            gameCode,
                            methodName,
                            channelCode,
                            authParams,
                            listener,
                            channelKey,
                            channelID
                        )
                    )
                }

                LinkedState.LOAD_EXIST_PLAYER -> {
                    // In this branch the target is the player returned by the fetch rather than
                    // the current one. If player is null, targetPlayerID becomes an empty string.
                    val nmDeviceKey = getAndroidID(context)
                    val linkPlayerID = player?.playerID ?: ""
                    // The call still authenticates with the current player's playerID, deviceKey
                    // and gameToken. LinkResultHandler gets the target ID and both device keys to
                    // finish the load.
                    link(
                        gameCode,
                        playerID,
                        deviceKey,
                        gameToken,
                        linkPlayerID,
                        channelCode,
                        authParams,
                        nmDeviceKey,
                        LinkResultHandler(
                            this@Auth,
                            methodName,
                            context,
                            listener,
                            gameCode,
                            linkPlayerID,
                            deviceKey,
                            nmDeviceKey
                        )
                    )
                }

                // Already linked to the current player, so it is kept and the call succeeds
                // without any network request.
                LinkedState.PRESERVE_CURRENT_PLAYER -> {
                    val result = Result(0, "Success : ${linkedState.name}")
                    apiCallback(methodName, result) { listener.onLoad(result) }
                }

                else -> {
                    // Reached by LINK_CURRENT_PLAYER, ERROR and any state not handled above,
                    // reported with -2003203.
                    val result =
                        Result(
                            1048577,
                            -2003203,
                            "Unable to load player. : ${linkedState.name}"
                        )
                    apiCallback(methodName, result) { listener.onLoad(result) }
                }
            }
        }
    }

    /**
     * Fetch the state of a user after he linked his/her account with a channel service
     *
     * @param context Current context.
     * @param credential Credential object with information for fetching channel state
     * @param listener FetchLinkedStateListener to notify the results.
     */
    fun fetchLinkedStateWithCredential(
        context: Context,
        credential: Credential,
        listener: FetchLinkedStateListener
    ) {
        // Same checks as the other two methods, using codes -20011xx and -20010xx. Validation
        // failures always report LinkedState.ERROR with a null player.
        val methodName = "Auth.fetchLinkedStateWithCredential"
        apiCall(
            methodName,
            "Parameters\n" + "context : $context\n" + "credential : $credential\n" + "listener : $listener"
        )

        val channelCode = credential.channelCode
        if (channelCode < 0) {
            val errorResult =
                Result(
                    1048578,
                    -2001101,
                    "credential.channelCode must be greater than or equal to 0."
                )
            apiCallback(methodName, errorResult) { listener.onFetch(errorResult, LinkedState.ERROR, null) }
            return
        }

        val channelKey = credential.channelKey
        if (channelKey.isBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2001102,
                    "credential.channelKey is null or empty."
                )
            apiCallback(methodName, errorResult) { listener.onFetch(errorResult, LinkedState.ERROR, null) }
            return
        }

        val channelID = credential.userID
        if (channelID.isBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2001103,
                    "credential.userID is null or empty."
                )
            apiCallback(methodName, errorResult) { listener.onFetch(errorResult, LinkedState.ERROR, null) }
            return
        }

        val gameCode = Configuration.getGameCode()
        if (gameCode.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2001004,
                    "gameCode is null or empty. try again after createSession."
                )
            apiCallback(methodName, errorResult) { listener.onFetch(errorResult, LinkedState.ERROR, null) }
            return
        }

        val playerID = AuthDataManager.getPlayerID(context)
        if (playerID.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2001001,
                    "playerID is null or empty. try again after createSession."
                )
            apiCallback(methodName, errorResult) { listener.onFetch(errorResult, LinkedState.ERROR, null) }
            return
        }

        val deviceKey = AuthDataManager.getDeviceKey(context)
        if (deviceKey.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2001002,
                    "deviceKey is null or empty. try again after signIn."
                )
            apiCallback(methodName, errorResult) { listener.onFetch(errorResult, LinkedState.ERROR, null) }
            return
        }

        val gameToken = AuthDataManager.getGameToken(context)
        if (gameToken.isNullOrBlank()) {
            val errorResult =
                Result(
                    1048578,
                    -2001003,
                    "gameToken is null or empty. try again after signIn."
                )
            apiCallback(methodName, errorResult) { listener.onFetch(errorResult, LinkedState.ERROR, null) }
            return
        }

        fetchLinkedState(
            context,
            gameCode,
            playerID,
            gameToken,
            channelCode,
            channelKey,
            channelID
        ) { fetchResult, linkedState, player ->
            Log.d(
                "Auth.loadWithCredential",
                "fetchResult: $fetchResult, linkedState: $linkedState, player: $player"
            )
            // Unlike link and load, this method has no isSuccess gate: the state and player from
            // the fetch are always forwarded, and only detailCode -201 is rewrapped, as -2001201.
            if (fetchResult.detailCode == -201) {
                val errorResult =
                    Result(
                        1048579,
                        -2001201,
                        fetchResult.message
                    )
                apiCallback(methodName, errorResult) { listener.onFetch(errorResult, linkedState, player) }
            } else {
                apiCallback(methodName, fetchResult) { listener.onFetch(fetchResult, linkedState , player) }
            }
        }
    }

    /**
     * Gets player account information that is currently logged in.
     *
     * @param context Current context.
     * @return Player object that contains the player information.
     */
    fun getCurrentPlayer(context: Context): Player {
        val methodName = "Auth.getCurrentPlayer"
        apiCall(
            methodName,
            "Parameters\n" + "context : $context"
        )

        // Reads the stored values without validating them and makes no request, so before a
        // session exists the Player holds whatever these getters return for missing data.
        val playerID = AuthDataManager.getPlayerID(context)
        val gameToken = AuthDataManager.getGameToken(context)
        val region = AuthDataManager.getRegion(context)
        val joinedCountryCode = AuthDataManager.getJoinedCountryCode(context)
        val connectedChannel = AuthDataManager.getConnectedChannelsByAuthServer(context)
        val currentPlayer = Player(playerID, gameToken, region, joinedCountryCode, connectedChannel)

        // Logs the built Player through its toString as this call's return value.
        apiReturn(methodName, currentPlayer.toString())
        return currentPlayer
    }

    /**
     * Read through the application context. Settings.Secure.getString may return null, which is
     * why every nmDeviceKey parameter is nullable.
     */
    internal fun getAndroidID(context: Context): String? {
        return Settings.Secure.getString(
            context.applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    /**
     * Keeps string-valued fields whose names contain "Key" (case-sensitive) and are not exactly
     * "deviceKey". For example,
     * {"facebookKey":"123","deviceKey":"d","playerId":"p","googleKey":""} gives {facebookKey=123}.
     */
    internal fun makeConnectedChannelsFromPlayer(player: JSONObject): MutableMap<String, String> {
        val channels = HashMap<String, String>()
        val iterator = player.keys()

        while (iterator.hasNext()) {
            val channel = iterator.next()

            // Null or blank names, names without "Key", and the device key field are skipped.
            if (channel.isNullOrBlank() || !channel.contains("Key") || channel == "deviceKey") continue

            val channelID = player.getString(channel)
            // An empty or blank channel value is skipped, so unlinked channels are left out of the
            // map.
            if (channelID.isNullOrBlank()) continue

            try {
                channels[channel] = channelID
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return channels
    }

    @Suppress("RedundantNullableReturnType")
    private fun getLinkedChannelID(context: Context, channelKey: String): String? {
        val connectedChannels =
            AuthDataManager.getConnectedChannelsByAuthServer(context)

        // Returns null both when no channel map is stored and when this channelKey has no entry,
        // so fetchLinkedState treats the two cases the same.
        if (connectedChannels != null && connectedChannels.containsKey(channelKey)) {
            return connectedChannels[channelKey]
        }
        return null
    }

    @Throws(JSONException::class)
    internal fun parseChannelData(jsonObject: JSONObject): Triple<String, String, String> {
        // Requires resultData with string playerId and gameRegion and throws JSONException if
        // either is missing. A missing joinedCountryCode becomes "". The Triple order is
        // (playerId, gameRegion, joinedCountryCode).
        val resultData = jsonObject.getJSONObject("resultData")
        val playerId = resultData.getString("playerId")
        val gameRegion = resultData.getString("gameRegion")
        val joinedCountryCode = resultData.optString("joinedCountryCode", "")
        return Triple(playerId, gameRegion, joinedCountryCode)
    }

    private fun fetchLinkedState(
        context: Context,
        gameCode: String,
        playerID: String,
        gameToken: String,
        channelCode: Int,
        channelKey: String,
        channelID: String,
        listener: (Result, LinkedState, Player?) -> Unit
    ) {
        // The locally stored link, region and country code are read once and reused both for the
        // local result and by FetchLinkedStateHandler.
        val linkedChannelID = getLinkedChannelID(context, channelKey)
        val region = AuthDataManager.getRegion(context)
        val joinedCountryCode = AuthDataManager.getJoinedCountryCode(context)

        // The callers reject a blank channelID, so a null linkedChannelID never matches here. A
        // match means the credential's account is already linked to this player, so the result
        // comes from stored data with no request.
        if (linkedChannelID == channelID) {
            val result = Result(0, "Success")
            listener(
                result,
                LinkedState.PRESERVE_CURRENT_PLAYER,
                Player(
                    playerID,
                    gameToken,
                    region,
                    joinedCountryCode,
                    AuthDataManager.getConnectedChannelsByAuthServer(context)
                )
            )
            return
        }

        // The path is computed here only so FetchLinkedStateHandler can identify the request. The
        // request itself is made with the separate arguments below.
        val path = ChannelNetwork.makeChannelGetPath(channelCode, channelID)

        // The credential's user ID is sent as the channelKey argument. The handler receives the
        // stored linkedChannelID, region and country code to build its LinkedState and Player from
        // the reply.
        ChannelNetwork.getChannel(
            host = PlatformDetails.getGatewayUrlAuth(),
            gameCode = gameCode,
            playerID = playerID,
            gameToken = gameToken,
            channelCode = channelCode,
            channelKey = channelID,
            listener = FetchLinkedStateHandler(
                path,
                listener,
                this@Auth,
                playerID,
                gameToken,
                region,
                joinedCountryCode,
                context,
                linkedChannelID
            )
        )
    }

    internal fun link(
        gameCode: String,
        playerID: String,
        deviceKey: String,
        gameToken: String,
        targetPlayerID: String,
        channelCode: Int,
        authParams: Map<String, Any>,
        nmDeviceKey: String?,
        listener: (Result) -> Unit
    ) {
        // Converts every auth parameter value to a string with toString before sending; for
        // example, {"expires": 3600} becomes {"expires": "3600"}.
        val sAuthParams = HashMap<String, String>().apply {
            authParams.forEach {
                this[it.key] = it.value.toString()
            }
        }

        // Built from the caller's playerID, not the target, and passed only to
        // LinkResponseHandler.
        val path = ChannelNetwork.makeChannelSetPath(playerID, channelCode)

        ChannelNetwork.setChannel(
            host = PlatformDetails.getGatewayUrlAuth(),
            gameCode = gameCode,
            playerID = playerID,
            deviceKey = deviceKey,
            gameToken = gameToken,
            channelCode = channelCode,
            targetPlayerId = targetPlayerID,
            nmDeviceKey = nmDeviceKey,
            additionalParams = sAuthParams,
            listener = LinkResponseHandler(
                path,
                listener
            )
        )
    }

    internal fun signIn(
        gameCode: String,
        playerID: String,
        deviceKey: String,
        nmDeviceKey: String?,
        countryCode: String?,
        advertisingID: String?,
        listener: (Result, String, JSONObject, JSONArray?) -> Unit
    ) {
        // The path is passed to SignInResultHandler to identify the request.
        val path = SessionNetwork.makeSignInPath(playerID, deviceKey)

        // Sends the sign-in to the auth gateway URL from PlatformDetails. The nullable device key,
        // country code and advertising ID are passed through unchanged.
        SessionNetwork.signIn(
            host = PlatformDetails.getGatewayUrlAuth(),
            playerID = playerID,
            deviceKey = deviceKey,
            gameCode = gameCode,
            nmDeviceKey = nmDeviceKey,
            countryCode = countryCode,
            adId = advertisingID,
            listener = SignInResultHandler(
                path,
                listener
            )
        )
    }

    /**
     * Writes the call both to the API call log and to the debug log, tagged with this class's
     * canonical name.
     */
    private fun apiCall(method: String, params: String) {
        Log.APICalled(method, params)
        Log.d(this::class.java.canonicalName, "$method $params")
    }

    private fun apiReturn(method: String, returnValue: String) {
        Log.APIReturn(method, returnValue)
        Log.d(this::class.java.canonicalName, returnValue)
    }

    /**
     * Logging happens at once on the calling thread, while the listener action runs later on the
     * main thread through a new Handler each time. This is why even immediate validation errors
     * reach listeners asynchronously.
     */
    private fun apiCallback(method: String, result: Result, action: () -> Unit) {
        Log.APICallback(method, result.toString())
        Log.d(this::class.java.canonicalName, "${method}_callback $result")
        Handler(Looper.getMainLooper()).post { action() }
    }

    @Suppress("RedundantNullableReturnType")
    internal fun JSONObject.optNullableString(name: String): String? {
        // Returns null both for a missing key and for an explicit JSON null, where getString would
        // throw or not return null.
        return if (has(name) && !isNull(name)) getString(name) else null
    }
}
