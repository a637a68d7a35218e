/*
 * Connects the platform's channel layer to Play Games Services v2. The signIn, autoSignIn and
 * authenticate methods all go through doSignIn, which first runs validateParams and then hands a
 * PGSAuth listener to a shared, lazily created PGSAuth. A successful signIn stores the player ID
 * and access token through ChannelDataManager, and setChannel later reads them back and sends them
 * to the auth server through ChannelNetwork. The current Activity and application Context are read
 * from ActivityManager on every access rather than held. A single shared instance comes from
 * getInstance.
 */
package com.zalvovan.pgs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.stats.PlayerStats
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.Session
import com.zalvovan.auth.ChannelNetwork
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ChannelManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.plugin.IChannel
import com.zalvovan.storage.ChannelDataManager
import com.zalvovan.util.Utils
import org.json.JSONObject

/**
 * Play Games Services channel implementation of IChannel
 */
class PGSImpl : IChannel {

    /**
     * Receives the outcome of doSignIn; failure paths pass only a Result, so playerId and
     * accessToken keep their empty defaults.
     */
    interface SignInCallback {
        fun onSignIn(result: Result, playerId: String = "", accessToken: String = "")
    }

    /**
     * Picks which PGSAuth call doSignIn makes, and whether onConnected must match the stored
     * channel ID.
     */
    enum class SignInType {
        AUTHENTICATE,
        SIGN_IN,
        AUTO_SIGN_IN
    }

    /**
     * Runs the AUTHENTICATE path and forwards only the Result; nothing is stored.
     */
    fun authenticate(listener: (Result) -> Unit) {
        doSignIn(SignInType.AUTHENTICATE, object : SignInCallback {
            override fun onSignIn(result: Result, playerId: String, accessToken: String) {
                listener(result)
            }
        })
    }

    override fun initialize() {

    }

    /**
     * Created on the first sign-in or authenticate call and reused after that.
     */
    private val mPGSAuth: PGSAuth by lazy { PGSAuth() }

    /**
     * Returns null when sign-in may go ahead, otherwise the Result to report. Checks run in this
     * order: the SDK class is present, the current Activity exists, then the client ID, client
     * secret and app ID meta-data are all non-empty; a blank value counts as missing. Each missing
     * entry adds its own manifest snippet to one message, so a manifest lacking both ID and secret
     * gets both snippets.
     */
    private fun validateParams(): Result? {
        if (!existPGSSDK()) {
            return Result(196611, "Play Games Services v2 SDK is NOT included")
        }

        activity?.let {
            val clientIdCheckFailed = getClientId(it).isEmpty()
            val clientSecretCheckFailed = getClientSecret(it).isEmpty()
            val appIdCheckFailed = getAppId(it).isEmpty()

            if (!clientIdCheckFailed && !clientSecretCheckFailed && !appIdCheckFailed) {
                // Runs only once all three values pass, and reports the plugin version when it
                // differs from the stored one.
                if (isNewVersion(it)) {
                    PGSLog.sendNewVersion(LOG_CHANNEL_NAME, VERSION, gameCode)
                }

                return null // success
            }

            val errorMessage = StringBuilder("please check your AndroidManifest.xml\n")
            if (clientIdCheckFailed) {
                errorMessage.append("clientID not found\n\n" +
                        "<meta-data\n" +
                        "    android:name=\"$GOOGLE_CLIENT_ID\"\n" +
                        "    android:value=\"@string/GOOGLE_CLIENT_ID\" />\n")
            }
            if (clientSecretCheckFailed) {
                errorMessage.append("clientSecret not found\n\n" +
                        "<meta-data\n" +
                        "    android:name=\"$GOOGLE_CLIENT_SECRET\"\n" +
                        "    android:value=\"@string/GOOGLE_CLIENT_SECRET\" />\n")
            }
            if (appIdCheckFailed) {
                errorMessage.append("appID not found\n\n" +
                        "<meta-data\n" +
                        "    android:name=\"com.google.android.gms.games.APP_ID\"\n" +
                        "    android:value=\"@string/gms_app_id\" />\n")
            }
            Log.e(TAG, errorMessage.toString())
            return Result("NETMARBLES_DOMAIN",
                65538,
                errorMessage.toString())
        } ?: kotlin.run {
            return Result(196610, "Activity is null, Please call Session.createSession()")
        }
    }

    /**
     * A failed validation is reported at once through the callback, and PGSAuth is never called.
     * Otherwise the listener maps each PGSAuth outcome to a Result: onConnected gives Success with
     * the IDs, onFailed gives 65538 with the message, and onAuthenticated gives Success with empty
     * IDs or 196609.
     */
    private fun doSignIn(signInType: SignInType, signInCallback: SignInCallback) {
        val validateResult = validateParams()
        if (validateResult != null) {
            signInCallback.onSignIn(validateResult)
            return
        }

        // Captured once, so the listener and the call below use the same Activity even if
        // ActivityManager changes later.
        val activity = this.activity
        val listener = object : PGSAuth.PGSAuthListener {
            override fun onConnected(playerId: String, pgsAccessToken: String) {
                // Auto sign-in is rejected when the connected player differs from the ID saved at
                // the last sign-in; if the Activity is gone by then, the check is skipped and
                // success is reported.
                if (signInType == SignInType.AUTO_SIGN_IN) {
                    activity?.let {
                        if (ChannelDataManager.getConnectedChannelID(it, name) != playerId) {
                            signInCallback.onSignIn(Result(65537, "$name channel user id is not matched"))
                            return
                        }
                    }
                }
                signInCallback.onSignIn(Result(0, "Success"), playerId, pgsAccessToken)
            }

            override fun onFailed(errorMessage: String) {
                signInCallback.onSignIn(Result(65538, errorMessage))
            }

            override fun onAuthenticated(isAuthenticated: Boolean) {
                if (isAuthenticated) {
                    signInCallback.onSignIn(Result(0, "Success"))
                } else {
                    signInCallback.onSignIn(Result(196609, "PGS is NOT Authenticated"))
                }
            }
        }

        // The !! relies on validateParams having returned null, which needs a non-null Activity at
        // that moment.
        if (signInType == SignInType.AUTHENTICATE) {
            mPGSAuth.authenticate(activity!!, listener)
        } else {
            mPGSAuth.signIn(activity!!, listener)
        }
    }

    /**
     * On success, stores the player ID and token, then has ChannelManager look up the player by
     * channel ID, which answers connectToChannelListener; player stats load alongside. Failures
     * and a missing Activity answer the listener directly with an empty list.
     */
    override fun signIn(connectToChannelListener: Session.ConnectToChannelListener) {
        doSignIn(SignInType.SIGN_IN, object : SignInCallback {
            override fun onSignIn(result: Result, playerId: String, accessToken: String) {
                activity?.let {
                    if (result.isSuccess) {
                        ChannelDataManager.setConnectedChannelID(it, name, playerId)
                        ChannelDataManager.setChannelToken(it, name, accessToken)
                        ChannelManager.getInstance().requestPlayerInfoByChannelID(name, playerId, connectToChannelListener)
                        checkPlayerStats()
                    } else {
                        connectToChannelListener.onConnect(result, arrayListOf())
                    }
                } ?: connectToChannelListener.onConnect(Result(196610, "Activity is null"), arrayListOf())
            }
        })
    }

    /**
     * Unlike signIn, this saves only the player ID, leaves the stored token as it is, and always
     * tells the listener the result together with the channel name.
     */
    override fun autoSignIn(channelSignInListener: Session.ChannelSignInListener) {
        Log.v(TAG, "PlayGamesServices-autoSignIn")
        doSignIn(SignInType.AUTO_SIGN_IN, object : SignInCallback {
            override fun onSignIn(result: Result, playerId: String, accessToken: String) {
                activity?.let {
                    if (result.isSuccess) {
                        Log.d(TAG, "PGS, autoSignIn is succeed")
                        ChannelDataManager.setConnectedChannelID(it, name, playerId)
                        checkPlayerStats()
                    } else {
                        Log.d(TAG, "PGS, autoSignIn is failed")
                    }
                    channelSignInListener.onChannelSignIn(result, name)
                } ?: channelSignInListener.onChannelSignIn(Result(196610, "Activity is null"), name)
            }
        })
    }

    /**
     * Clears only the locally stored channel ID and token; no Play Games call is made. Validation
     * runs first, so a missing SDK, Activity or manifest entry ends with that Result and leaves
     * the stored values in place.
     */
    override fun signOut(listener: Session.DisconnectFromChannelListener?) {
        validateParams()?.let {
            listener?.onDisconnect(it)
            return
        }

        ChannelDataManager.setConnectedChannelID(context, name, null)
        ChannelDataManager.setChannelToken(context, name, null)

        listener?.onDisconnect(Result(0, "Success"))
    }

    /**
     * Sends the stored token and player ID, plus the client settings from the manifest, to the
     * gateway to link this channel to targetPlayerID. With no application Context it only logs, so
     * the listener is never called.
     */
    override fun setChannel(playerId: String, targetPlayerID: String, gameToken: String, connectToChannelListener: Session.ConnectToChannelListener) {
        val context = context
        context?.let {
            val channelToken = ChannelDataManager.getChannelToken(it, name)
            val connectedChannelID = ChannelDataManager.getConnectedChannelID(it, name)

            val extras: MutableMap<String, String> = HashMap()
            extras["googleAuthCode"] = channelToken
            extras["googleUserId"] = connectedChannelID
            extras["googleClientId"] = getClientId(it)
            extras["googleClientSercret"] = getClientSecret(it)
            extras["googleAppId"] = getAppId(it)

            ChannelNetwork.setChannel(
                PlatformDetails.getGateWayUrl() ?: "",
                gameCode,
                playerId,
                SessionImpl.getInstance().getDeviceKey(),
                gameToken,
                code.toInt(),
                targetPlayerID,
                Utils.getAndroidID(it),
                extras) { result: Result, data: JSONObject? ->
                val resultCode = result.code
                // Becomes -1 when data is null or lacks errorCode, which the check below treats as
                // a server error.
                val zalvovanAuthServerErrorCode = data?.optInt("errorCode", -1) ?: -1
                val zalvovanAuthServerMsg = data?.optString("errorMessage", "") ?: ""

                // An auth server error code overrides the network result
                var netResult = result
                // Only results 0 and 65538 are reinterpreted; any other code passes through
                // unchanged. Examples: result 0 with errorCode 0 becomes Success; result 65538
                // with errorCode 0 keeps the original result; result 0 with null data gives
                // errorCode -1 and becomes 65538 carrying the server message.
                if (resultCode == 0 || resultCode == 65538) {
                    if (zalvovanAuthServerErrorCode == 0) {
                        if (resultCode == 0) {
                            netResult = Result(0, "Success")
                        }
                    } else {
                        val message = "Zalvovan Auth Server errorCode: $zalvovanAuthServerErrorCode, resultCode: $resultCode, resultMessage: $zalvovanAuthServerMsg"
                        netResult = Result(65538, message)
                    }
                }

                connectToChannelListener.onConnect(netResult, arrayListOf())
            }
        } ?: Log.e(TAG, "context is null")
    }

    override val name: String
        get() = CHANNEL_NAME

    override val code: String
        get() = CHANNEL_CODE

    override val idKey: String
        get() = "googleKey"

    /**
     * Needs both the SDK class and a non-zero Google Play services version meta-data; a resID of 0
     * is treated as missing.
     */
    override fun checkConfiguration(): Boolean {
        if (!existPGSSDK()) {
            Log.w(TAG, "Play Games Services v2 SDK is NOT included")
            return false
        }

        val resID = Utils.getMetaDataInteger(context, GOOGLE_PLAY_VERSION)
        Log.v(TAG, "$GOOGLE_PLAY_VERSION : $resID")
        if (resID == 0) {
            Log.e(TAG, "$GOOGLE_PLAY_VERSION not found\n" +
                    "please check your AndroidManifest.xml\n" +
                    "<meta-data\n" +
                    "android:name=\"$GOOGLE_PLAY_VERSION\"\n" +
                    "android:value=\"@integer/google_play_services_version\"/>\n")
            return false
        }
        return true
    }

    /**
     * Logs the games version meta-data only when the SDK is present and that entry exists.
     */
    override fun print() {
        if (!existPGSSDK()) {
            return
        }
        Utils.getMetaDataString(context, "com.google.android.gms.games.version")?.let {
            android.util.Log.i(TAG, "GooglePlayGames v2 SDK version : $it")
        }
    }

    /**
     * These lifecycle and result hooks need no handling for this channel.
     */
    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {

    }

    override fun provideOption(): Boolean {
        return true
    }

    override fun provideCancelOption(): Boolean {
        return true
    }

    /**
     * Fetches stats for the current Activity without forcing a reload (false), logs a few
     * thresholds, and passes the stats to PGSLog.playerStats. A failed task returns silently, and
     * a null result or null stats are only logged. Nothing happens when no Activity exists.
     */
    private fun checkPlayerStats() {
        activity?.let {
            PlayGames.getPlayerStatsClient(it).loadPlayerStats(false)
                .addOnCompleteListener(object : OnCompleteListener<AnnotatedData<PlayerStats?>?> {
                    override fun onComplete(playerStatsTask: Task<AnnotatedData<PlayerStats?>?>) {
                        if (!playerStatsTask.isSuccessful) {
                            return
                        }

                        val playerStatsAnnotatedData: AnnotatedData<PlayerStats?>? = playerStatsTask.result

                        // Check the data first
                        if (playerStatsAnnotatedData != null) {
                            val data: PlayerStats? = playerStatsAnnotatedData.get()
                            if (data != null) {
                                Log.d(TAG, "Player stats loaded: " + data.daysSinceLastPlayed)

                                // These thresholds affect only debug logging; the full stats go to
                                // PGSLog either way.
                                if (data.daysSinceLastPlayed > 7) {
                                    Log.d(TAG, "It's been longer than a week")
                                }

                                if (data.numberOfSessions > 1000) {
                                    Log.d(TAG, "Veteran player")
                                }

                                PGSLog.playerStats(data)
                            } else {
                                Log.d(TAG, "stats is null")
                            }
                        } else {
                            Log.d(
                                TAG,
                                "Failed to fetch Stats Data status: ${playerStatsTask.exception}"
                            )
                        }
                    }
                })
        }
    }

    /**
     * Read from ActivityManager on each access, so two reads in a row may return different
     * Activities.
     */
    private val activity: Activity?
        get() = ActivityManager.getInstance().activity

    /**
     * Detects the SDK by looking up the PlayGames class by its name.
     */
    private fun existPGSSDK(): Boolean {
        return Utils.containsClass(PGS_PACKAGE_NAME)
    }

    /**
     * Returns true on each change of the stored version and saves VERSION, so later calls return
     * false until VERSION changes again.
     */
    private fun isNewVersion(context: Context): Boolean {
        if (PGSDataManager.getVersion(context) != VERSION) {
            PGSDataManager.setVersion(context, VERSION)
            return true
        }
        return false
    }

    private val context: Context?
        get() = ActivityManager.getInstance().applicationContext

    private val gameCode: String
        get() = ConfigurationImpl.getInstance().gameCode

    private fun getClientId(context: Context) : String {
        return Utils.getMetaDataString(context, GOOGLE_CLIENT_ID) ?: ""
    }

    private fun getClientSecret(context: Context) : String {
        return Utils.getMetaDataString(context, GOOGLE_CLIENT_SECRET) ?: ""
    }

    private fun getAppId(context: Context) : String {
        return Utils.getMetaDataString(context, "com.google.android.gms.games.APP_ID") ?: ""
    }

    companion object {
        private const val TAG = "PGSImpl"
        /**
         * Compared with the stored value in isNewVersion and reported through sendNewVersion.
         */
        private const val VERSION = "4.8.0.2.1"

        /**
         * Exposed as name, and used as the key for the stored channel ID and token.
         */
        const val CHANNEL_NAME = "GooglePlus"
        private const val CHANNEL_CODE = "5"

        private const val GOOGLE_CLIENT_ID = "google.client.id"
        private const val GOOGLE_CLIENT_SECRET = "google.client.secret"
        private const val GOOGLE_PLAY_VERSION = "com.google.android.gms.version"
        private const val PGS_PACKAGE_NAME = "com.google.android.gms.games.PlayGames"

        private const val LOG_CHANNEL_NAME = "PGS"

        private var instance: PGSImpl? = null

        /**
         * Double-checked creation: the unlocked read skips locking after the first call, and the
         * second check inside the lock stops two threads from both creating an instance.
         */
        @JvmStatic
        fun getInstance(): PGSImpl {
            return instance ?: synchronized(this) {
                instance ?: PGSImpl().also {
                    instance = it
                }
            }
        }
    }

    /**
     * Logs the plugin version each time an instance is built.
     */
    constructor() {
        android.util.Log.i(TAG, "[Plug-in Version] $LOG_CHANNEL_NAME : $VERSION")
    }
}
