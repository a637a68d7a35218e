package com.zalvovan.plugin

import android.content.Intent
import android.content.res.Configuration

import com.zalvovan.Session

/**
 * A sign-in channel (for example "GooglePlus"). name is the channel's name, code the auth server's
 * channel code and idKey the key of its id in the player data ("googleKey"). Kotlin, so that a
 * channel written in Kotlin overrides them as vals and Java reads getName(), getCode(), getIdKey().
 */
interface IChannel {
    val name: String

    val code: String

    val idKey: String

    fun initialize()

    fun signIn(connectToChannelListener: Session.ConnectToChannelListener)

    fun autoSignIn(channelSignInListener: Session.ChannelSignInListener)

    /**
     * The listener may be null when the caller wants no report of the sign-out.
     */
    fun signOut(listener: Session.DisconnectFromChannelListener?)

    /**
     * playerId is the current player and targetPlayerID the one to link the channel to.
     */
    fun setChannel(playerId: String, targetPlayerID: String, gameToken: String, connectToChannelListener: Session.ConnectToChannelListener)

    fun checkConfiguration(): Boolean

    fun print()

    /**
     * Whether the channel may be offered as an option when its id is linked to another player.
     */
    fun provideOption(): Boolean

    fun provideCancelOption(): Boolean

    fun onResume()

    fun onPause()

    fun onStop()

    fun onDestroy()

    /**
     * data is nullable because Android passes null when the result carries no intent.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Array<out String> lets Java callers pass their String[] directly.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

    fun onConfigurationChanged(newConfig: Configuration)
}
