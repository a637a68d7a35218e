/*
 * Checks that ZalvovanSUE4Security forwards NmssSa library callbacks to the game's natives, which
 * ShadowGame records in order. Each test begins with an initialized bridge and a cleared record.
 * One test follows a detection raised in the library; the other runs the certificate and
 * falsification checks and expects the process to be killed.
 */
package com.evbenix.ZalvovanSSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nmss.app.NmssSa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZalvovanSUE4SecurityTest.ShadowGame.class, instrumentedPackages = {"com.evbenix", "nmss.app"})
public class ZalvovanSUE4SecurityTest {

    /** The game's side of the bridge's natives. */
    @Implements(ZalvovanSUE4Security.class)
    public static class ShadowGame {
        /**
         * Static so it outlives each bridge instance; it is cleared in setUp and never between
         * calls within a test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void nativeInitResult() {
            calls.add("init");
        }

        @Implementation
        protected void nativeStartGameResult() {
            calls.add("startGame");
        }

        @Implementation
        protected void nativeGetCertValueResult(String strCertValue) {
            calls.add("cert:" + strCertValue);
        }

        @Implementation
        protected void nativeDetectCallBackResult(int code) {
            calls.add("detect:" + code);
        }

        @Implementation
        protected void nativeDetectAppFalsificationResult() {
            calls.add("falsification");
        }
    }

    private Activity activity;
    private ZalvovanSUE4Security security;

    @Before
    public void setUp() {
        // Clearing comes first so that "init" from the Init below is the first entry in every
        // test.
        ShadowGame.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        security = new ZalvovanSUE4Security();
        security.Init(activity);
        // Runs the work Init posted to the main looper, so the init callback is recorded before
        // the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detectionRaisedInTheLibraryReachesTheGame() {
        security.StartGame("user-1");
        // Raised directly on the library's instance, as the library would on finding tampering.
        NmssSa.getInstObj().detect(4, "memory tampered");
        // Only code 4 goes on to the game; the others are logged.
        NmssSa.getInstObj().detect(7, "other");

        assertEquals(Arrays.asList("init", "startGame", "detect:4"), ShadowGame.calls);
    }

    @Test
    public void integrityAndCertChecksPassNothing() {
        // The token passed in is not what reaches the game: the expected record is "cert:" with an
        // empty value.
        security.GetCertValue("server-token");
        security.DetectAppFalsification();

        assertEquals(Arrays.asList("init", "cert:", "falsification"), ShadowGame.calls);
        // Robolectric only records the kill, so the test keeps running and can check it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
