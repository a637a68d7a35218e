/*
 * Delivers events to in-process receivers. Each event is an Intent whose "action" extra names the
 * event, and delivery is posted to the main thread. Receivers can register and unregister from any
 * thread. The list is guarded by its own lock and copied before each delivery. Each send reaches
 * every receiver registered when the posted task runs, in registration order. requestClose turns a
 * WebViewResult and an optional close id into close extras.
 */
package com.zalvovan.uiview.internal.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.zalvovan.Log
import com.zalvovan.core.ActivityManager
import com.zalvovan.uiview.WebViewResult

/**
 * 열려 있는 WebView 화면들에 이벤트(닫기, 보상, 생명주기, 세션)를 전달하는 프로세스 내부 방송입니다.
 * 수신자는 메인 스레드에서 등록한 순서대로 받습니다.
 */
object WebViewBroadcast {
    private val TAG = WebViewBroadcast::class.java.name

    // actions: 생명주기/세션 action 은 WebViewPlugin 의 메소드 이름과 같습니다. (sendWithMethodName)
    const val ACTION_CALL_ON_CLOSED = "callOnClosed"
    const val ACTION_CALL_ON_REWARDED = "callOnRewarded"
    const val ACTION_CLOSE = "close"
    const val ACTION_ON_RESUME = "onResume"
    const val ACTION_ON_PAUSE = "onPause"
    const val ACTION_ON_STOP = "onStop"
    const val ACTION_ON_DESTROY = "onDestroy"
    const val ACTION_ON_CONFIGURATION_CHANGED = "onConfigurationChanged"
    const val ACTION_ON_INITIALIZED_SESSION = "onInitializedSession"
    const val ACTION_ON_SIGNED_SESSION = "onSignedSession"
    const val ACTION_ON_UPDATED_SESSION = "onUpdatedSession"
    const val ACTION_ON_ACTIVITY_RESULT = "onActivityResult"
    const val ACTION_ON_REQUEST_PERMISSIONS_RESULT = "onRequestPermissionsResult"

    // extras
    const val EXTRA_ACTION = "action"
    const val EXTRA_ACTION_CODE = "actionCode"
    const val EXTRA_CLOSE_ID = "closeId"
    const val EXTRA_RESULT_CODE = "resultCode"
    const val EXTRA_MESSAGE = "message"
    const val EXTRA_DATA = "data"
    const val EXTRA_EXTRAS = "extras"
    const val EXTRA_CLIP_DATA = "clipData"
    const val EXTRA_REQUEST_CODE = "requestCode"
    const val EXTRA_PERMISSIONS = "permissions"
    const val EXTRA_GRANT_RESULTS = "grantResults"
    const val EXTRA_ORIENTATION = "orientation"

    abstract class WebViewBroadcastReceiver {
        abstract fun onReceive(context: Context?, intent: Intent)
    }

    private val receivers = ArrayList<WebViewBroadcastReceiver>()
    /**
     * Created on first use and bound to the main looper, so every onReceive runs on the main
     * thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun registerReceiver(receiver: WebViewBroadcastReceiver) {
        synchronized(receivers) {
            // A receiver registered twice is kept once, so it gets each event once.
            if (!receivers.contains(receiver)) {
                receivers.add(receiver)
            }
        }
    }

    @JvmStatic
    fun unregisterReceiver(receiver: WebViewBroadcastReceiver) {
        synchronized(receivers) {
            receivers.remove(receiver)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun send(context: Context?, action: String, extras: Bundle? = null) {
        Log.d(TAG, "send : $action")
        val intent = Intent().apply {
            extras?.let { putExtras(it) }
            // The action is put after the extras, so an "action" key inside extras is overwritten.
            putExtra(EXTRA_ACTION, action)
        }
        // Delivery is posted even when send is called on the main thread, so receivers never run
        // inside the sender's call.
        handler.post {
            // Iterating a copy lets a receiver register or unregister during delivery without
            // changing the list being walked.
            val targets = synchronized(receivers) { ArrayList(receivers) }
            targets.forEach { it.onReceive(context, intent) }
        }
    }

    /**
     * 호출한 메소드의 이름(onResume, onSignedSession, ...)을 action 으로 보냅니다.
     */
    @JvmStatic
    @JvmOverloads
    fun sendWithMethodName(context: Context?, extras: Bundle? = null) {
        // Skips stack frames up to the first one whose name starts with sendWithMethodName. It
        // then skips every frame with that prefix, which includes the generated overloads, and
        // takes the next method name as the action. If no such frame is found, nothing is sent.
        val caller = Thread.currentThread().stackTrace
            .dropWhile { !it.methodName.startsWith("sendWithMethodName") }
            .firstOrNull { !it.methodName.startsWith("sendWithMethodName") }
            ?.methodName ?: return
        send(context, caller, extras)
    }

    /**
     * 열려 있는 WebView 에 닫기를 요청합니다. closeId 가 있으면 trackingId 가 같은 화면만 닫힙니다.
     * result 가 없으면 결과 코드를 넣지 않으며, 닫힘 결과는 Contents 가 정합니다.
     */
    @JvmStatic
    @JvmOverloads
    fun requestClose(result: WebViewResult? = null, closeId: String? = null) {
        val extras = Bundle().apply {
            // An empty closeId is stored as null, so it is treated the same as no id.
            putString(EXTRA_CLOSE_ID, closeId?.takeIf { it.isNotEmpty() })
            if (result != null) {
                putInt(EXTRA_RESULT_CODE, result.resultCode)
                putString(EXTRA_MESSAGE, result.message)
                // data is sent as text, through its toString.
                putString(EXTRA_DATA, result.data?.toString())
            }
        }
        // Delivery uses the application context, whichever screen makes the request.
        send(ActivityManager.getInstance().applicationContext, ACTION_CLOSE, extras)
    }
}
