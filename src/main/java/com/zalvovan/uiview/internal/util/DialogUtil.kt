/*
 * Shows confirmation and error dialogs, and either launches an installed game or opens its store
 * page. The volatile flag isShowPopup is set on entry to showRunOrInstallGame and showAlertDialog,
 * which return early while it is set. It is cleared again when the dialog is dismissed, the store
 * intent is fired or an error toast is shown. The game-code overload fetches game info through
 * HttpAsyncTask, picks a package name for the configured market and checks whether it is
 * installed. It then either shows the start dialog or launches a store intent. isPositive records
 * which button closed a custom dialog, so its dismiss listener can call the matching callback.
 */
package com.zalvovan.uiview.internal.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.network.HttpAsyncTask
import com.zalvovan.util.Utils
import com.zalvovan.webview.R
import org.json.JSONException
import org.json.JSONObject

object DialogUtil {
    private val TAG = DialogUtil::class.java.name
    private const val GOOGLE_MARKET_BASE_URL = "market://details?id="
    /**
     * Set by the custom dialog's buttons just before cancel(), then read and reset to false by the
     * dismiss listener. A dialog closed any other way leaves it false, so the negative callback
     * runs.
     */
    @Volatile
    var isPositive = false
    /**
     * Guard checked and set by showRunOrInstallGame and showAlertDialog. showDialog and
     * showErrorDialog neither read nor set it.
     */
    @Volatile
    var isShowPopup = false

    /**
     * The lookup throws NameNotFoundException for an unknown package, which maps to false. From
     * TIRAMISU on, the PackageInfoFlags overload is used instead of the int-flag one.
     */
    private fun isInstalledPackage(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_ACTIVITIES.toLong()))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            }
            true
        } catch (namee: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun showErrorToast(activity: Activity) {
        // Posting to the UI thread lets this be called from the HTTP result path as well as from
        // the main thread.
        activity.runOnUiThread {
            val text: String =
                activity.applicationContext.getString(R.string.nm_webview_network_error)
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a title-less dialog from a layout looked up by name. The buttons only record the
     * choice and cancel. The dismiss listener then calls exactly one of the two listeners with
     * which = 0 and clears both flags. Safe calls let a layout that lacks a view still show.
     */
    private fun showAskDialog(
        activity: Activity,
        msg: String,
        positive: String,
        negative: String,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener
    ) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(
            Utils.getLayoutId(
                activity.applicationContext,
                "nm_confirm_dialog_no_titlebar"
            )
        )
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0x0000FF00))

        val text = dialog.findViewById<TextView>(
            Utils.getViewId(
                activity.applicationContext,
                "dialog_message_text"
            )
        )
        text?.text = msg

        val right = dialog.findViewById<Button>(Utils.getViewId(activity, "dialog_right_button"))
        right?.text = positive
        right?.setOnClickListener {
            isPositive = true
            dialog.cancel()
        }

        val left = dialog.findViewById<Button>(Utils.getViewId(activity, "dialog_left_button"))
        left?.text = negative
        left?.setOnClickListener {
            isPositive = false
            dialog.cancel()
        }
        // Dismiss also fires after cancel(), so this one place dispatches the callback. Resetting
        // isPositive here makes the next dialog default to negative.
        dialog.setOnDismissListener {
            if (isPositive) {
                positiveListener.onClick(dialog, 0)
            } else {
                negativeListener.onClick(dialog, 0)
            }
            isPositive = false
            isShowPopup = false
        }

        dialog.show()
    }

    /**
     * Positive launches the package's launch intent, which is null when no launcher activity
     * exists, and then nothing starts. Negative runs the optional runnable.
     */
    private fun showStartGameDialog(
        activity: Activity,
        packageName: String,
        runnable: Runnable?
    ) {
        val positiveListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                val pm = activity.applicationContext.packageManager
                val intent = pm.getLaunchIntentForPackage(packageName)
                if (intent != null) {
                    activity.startActivity(intent)
                }
                isShowPopup = false
            }
        val negativeListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                runnable?.run()
                isShowPopup = false
            }
        activity.runOnUiThread {
            val context = activity.applicationContext
            val msg = context.getString(R.string.start_game_desc)
            val positive = context.getString(R.string.start_game_confirm)
            val negative = context.getString(R.string.start_game_cancle)
            showAskDialog(activity, msg, positive, negative, positiveListener, negativeListener)
            // Stays true while the dialog is open. The dismiss listener clears it.
            isShowPopup = true
        }
    }

    fun showRunOrInstallGame(
        activity: Activity,
        packageName: String
    ) {
        // Another flow holds the flag, so this call only logs and does nothing.
        if (isShowPopup) {
            Log.d(TAG, "Already popup is showing")
            return
        } else {
            isShowPopup = true
        }

        val context = activity.applicationContext
        val isInstalled = isInstalledPackage(context, packageName)
        // When installed, the flag stays set until the start dialog closes. Otherwise the store
        // intent is fired, any exception is printed, and the flag is released at once because no
        // dialog stays open.
        if (isInstalled) {
            showStartGameDialog(activity, packageName, null)
        } else {
            try {
                val uri = Uri.parse(GOOGLE_MARKET_BASE_URL + packageName)
                val googlePlayLaunch = Intent("android.intent.action.VIEW", uri)
                activity.startActivity(googlePlayLaunch)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            isShowPopup = false
        }
    }

    fun showRunOrInstallGame(
        activity: Activity,
        url: String,
        gameCode: String,
        runnable: Runnable?
    ) {
        if (isShowPopup) {
            Log.d(TAG, "Already popup is showing")
            return
        } else {
            isShowPopup = true
        }

        requestGameInfo(url, gameCode) { result, data ->
            if (!result.isSuccess) {
                showErrorToast(activity)
                isShowPopup = false
            } else {
                try {
                    // Expects a games array whose first element holds a packageName object and an
                    // appStores array. Any missing key throws JSONException, which is handled
                    // below.
                    val jsonObject = JSONObject(data)
                    val jsonArray = jsonObject.getJSONArray("games")
                    val jsonGameInfo = jsonArray.getJSONObject(0)

                    val packages = jsonGameInfo.getJSONObject("packageName")
                    val market = Configuration.getMarket()
                    // Store-specific package name, falling back to the Google one
                    val marketPackage =
                        if (packages.has("${market}Package")) packages.getString("${market}Package") else null

                    val packageName = (if (TextUtils.isEmpty(marketPackage)) {
                        packages.getString("googlePackage")
                    } else {
                        marketPackage
                    })!!
                    val isInstalled = isInstalledPackage(
                        activity.applicationContext,
                        packageName
                    )

                    // "tStore" is lowered to "tstore" for matching against appStoreType. Other
                    // market values pass through unchanged.
                    val marketKey = if (!TextUtils.isEmpty(market) && market == "tStore") "tstore" else market
                    val appStores = jsonGameInfo.getJSONArray("appStores")
                    var appStoreUrl: String? = ""
                    var i = 0
                    val len = appStores.length()
                    // Takes the first entry whose appStoreType contains both marketKey and
                    // "Mobile". For example, "tstore" matches "tstoreMobile" but not "tstoreWeb".
                    // If nothing matches, appStoreUrl stays empty.
                    while (i < len) {
                        val appStore = appStores.getJSONObject(i)
                        val appStoreType = appStore.getString("appStoreType")
                        val tmpUrl = appStore.getString("appStoreUrl")

                        if (appStoreType.contains(marketKey!!) &&
                            appStoreType.contains("Mobile")
                        ) {
                            appStoreUrl = tmpUrl
                            break
                        }
                        i++
                    }

                    // An empty package name cannot be launched or looked up in a store, so it is
                    // reported like a network error.
                    if (TextUtils.isEmpty(packageName)) {
                        showErrorToast(activity)
                        isShowPopup = false
                    } else if (isInstalled) {
                        showStartGameDialog(activity, packageName, runnable)
                    } else {
                        try {
                            // With no matching store URL, this falls back to the market details
                            // URI for the package.
                            val market2 = if (appStoreUrl.isNullOrEmpty()) {
                                GOOGLE_MARKET_BASE_URL + packageName
                            } else { appStoreUrl }
                            val googlePlayLaunch = Intent("android.intent.action.VIEW", Uri.parse(market2))
                            activity.startActivity(googlePlayLaunch)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        isShowPopup = false
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    showErrorToast(activity)
                    isShowPopup = false
                }
            }
        }
    }

    private fun requestGameInfo(
        nmSharedApiUrl: String, gameCode: String,
        httpAsyncTaskListener: HttpAsyncTask.HttpAsyncTaskListener
    ) {
        val queryUrl = StringBuffer()
        queryUrl.append(nmSharedApiUrl)
                .append("/extend")
                .append("?gameCode=").append(gameCode)

        val parameter: Map<String, String> = HashMap()
        val task = HttpAsyncTask(queryUrl.toString(), "GET")
        Log.d(TAG, "requestGameInfo")
        task.execute(parameter, httpAsyncTaskListener)
    }

    /**
     * Same layout and button-to-dismiss dispatch as showAskDialog. This one is public, runs on the
     * caller's thread and is guarded by isShowPopup, which the dismiss listener clears.
     */
    fun showAlertDialog(
        activity: Activity,
        content: String,
        positive: String,
        negative: String,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener
    ) {
        if (isShowPopup) {
            Log.d(TAG, "Already popup is showing")
            return
        } else {
            isShowPopup = true
        }

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(
            Utils.getLayoutId(
                activity.applicationContext,
                "nm_confirm_dialog_no_titlebar"
            )
        )
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0x0000FF00))

        val textview = dialog.findViewById<TextView>(
            Utils.getViewId(
                activity.applicationContext,
                "dialog_message_text"
            )
        )
        textview?.text = content

        val right = dialog.findViewById<Button>(Utils.getViewId(activity, "dialog_right_button"))
        right?.text = positive
        right?.setOnClickListener {
            isPositive = true
            dialog.cancel()
        }

        val left = dialog.findViewById<Button>(Utils.getViewId(activity, "dialog_left_button"))
        left?.text = negative
        left?.setOnClickListener {
            isPositive = false
            dialog.cancel()
        }
        dialog.setOnDismissListener {
            if (isPositive) {
                positiveListener.onClick(dialog, 0)
            } else {
                negativeListener.onClick(dialog, 0)
            }
            isPositive = false
            isShowPopup = false
        }

        dialog.show()
    }

    /**
     * Drops the work with a warning when there is no usable activity. Otherwise it posts the
     * lambda with the activity already known to be non-null.
     */
    private fun runOnUiThread(
        activity: Activity?,
        runnable: (Activity) -> Unit
    ) {
        if (activity == null || activity.isFinishing) {
            Log.w(TAG, "activity is null or finishing")
            return
        }
        activity.runOnUiThread { runnable(activity) }
    }

    /**
     * Message is the unexpected-error text plus the code in brackets, so code 42 gives "<text>
     * [42]". If a resource lookup throws, the strings not yet read stay empty.
     */
    fun showErrorDialog(activity: Activity?, detailCode: Int) {
        var message = ""
        var buttonText = ""
        try {
            message = (activity?.getString(R.string.nm_webview_unexpected_error)
                ?: "") + " [$detailCode]"
            buttonText = activity?.getString(R.string.nm_webview_confirm) ?: ""
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        showDialog(activity) { builder ->
            builder.setMessage(message)
                .setPositiveButton(buttonText) { dialogInterface: DialogInterface?, _: Int ->
                    dialogInterface?.dismiss()
                }
        }
    }

    /**
     * The caller fills in a builder themed with Theme_Material_NoActionBar. The dialog is created
     * and shown on the UI thread.
     */
    fun showDialog(
        activity: Activity?, makeBuilder: (AlertDialog.Builder) -> AlertDialog.Builder
    ) {
        runOnUiThread(activity) {
            val builder =
                makeBuilder(
                    AlertDialog.Builder(
                        ContextThemeWrapper(
                            it,
                            android.R.style.Theme_Material_NoActionBar
                        )
                    )
                )
            // Checked again on the UI thread, because the activity can start finishing between
            // posting and running.
            if (activity == null || activity.isFinishing) {
                return@runOnUiThread
            }
            val dialog = builder.create()
            dialog.show()
        }
    }
}
