/*
 * Shows the Exit and GameReview views through UIView.show, idles the main looper so their dialogs
 * appear, clicks their buttons, and checks the order of listener events in one list. setUp signs
 * in and gives ActivityManager a fresh activity before each test. tearDown closes both views and
 * clears that activity, so a dialog left open does not carry into the next test.
 */
package com.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.zalvovan.SessionTestAccess;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ExitAndGameReviewTest {

    /**
     * JUnit builds a new test instance for each method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback appends its own name, letting the tests compare the exact order of events.
     */
    private final UIView.UIViewListener listener = new UIView.UIViewListener() {
        @Override
        public void onOpened() {
            events.add("opened");
        }

        @Override
        public void onClosed() {
            events.add("closed");
        }

        @Override
        public void onFailed() {
            events.add("failed");
        }

        @Override
        public void onRewarded() {
            events.add("rewarded");
        }
    };

    @BeforeClass
    public static void startServer() {
        StubServers.start();
    }

    /** The SDK started as the game starts it: the plugin loader registers the views. */
    @Before
    public void setUp() {
        SessionTestAccess.signedIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.getInstance().setActivity(activity);
    }

    @After
    public void tearDown() {
        Exit.getInstance().close();
        GameReview.getInstance().close();
        ActivityManager.getInstance().setActivity(null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitConfirmReportsClosedAndCancelOnlyDismisses() {
        UIView.show(Exit.EXIT, listener);
        // The dialog is looked up and checked only after the main looper has been idled.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(List.of("opened"), events);

        // Cancel hides the dialog without reporting any event, so the list stays at "opened".
        dialog.findViewById(com.zalvovan.sdk.R.id.marblepop_exitview_cancelbutton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("opened"), events);

        UIView.show(Exit.EXIT, listener);
        idle();
        dialog = ShadowDialog.getLatestDialog();
        // The exit button both hides the dialog and reports "closed".
        dialog.findViewById(com.zalvovan.sdk.R.id.marblepop_exitview_exitbutton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("opened", "opened", "closed"), events);
    }

    @Test
    public void gameReviewOpensOnceAndCloses() {
        UIView.show(GameReview.GAME_REVIEW, listener);
        // A second show while the first is still open reports "failed" and leaves the first dialog
        // showing.
        UIView.show(GameReview.GAME_REVIEW, listener);
        idle();
        assertEquals(List.of("opened", "failed"), events);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The "later" button dismisses the review dialog and reports "closed".
        dialog.findViewById(com.zalvovan.gamereview.R.id.nm_gamereview_later).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("opened", "failed", "closed"), events);
    }
}
