package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.Session;

/**
 * A sign-in channel (for example "GooglePlus"). name is the channel's name, code the auth server's
 * channel code and idKey the key of its id in the player data ("googleKey").
 */
public interface IChannel {
    String getName();

    String getCode();

    String getIdKey();

    void initialize();

    void signIn(Session.ConnectToChannelListener listener);

    void autoSignIn(Session.ChannelSignInListener listener);

    void signOut(Session.DisconnectFromChannelListener listener);

    void setChannel(String playerId, String targetPlayerID, String gameToken, Session.ConnectToChannelListener listener);

    boolean checkConfiguration();

    void print();

    /**
     * Whether the channel may be offered as an option when its id is linked to another player.
     */
    boolean provideOption();

    boolean provideCancelOption();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
