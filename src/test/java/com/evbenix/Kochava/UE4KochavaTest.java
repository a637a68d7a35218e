/*
 * Drives the UE4Kochava bridge and reads back what it passed to the tracker. Init puts the device
 * id into the identity link. Repeated install events and a Google receipt go into the event list,
 * and deep links are sent only when the starting activity carries one.
 */
package com.evbenix.Kochava;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kochava.base.Tracker;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UE4KochavaTest {

    @Test
    public void eventsAndReceiptsReachTheTracker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UE4Kochava kochava = new UE4Kochava();
        // The second argument becomes the identity link's identity_key.
        kochava.Init(activity, "device-7", false, false);
        assertEquals("device-7", Tracker.getConfiguration().getIdentityLink().get("identity_key"));

        kochava.PostInstallEvent("install", "user-1", "unused");
        // A second install event with another user is expected to add nothing: only two events are
        // listed, the first install and the receipt.
        kochava.PostInstallEvent("install", "user-2", "unused");
        // The receipt JSON, the base64 signature, the currency and the price go to the tracker;
        // the assertions below check the data and signature stored on that event.
        kochava.SendGoogleReceipts("user-1", "{\"orderId\":\"GPA.1\"}", "c2lnbmF0dXJl", "KRW", 1200f);

        List<Tracker.Event> events = Tracker.getEvents();
        assertEquals(2, events.size());
        assertEquals("install", events.get(0).getName());
        assertEquals("user-1", events.get(0).getData());
        // The receipt is the second event, and its type is pinned to 6.
        assertEquals(6, events.get(1).getType());
        assertEquals("{\"orderId\":\"GPA.1\"}", events.get(1).getReceiptData());
        assertEquals("c2lnbmF0dXJl", events.get(1).getReceiptSignature());
    }

    @Test
    public void aStartWithoutALinkSendsNoDeepLinkAndALinkIsSent() {
        UE4Kochava kochava = new UE4Kochava();
        kochava.Init(Robolectric.buildActivity(Activity.class).setup().get(), "device-8", false, false);
        // the game asks on every start, also when the player opened the app from its icon
        kochava.DeepLinking(Robolectric.buildActivity(Activity.class).setup().get());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/open?event=7"));
        // ACTION_VIEW with a data URI is the only start that should add an entry, so the list
        // holds just this URL.
        kochava.DeepLinking(Robolectric.buildActivity(Activity.class, link).setup().get());
        assertEquals(Arrays.asList("https://game.example/open?event=7"), Tracker.getDeepLinks());
    }
}
