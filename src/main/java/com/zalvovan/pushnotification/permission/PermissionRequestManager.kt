package com.zalvovan.pushnotification.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * A class facilitates requesting app permissions and opening the app notification setting UI.
 * */
object PermissionRequestManager {

    private const val PERMISSION_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS"

    /**
     * Callback interface that is called depending on the requestPermissions call.
     * */
    interface PermissionsResultListener {
        /**
         * Callback for the result from requesting permissions.
         **/
        fun onRequestPermissionsResult(
            permissions: Array<String>,
            grantResults: IntArray,
            isAllGranted: Boolean
        )
    }

    /**
     * Open app notification setting UI.
     * If the setting UI is not opened, check whether you have an activity to process an Intent.
     * */
    fun openAppNotificationSettings(context: Context) {
        val intent = Intent()
        // Before O the settings screen reads the package and uid extras; from O on it reads the
        // EXTRA_APP_PACKAGE key.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Throws if no activity handles this action, as the doc above warns.
        context.startActivity(intent)
    }

    /**
     * Requests permissions to be granted to this application.
     *
     * @param context   context the context {@link Context} to use.
     * @param permissions    array to hold the resulting permissions.
     * @param permissionsResultListener     resultListener Result Listener {@link PermissionRequestManager.PermissionsResultListener} to use.
     */
    fun requestPermission(
        context: Context,
        permissions: Array<String>,
        permissionsResultListener: PermissionsResultListener
    ) {
        // True when at least one permission is still denied, so the dialog is shown only then.
        val hasPermissions = getGrantResult(context, permissions).contains(PackageManager.PERMISSION_DENIED)
        if (hasPermissions) {
            // Binding to the main looper means the listener runs on the main thread.
            val handler = Handler(Looper.getMainLooper())
            // Re-checks the grant state once the request activity reports back
            val listener = object : ResultReceiver(handler) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    // Grant state is read again here rather than taken from the activity, since
                    // the result carries no data.
                    val grantResults = getGrantResult(context, permissions)
                    permissionsResultListener.onRequestPermissionsResult(
                        permissions,
                        grantResults,
                        !grantResults.contains(PackageManager.PERMISSION_DENIED)
                    )
                }
            }
            PermissionRequestActivity.requestPermission(context, permissions, listener)
        } else {
            // Everything is already granted, so no activity starts; the zeroed array equals
            // PERMISSION_GRANTED for each entry.
            permissionsResultListener.onRequestPermissionsResult(
                permissions,
                IntArray(permissions.size),
                true
            )
        }
    }


    /**
     * Checks whether notifications are enabled.
     *
     * @return true if notifications are enabled for the current application.
     * */
    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Returns one code per permission in input order; an empty input gives an empty array, which
     * counts as all granted.
     */
    private fun getGrantResult(context: Context, permissions: Array<String>): IntArray =
        ArrayList<Int>().run {
            permissions.forEach {
                // POST_NOTIFICATIONS only exists as a runtime permission from TIRAMISU on, so
                // older versions treat it as granted instead of checking it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && it == PERMISSION_POST_NOTIFICATIONS) {
                    add(PackageManager.PERMISSION_GRANTED)
                } else {
                    add(ContextCompat.checkSelfPermission(context, it))
                }
            }
            toIntArray()
        }

}
