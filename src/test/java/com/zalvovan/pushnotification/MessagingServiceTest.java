/*
 * Turns key/value pairs into a messaging-event intent and checks that the package manager resolves
 * it to NMFirebaseMessagingService. It then runs that service with the intent and reads back what
 * the shadow NotificationManager holds. setUp takes a fresh application and notification manager
 * for each test, so counts start at zero. The tests cover a full message, one with only a title,
 * and the two message types under a foreground setting.
 */
package com.zalvovan.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zalvovan.pushnotification.remote.NMFirebaseMessagingService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A message delivered to the SDK's messaging service (declared in the manifest) shows a
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    private Application context;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Arguments are read as key, value pairs; an odd trailing key is dropped because the loop
     * needs i + 1 in range, e.g. ("title", "Event", "alert") puts only title.
     */
    private void deliver(String... keyValues) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Setting the package limits resolveService to this application's own components.
        intent.setPackage(context.getPackageName());
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // the service the manifest names for the messaging event
        String serviceName = context.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        assertEquals(NMFirebaseMessagingService.class.getName(), serviceName);
        // create() then startCommand(0, 1) drive the service's onCreate and onStartCommand with
        // the intent; the callers assert on posted notifications right after, without idling the
        // looper.
        Robolectric.buildService(NMFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> posted() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    @Test
    public void receivedMessageShowsANotification() {
        // "alert" becomes the content text and "big-alert" the expanded big text, as the
        // assertions below check.
        deliver("title", "Event", "alert", "Double rewards today", "big-alert", "Double rewards until midnight");

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Event", shadowOf(notification).getContentTitle().toString());
        assertEquals("Double rewards today", shadowOf(notification).getContentText().toString());
        assertEquals("Double rewards until midnight", shadowOf(notification).getBigText().toString());
    }

    @Test
    public void messageWithoutTextShowsNothing() {
        deliver("title", "Event");
        assertEquals(0, posted().size());
    }

    @Test
    public void inTheForegroundEachKindFollowsItsOwnSetting() {
        // Only the game setting is turned off: the type "1" message is dropped while the type "0"
        // one still posts.
        PushNotification.INSTANCE.setEnabledForegroundGameNotification(context, false);
        deliver("alert", "game push", "type", "1");
        assertEquals(0, posted().size());

        deliver("alert", "notice push", "type", "0");
        assertEquals(1, posted().size());
    }
}
