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

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J27: local notifications scheduled through WorkManager. WorkManager runs for real on an in-memory
 * database with synchronous executors; instrumenting androidx.work puts its clock on Robolectric's,
 * so advancing the main looper makes the delay pass.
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
        Executor sync = Runnable::run;
        Configuration configuration = new Configuration.Builder().setExecutor(sync).setTaskExecutor(sync)
                .setDefaultProcessName(Application.getProcessName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new WorkManagerTaskExecutor(sync), true));
    }

    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private List<Notification> posted() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    @Test
    public void notificationIsPostedAtItsTimeAndACancelledOneNever() {
        PushNotificationPayload payload = new PushNotificationPayload("Your energy is full", "Energy");
        int id = LocalPushNotification.INSTANCE.setLocalNotification(context, 60, 1, payload);
        int cancelled = LocalPushNotification.INSTANCE.setLocalNotification(context, 60, 1,
                new PushNotificationPayload("never shown"));
        assertTrue(id > 0);
        assertTrue(cancelled > id);
        assertTrue(LocalPushNotification.INSTANCE.cancelLocalNotification(context, cancelled));

        advance(59);
        assertEquals(0, posted().size());

        advance(2);
        assertEquals(1, posted().size());
        Notification notification = shadowOf(notificationManager).getNotification(id);
        assertEquals("Energy", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your energy is full", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void badInputIsRefusedWithItsCode() {
        PushNotificationPayload payload = new PushNotificationPayload("text");
        assertEquals(-1, LocalPushNotification.INSTANCE.setLocalNotification(context, 0, 1, payload));
        assertEquals(-2, LocalPushNotification.INSTANCE.setLocalNotification(context, 10, -1, payload));
        assertEquals(-4, LocalPushNotification.INSTANCE.setLocalNotification(context, 10, 1, new PushNotificationPayload("")));
        assertFalse(LocalPushNotification.INSTANCE.cancelLocalNotification(context, 0));
    }

    @Test
    public void foregroundSettingDropsTheNotificationWhileTheAppIsInFront() {
        LocalPushNotification.INSTANCE.setEnabledForegroundLocalNotification(context, false);
        LocalPushNotification.INSTANCE.setLocalNotification(context, 5, 0, new PushNotificationPayload("in front"));
        advance(6);
        assertEquals(0, posted().size());

        LocalPushNotification.INSTANCE.setEnabledForegroundLocalNotification(context, true);
        LocalPushNotification.INSTANCE.setLocalNotification(context, 5, 0, new PushNotificationPayload("in front"));
        advance(6);
        assertEquals(1, posted().size());
    }

    @Test
    public void extrasReachTheOpenedActivityUnderTheirOwnKeys() throws Exception {
        int id = LocalPushNotification.INSTANCE.setLocalNotification(context, 5, 2,
                new PushNotificationPayload("with extras", null, 0, "https://game.example/event", null, null, null, null, null,
                        Collections.singletonMap("reward", "gem")));
        advance(6);
        Notification notification = shadowOf(notificationManager).getNotification(id);
        android.content.Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("https://game.example/event", opened.getDataString());
        assertEquals("gem", opened.getStringExtra("reward"));
        assertEquals("NSP-Local-300000002", notification.getGroup());
    }
}
