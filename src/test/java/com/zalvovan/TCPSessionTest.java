package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evbenix.netmarblesdk.ZalvovanUE4Plugin;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

/**
 * J6: the game connects the TCP session through the bridge, sets, reads and removes a property,
 * hears a maintenance start and end, and disconnects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TCPSessionTest.ShadowBridge.class, instrumentedPackages = "com.evbenix")
public class TCPSessionTest {
    static final BlockingQueue<String> natives = new LinkedBlockingQueue<>();

    @Implements(ZalvovanUE4Plugin.class)
    public static class ShadowBridge {
        @Implementation
        protected void nativeInitResult(boolean isSuccess) {
            natives.add("init " + isSuccess);
        }

        @Implementation
        protected void nativeSignInResult(boolean isSuccess, String msg) {
            natives.add("signIn " + isSuccess);
        }

        @Implementation
        protected void nativeConnectWithUserDataSuccess() {
            natives.add("connected");
        }

        @Implementation
        protected void nativeTCPSessionDisConnectSuccess() {
            natives.add("disconnected");
        }

        @Implementation
        protected void nativePropertyResult(String key, String json) {
            natives.add(key + " " + json);
        }
    }

    private ZalvovanUE4Plugin plugin;
    private Activity activity;

    /** Waits for the next native call, running the main looper (network answers arrive there). */
    static String next() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String call = natives.poll(50, TimeUnit.MILLISECONDS);
            if (call != null) {
                return call;
            }
        }
        throw new AssertionError("no native call");
    }

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        natives.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new ZalvovanUE4Plugin();
        plugin.init(activity, "tcpgame", "dev", false, false);
        assertEquals("init true", next());
        plugin.signIn(activity);
        assertEquals("signIn true", next());
    }

    private static JSONArray properties(String call, String key) throws Exception {
        assertTrue(call, call.startsWith(key + " "));
        return new JSONArray(call.substring(key.length() + 1));
    }

    @Test
    public void connectsSetsReadsRemovesPropertiesAndDisconnects() throws Exception {
        plugin.connectWithUserData("character1", "world1");
        assertEquals("connected", next());

        plugin.setProperties("guild");
        assertEquals("guild", properties(next(), "SET_PROPERTIES_SUCCESS").getJSONObject(0).getString("Key"));
        plugin.getProperties();
        assertEquals("guild", properties(next(), "GET_PROPERTIES_SUCCESS").getJSONObject(0).getString("Key"));
        plugin.removeProperties("guild");
        assertEquals("guild", properties(next(), "REMOVE_PROPERTIES_SUCCESS").getJSONObject(0).getString("Key"));
        plugin.getProperties();
        assertEquals(0, properties(next(), "GET_PROPERTIES_SUCCESS").length());

        StubControl.post("/stubserver/session/maintenance", "{\"start\":true,\"maintenanceType\":1,\"serviceCode\":\"talk\",\"message\":\"soon\"}");
        assertEquals("START_MAINTENANCE talk", next());
        StubControl.post("/stubserver/session/maintenance", "{\"start\":false,\"maintenanceType\":1,\"serviceCode\":\"talk\"}");
        assertEquals("END_MAINTENANCE talk", next());

        plugin.TCPSessionDisConnect();
        assertEquals("disconnected", next());
    }
}
