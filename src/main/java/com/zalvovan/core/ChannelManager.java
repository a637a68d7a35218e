/*
 * Registers channel plugins by name and drives the channel connect flow for the signed-in player.
 * connectToChannel saves the channel's stored id and token, then lets the channel sign in.
 * requestPlayerInfoByChannelID asks the auth server for the id's linked state. It then links the
 * id, reports success, or returns options together with a conflict code.
 * selectChannelConnectOption acts on the chosen option, and on Cancel or failure restoreChannel
 * puts the saved id and token back. isConnecting blocks a second connect until the first answers,
 * and currentChannel marks the open flow so channelLogoutWithoutCurrentChannel leaves that channel
 * signed in.
 */
package com.zalvovan.core;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.auth.Auth;
import com.zalvovan.auth.AuthDataManager;
import com.zalvovan.auth.Credential;
import com.zalvovan.auth.LinkResultHandler;
import com.zalvovan.auth.LinkedState;
import com.zalvovan.auth.Player;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the channel plug-ins (IChannel) by name and runs the channel flows of Session: connect,
 * select a connect option, disconnect and the automatic channel sign-in after signIn. The channel
 * ids stay in ChannelDataManager (by channel name); the links the auth server knows stay in
 * AuthDataManager (by the channel's idKey).
 */
public class ChannelManager {
    private static final String TAG = ChannelManager.class.getName();

    /** The channel id is linked to another player: Cancel or LoadChannelConnection. */
    public static final int USED_CHANNEL_ID = 327682;
    /** The channel id is new, but the player holds another id of that channel: Cancel or CreateChannelConnection. */
    public static final int NEW_CHANNEL_ID = 327683;

    /**
     * LinkedHashMap keeps registration order, so initialize, print, checkConfiguration and auto
     * sign-in visit channels in the order they were added. Adding a second channel with the same
     * name replaces the first one in its original position.
     */
    private final Map<String, IChannel> channels = new LinkedHashMap<>();
    private volatile Session.ChannelSignInListener channelSignInListener;
    /**
     * Set under the lock in connectToChannel and cleared outside it in the signIn callback;
     * volatile makes the clear visible to other threads.
     */
    private volatile boolean isConnecting = false;

    // The channel of the connect flow in progress (until its option is selected), with the id and
    // token it had before, which Cancel and a failure put back.
    private volatile String currentChannel;
    /**
     * These two values matter only while currentChannel names the channel; restoreChannel checks
     * that before writing them back.
     */
    private String previousChannelID;
    private String previousChannelToken;

    private ChannelManager() {
    }

    private static class ChannelManagerHolder {
        static final ChannelManager instance = new ChannelManager();
    }

    public static ChannelManager getInstance() {
        return ChannelManagerHolder.instance;
    }

    public synchronized void addChannel(IChannel channel) {
        // A nameless channel is dropped, because the name is both the map key and the lookup key
        // for every flow.
        if (channel == null || TextUtils.isEmpty(channel.getName())) {
            return;
        }
        channels.put(channel.getName(), channel);
    }

    public synchronized IChannel getChannel(String channelName) {
        if (channelName == null) {
            return null;
        }
        return channels.get(channelName);
    }

    public synchronized Set<String> getChannelKeys() {
        // Returns a copy, so callers never iterate the live map while another thread adds a
        // channel.
        return new LinkedHashSet<>(channels.keySet());
    }

    private synchronized List<IChannel> getChannels() {
        return new ArrayList<>(channels.values());
    }

    public void initialize() {
        for (IChannel channel : getChannels()) {
            channel.initialize();
        }
    }

    public void print() {
        for (IChannel channel : getChannels()) {
            Log.d(TAG, "channel : " + channel.getName() + ", code : " + channel.getCode() + ", idKey : " + channel.getIdKey());
            channel.print();
        }
    }

    /**
     * Stops at the first failing channel, so later channels go unchecked. An empty registry
     * passes.
     */
    public boolean checkConfiguration() {
        for (IChannel channel : getChannels()) {
            if (!channel.checkConfiguration()) {
                Log.e(TAG, channel.getName() + " channel configuration is fail");
                return false;
            }
        }
        return true;
    }

    public void setChannelSignInListener(Session.ChannelSignInListener listener) {
        channelSignInListener = listener;
    }

    public String getChannelID(String channelName) {
        return ChannelDataManager.getConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), channelName);
    }

    public void connectToChannel(final String channelName, final Session.ConnectToChannelListener listener) {
        IChannel channel = getChannel(channelName);
        if (channel == null) {
            Log.e(TAG, "Not supported channel : " + channelName);
            // These early errors reach the listener before isConnecting or the saved id are
            // touched, so they don't block a later call.
            listener.onConnect(new Result(196610, -102101, "Not supported channel : " + channelName), new ArrayList<Session.ChannelConnectOption>());
            return;
        }

        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.e(TAG, "Not authenticated");
            listener.onConnect(new Result(196609, -102001, "Not authenticated"), new ArrayList<Session.ChannelConnectOption>());
            return;
        }

        // Test-and-set under the lock lets only one connect run at a time; a second caller gets
        // the in-progress code 196614 at once.
        synchronized (this) {
            if (isConnecting) {
                listener.onConnect(new Result(196614, -102100, "Already API called : connectToChannel"), new ArrayList<Session.ChannelConnectOption>());
                return;
            }
            isConnecting = true;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        currentChannel = channelName;
        // Read before the channel signs in and stores a new id, so that Cancel or a failure can
        // write the old pair back.
        previousChannelID = ChannelDataManager.getConnectedChannelID(context, channelName);
        previousChannelToken = ChannelDataManager.getChannelToken(context, channelName);

        // The channel signs in, stores its id and hands it to requestPlayerInfoByChannelID, which
        // answers this listener.
        channel.signIn(new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
                // Cleared on every answer, including conflicts, so the lock no longer holds once
                // the options are returned.
                isConnecting = false;
                int code = result.getCode();
                // On a conflict the channel stays current until an option is selected.
                if (code != USED_CHANNEL_ID && code != NEW_CHANNEL_ID) {
                    // A failure such as a network error restores the saved id and token and ends
                    // the flow. A success keeps the new id and also ends the flow.
                    if (!result.isSuccess()) {
                        restoreChannel(channelName);
                    }
                    currentChannel = null;
                }

                // A channel may pass null here, and the caller still always receives a list.
                if (channelConnectOptionList == null) {
                    channelConnectOptionList = new ArrayList<>();
                }
                listener.onConnect(result, channelConnectOptionList);
            }
        });
    }

    /**
     * Asks the auth server which player the channel id belongs to and connects it: to the current
     * player when free, or gives the options when it belongs to another player (USED_CHANNEL_ID)
     * or the current player holds another id of that channel (NEW_CHANNEL_ID).
     */
    public void requestPlayerInfoByChannelID(final String channelName, final String channelID, final Session.ConnectToChannelListener listener) {
        final IChannel channel = getChannel(channelName);
        final Context context = ActivityManager.getInstance().getApplicationContext();
        if (channel == null) {
            listener.onConnect(new Result(196610, -102101, "Not supported channel : " + channelName), new ArrayList<Session.ChannelConnectOption>());
            return;
        }
        if (context == null) {
            listener.onConnect(new Result(196610, -102003, "Activity is null"), new ArrayList<Session.ChannelConnectOption>());
            return;
        }

        // The channel code must be a decimal string, because Integer.parseInt throws
        // NumberFormatException otherwise. The credential carries an empty extra map.
        Credential credential = new Credential(Integer.parseInt(channel.getCode()), channel.getIdKey(), channelID, new HashMap<String, Object>());
        new Auth().fetchLinkedStateWithCredential(context, credential, new Auth.FetchLinkedStateListener() {
            @Override
            public void onFetch(Result result, LinkedState linkedState, Player player) {
                Log.d(TAG, "requestPlayerInfoByChannelID " + channelName + " " + result + ", " + linkedState + ", " + player);
                List<Session.ChannelConnectOption> options = new ArrayList<>();
                // A failed server result is passed through unchanged with no options.
                if (!result.isSuccess()) {
                    listener.onConnect(result, options);
                    return;
                }

                SessionImpl session = SessionImpl.getInstance();
                switch (linkedState) {
                    // The id is already linked to this player, so nothing changes on the server.
                    case PRESERVE_CURRENT_PLAYER:
                        listener.onConnect(new Result(0, "Success"), options);
                        break;
                    case LINK_CURRENT_PLAYER:
                        linkCurrentPlayer(context, channel, channelID, listener);
                        break;
                    case LOAD_EXIST_PLAYER:
                        // Cancel keeps the current player and region, while Load names the player
                        // that owns the id and that player's region.
                        options.add(new Session.ChannelConnectOption(Session.ChannelConnectOptionType.Cancel,
                                session.getPlayerID(), channelName, channelID, session.getRegion()));
                        options.add(new Session.ChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection,
                                player.getPlayerID(), channelName, channelID, player.getRegion()));
                        listener.onConnect(new Result(USED_CHANNEL_ID, channelName + " channelID is connected to another player"), options);
                        break;
                    case LOAD_NEW_PLAYER:
                        // A new player ID for Create: a random UUID with its dashes removed and
                        // uppercased gives 32 characters. The region of this option is left empty.
                        String newPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
                        options.add(new Session.ChannelConnectOption(Session.ChannelConnectOptionType.Cancel,
                                session.getPlayerID(), channelName, channelID, session.getRegion()));
                        options.add(new Session.ChannelConnectOption(Session.ChannelConnectOptionType.CreateChannelConnection,
                                newPlayerID, channelName, channelID, ""));
                        listener.onConnect(new Result(NEW_CHANNEL_ID, "player is connected to another " + channelName + " channelID"), options);
                        break;
                    default:
                        // The NONE and ERROR states end up here and are reported with code 65538.
                        listener.onConnect(new Result(65538, "Unknown linked state : " + linkedState), options);
                        break;
                }
            }
        });
    }

    private void linkCurrentPlayer(final Context context, final IChannel channel, final String channelID, final Session.ConnectToChannelListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        String playerID = session.getPlayerID();
        // Both player arguments are the current player ID, whereas selectChannelConnectOption
        // passes the current player and the option's player.
        channel.setChannel(playerID, playerID, session.getGameToken(), new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
                if (result.isSuccess()) {
                    // The link is recorded under the channel's idKey and a connect session event
                    // is sent only on success. The listener is told either way, always with an
                    // empty option list.
                    AuthDataManager.INSTANCE.addConnectedChannelsByAuthServer(context, channel.getIdKey(), channelID);
                    AuthDataManager.INSTANCE.sendSessionEvent(AuthDataManager.SESSION_EVENT_CONNECT);
                }
                listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
            }
        });
    }

    public void selectChannelConnectOption(final String channelName, final Session.ChannelConnectOption option, final Session.SelectChannelConnectOptionListener listener) {
        if (option == null) {
            listener.onSelect(new Result(196610, -103101, "ChannelConnectOption is null"));
            return;
        }

        final IChannel channel = getChannel(channelName);
        if (channel == null) {
            listener.onSelect(new Result(196610, -103102, "Not supported channel : " + channelName));
            return;
        }

        // Cancel needs no server call: the stored id and token go back and the flow ends.
        if (option.getType() == Session.ChannelConnectOptionType.Cancel) {
            restoreChannel(channelName);
            currentChannel = null;
            listener.onSelect(new Result(0, "Success"));
            return;
        }

        // Load and Create both link the channel to the option's player, which keeps this device,
        // then sign in as that player.
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final SessionImpl session = SessionImpl.getInstance();
        final String targetPlayerID = option.getPlayerID();
        // Taken before the asynchronous setChannel call, so the later load uses the device key and
        // target player of this moment.
        final String deviceKey = session.getDeviceKey();
        channel.setChannel(session.getPlayerID(), targetPlayerID, session.getGameToken(), new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result linkResult, List<Session.ChannelConnectOption> channelConnectOptionList) {
                // linkResult goes to LinkResultHandler whether it succeeded or failed. The flow
                // ends only when loadListener hears back, and the saved id is restored if that
                // result is a failure.
                String nmDeviceKey = Utils.getAndroidID(context);
                Auth.LoadListener loadListener = new Auth.LoadListener() {
                    @Override
                    public void onLoad(Result result) {
                        if (!result.isSuccess()) {
                            restoreChannel(channelName);
                        }
                        currentChannel = null;
                        listener.onSelect(result);
                    }
                };
                new LinkResultHandler(new Auth(), "ChannelManager.selectChannelConnectOption", context, loadListener,
                        Configuration.getGameCode(), targetPlayerID, deviceKey, nmDeviceKey).invoke(linkResult);
            }
        });
    }

    public void disconnectFromChannel(final String channelName, final Session.DisconnectFromChannelListener listener) {
        IChannel channel = getChannel(channelName);
        if (channel == null) {
            listener.onDisconnect(new Result(196610, -104101, "Not supported channel : " + channelName));
            return;
        }

        channel.signOut(new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result result) {
                // Only a successful sign-out reloads the session's channel user ID JSON; a failure
                // is passed on without the reload.
                if (result.isSuccess()) {
                    SessionImpl.getInstance().reloadChannelUserIDJsonString();
                }
                listener.onDisconnect(result);
            }
        });
    }

    /**
     * After signIn: each channel with a stored id that the auth server still links to the player
     * signs in again; a stored id the server no longer links is signed out.
     */
    public void channelAutoSignIn(JSONObject player) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        for (IChannel channel : getChannels()) {
            String channelID = ChannelDataManager.getConnectedChannelID(context, channel.getName());
            // A channel with no stored id is skipped entirely and is neither signed in nor signed
            // out.
            if (TextUtils.isEmpty(channelID)) {
                continue;
            }

            // Example: the stored id is "A" but the player JSON holds "B" under the channel's
            // idKey, or lacks that key so optString gives "". The channel is then signed out with
            // no listener. A null player signs out every channel that has a stored id.
            if (player == null || !channelID.equals(player.optString(channel.getIdKey()))) {
                Log.d(TAG, channel.getName() + " channelID is not connected to the player");
                channel.signOut(null);
                continue;
            }

            channel.autoSignIn(new Session.ChannelSignInListener() {
                @Override
                public void onChannelSignIn(Result result, String channel) {
                    Log.d(TAG, "channelAutoSignIn " + channel + " " + result);
                    // The volatile field is read once into a local so the null check and the call
                    // see the same listener. With no listener set, the result is only logged.
                    Session.ChannelSignInListener l = channelSignInListener;
                    if (l != null) {
                        l.onChannelSignIn(result, channel);
                    }
                }
            });
        }
    }

    /**
     * Signs out every channel except the named one and the one whose connect flow is in progress.
     */
    public void channelLogoutWithoutCurrentChannel(String channelName) {
        for (IChannel channel : getChannels()) {
            String name = channel.getName();
            // currentChannel may be null, and equals(null) is false, so in that case only
            // channelName is spared.
            if (name.equals(channelName) || name.equals(currentChannel)) {
                continue;
            }
            channel.signOut(null);
        }
    }

    public void resetChannel() {
        // Cleared first so the channel of an open flow is signed out too. The empty name matches
        // no channel, since addChannel rejects empty names.
        currentChannel = null;
        channelLogoutWithoutCurrentChannel("");
    }

    private void restoreChannel(String channelName) {
        // Acts only for the channel of the open flow. Once currentChannel is cleared, or for any
        // other channel, it does nothing.
        if (!channelName.equals(currentChannel)) {
            return;
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelDataManager.setConnectedChannelID(context, channelName, previousChannelID);
        ChannelDataManager.setChannelToken(context, channelName, previousChannelToken);
    }
}
