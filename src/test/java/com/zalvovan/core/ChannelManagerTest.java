/*
 * Connects the "GooglePlus" channel through Session, then drives its outcomes: a free account, an
 * account already held by another player, a new account for an already linked player, an unknown
 * channel, no sign-in, and the channel sign-in that follows a player sign-in. Before each test a
 * new Play Games account is chosen and a new player is signed in on the shared session. The
 * connect, select and disconnect helpers each wrap one callback in an AtomicReference and wait on
 * it.
 */
package com.zalvovan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.PlayGamesState;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Session.ChannelConnectOption;
import com.zalvovan.Session.ChannelConnectOptionType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import example.Host;

import stubserver.StubServers;

/**
 * Channel connect, select option, disconnect through Session, against the platform server
 * stand-in and the Play Games stand-in ("GooglePlus" is pgs.PGSImpl).
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the SDK keeps its session in static singletons, which the session tests
// expect to find empty.
@Config(instrumentedPackages = "com.google.android.gms.games")
public class ChannelManagerTest {
    /**
     * The channel name passed to every connect and disconnect call on Session.
     */
    private static final String CHANNEL = "GooglePlus";

    private Session session;

    @Before
    public void setUp() {
        StubServers.start();
        Host.startProviders();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        // Play Games is initialised before an account is chosen. A fresh account for each test
        // keeps the Google ids from clashing with links made on the server by earlier tests.
        PlayGamesSdk.initialize(activity);
        useNewGoogleAccount();
        // The session is created only once and reused afterwards. It gets this test's activity, is
        // reset and signed in again, so every test begins with a new player.
        if (Session.getInstance() == null) {
            AtomicReference<Result> created = new AtomicReference<>();
            Session.createSession(activity, created::set);
            assertTrue(await(created).toString(), created.get().isSuccess());
        }
        session = Session.getInstance();
        session.setActivity(activity);
        session.resetSession();
        signIn();
    }

    @Test
    public void connectNewChannelThenConflictOnAnotherPlayerLoadsIt() throws Exception {
        String googleId = PlayGamesState.getPlayerId();
        String firstPlayer = session.getPlayerID();

        // A Google account free on the server connects without options. Its id then shows both
        // locally and in the server's list under "google".
        Connect connect = connect(CHANNEL);
        assertTrue(connect.result.toString(), connect.result.isSuccess());
        assertTrue(connect.options.isEmpty());
        assertEquals(googleId, session.getChannelID(CHANNEL));
        assertEquals(googleId, new JSONObject(session.getConnectedChannelsByAuthServer()).getString("google"));

        // Another player on this device connects the same Google account: it belongs to the first.
        session.resetSession();
        signIn();
        String secondPlayer = session.getPlayerID();
        connect = connect(CHANNEL);
        // The second player gets USED_CHANNEL_ID with two options. Option 0 is Cancel for the
        // current player, and option 1 loads the first player who holds the account.
        assertEquals(ChannelManager.USED_CHANNEL_ID, connect.result.getCode());
        assertEquals(2, connect.options.size());
        assertEquals(ChannelConnectOptionType.Cancel, connect.options.get(0).getType());
        assertEquals(secondPlayer, connect.options.get(0).getPlayerID());
        ChannelConnectOption load = connect.options.get(1);
        assertEquals(ChannelConnectOptionType.LoadChannelConnection, load.getType());
        assertEquals(firstPlayer, load.getPlayerID());

        // Selecting the load option switches the session to the first player, with a game token,
        // and the channel stays connected.
        Result selected = select(load);
        assertTrue(selected.toString(), selected.isSuccess());
        assertEquals(firstPlayer, session.getPlayerID());
        assertNotNull(session.getGameToken());
        assertEquals(googleId, session.getChannelID(CHANNEL));
        assertEquals(googleId, new JSONObject(session.getConnectedChannelsByAuthServer()).getString("google"));

        // Disconnect signs the channel out here; the auth server keeps the link.
        Result disconnected = disconnect(CHANNEL);
        assertTrue(disconnected.isSuccess());
        assertNull(session.getChannelID(CHANNEL));
        assertEquals(googleId, new JSONObject(session.getConnectedChannelsByAuthServer()).getString("google"));
    }

    @Test
    public void unknownChannelFailsWithInvalidParameter() {
        Connect connect = connect("NoSuchChannel");
        // An unknown channel fails with code 196610 and detail code -102101 and offers no options.
        // Disconnecting it gives detail code -104101.
        assertEquals(196610, connect.result.getCode());
        assertEquals(-102101, connect.result.getDetailCode());
        assertTrue(connect.options.isEmpty());

        assertEquals(-104101, disconnect("NoSuchChannel").getDetailCode());
    }

    @Test
    public void connectWithoutSignInFailsNotAuthenticated() {
        // After a reset without a sign-in, connecting fails with 196609 and no channel id is
        // stored.
        session.resetSession();
        Connect connect = connect(CHANNEL);
        assertEquals(196609, connect.result.getCode());
        assertNull(session.getChannelID(CHANNEL));
    }

    @Test
    public void newChannelIdOfALinkedPlayerCancelsBackOrCreatesAPlayer() throws Exception {
        String firstGoogleId = PlayGamesState.getPlayerId();
        assertTrue(connect(CHANNEL).result.isSuccess());
        String player = session.getPlayerID();

        // Another Google account, free on the server, for a player already holding one.
        String secondGoogleId = useNewGoogleAccount();
        // A new Google account for a player already holding one gives NEW_CHANNEL_ID. Option 0 is
        // Cancel and option 1 creates a connection.
        Connect connect = connect(CHANNEL);
        assertEquals(ChannelManager.NEW_CHANNEL_ID, connect.result.getCode());
        assertEquals(ChannelConnectOptionType.Cancel, connect.options.get(0).getType());
        ChannelConnectOption create = connect.options.get(1);
        assertEquals(ChannelConnectOptionType.CreateChannelConnection, create.getType());

        // Cancel keeps the player and puts its channel id back.
        assertTrue(select(connect.options.get(0)).isSuccess());
        assertEquals(player, session.getPlayerID());
        assertEquals(firstGoogleId, session.getChannelID(CHANNEL));

        // Connecting again after the cancel fetches a fresh option list. Selecting its create
        // option switches to the player id that the option names, which now holds the second
        // account.
        connect = connect(CHANNEL);
        create = connect.options.get(1);
        Result selected = select(create);
        assertTrue(selected.toString(), selected.isSuccess());
        assertEquals(create.getPlayerID(), session.getPlayerID());
        assertNotEquals(player, session.getPlayerID());
        assertEquals(secondGoogleId, session.getChannelID(CHANNEL));
        assertEquals(secondGoogleId, new JSONObject(session.getConnectedChannelsByAuthServer()).getString("google"));

        // A missing option (the game asked for one the list did not hold) fails.
        assertEquals(-103101, select(null).getDetailCode());
    }

    @Test
    public void signInSignsTheConnectedChannelInAgainOnlyForTheSameGoogleAccount() {
        assertTrue(connect(CHANNEL).result.isSuccess());
        AtomicReference<Result> channelSignIn = new AtomicReference<>();
        AtomicReference<String> channelName = new AtomicReference<>();
        // The channel name is stored before the result because await watches only the result.
        session.setChannelSignInListener((result, channel) -> {
            channelName.set(channel);
            channelSignIn.set(result);
        });

        // The player sign-in alone signs the connected channel in again and reports its name.
        signIn();
        assertTrue(await(channelSignIn).isSuccess());
        assertEquals(CHANNEL, channelName.get());

        // The device now signs in to Play Games with another account than the one connected.
        useNewGoogleAccount();
        // Clearing the reference makes await wait for this sign-in's callback instead of returning
        // the earlier one. With a different Google account the channel sign-in fails with 65537.
        channelSignIn.set(null);
        signIn();
        assertEquals(65537, await(channelSignIn).getCode());
    }

    private static String useNewGoogleAccount() {
        // The id is "g" followed by the decimal digits of a random UUID. The display name uses the
        // first four of those digits.
        String id = "g" + UUID.randomUUID().toString().replaceAll("[^0-9]", "");
        PlayGamesState.useAccount(id, "Player " + id.substring(1, 5));
        return id;
    }

    private void signIn() {
        AtomicReference<Result> result = new AtomicReference<>();
        session.signIn(result::set);
        Result signIn = await(result);
        assertTrue(signIn.toString(), signIn.isSuccess());
    }

    /**
     * Holds the result and the option list from one callback, so both are set together by a single
     * write to the reference.
     */
    private static final class Connect {
        Result result;
        List<ChannelConnectOption> options;
    }

    private Connect connect(String channel) {
        AtomicReference<Connect> ref = new AtomicReference<>();
        session.connectToChannel(channel, (result, options) -> {
            Connect c = new Connect();
            c.result = result;
            c.options = options;
            ref.set(c);
        });
        return await(ref);
    }

    private Result select(ChannelConnectOption option) {
        AtomicReference<Result> ref = new AtomicReference<>();
        session.selectChannelConnectOption(option, ref::set);
        return await(ref);
    }

    private Result disconnect(String channel) {
        AtomicReference<Result> ref = new AtomicReference<>();
        session.disconnectFromChannel(channel, ref::set);
        return await(ref);
    }

    /**
     * Waits the same way as SessionTest.await, but sleeps 10 ms between runs of the main looper.
     */
    private static <T> T await(AtomicReference<T> ref) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (ref.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no callback", ref.get());
        return ref.get();
    }
}
