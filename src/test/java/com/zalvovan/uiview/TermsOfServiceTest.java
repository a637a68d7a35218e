package com.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evbenix.netmarblesdk.ZalvovanUE4Plugin;
import com.facebook.FacebookSdk;
import com.zalvovan.Configuration;
import com.zalvovan.SessionTestAccess;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.tos.TosDataManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/**
 * The terms dialog agrees through the terms server, and the bridge's openTerm closes
 * with Facebook app events on; the COPPA age dialog takes its two branches; UIView.show reaches
 * TermsOfService at the location the plugin loader gave it (buy limit, not COPPA).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TermsOfServiceTest.Game.class, instrumentedPackages = "com.evbenix")
public class TermsOfServiceTest {
    /**
     * A new test instance is made for every test method, so this list starts empty in each test
     * and only holds that test's events, in the order they arrived.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // an activity context with its display, as the web view kit reads the screen size from it
        System.setProperty("robolectric.createActivityContexts", "true");
        // The property is set before the server starts and before any test builds an activity, so
        // every activity built in this class gets a display.
        StubServers.start();
    }

    private final TermsListener termsListener = new TermsListener() {
        @Override
        public void onOpened() {
            events.add("opened");
        }

        @Override
        public void onClosed(int resultCode, String resultMessage, Map<String, Boolean> agreementMap) {
            events.add("closed " + resultCode + " " + agreementMap);
        }

        @Override
        public void onFailed(int resultCode, String resultMessage, Object resultData) {
            events.add("failed " + resultCode);
        }
    };

    /** The game's side of the bridge's terms native. */
    @Implements(ZalvovanUE4Plugin.class)
    public static class Game {
        /**
         * Static, so it is not cleared between tests; the check on it uses contains rather than
         * comparing the whole list.
         */
        static final List<String> results = new ArrayList<>();

        @Implementation
        protected void nativeViewTermResult(String status) {
            results.add(status);
        }
    }

    @Test
    public void agreedTermsAreNotAskedAgain() throws Exception {
        SessionTestAccess.signedIn();
        TermsOfService.show(termsListener);
        // The terms are fetched from the server before the dialog opens, so the looper has to run
        // until the listener reports it.
        WebViewJobsTest.await(() -> events.contains("opened"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // required terms unchecked: the dialog can't be agreed yet
        assertFalse(dialog.findViewById(com.zalvovan.termsofservice.R.id.nm_tos_agree_button).isEnabled());
        ((CheckBox) dialog.findViewById(com.zalvovan.termsofservice.R.id.nm_tos_select_all_checkbox)).performClick();
        // the ticked rows are bound again at the next layout, which enables Agree
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(com.zalvovan.termsofservice.R.id.nm_tos_agree_button).isEnabled());
        dialog.findViewById(com.zalvovan.termsofservice.R.id.nm_tos_agree_button).performClick();
        // The second event may be closed or failed, so the next assertion checks its text, not
        // just that it arrived.
        WebViewJobsTest.await(() -> events.size() == 2);
        // The map's order isn't fixed, so each entry is checked with contains rather than against
        // one whole string.
        assertTrue(events.get(1), events.get(1).startsWith("closed 0 {")
                && events.get(1).contains("SERVICE=true") && events.get(1).contains("PRIVACY=true"));

        // the server now holds the agreement: the game's later openTerm closes without a dialog, and
        // the Facebook SDK its provider started logs app events from then on
        new ZalvovanUE4Plugin().openTerm(Robolectric.buildActivity(Activity.class).setup().get());
        WebViewJobsTest.await(() -> Game.results.contains("closed"));
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled());
    }

    @Test
    public void uiViewShowOpensTheBuyLimitPageUntilTheAgeIsConfirmed() {
        SessionTestAccess.signedIn();
        // If the two locations were equal, this test would go down the age dialog's path instead
        // of the buy limit page.
        assertTrue(TermsOfService.BUY_LIMIT != TermsOfService.COPPA);
        UIView.UIViewListener listener = new UIView.UIViewListener() {
            public void onOpened() { events.add("opened"); }
            public void onClosed() { events.add("closed"); }
            public void onFailed() { events.add("failed"); }
            public void onRewarded() { events.add("rewarded"); }
        };
        UIView.show(TermsOfService.BUY_LIMIT, listener);
        WebViewJobsTest.await(() -> !events.isEmpty());
        // Exactly one event: the page opened and nothing has closed or failed yet.
        assertEquals(List.of("opened"), events);
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.webkit.WebView page = dialog.findViewById(com.zalvovan.webview.R.id.nm_webview_webview);
        // Query parameters follow the path, so only the start of the URL is compared.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(SessionImpl.getInstance().getUrl("buyLimitUrl") + "/buylimit?"));

        // the page confirms an adult (level 0) for a month
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nm" + Configuration.getGameCode()
                + "://nmwebview/buylimit?level=0&expire=" + (System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        WebViewJobsTest.await(() -> events.size() == 2);
        assertEquals(List.of("opened", "closed"), events);

        // the level is kept: no page any more
        UIView.show(TermsOfService.BUY_LIMIT, listener);
        WebViewJobsTest.await(() -> events.size() == 3);
        // The second show reports closed at once, with no opened before it.
        assertEquals(List.of("opened", "closed", "closed"), events);
    }

    /**
     * A depth-first search for the first WebView in the view tree, or null if there is none, so no
     * layout id of the page is relied on.
     */
    private static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The player picks a birth date in the age dialog's date picker and confirms it. */
    private static void enterAge(Dialog ageDialog, int years) {
        // Tapping the age text opens a DatePickerDialog; the looper has to run before it is the
        // latest dialog.
        ageDialog.findViewById(com.zalvovan.termsofservice.R.id.nm_tos_age_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -years);
        // One more day back makes the age exactly `years` on any date: with 20, the player turned
        // 20 yesterday.
        birth.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based like the picker's month, so it goes in unchanged.
        picker.updateDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picked date reach the age text before the age button reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ageDialog.findViewById(com.zalvovan.termsofservice.R.id.nm_tos_age_button).performClick();
    }

    @Test
    public void coppaAgeAboveTheLimitClosesAndBelowItAsksForTheParentsEmail() {
        SessionTestAccess.signedIn();
        TermsOfService.show(TermsOfService.COPPA, state -> events.add(state.name()));
        WebViewJobsTest.await(() -> events.contains("OPENED"));
        enterAge(ShadowDialog.getLatestDialog(), 20);
        WebViewJobsTest.await(() -> events.contains("CLOSED"));
        assertEquals(List.of("OPENED", "CLOSED"), events);

        // a player whose age is not known yet, below the adult age of the country
        String playerId = SessionImpl.getInstance().getPlayerID();
        TosDataManager.setCoppaStatus(RuntimeEnvironment.getApplication(), playerId, 1);
        // The second run's events are checked on their own.
        events.clear();
        TermsOfService.show(TermsOfService.COPPA, state -> events.add(state.name()));
        WebViewJobsTest.await(() -> events.contains("OPENED"));
        Dialog ageDialog = ShadowDialog.getLatestDialog();
        enterAge(ageDialog, 10);
        // The new dialog must be neither the age dialog nor the date picker, which is also still
        // the latest right after the pick.
        WebViewJobsTest.await(() -> ShadowDialog.getLatestDialog() != ageDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof DatePickerDialog));
        android.webkit.WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String url = page == null ? null : shadowOf(page).getLastLoadedUrl();
        assertTrue(String.valueOf(url), url != null && url.startsWith(SessionImpl.getInstance().getUrl("coppaUrl")));
        // The parent's email page is still open, so CLOSED has not come yet.
        assertEquals(List.of("OPENED"), events);
    }
}
