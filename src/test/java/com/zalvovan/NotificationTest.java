package com.zalvovan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evbenix.netmarblesdk.ZalvovanUE4Plugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServers;

/**
 * J7: the in-game notification box fills from the session server once the TCP session is signed
 * in, and counts the new notifications of a service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TCPSessionTest.ShadowBridge.class, instrumentedPackages = "com.evbenix")
public class NotificationTest {
    private ZalvovanUE4Plugin plugin;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        TCPSessionTest.natives.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new ZalvovanUE4Plugin();
        plugin.init(activity, "notigame", "dev", false, false);
        assertEquals("init true", TCPSessionTest.next());
        plugin.signIn(activity);
        assertEquals("signIn true", TCPSessionTest.next());
    }

    private static String notification(String serviceCode, String serviceDataKey, long start, long end, String filter) {
        return "{\"gameCode\":\"" + Configuration.getGameCode() + "\",\"pid\":\"" + Session.getInstance().getPlayerID() + "\""
                + ",\"type\":1,\"serviceCode\":\"" + serviceCode + "\",\"serviceDataKey\":\"" + serviceDataKey + "\""
                + ",\"startDate\":" + start + ",\"endDate\":" + end + ",\"filter\":" + filter + ",\"extraData\":\"x\"}";
    }

    /** Waits until the box holds count notifications. */
    private static List<Notification.NotificationDetails> box(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            List<Notification.NotificationDetails> list = Notification.getNotificatonDetailsList();
            if (list.size() >= count) {
                return list;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the box does not hold " + count);
    }

    @Test
    public void aNotificationTheServerHoldsIsListedAndCounted() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        StubControl.post("/stubserver/session/notifications", notification("mail", "letter-1", now - 60, now + 3600, "{}"));

        plugin.connectWithUserData("character1", "world1");
        assertEquals("connected", TCPSessionTest.next());

        List<Notification.NotificationDetails> list = box(1);
        assertEquals("letter-1", list.get(0).serviceDataKey);
        assertEquals(1, Notification.getNewNotificationCount("mail"));
        assertEquals(0, Notification.getNewNotificationCount("event"));
    }
}
