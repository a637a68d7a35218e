package com.zalvovan

import android.app.Activity

import com.zalvovan.pgs.PGSGooglePlayGames
import com.zalvovan.pgs.PGSImpl

/**
 * Provides methods for interworking with Google Play Games Service.
 */
object PGS {
    /**
     * Initiates authentication with Google Play Games.
     *
     * @param listener The callback implementation to receive events.
     */
    @JvmStatic
    fun authenticate(listener: AuthenticateListener) {
        // The same parameter text goes to both the API-call trace and the debug log.
        val msg = "Parameters\nlistener : $listener"
        Log.APICalled("void PGS.authenticate()", msg)
        Log.d(TAG, msg)
        // Adapts the internal lambda callback to the public listener interface so that Java
        // callers can implement it.
        PGSImpl.getInstance().authenticate { result: Result ->
            listener.onAuthenticated(result)
        }
    }

    /**
     * Recalls a player with the registered `PlayerID` on Google Play Games.
     *
     * @param listener The callback implementation to receive events.
     */
    @JvmStatic
    fun recallPlayerId(listener: RecallPlayerIdListener) {
        val msg = "Parameters\nlistener : $listener"
        Log.APICalled("void PGS.recallPlayerId()", msg)
        Log.d(TAG, msg)
        // Goes straight to PGSGooglePlayGames instead of PGSImpl; the listener gets both the
        // result and the recalled player ID.
        PGSGooglePlayGames.recallPlayerId { result: Result, playerId: String ->
            listener.onCompleted(result, playerId)
        }
    }

    /**
     * Returns whether the given activity runs on Google Play Games.
     */
    @JvmStatic
    fun isRunOnGooglePlayGames(activity: Activity): Boolean {
        return PGSGooglePlayGames.isRunOnGooglePlayGames(activity)
    }

    /**
     * A callback for `authenticate`.
     */
    interface AuthenticateListener {
        /**
         * This event method will be called when the operation of the `authenticate` is completed.
         *
         * @param result The result of the operation.
         */
        fun onAuthenticated(result: Result)
    }

    /**
     * A callback for `recallPlayerId`.
     */
    interface RecallPlayerIdListener {
        /**
         * This event method will be called when the operation of the `recallPlayerId` is completed.
         *
         * @param result The result of the operation.
         * @param recalledPlayerId A recalled player ID.
         */
        fun onCompleted(result: Result, recalledPlayerId: String)
    }

    /**
     * Tag used for the debug output of this facade.
     */
    private const val TAG = "PGS"

    @JvmField
    val CHANNEL_NAME = "GooglePlus"
}
