package com.zalvovan.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.WorkManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.Host;

/**
 * Local notifications scheduled through WorkManager, which the manifest's startup provider
 * initialises and which runs on its own threads; instrumenting androidx.work puts its clock on
 * Robolectric's, so advancing the main looper makes the delay pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"androidx.work"})
public class LocalPushNotificationTest {
    private Application context;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void advance(int seconds) throws Exception {
        // Blocking here makes sure the work exists before the clock moves; otherwise the delay
        // could pass before the notification was even scheduled.
        WorkManager.getInstance(context).getWorkInfosByTag("NSP-Local-Notification").get(); // answered once the enqueues ran
        // This moves Robolectric's clock, which androidx.work reads because it is instrumented.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Advances past the notification's time, then waits for WorkManager's threads to finish its work. */
    private void advanceUntilDone(int seconds, int id) throws Exception {
        advance(seconds);
        long deadline = System.currentTimeMillis() + 20000;
        // The work runs on WorkManager's own threads, so this sleeps and drains the main looper
        // until every work under "NSP-Local-<id>" has finished, failing after 20 seconds.
        while (!WorkManager.getInstance(context).getWorkInfosForUniqueWork("NSP-Local-" + id).get()
                .stream().allMatch(work -> work.getState().isFinished())) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<Notification> posted() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    /**
     * The one test running WorkManager's work: started once a JVM by the providers, WorkManager keeps
     * the application of the test that started it, while Robolectric gives each test a new one.
     */
    @Test
    public void notificationIsPostedAtItsTimeAndACancelledOneNever() throws Exception {
        // WorkManager must be started by the providers before anything is enqueued.
        Host.startProviders();
        PushNotificationPayload payload = new PushNotificationPayload("Your energy is full", "Energy", 0, "https://game.example/event",
                null, null, null, null, null, Collections.singletonMap("reward", "gem"));
        // Both are due in 60 seconds; ids are positive and rise, so the second is greater.
        int id = LocalPushNotification.INSTANCE.setLocalNotification(context, 60, 1, payload);
        int cancelled = LocalPushNotification.INSTANCE.setLocalNotification(context, 60, 1,
                new PushNotificationPayload("never shown"));
        assertTrue(id > 0);
        assertTrue(cancelled > id);
        assertTrue(LocalPushNotification.INSTANCE.cancelLocalNotification(context, cancelled));

        // At 59 of the 60 seconds nothing is due yet.
        advance(59);
        assertEquals(0, posted().size());

        // Two more seconds take the clock past 60, and only the uncancelled one is posted.
        advanceUntilDone(2, id);
        assertEquals(1, posted().size());
        Notification notification = shadowOf(notificationManager).getNotification(id);
        assertEquals("Energy", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your energy is full", shadowOf(notification).getContentText().toString());
        // the extras reach the opened activity under their own keys
        android.content.Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("https://game.example/event", opened.getDataString());
        assertEquals("gem", opened.getStringExtra("reward"));
        assertEquals("NSP-Local-300000001", notification.getGroup());

        // with the foreground setting off, one due while the app is in front is dropped
        LocalPushNotification.INSTANCE.setEnabledForegroundLocalNotification(context, false);
        // Due in 5 seconds and 6 are passed, yet the count stays at the one posted earlier.
        advanceUntilDone(6, LocalPushNotification.INSTANCE.setLocalNotification(context, 5, 0, new PushNotificationPayload("in front")));
        assertEquals(1, posted().size());
    }

    @Test
    public void badInputIsRefusedWithItsCode() {
        PushNotificationPayload payload = new PushNotificationPayload("text");
        // A zero delay gives -1, a negative third argument -2 and an empty text -4; an id of 0 is
        // never cancelled.
        assertEquals(-1, LocalPushNotification.INSTANCE.setLocalNotification(context, 0, 1, payload));
        assertEquals(-2, LocalPushNotification.INSTANCE.setLocalNotification(context, 10, -1, payload));
        assertEquals(-4, LocalPushNotification.INSTANCE.setLocalNotification(context, 10, 1, new PushNotificationPayload("")));
        assertFalse(LocalPushNotification.INSTANCE.cancelLocalNotification(context, 0));
    }
}
