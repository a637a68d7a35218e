package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @BeforeClass
    public static void startServer() {
        StubServers.start();
    }

    static <T> T await(AtomicReference<T> ref) {
        long deadline = System.currentTimeMillis() + 30000;
        while (ref.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no callback", ref.get());
        return ref.get();
    }

    private static Result setTag(String tag, String characterID) {
        AtomicReference<Result> set = new AtomicReference<>();
        if (characterID == null) {
            Profile.setTag(tag, set::set);
        } else {
            Profile.setTag(tag, characterID, set::set);
        }
        return await(set);
    }

    private static List<String> requestMyTag(String characterID) {
        AtomicReference<List<String>> tags = new AtomicReference<>();
        Profile.RequestMyTagListener listener = (result, tagList) -> {
            assertTrue(result.toString(), result.isSuccess());
            tags.set(tagList);
        };
        if (characterID == null) {
            Profile.requestMyTag(listener);
        } else {
            Profile.requestMyTag(characterID, listener);
        }
        return await(tags);
    }

    @Test
    public void tagsSetAreReadBackPerCharacter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        Configuration.setGameCode("banana");
        AtomicReference<Result> created = new AtomicReference<>();
        Session.createSession(activity, created::set);
        assertTrue(await(created).toString(), created.get().isSuccess());

        assertEquals(196609, setTag("Nick", null).getCode());

        AtomicReference<Result> signed = new AtomicReference<>();
        Session.getInstance().signIn(signed::set);
        assertTrue(await(signed).toString(), signed.get().isSuccess());

        assertTrue(setTag("Nick", null).isSuccess());
        assertTrue(setTag("Knight", "char-7").isSuccess());
        assertEquals(Collections.singletonList("Nick"), requestMyTag(null));
        assertEquals(Collections.singletonList("Knight"), requestMyTag("char-7"));

        Result empty = setTag("", null);
        assertFalse(empty.isSuccess());
        assertEquals(400, empty.getDetailCode());
        assertEquals(Collections.singletonList("Nick"), requestMyTag(null));
    }
}
