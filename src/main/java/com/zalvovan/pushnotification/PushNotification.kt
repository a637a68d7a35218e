/*
 * Registers the device for push notifications and manages its push settings. Calls that talk to
 * the server first fetch an FCM token. The token and the current configuration, auth, platform and
 * device data are collected into a PushData snapshot. That snapshot is validated and posted as
 * JSON to the push devices endpoint. The three allow states (notice, game, night) are packed into
 * the decimal digits of one integer flag. Persistent state lives behind
 * PushNotificationDataManager, which getPushDM creates anew on each call. Early results from
 * updatePushToServer are posted to callers through a main-thread Handler.
 */
package com.zalvovan.pushnotification

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.firebase.messaging.FirebaseMessaging
import com.zalvovan.Configuration
import com.zalvovan.Result
import com.zalvovan.auth.AuthDataManager
import com.zalvovan.base.GameDetails
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.NetworkHelper
import com.zalvovan.pushnotification.impl.PushNotificationDataManager
import com.zalvovan.pushnotification.impl.PushNotificationLog
import com.zalvovan.pushnotification.impl.PushNotificationLogger
import com.zalvovan.pushnotification.notification.NotificationChannelManager
import com.zalvovan.pushnotification.notification.NotificationUtils
import com.zalvovan.pushnotification.permission.PermissionRequestManager
import com.zalvovan.util.Utils
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

object PushNotification {

    private const val tag = "PushNotification"

    /**
     * Runs when the object is first initialized, so the GameDetails and AuthDataManager listeners
     * are added once per process. Reading a const val such as VERSION is inlined at compile time
     * and does not run this block.
     */
    init {
        Log.i(tag, "[Plug-in Version] PushNotification : $VERSION")

        GameDetails.addListener(GameDetailsListener)

        AuthDataManager.addListener(AuthDataManagerListener)
    }

    const val VERSION: String = "4.9.0.3.1"
    /**
     * Sent as operateType in the request body. Only U is subject to the unchanged-data shortcut in
     * updatePushToServer.
     */
    private const val NM_PUSH_OPERATE_TYPE_UPDATE: String = "U"
    private const val NM_PUSH_OPERATE_TYPE_DELETE: String = "D"

    /**
     * Values passed to NotificationPermissionResultListener. NONE means the runtime notification
     * permission does not apply: either the device is below API 33, or the app targets below 33.
     */
    const val PERMISSION_CODE_GRANTED: Int = 0
    const val PERMISSION_CODE_DENIED: Int = -1
    const val PERMISSION_CODE_NONE: Int = -99

    /**
     * 푸시 알림의 허용/비허용 상태를 지정하기 위하여 사용된다.
     *
     * - NONE: 지정되지 않거나 지정 전 또는 지정 취소를 의미한다.
     * - ON: 수신 허용 상태를 의미한다.
     * - OFF: 수신 비허용 상태를 의미한다.
     *
     */
    enum class AllowType {
        NONE,
        ON,
        OFF
    }

    /**
     * 푸시 알림의 허용/비허용 상태값을 묶은 타입
     *
     * @param notice 안내성 푸시 알림의 허용/비허용 상태값
     * @param game 게임성 푸시 알림의 허용/비허용 상태값
     * @param nightNotice 야간 푸시 알림의 허용/비허용 상태값
     */
    data class AllowTypes(
        val notice: AllowType,
        val game: AllowType,
        val nightNotice: AllowType
    )

    /**
     * 리스너 결과를 전달하기 위한 핸들러
     */
    internal val handler: Handler by lazy {
        /**
         * Created on first use. Anything posted through it runs on the main thread, whatever
         * thread posted it.
         */
        Handler(Looper.getMainLooper())
    }

    /**
     * 커스텀 알림 채널 갱신 여부
     */
    @JvmField
    internal var isUpdateCustomChannels: Boolean = false

    /**
     * 서버에 등록할 푸시 정보
     */
    internal data class PushData(
        val gameCode: String,
        val playerID: String,
        val deviceKey: String,
        val pushAllowFlag: Int,
        val gameToken: String,
        val registrationId: String,
        val version: String,
        val appVersion: String,
        val countryCode: String,
        val joinedCountryCode: String,
        val region: String,
        val timeZone: String,
        val zone: String,
        val worldID: String,
        val locale: String,
        val pushDM: PushNotificationDataManager
    )

    /**
     * Returns true if auto registration is enabled. Otherwise it returns true if
     * registerForRemoteNotification has set callRegister. It is false only when both flags are
     * off.
     */
    internal fun checkRegisterPush(context: Context): Boolean {
        val pushDM = getPushDM(context)
        val ret: Boolean

        if (pushDM.autoEnabled()) {
            ret = true
            com.zalvovan.Log.v(tag, "checkRegisterPush:autoEnabled($ret)")
        } else {
            if (pushDM.callRegister()) {
                ret = true
                com.zalvovan.Log.v(tag, "checkRegisterPush:callRegister($ret)")
            } else {
                ret = false
                com.zalvovan.Log.v(tag, "checkRegisterPush:autoEnabled($ret):isRegistered($ret)")
            }
        }

        return ret
    }

    /**
     * Has a side effect: on a mismatch it stores VERSION. So it returns true only on the first
     * call after the version changes, and false on every later call.
     */
    internal fun isNewVersion(context: Context): Boolean {
        val pushDM = getPushDM(context)

        return if (pushDM.version != VERSION) {
            pushDM.version = VERSION
            true
        } else {
            false
        }
    }

    /**
     * Builds the comma-separated key=value fingerprint that needToUpdatePush compares. deviceKey,
     * pushAllowFlag, gameCode and gameToken are not included, so a change in those alone does not
     * count as a difference.
     */
    internal fun makePushInfoWithPushData(pushData: PushData): String {
        val sb = StringBuilder()

        sb.append("SDKVersion=").append(pushData.version)
        sb.append(",PlayerID=").append(pushData.playerID)
        sb.append(",RegistrationID=").append(pushData.registrationId)
        sb.append(",AppVersion=").append(pushData.appVersion)
        sb.append(",Locale=").append(pushData.locale)
        sb.append(",CountryCode=").append(pushData.countryCode)
        sb.append(",JoinedCountryCode=").append(pushData.joinedCountryCode)
        sb.append(",Region=").append(pushData.region)
        sb.append(",TimeZone=").append(pushData.timeZone)
        sb.append(",WorldID=").append(pushData.worldID)
        sb.append(",Zone=").append(pushData.zone)

        return sb.toString()
    }

    /**
     * lcoal에 저장된 값과 현재 데이터를 비교 후 업데이트 여부 return
     *
     * @return 업데이트 여부
     */
    private fun needToUpdatePush(pushData: PushData): Boolean {
        // Uses exact string equality, so a change in any field, even Locale or TimeZone, triggers
        // an update. When nothing is stored, loadPushInfo gives null, which never equals the built
        // string, so the result is true.
        val pushInfo = makePushInfoWithPushData(pushData)
        val savedPushInfo = pushData.pushDM.loadPushInfo()

        if (pushInfo == savedPushInfo) {
            com.zalvovan.Log.v(tag, "savedPushInfo : $savedPushInfo")
        } else {
            com.zalvovan.Log.v(tag, "savedPushInfo : $savedPushInfo")
            com.zalvovan.Log.v(tag, "pushInfo : $pushInfo")

            return true
        }

        return false
    }

    /**
     * Fallback path used when the session supplies no pushUpdatePath URL.
     */
    private const val confUpdatePath = "/push/v4/devices"

    /**
     * Only clears the autoEnabled flag that checkRegisterPush reads. Nothing is sent to the server
     * here.
     */
    fun disableAutoRegister(context: Context) {
        PushNotificationLog.printAPICalledLog("void", context)

        getPushDM(context).setAutoEnabled(false)

    }

    /**
     * Returns a new instance on every call. This object caches no data manager, so each accessor
     * below works through a fresh one.
     */
    internal fun getPushDM(context: Context?): PushNotificationDataManager {
        return PushNotificationDataManager(context)
    }

    /**
     * 포어그라운드 상태일 때 Push 수신의 허용을 설정한다.
     *
     * @param context 애플리케이션 생명주기에 동기화된 context
     * @param enable `true`: 허용, `false`: 비허용
     */
    fun setEnabledForegroundNoticeNotification(context: Context, enable: Boolean) {
        PushNotificationLog.printAPICalledLog("void", context, enable)
        getPushDM(context).setEnabledForegroundNoticeNotification(enable)
    }

    /**
     * 포어그라운드 상태일 때 Push 수신의 허용 여부를 가져온다.
     *
     * @param context 애플리케이션 생명주기에 동기화된 context
     * @return `true`: 허용, `false`: 비허용
     */
    fun enabledForegroundNoticeNotification(context: Context): Boolean {
        PushNotificationLog.printAPICalledLog("Boolean", context)
        return getPushDM(context).enabledForegroundNoticeNotification()
    }

    /**
     * 포어그라운드 상태일 때 게임성 Push 수신을 설정한다.
     *
     * @param context 애플리케이션 생명주기에 동기화된 context
     * @param enable `true`: 허용, `false`: 비허용
     */
    fun setEnabledForegroundGameNotification(context: Context, enable: Boolean) {
        PushNotificationLog.printAPICalledLog("void", context, enable)
        getPushDM(context).setEnabledForegroundGameNotification(enable)
    }

    /**
     * 포어그라운드 상태일 때 게임성 Push 수신의 허용 여부를 가져온다.
     *
     * @param context 애플리케이션 생명주기에 동기화된 context
     * @return `true`: 허용, `false`: 비허용
     */
    fun enabledForegroundGameNotification(context: Context): Boolean {
        PushNotificationLog.printAPICalledLog("Boolean", context)
        return getPushDM(context).enabledForegroundGameNotification()
    }

    /**
     * push를 전송하기 위해 사용하는 캐릭터 명을 가져온다.
     *
     * @param context 애플리케이션 생명주기에 동기화된 context
     * @return 캐릭터 명
     */
    fun getPushCharacterName(context: Context): String {
        PushNotificationLog.printAPICalledLog("String", context)

        return getPushDM(context).loadPushCharacterName()
    }

    /**
     * push를 전송하기 위해 사용하는 캐릭터 명을 설정한다.
     *
     * @param context 애플리케이션 생명주기에 동기화된 context
     */
    fun setPushCharacterName(context: Context, characterName: String) {
        PushNotificationLog.printAPICalledLog("void", context, characterName)
        getPushDM(context).savePushCharacterName(characterName)
    }

    /**
     * Calls the listener asynchronously, once the FCM task completes, with a Pair of (error
     * message, token). On success the message is empty and the token is non-null. On failure the
     * token is null and the message is the exception text, or empty if there is none.
     */
    private fun getFirebaseInstanceIdToken(listener: ((Pair<String, String?>) -> Unit)) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            var errorMessage = ""
            if (!task.isSuccessful) {
                // The failure is logged at error level only when Play services appear available.
                // Without them the same failure is logged at debug level.
                if(isGooglePlayServicesAvailable()) {
                    PushNotificationLogger.e("getInstanceId failed  : ${task.exception}", "PUSH_GET_TOKEN_ERROR")
                } else {
                    PushNotificationLogger.d("getInstanceId failed  : ${task.exception}")
                }
                errorMessage = task.exception?.message ?: ""
                listener(Pair(errorMessage, null))
                return@addOnCompleteListener
            }

            // A successful task can still yield a null result. That case is reported with its own
            // message, "token is null".
            val token = task.result
            if (token == null) {
                PushNotificationLogger.e("token is null", "PUSH_GET_TOKEN_ERROR")
                errorMessage = "token is null"
                listener(Pair(errorMessage, null))
            } else {
                PushNotificationLogger.d("token : $token")
                listener(Pair("", token))
            }
        }
    }

    /**
     * When no application context is known yet, this returns true. Availability that cannot be
     * checked is therefore treated as available, and token failures are logged at error level.
     */
    private fun isGooglePlayServicesAvailable(): Boolean {
        val context = ActivityManager.getInstance().applicationContext

        if(context != null) {
            val googleApiAvailability = GoogleApiAvailabilityLight.getInstance()
            val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)

            return resultCode == ConnectionResult.SUCCESS
        }

        return true
    }

    /**
     * osType is fixed at 0, and sdkVersion is VERSION, not PushData.version (that value only goes
     * into the push info string). A non-null savedWorld replaces the current world ID in worldId.
     */
    private fun makePushJSONObject(pushData: PushData, updateType: String, savedWorld: String? = null): JSONObject{
        val jsonObject: JSONObject = JSONObject()
        jsonObject.put("playerId", pushData.playerID)
        jsonObject.put("deviceKey", pushData.deviceKey)
        jsonObject.put("registrationId", pushData.registrationId)
        jsonObject.put("agreements", pushData.pushAllowFlag)
        jsonObject.put("osType", 0)
        jsonObject.put("geoLocation", pushData.countryCode)
        jsonObject.put("joinedCountry", pushData.joinedCountryCode)
        jsonObject.put("timeZone", pushData.timeZone)
        jsonObject.put("locale", pushData.locale)
        jsonObject.put("region", pushData.region)
        jsonObject.put("worldId", if(savedWorld != null) savedWorld else pushData.worldID)
        jsonObject.put("sdkVersion", VERSION)
        jsonObject.put("moduleVersion", "push")
        jsonObject.put("gameVersion", pushData.appVersion)
        jsonObject.put("operateType", updateType)

        return jsonObject
    }

    /**
     * Checks in a fixed order and returns the first failure: -1 empty gameCode, -2 empty playerID,
     * -3 empty gameToken, -4 no stored push info; otherwise 0. Only emptiness is tested, because
     * makePushData has already turned nulls into empty strings.
     */
    internal fun validate(pushData: PushData): Pair<Int, String> {
        with(pushData) {
            if (gameCode.isEmpty()) {
                return Pair<Int, String>(-1, "gameCode is null or empty. try again after set gameCode.")
            } else if (playerID.isEmpty()) {
                return Pair<Int, String>(-2, "playerID is null or empty. try again after createSession.")
            } else if (gameToken.isEmpty()) {
                return Pair<Int, String>(-3, "gameToken is null or empty. try again after signIn.")
            } else if (pushDM.loadPushInfo().isNullOrEmpty()) {
                return Pair<Int, String>(-4, "registerID is null or empty. try again after register.")
            }
        }

        return Pair<Int, String>(0, "validate")
    }

    /**
     * SDK에서 필요한 push 정보를 업데이트한다.
     *
     * @param context 애플리케이션 생명주기에 동기화된 context
     * @param token FCM 등록 토큰
     * @param listener 요청에 대한 결과값 Listener
     */
    internal fun updatePushToServer(context: Context, token: String, updateType: String = NM_PUSH_OPERATE_TYPE_UPDATE, savedWorld: String? = null, listener: (Result) -> Unit) {
        // This is a lazy delegate, so UpdateDetailCodeBase() is evaluated only when a validation
        // error Result is built.
        val detailCodeBase by lazy { UpdateDetailCodeBase() }

        val pushData = makePushData(context, token)

        val validateResult = validate(pushData)
        // -4 (nothing stored yet) is let through, so a device with no saved push info can still
        // send its token. Only a missing gameCode, playerID or gameToken stops the request.
        val isValid = validateResult.first == 0 || validateResult.first == -4

        if(!isValid) {
            // The detail code is detailCodeBase plus the negative validation code; for example, a
            // missing playerID gives detailCodeBase + (-2). Posting through handler means the
            // listener runs later on the main thread, even on this early return.
            handler.post { listener(Result("NETMARBLES_DOMAIN", 1048578, detailCodeBase + validateResult.first, validateResult.second)) }
            return
        }

        // Only update requests skip the network when the fingerprint is unchanged. A delete (D)
        // request is always sent.
        if(updateType == NM_PUSH_OPERATE_TYPE_UPDATE && !needToUpdatePush(pushData)) {
            com.zalvovan.Log.v(tag, "don't needToUpdatePush")
            handler.post { listener(Result(0, 2, "Success")) }
            return
        }
        com.zalvovan.Log.v(tag, "needToUpdatePush")
        // If makePushJSONObject throws JSONException, this empty object is what gets posted.
        var jsonObject: JSONObject = JSONObject()
        try {
            jsonObject = makePushJSONObject(pushData, updateType, savedWorld)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The path from the session wins. A null or empty value falls back to confUpdatePath
        // before NotificationUtils builds the full gateway URL.
        var baseUrl = SessionImpl.getInstance().getUrl("pushUpdatePath")
        if (TextUtils.isEmpty(baseUrl))
        {
            baseUrl = confUpdatePath
        }

        val url = NotificationUtils.getGatewayUrlWithPath(baseUrl)
        com.zalvovan.Log.d(tag, url)

        val network = NetworkHelper(url, "POST", NetworkHelper.CONVERTER_JSON_OBJECT)
        // validate has already passed at this point, so gameCode and gameToken are non-empty in
        // these headers.
        val headers: Map<String, String> = hashMapOf(
            "Content-Type" to "application/json",
            "GameCode" to pushData.gameCode,
            "AccessToken" to pushData.gameToken
        )

        network.addHeaders(headers)
        // The response goes to UpdatePushToServerListener, together with the same pushData, the
        // caller's listener and the base path that was used.
        network.execute(jsonObject, UpdatePushToServerListener(pushData, listener, baseUrl))
    }

    /**
     * Uses isNullOrBlank, which is stricter than the isNullOrEmpty in validate. A whitespace-only
     * stored value counts as unregistered here but passes the -4 check.
     */
    fun isRegistered(context: Context): Boolean {
        PushNotificationLog.printAPICalledLog("Boolean", context)

        val registerID = getPushDM(context).loadPushInfo()

        return !registerID.isNullOrBlank()
    }

    /**
     * Sets callRegister before the token fetch, so checkRegisterPush returns true from then on,
     * even with auto registration disabled. The internal path then runs with the default operate
     * type U and no savedWorld.
     */
    fun registerForRemoteNotification(context: Context, listener: (Result) -> Unit) {
        val apiName = PushNotificationLog.printAPICalledLog("void", context, listener)
        PushNotificationLogger.d("registerForRemoteNotification called")
        getPushDM(context).setCallRegister(true)

        registerForRemoteNotificationInternal(context, listener = RegisterForRemoteNotificationCallback(apiName, listener))
    }

    @JvmStatic
    fun getCurrentNotificationPermissionCode(context: Context): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionRequestManager.areNotificationsEnabled(context)) PERMISSION_CODE_GRANTED else PERMISSION_CODE_DENIED
        } else {
            PERMISSION_CODE_NONE
        }
    }

    interface NotificationPermissionResultListener {
        fun onRequestPermissionResult(permissionResultCode: Int)
    }

    @JvmStatic
    fun requestNotificationPermission(context: Context, listener: NotificationPermissionResultListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (context.isTargetingMoreThanTiramisu()) {
                PermissionRequestManager.requestPermission(
                    context,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    object : PermissionRequestManager.PermissionsResultListener {
                        override fun onRequestPermissionsResult(
                            permissions: Array<String>,
                            grantResults: IntArray,
                            isAllGranted: Boolean
                        ) {
                            val permissionResultCode = if (isAllGranted) PERMISSION_CODE_GRANTED else PERMISSION_CODE_DENIED
                            listener.onRequestPermissionResult(permissionResultCode)
                        }
                    }
                )
            } else {
                // On Android 13, an app targeting below 33 gets the system notification prompt
                // when it creates its first channel, so creating the default channel here lets
                // that prompt appear.
                NotificationChannelManager.createDefaultChannel(context)
                listener.onRequestPermissionResult(PERMISSION_CODE_NONE)
            }
        } else {
            listener.onRequestPermissionResult(PERMISSION_CODE_NONE)
        }
    }

    @JvmStatic
    fun openAppNotificationSettings(context: Context) {
        PermissionRequestManager.openAppNotificationSettings(context)
    }

    /**
     * PackageManager.getTargetSdkVersion exists only from API 31, so older devices get 0 and a
     * false result. The only caller here reaches this check on API 33+.
     */
    private fun Context.isTargetingMoreThanTiramisu(): Boolean {
        val targetSdkVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            packageManager.getTargetSdkVersion(packageName)
        } else {
            0
        }

        return targetSdkVersion >= Build.VERSION_CODES.TIRAMISU
    }

    /**
     * updateType and savedWorld pass through to the token callback unchanged. listener defaults to
     * null for internal calls where nobody waits for a result.
     */
    internal fun registerForRemoteNotificationInternal(context: Context, updateType: String = NM_PUSH_OPERATE_TYPE_UPDATE, savedWorld: String? = null, listener: ((Result) -> Unit)? = null) {
        PushNotificationLogger.d("registerForRemoteNotificationInternal updateType : $updateType, savedWorld : $savedWorld")
        getFirebaseInstanceIdToken(RegisterForRemoteNotificationInternalCallback(context, updateType, savedWorld, listener))
    }

    /**
     * Reads every source at call time, so two calls can differ if auth or configuration changed in
     * between. Missing values become empty strings, except zone, which defaults to real.
     */
    internal fun makePushData(context: Context, token: String): PushData {
        val version: String = Configuration.getSDKVersion()
        val gameCode: String = Configuration.getGameCode() ?:""
        val playerID: String = AuthDataManager.getPlayerID(context) ?:""
        val gameToken: String = AuthDataManager.getGameToken(context) ?:""

        val joinedCountryCode = AuthDataManager.getJoinedCountryCode(context) ?:""
        val zone: String = Configuration.getZone() ?: "real"
        // A joined country of KR selects 1000110; any other value, including empty, selects
        // 1000111. generateAllowCode applies the same rule when it loads the flag.
        val serviceCode: Int = if(joinedCountryCode == "KR") 1000110 else 1000111
        val pushDM = PushNotificationDataManager(context)
        val pushAllowFlag: Int = pushDM.loadPushAllowFlag(playerID, serviceCode)

        val registrationId = token
        val appVersion = Utils.getAppVersion(context) ?:""
        val countryCode = PlatformDetails.getCountryCode(context) ?:""
        val region: String = AuthDataManager.getRegion(context) ?:""
        val timeZone: String = Utils.getTimeZoneOnLog()
        val worldID = AuthDataManager.getWorldID(context) ?:""
        // The Android ID is preferred. The auth device key is used only when the Android ID is
        // null, and an empty string only when both are null.
        val deviceKey: String = Utils.getAndroidID(context) ?: AuthDataManager.getDeviceKey(context) ?:""
        val locale: String = Locale.getDefault().toString()

        // The pushDM created above goes into PushData, so validate and needToUpdatePush read
        // stored push info through this same instance.
        with(pushDM){
            return PushData(gameCode, playerID, deviceKey, pushAllowFlag,
                gameToken, registrationId, version, appVersion, countryCode, joinedCountryCode, region, timeZone, zone, worldID, locale, this)
        }
    }

    /**
     * getBoolean throws JSONException when the key is missing or cannot be read as a boolean, so
     * callers must handle that. The result is never NONE.
     */
    internal fun parseAllowPushNotification(resultData: JSONObject, key: String): AllowType {
        return if (resultData.getBoolean(key)) AllowType.ON else AllowType.OFF
    }

    /**
     * Builds 1000000 + notice*100 + game*10 + nightNotice, where NONE keeps the matching digit of
     * the stored flag. Example: with stored 1000101 and (NONE, ON, OFF), notice = (1000101 % 1000)
     * / 100 = 1, game = 1 and night = 0, giving 1000110.
     */
    internal fun generateAllowCode(context: Context, playerID: String, allowTypes: AllowTypes): Int {
        val pushDM = getPushDM(context)
        val code = AuthDataManager.getJoinedCountryCode(context) ?:""
        val pushAllowFlag = pushDM.loadPushAllowFlag(playerID, if (code == "KR") 1000110 else 1000111)

        with(allowTypes) {
            val notice = when (notice) {
                AllowType.NONE -> (pushAllowFlag % 1000) / 100
                AllowType.ON -> 1
                AllowType.OFF -> 0
            }

            val game = when (game) {
                AllowType.NONE -> (pushAllowFlag % 100) / 10
                AllowType.ON -> 1
                AllowType.OFF -> 0
            }

            val nightNotice = when (nightNotice) {
                AllowType.NONE -> pushAllowFlag % 10
                AllowType.ON -> 1
                AllowType.OFF -> 0
            }

            return 1000000 + notice * 100 + game * 10 + nightNotice
        }
    }

    /**
     * True only when all three are NONE. In that case generateAllowCode just reproduces the last
     * three digits of the stored flag.
     */
    internal fun isAllNone(allowTypes: AllowTypes): Boolean {
        with(allowTypes) {
            return notice == AllowType.NONE && game == AllowType.NONE && nightNotice == AllowType.NONE
        }
    }

    /**
     * Push 허용 상태(안내성, 게임성, 야간 허용 상태)를 설정한다.
     */
    fun setAllowPushNotification(context: Context, allowTypes: AllowTypes, listener: (Result) -> Unit) {
        // The wrapped listener adds logging under the returned API name before the caller's
        // listener is reached.
        val apiName = PushNotificationLog.printAPICalledLog("void", context, allowTypes, listener)
        
        PushNotificationLogger.d("setAllowPushNotification called allowTypes : $allowTypes")
        
        val wrappedListener = AllowLoggingListener(apiName, listener)

        // Both values are passed as Lazy objects rather than delegates, so they are built only if
        // AllowPushNotificationCallback reads them after the token fetch.
        val detailCodeBase = lazy { AllowDetailCodeBase() }

        val serverJsonException = lazy { AllowServerJsonExceptionCode() }
        getFirebaseInstanceIdToken(AllowPushNotificationCallback(context, allowTypes, wrappedListener, detailCodeBase, serverJsonException))
    }

    @JvmStatic
    internal fun setAllowPushNotificationAddParams(jsonObject: JSONObject, key: String, type: AllowType) {
        when (type) {
            AllowType.ON -> jsonObject.put(key, true)
            AllowType.OFF -> jsonObject.put(key, false)
            else -> {
            }
        }
    }

    /**
     * Push 허용 상태(안내성, 게임성, 야간 허용 상태)를 가져온다.
     */
    fun getAllowPushNotification(context: Context, listener: (Result, AllowTypes) -> Unit) {
        // Follows the same token-first flow as setAllowPushNotification. The default AllowTypes
        // and the detail code base are passed as Lazy values and are built only if the callback
        // needs them, for example on an error path.
        val apiName = PushNotificationLog.printAPICalledLog("void", context, listener)
        PushNotificationLogger.d("getAllowPushNotification called")

        val wrappedListener = GetAllowPushNotificationWrappedListener(apiName, listener)

        val defaultAllowTypes = lazy { GetAllowPushNotificationDefaultAllowTypes() }

        val detailCodeBase = lazy { GetAllowPushNotificationDetailCodeBase() }

        getFirebaseInstanceIdToken(GetAllowPushNotificationCallback(context, wrappedListener, defaultAllowTypes, detailCodeBase))
    }
}
