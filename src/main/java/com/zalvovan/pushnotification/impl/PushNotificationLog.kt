package com.zalvovan.pushnotification.impl

import com.zalvovan.Log
import com.zalvovan.core.LogImpl

/**
 * @internal
 * API 호출 로그와 푸시 플랫폼 로그.
 */
internal object PushNotificationLog {

    /**
     * Platform log category used for plug-in version reports.
     */
    private const val SDK_VERSION = 6

    /**
     * Platform log category used for push info updates.
     */
    private const val PUSH = 7

    /**
     * Logs the call of the public method that called this one and returns its api name
     * ("<returnType> <Class>.<method>()"), which the wrapped listeners pass to Log.APICallback.
     * A Pair parameter is printed as "first : second".
     */
    fun printAPICalledLog(returnType: String, vararg params: Any?): String {
        // The frames above this method differ between runtimes (ART adds VMStack's), so the caller
        // is found as the frame after this one.
        val stackTrace = Thread.currentThread().stackTrace
        // If the name is not found, -1 + 1 picks frame 0. getOrNull gives null only past the
        // array's end, in which case the class falls back to "PushNotification" and the method
        // name is empty.
        val caller = stackTrace.getOrNull(stackTrace.indexOfFirst { it.methodName == "printAPICalledLog" } + 1)
        val className = caller?.className?.substringAfterLast('.') ?: "PushNotification"
        // Example: "void" with caller com.zalvovan.pushnotification.PushNotification.register
        // gives "void PushNotification.register()".
        val apiName = "$returnType $className.${caller?.methodName ?: ""}()"

        val message = StringBuilder("Parameters")
        for (param in params) {
            message.append("\n")
            if (param is Pair<*, *>) {
                // A null first, second or param is printed as "null".
                message.append(param.first).append(" : ").append(param.second)
            } else {
                message.append(param)
            }
        }

        Log.APICalled(apiName, message.toString())
        return apiName
    }

    /**
     * All three values are non-null, so the map never holds null.
     */
    fun sendNewVersion(kitName: String, version: String, gameCode: String) {
        val info: MutableMap<String, Any> = HashMap()
        info["kitName"] = kitName
        info["version"] = version
        info["gameCode"] = gameCode
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, info)
    }

    fun updatePush(gameCode: String) {
        val info: MutableMap<String, Any> = HashMap()
        info["gameCode"] = gameCode
        LogImpl.getInstance().sendPlatformLog(PUSH, 1, info)
    }
}
