/*
 * Runs a runtime permission request on behalf of a caller and signals a ResultReceiver when it
 * ends. The companion's requestPermission puts the permission array and the receiver into an
 * intent and starts this activity with no animation. onCreate reads both extras back and asks the
 * system for the permissions. onRequestPermissionsResult then notifies the receiver and finishes.
 * Grant results are not forwarded, so the caller must recheck permission state itself.
 */
package com.zalvovan.pushnotification.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import com.zalvovan.pushnotification.R

class PermissionRequestActivity : Activity() {

    private var resultReceiver: ResultReceiver? = null
    private var permissions: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_permission_request)

        intent.extras?.let {
            // The getParcelable overload that takes a class exists only from API 33, so older
            // versions use the deprecated untyped overload with a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                resultReceiver =
                    it.getParcelable(KEY_LISTENER, ResultReceiver::class.java)
            } else {
                @Suppress("DEPRECATION")
                resultReceiver = it.getParcelable(KEY_LISTENER) as ResultReceiver?
            }
            permissions = it.getStringArray(KEY_PERMISSIONS)
        }

        // With no extras or no permission array, the activity closes at once and the receiver is
        // never notified.
        if (permissions == null) {
            activityFinish()
        } else {
            requestPermissions(permissions!!, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Sends the fixed code 9999 and an empty Bundle, whatever the request code or grant
        // results were.
        resultReceiver?.send(REQUEST_CODE, Bundle())
        activityFinish()
    }

    private fun activityFinish() {
        finish()
        // Zero animation resources suppress the exit transition, matching
        // FLAG_ACTIVITY_NO_ANIMATION on launch.
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val KEY_PERMISSIONS = "permissions"
        private const val KEY_LISTENER = "listener"
        private const val REQUEST_CODE = 9999

        internal fun requestPermission(
            context: Context,
            permissions: Array<String>,
            listener: ResultReceiver
        ) {
            startRequestPermissions(context, permissions, listener)
        }

        private fun startRequestPermissions(
            context: Context,
            permissions: Array<String>,
            listener: ResultReceiver
        ) {
            val intent = Intent(context, PermissionRequestActivity::class.java)
            intent.putExtra(KEY_PERMISSIONS, permissions)
            intent.putExtra(KEY_LISTENER, listener)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // NEW_TASK lets a non-Activity context, such as the application context, start this
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
