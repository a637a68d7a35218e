/*
 * Fetches the app set ID asynchronously from Google Play services, stores it through
 * UtilsDataManager when non-empty, and passes ID and scope to an optional callback. On failure the
 * warning is logged and the callback still runs, with an empty ID and scope 0.
 */
package com.zalvovan.util

import android.content.Context

import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdClient
import com.zalvovan.Log
import com.zalvovan.storage.UtilsDataManager

object AppSetIdHelper {
    data class AppSetInfo(val id: String = "", val scope: Int = 0)

    fun getAppSetInfo(context: Context, callback: ((AppSetInfo) -> Unit)?) {
        val appSetIdClient: AppSetIdClient = AppSet.getClient(context)

        appSetIdClient.appSetIdInfo.addOnCompleteListener {
            if (!it.isSuccessful) {
                Log.w("Utils", "Getting appSetIdInfo is failed")
            }

            // A failed task throws on result access, so fall back to the defaults instead
            val appSetId = it.takeIf { task -> task.isSuccessful }?.result?.id ?: ""
            val appSetIdScope = it.takeIf { task -> task.isSuccessful }?.result?.scope ?: 0

            setAppSetInfo(context, appSetId, appSetIdScope)

            callback?.invoke(AppSetInfo(appSetId, appSetIdScope))
        }
    }

    /**
     * An empty ID, which every failed lookup produces, is not stored, so a previously saved ID and
     * scope are kept.
     */
    private fun setAppSetInfo(context: Context, appSetId: String, appSetIdScope: Int) {
        if (appSetId.isNotEmpty()) {
            UtilsDataManager.setAppSetId(context, appSetId)
            UtilsDataManager.setAppSetIdScope(context, appSetIdScope)
        }
    }

    interface Callback {
        fun onReceived(appSetId: String)
    }
}
