/*
 * Checks the in-game notification box that fills from the session server after a TCP connect. Each
 * test signs a TCP session in, has the stub server hold notifications for the player, connects and
 * polls the box until it holds exactly the expected keys of a service. The new-notification count
 * leaves out entries that are not yet in their time, whose filters exclude the player, or that
 * were marked read through a Transfer message.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.zalvovan.plugin.Transfer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The in-game notification box fills from the session server once the TCP session is signed
 * in, and counts the new notifications of a service.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Unix time in seconds, the unit of startDate and endDate.
     */
    private long now;

    @Before
    public void setUp() throws Exception {
        // an activity context with its display, as the SDK reads the screen size from it
        System.setProperty("robolectric.createActivityContexts", "true");
        TCPSessionTest.signedIn();
        now = System.currentTimeMillis() / 1000;
    }

    @After
    public void tearDown() {
        // Disconnects after each test, so the next connect starts from a fresh session.
        TCPSession.execute(TCPSession.DISCONNECT, null);
    }

    /** Has the session server hold a notification for this player. */
    private static void hold(String serviceCode, String serviceDataKey, long start, long end, String filter) throws Exception {
        // The values are joined into the JSON without escaping, so keys must not contain quotes;
        // filter is inserted as raw JSON.
        StubServers.control("/stubserver/session/notifications", "{\"gameCode\":\"" + Configuration.getGameCode() + "\""
                + ",\"pid\":\"" + Session.getInstance().getPlayerID() + "\",\"type\":1,\"serviceCode\":\"" + serviceCode + "\""
                + ",\"serviceDataKey\":\"" + serviceDataKey + "\",\"startDate\":" + start + ",\"endDate\":" + end
                + ",\"filter\":" + filter + ",\"extraData\":\"x\"}");
    }

    private static void connect() throws InterruptedException {
        // CONNECT returns 1 when the request is accepted; the test then waits for the CONNECTED
        // event.
        assertEquals(1, TCPSession.execute(TCPSession.CONNECT, TCPSessionTest.parameter("worldID", "world1")));
        TCPSessionTest.next(TCPSession.CONNECTED);
    }

    /** Waits until the box holds exactly these keys of the service. */
    private static void awaitBox(String serviceCode, String... serviceDataKeys) throws InterruptedException {
        // Sets make the comparison ignore order.
        TreeSet<String> expected = new TreeSet<>(Arrays.asList(serviceDataKeys));
        TreeSet<String> held = new TreeSet<>();
        long deadline = System.currentTimeMillis() + 30000;
        // Polls every 20 ms for up to 30 seconds; the final assertEquals reports what was held
        // when time ran out.
        while (System.currentTimeMillis() < deadline) {
            held.clear();
            for (Notification.NotificationDetails details : Notification.getNotificatonDetailsList()) {
                if (serviceCode.equals(details.serviceCode)) {
                    held.add(details.serviceDataKey);
                }
            }
            if (held.equals(expected)) {
                return;
            }
            Thread.sleep(20);
        }
        assertEquals(expected, held);
    }

    @Test
    public void aNotificationTheServerHoldsIsListedAndCounted() throws Exception {
        hold("mail", "letter-1", now - 60, now + 3600, "{}");
        connect();

        awaitBox("mail", "letter-1");
        // Counts are per service, so a service with nothing held counts 0.
        assertEquals(1, Notification.getNewNotificationCount("mail"));
        assertEquals(0, Notification.getNewNotificationCount("coupon"));
    }

    @Test
    public void onlyUnreadNotificationsInTheirTimeWhoseFiltersMatchAreCounted() throws Exception {
        // Only the language part of the locale is used; "_ZZ" gives my-language a country that
        // differs from the device's.
        String language = Locale.getDefault().getLanguage();
        hold("event", "expired", now - 7200, now - 3600, "{}");
        hold("event", "later", now + 3600, now + 7200, "{}");
        hold("event", "hidden", now - 60, now + 3600, "{\"NMDisplay\":[\"N\"]}");
        hold("event", "other-language", now - 60, now + 3600, "{\"NMLanguage\":[\"xx_YY\"]}");
        hold("event", "my-language", now - 60, now + 3600, "{\"NMLanguage\":[\"" + language + "_ZZ\"],\"NMDisplay\":[\"Y\"]}");
        connect();

        // the expired one is dropped once the answer is stored
        awaitBox("event", "later", "hidden", "other-language", "my-language");
        assertEquals(1, Notification.getNewNotificationCount("event"));

        // one pushed while connected
        hold("event", "pushed", now - 60, now + 3600, "{\"NMLanguage\":[\"all\"]}");
        awaitBox("event", "later", "hidden", "other-language", "my-language", "pushed");
        assertEquals(2, Notification.getNewNotificationCount("event"));

        // another kit marks one read
        Transfer.TransferMessage read = new Transfer.TransferMessage();
        read.sender = "test";
        read.receiver = "notification";
        read.action = "notification/read";
        read.requestParams = new Bundle();
        read.requestParams.putString("serviceCode", "event");
        // The key is given in capitals, yet my-language is marked read, so the keys match
        // regardless of case and the count falls back to 1.
        read.requestParams.putStringArrayList("serviceDataKeys", new ArrayList<>(List.of("MY-LANGUAGE")));
        assertEquals(0, Transfer.send(read));
        assertEquals(1, Notification.getNewNotificationCount("event"));
    }
}
