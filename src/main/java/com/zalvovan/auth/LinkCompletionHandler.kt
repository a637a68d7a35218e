/*
 * Finishes a link request. On success it records the channel locally, sends session event 4, logs,
 * and notifies the listener. On failure it logs and forwards the failing Result. Every listener
 * call is posted to the main looper, so onLink runs on the main thread whichever thread invoked
 * this handler.
 */
package com.zalvovan.auth

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.zalvovan.Log
import com.zalvovan.Result

internal class LinkCompletionHandler(
    private val auth: Auth,
    private val methodName: String,
    private val context: Context,
    private val channelKey: String,
    private val channelID: String,
    private val listener: Auth.LinkListener
) : (Result) -> Unit {

    override operator fun invoke(linkResult: Result) {
        if (linkResult.isSuccess) {
            // The channel is recorded before posting, so AuthDataManager already lists channelKey
            // and channelID when onLink runs.
            AuthDataManager.addConnectedChannelsByAuthServer(context, channelKey, channelID)
            AuthDataManager.sendSessionEvent(4)
            Log.APICallback(methodName, linkResult.toString())
            Log.d(Auth::class.java.canonicalName, methodName + "_callback " + linkResult)
            Handler(Looper.getMainLooper()).post(LinkSuccessRunnable(listener, linkResult))
        } else {
            // Only detail code -201 is rewritten: the code becomes 1048579 and the detail
            // -2002201, while the message is kept.
            if (linkResult.detailCode == -201) {
                // JSON parse failures are reported with their own detail code
                val result = Result(
                    1048579,
                    -2002201,
                    linkResult.message
                )
                Log.APICallback(methodName, result.toString())
                Log.d(Auth::class.java.canonicalName, methodName + "_callback " + result)
                Handler(Looper.getMainLooper()).post(LinkLambdaRunnable(listener, result))
            } else {
                // Any other failure is logged and delivered unchanged.
                Log.APICallback(methodName, linkResult.toString())
                Log.d(Auth::class.java.canonicalName, methodName + "_callback " + linkResult)
                Handler(Looper.getMainLooper()).post(LinkInlinedRunnable(listener, linkResult))
            }
        }
    }
}
