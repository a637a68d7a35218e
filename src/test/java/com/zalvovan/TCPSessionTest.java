/*
 * Drives TCPSession.execute, which returns a code at once, while the listener set in signedIn
 * collects the asynchronous session events into a queue. next() drains that queue while running
 * the main looper. Before each test a player is signed in and the queue is emptied. After each
 * test DISCONNECT is sent, so every test starts unconnected. One test walks through connect,
 * properties, maintenance and disconnect; the other checks the refusal codes.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import example.Host;

import stubserver.StubServers;

/**
 * The TCP session of a signed-in player, as the bridge drives it (execute types and event
 * numbers of ZalvovanUE4Plugin), against the session server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TCPSessionTest {
    /**
     * Each entry is the event type followed by its map. The queue is static and outlives a test,
     * which is why signedIn clears it.
     */
    static final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    /** Creates the session and signs in, as the game does before it connects the TCP session. */
    static void signedIn() throws InterruptedException {
        StubServers.start();
        Host.startProviders();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        // The first test creates the session. Later tests reuse it and only hand over their new
        // activity.
        if (Session.getInstance() == null) {
            AtomicReference<Result> created = new AtomicReference<>();
            Session.createSession(activity, created::set);
            assertTrue(await(created).toString(), created.get().isSuccess());
        } else {
            // the session outlives a test: this test's activity is the game's activity now
            ActivityManager.getInstance().setActivity(activity);
        }
        // The sign-in runs every time, even on a session that is already signed in.
        AtomicReference<Result> signedIn = new AtomicReference<>();
        Session.getInstance().signIn(signedIn::set);
        assertTrue(await(signedIn).toString(), signedIn.get().isSuccess());
        // The queue is cleared before the listener is installed, so leftovers from an earlier test
        // cannot be taken for this test's events.
        events.clear();
        TCPSession.setTCPSessionExecuteListener((eventType, map) -> events.add(new Object[] {eventType, map}));
    }

    /** Runs the main looper (network answers arrive there) until the reference is set. */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (ref.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no callback", ref.get());
        return ref.get();
    }

    /** The next session event's map, which must be of this type. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> next(int eventType) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each poll waits up to 20 ms between looper runs. The first event of any type is
            // returned, and a type that does not match fails with the event's map as the message.
            Object[] event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null) {
                assertEquals(String.valueOf(event[1]), eventType, event[0]);
                return (Map<String, Object>) event[1];
            }
        }
        throw new AssertionError("no session event " + eventType);
    }

    /**
     * A mutable HashMap is built so the caller can add further keys, as the connect test does with
     * characterID.
     */
    static Map<String, Object> parameter(String key, Object value) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put(key, value);
        return parameter;
    }

    @SuppressWarnings("unchecked")
    private static List<String> keys(Map<String, Object> event) {
        // The event must report success, and its propertyCount must equal the number of properties
        // listed.
        assertTrue(String.valueOf(event), ((Result) event.get("result")).isSuccess());
        List<String> keys = new ArrayList<>();
        for (TCPSession.Property property : (List<TCPSession.Property>) event.get("propertyList")) {
            keys.add(property.getKey());
        }
        assertEquals(keys.size(), event.get("propertyCount"));
        return keys;
    }

    private static Map<String, Object> keyOnly(String key) {
        List<TCPSession.Property> propertyList = new ArrayList<>();
        propertyList.add(new TCPSession.KeyOnlyProperty(key));
        return parameter("propertyList", propertyList);
    }

    @Before
    public void setUp() throws Exception {
        signedIn();
    }

    @After
    public void tearDown() {
        TCPSession.execute(TCPSession.DISCONNECT, null);
    }

    @Test
    public void connectsKeepsPropertiesHearsMaintenanceAndDisconnects() throws Exception {
        Map<String, Object> user = parameter("worldID", "world1");
        user.put("characterID", "character1");
        // CONNECT returns 1 the first time and 3 when repeated before the CONNECTED event. It
        // returns 2 once the session is connected.
        assertEquals(1, TCPSession.execute(TCPSession.CONNECT, user));
        assertEquals(3, TCPSession.execute(TCPSession.CONNECT, user));
        assertTrue(!TextUtils.isEmpty((String) next(TCPSession.CONNECTED).get("sessionID")));
        assertEquals(2, TCPSession.execute(TCPSession.CONNECT, user));

        // Each property request returns 1 at once, and its keys arrive later in an event of the
        // same type. After "guild" is removed, GET_PROPERTIES lists no keys.
        assertEquals(1, TCPSession.execute(TCPSession.SET_PROPERTIES, keyOnly("guild")));
        assertEquals(Collections.singletonList("guild"), keys(next(TCPSession.SET_PROPERTIES)));
        assertEquals(1, TCPSession.execute(TCPSession.GET_PROPERTIES, null));
        assertEquals(Collections.singletonList("guild"), keys(next(TCPSession.GET_PROPERTIES)));
        assertEquals(1, TCPSession.execute(TCPSession.REMOVE_PROPERTIES, keyOnly("guild")));
        assertEquals(Collections.singletonList("guild"), keys(next(TCPSession.REMOVE_PROPERTIES)));
        assertEquals(1, TCPSession.execute(TCPSession.GET_PROPERTIES, null));
        assertEquals(Collections.emptyList(), keys(next(TCPSession.GET_PROPERTIES)));

        // Posting to the control path makes the session server push the maintenance start. The
        // event carries the service code and the maintenance type.
        StubServers.control("/stubserver/session/maintenance", "{\"start\":true,\"maintenanceType\":2,\"serviceCode\":\"talk\",\"message\":\"soon\"}");
        Map<String, Object> start = next(TCPSession.START_MAINTENANCE);
        assertEquals("talk", start.get("serviceCode"));
        assertEquals(2, start.get("maintenanceType"));
        StubServers.control("/stubserver/session/maintenance", "{\"start\":false,\"maintenanceType\":2,\"serviceCode\":\"talk\"}");
        assertEquals("talk", next(TCPSession.END_MAINTENANCE).get("serviceCode"));

        // DISCONNECT returns 1 while connected and 2 once the DISCONNECTED event has arrived.
        assertEquals(1, TCPSession.execute(TCPSession.DISCONNECT, null));
        next(TCPSession.DISCONNECTED);
        assertEquals(2, TCPSession.execute(TCPSession.DISCONNECT, null));
    }

    @Test
    public void badParametersAndRequestsWithoutASessionAreRefused() {
        // With nothing connected, a worldID of the wrong type and a missing propertyList return
        // -2. An empty characterID or an empty key returns -3. Valid property requests return -1,
        // and none of these queue any event.
        assertEquals(-2, TCPSession.execute(TCPSession.CONNECT, parameter("worldID", 7)));
        assertEquals(-3, TCPSession.execute(TCPSession.CONNECT, parameter("characterID", "")));
        assertEquals(-2, TCPSession.execute(TCPSession.SET_PROPERTIES, new HashMap<String, Object>()));
        assertEquals(-3, TCPSession.execute(TCPSession.REMOVE_PROPERTIES, keyOnly("")));
        assertEquals(-1, TCPSession.execute(TCPSession.SET_PROPERTIES, keyOnly("guild")));
        assertEquals(-1, TCPSession.execute(TCPSession.GET_PROPERTIES, null));
        assertTrue(events.isEmpty());
    }
}
