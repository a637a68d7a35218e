/*
 * Sets a player's tag through Profile and reads it back, once for the default character and once
 * for a named one, against the servers StubServers starts. The signed-in session and the wait for
 * each callback both come from SessionTest's helpers.
 */
package com.zalvovan;

import static com.zalvovan.SessionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @BeforeClass
    public static void startServer() {
        StubServers.start();
    }

    private static Result setTag(String tag, String characterID) {
        AtomicReference<Result> set = new AtomicReference<>();
        // A null character id picks the overloads without one, so one helper covers both the
        // default character and a named character.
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
        SessionTest.signedIn();
        assertTrue(setTag("Nick", null).isSuccess());
        assertTrue(setTag("Knight", "char-7").isSuccess());
        assertEquals(Collections.singletonList("Nick"), requestMyTag(null));
        assertEquals(Collections.singletonList("Knight"), requestMyTag("char-7"));

        // An empty tag is refused with detail code 400. The read-back after it still gives "Nick",
        // so a failed set leaves the stored tag as it was.
        Result empty = setTag("", null);
        assertFalse(empty.isSuccess());
        assertEquals(400, empty.getDetailCode());
        assertEquals(Collections.singletonList("Nick"), requestMyTag(null));
    }
}
