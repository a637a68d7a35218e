/*
 * Checks under Robolectric that detections given to NmssSa's instance reach SecurityUnrealBridge's
 * static native iiiliIIiiIli in the order sent. The shadow below stands in for that native and
 * records each call, and the test starts the bridge with init and run before reporting two
 * detections and comparing the whole list.
 */
package nmss.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecurityUnrealBridgeTest.ShadowGame.class, instrumentedPackages = "nmss.app")
public class SecurityUnrealBridgeTest {

    /** The game's side of the bridge's static native. */
    @Implements(SecurityUnrealBridge.class)
    public static class ShadowGame {
        /**
         * Static and never cleared, so the exact-list assertion holds only while this test is the
         * one caller of the shadow in the sandbox.
         */
        static final List<String> detections = new ArrayList<>();

        @Implementation
        protected static void iiiliIIiiIli(int detectType, String detectMsg) {
            detections.add(detectType + ":" + detectMsg);
        }
    }

    @Test
    public void everyDetectionReachesTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecurityUnrealBridge bridge = new SecurityUnrealBridge();
        bridge.init(activity);
        bridge.run("user-1");

        NmssSa.getInstObj().detect(2, "speed hack");
        NmssSa.getInstObj().detect(4, "memory tampered");

        assertEquals(Arrays.asList("2:speed hack", "4:memory tampered"), ShadowGame.detections);
    }
}
