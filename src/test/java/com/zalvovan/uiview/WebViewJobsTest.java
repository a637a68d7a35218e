/*
 * Robolectric tests that drive each web-view contents type through the public builder,
 * WebView.contents(...).listener(...).show(), and check the page the dialog loads. Before each
 * test the session is signed in against StubServers. Each test then shows a view and pumps the
 * main looper through await until listener events arrive. It inspects the dialog's web view
 * through its shadow and closes the view by button or back press. Some tests first post JSON
 * through control so the servers' later answers hold a promotion, notice or cafe for GAME_CODE.
 */
package com.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;

import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.contents.ChannelConnect;
import com.zalvovan.uiview.contents.Coupon;
import com.zalvovan.uiview.contents.CustomerSupport;
import com.zalvovan.uiview.contents.Forum;
import com.zalvovan.uiview.contents.GameGuide;
import com.zalvovan.uiview.contents.Notice;
import com.zalvovan.uiview.contents.Promotion;
import com.zalvovan.uiview.contents.internal.promotion.PromotionData;
import com.zalvovan.uiview.internal.webkit.NMWebView;
import com.zalvovan.uiview.internal.webkit.PhotoPicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.Host;

import stubserver.StubServers;

/**
 * The web-view jobs through the SDK's public classes: each view opens on the URL the
 * platform stand-in hands out with its configuration applied, and reports opened, closed, failed and
 * rewarded to the listener.
 */
@RunWith(RobolectricTestRunner.class)
// its own sandbox: the session it creates and signs in stays out of the other tests
@Config(shadows = Host.DeviceCookieManager.class, instrumentedPackages = "com.zalvovan.uiview")
public class WebViewJobsTest {
    /**
     * Used for the configuration, the control request bodies, the expected URL paths and the
     * deep-link scheme "nm" + GAME_CODE, so all of these have to agree.
     */
    private static final String GAME_CODE = "webviewgame";

    /**
     * Rebuilt for every test in signIn; the session singleton, which outlives a test, is pointed
     * at this new activity each time.
     */
    private Activity activity;

    /** The events the listener received, in order. */
    private static final class Events implements OnWebViewEventListener {
        final List<WebViewState> states = new ArrayList<>();
        final List<WebViewResult> results = new ArrayList<>();

        @Override
        public void onEvent(WebViewState state, WebViewResult result) {
            states.add(state);
            results.add(result);
        }

        /**
         * Throws if no event arrived yet; show returns only after at least one event, so calls
         * made after show are covered.
         */
        WebViewResult last() {
            return results.get(results.size() - 1);
        }
    }

    @Before
    public void signIn() throws Exception {
        StubServers.start();
        // normal permissions the manifest declares, granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        // an activity context with its display, as the SDK reads the screen size from it
        System.setProperty("robolectric.createActivityContexts", "true");
        Host.startProviders();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Configuration.setGameCode(GAME_CODE);
        Configuration.setZone("dev");
        Configuration.setUseLog(true);
        if (Session.getInstance() == null) {
            assertTrue(Session.createSession(activity));
        } else {
            Session.getInstance().setActivity(activity);
        }
        // A one-element array, because the callback lambda cannot assign a local variable.
        final boolean[] signed = {false};
        // URL constants come from the server asynchronously; signing in before they arrive would
        // leave url(...) returning null.
        await(() -> SessionImpl.getInstance().getUrl("noticeUrl") != null);
        Session.getInstance().signIn(result -> signed[0] = result.isSuccess());
        await(() -> signed[0]);
    }

    /** A view a failed test left open would make the next show of its contents fail as already showing. */
    @After
    public void dismissDialogs() {
        // Dialogs already dismissed are skipped, since the shown list keeps closed ones too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        // Runs the posted close callbacks now, so they land before the next test's listener
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promotionOpensOnItsUrlRewardsAndCloses() throws Exception {
        // Asks the server to place a promotion at location 2 for this game; the answer's "url" is
        // the page the view must load.
        String url = control("/stubserver/webview/promotions",
                new JSONObject().put("gameCode", GAME_CODE).put("location", 2)).getString("url");

        Events events = show(WebView.contents(new Promotion.Event()));
        assertEquals(WebViewState.OPENED, events.states.get(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a dimmed popup (Promotion's default) holding the promotion page
        assertNotNull(dialog.findViewById(com.zalvovan.webview.R.id.nm_webview_dimmed_area));
        ViewGroup frame = dialog.findViewById(com.zalvovan.webview.R.id.nm_webview_webview_frame);
        // The promotion page sits as the frame's first child rather than under the
        // nm_webview_webview id, the case loadedUrl falls back for.
        NMWebView page = (NMWebView) frame.getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // the page asks for its reward
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nm" + GAME_CODE + "://nmwebview/reward?callback=done");
        await(() -> events.states.contains(WebViewState.REWARDED));

        dialog.findViewById(com.zalvovan.webview.R.id.nm_webview_close).performClick();
        await(() -> events.states.contains(WebViewState.CLOSED));
        // The result reported with CLOSED, the last event, is a success.
        assertTrue(events.last().isSuccess());
    }

    @Test
    public void promotionOfAnUnknownLocationFails() {
        // No promotion was set up for location 5000, so FAILED is the only event and OPENED never
        // comes.
        Events events = show(WebView.contents(new Promotion(5000)));
        assertEquals(List.of(WebViewState.FAILED), events.states);
        assertEquals(WebViewResult.makeResultCode(WebViewResult.ERROR_CODE_INVALID_LOCATION, 9, null), events.last().getResultCode());
    }

    @Test
    public void aPromotionAnswerWithoutWebviewsGivesAnEmptyList() {
        // A promotion object with no list parses to an empty list, not null and not an exception.
        assertEquals(List.of(), PromotionData.parseList("{\"errorCode\":0,\"promotion\":{}}"));
    }

    @Test
    public void inGameNoticeOpensOnTheNoticeListAndClosesOnBack() {
        Events events = show(WebView.contents(new Notice.InGame()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(url("noticeUrl") + "/" + GAME_CODE + "/list", loadedUrl(dialog));

        dialog.onBackPressed();
        await(() -> events.states.contains(WebViewState.CLOSED));
    }

    @Test
    public void introNoticeWaitsForTheSignInCountThenForANotice() throws Exception {
        // the sign-in of signIn() counted once: at or below the skip count (3) the intro is skipped
        Events skipped = show(WebView.contents(new Notice.Intro()));
        assertEquals(WebViewResult.makeResultCode(WebViewResult.ERROR_CODE_SKIP, 1, null), skipped.last().getResultCode());

        // Three more sign-ins take the count from 1 to 4, past the skip count of 3, so the next
        // show is no longer skipped.
        for (int i = 0; i < 3; i++) {
            signIn();
        }
        Events empty = show(WebView.contents(new Notice.Intro()));
        assertEquals(WebViewResult.RESULT_CODE_NOTICE_EMPTY, empty.last().getResultCode());

        // Registers a notice for the game; without it the third show would again report
        // RESULT_CODE_NOTICE_EMPTY.
        control("/stubserver/webview/notices", new JSONObject().put("gameCode", GAME_CODE));
        Events shown = show(WebView.contents(new Notice.Intro()));
        // Only OPENED so far, since the view is still open.
        assertEquals(List.of(WebViewState.OPENED), shown.states);
        assertEquals(url("noticeUrl") + "/" + GAME_CODE + "/list", loadedUrl(ShadowDialog.getLatestDialog()));
        closeByButton(shown);
    }

    @Test
    public void customerSupportOpensOnTheConsultPage() {
        Events events = show(WebView.contents(new CustomerSupport.Inquiry()));
        String url = loadedUrl(ShadowDialog.getLatestDialog());
        // The consultUrl_v2 template has {pageType} and {gameCode} filled in; only a prefix is
        // checked because a path and query follow.
        assertTrue(url, url.startsWith(url("consultUrl_v2").replace("{pageType}", "game").replace("{gameCode}", GAME_CODE)));
        assertTrue(url, Uri.parse(url).getPath().endsWith("consult/consult/write"));
        // The consult page is told the signed-in player through this query parameter.
        assertEquals(SessionImpl.getInstance().getPlayerID(), Uri.parse(url).getQueryParameter("consultUserPinId"));

        // an upload field of the page opens the photo picker
        android.webkit.WebView page = ShadowDialog.getLatestDialog().findViewById(com.zalvovan.webview.R.id.nm_webview_webview);
        // A single-file open request for images; the chosen URIs are ignored because only the
        // launch is checked.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> { }, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public android.content.Intent createIntent() { return null; }
        });
        // The chooser is answered by starting PhotoPicker from the test activity.
        assertEquals(PhotoPicker.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        closeByButton(events);
    }

    @Test
    public void couponOpensOnTheEventsPageWithItsCookies() {
        Events events = show(WebView.contents(new Coupon()));
        String url = loadedUrl(ShadowDialog.getLatestDialog());
        assertEquals(url("couponUrl") + "/coupon/events", url);
        // the coupon cookies go on the platform's domains
        String cookie = CookieManager.getInstance().getCookie("https://zalvovan.com");
        // Both cookies must appear in the cookie string for that domain.
        assertTrue(cookie, cookie.contains("gameCode=" + GAME_CODE) && cookie.contains("channelingCode=100"));
        closeByButton(events);
    }

    @Test
    public void officialForumOpensOnTheGamesCafe() throws Exception {
        // Tells the server which cafe belongs to the game; the forum URL ends in that id.
        control("/stubserver/forum/cafes", new JSONObject().put("gameCode", GAME_CODE).put("cafeId", "cafe77"));
        Events events = show(WebView.contents(new Forum.Official()));
        assertEquals(url("forumWebViewUrl") + "/cafe77", loadedUrl(ShadowDialog.getLatestDialog()));
        closeByButton(events);
    }

    @Test
    public void gameGuideOpensOnTheMenuWithoutTitleBar() {
        Events events = show(WebView.contents(new GameGuide("menu1")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(url("gameGuideUrl") + "/" + GAME_CODE + "/menu1", loadedUrl(dialog));
        // GAME_CODE's guide view hides the title bar entirely (GONE, not INVISIBLE).
        assertEquals(View.GONE, dialog.findViewById(com.zalvovan.webview.R.id.nm_webview_titlebar).getVisibility());
        closeByButton(events);
    }

    @Test
    public void commonWebViewOpensTheGivenUrlWithItsConfiguration() {
        // A plain URL instead of a contents object; the controller bar is off unless the config
        // turns it on.
        Events events = show(WebView.contents(url("webviewUrl") + "/any")
                .config(new WebViewConfig().useControllerBar(true)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(url("webviewUrl") + "/any", loadedUrl(dialog));
        assertEquals(View.VISIBLE, dialog.findViewById(com.zalvovan.webview.R.id.nm_webview_controller).getVisibility());
        closeByButton(events);
    }

    @Test
    public void channelConnectViewsOpenOnTheRewardPage() {
        // a player with no channel connected: Default (no reward status asked yet) and Guest open too
        for (ChannelConnect contents : new ChannelConnect[] {new ChannelConnect.Link(), new ChannelConnect.Default(), new ChannelConnect.Guest()}) {
            // Each view is closed before the next loop step, since showing a contents that is
            // still open fails.
            Events events = show(WebView.contents(contents));
            Uri url = Uri.parse(loadedUrl(ShadowDialog.getLatestDialog()));
            // Only paths are compared, so host and query of the base URL do not matter; the two
            // needed query parameters are checked below.
            assertEquals(Uri.parse(url("channel_connect_url")).getPath() + "/channelreward", url.getPath());
            assertEquals(GAME_CODE, url.getQueryParameter("gameCode"));
            assertEquals(SessionImpl.getInstance().getPlayerID(), url.getQueryParameter("playerId"));
            closeByButton(events);
        }
    }

    /** A URL constant the platform stand-in handed out. */
    private static String url(String key) {
        // Null until the session has loaded the URL constants, the condition signIn waits on.
        return SessionImpl.getInstance().getUrl(key);
    }

    /**
     * Returns after the first event, while the view may still be open; callers close it
     * themselves.
     */
    private Events show(WebView webView) {
        Events events = new Events();
        webView.listener(events).show();
        await(() -> !events.states.isEmpty());
        return events;
    }

    /** A deep link to a contents reaches the web view plug-in, which opens that contents. */
    @Test
    public void showDeepLinkOpensItsContents() {
        // The dialog shown before, so the wait below can tell when a new one appears.
        Dialog before = ShadowDialog.getLatestDialog();
        // The app scheme with host "coupon" and path "show" should open the coupon contents.
        Session.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("nm" + GAME_CODE + "://coupon/show")));
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(url("couponUrl") + "/coupon/events", loadedUrl(ShadowDialog.getLatestDialog()));
    }

    private void closeByButton(Events events) {
        // Guards the click: a view that failed to open has no close button to press.
        assertEquals(WebViewState.OPENED, events.states.get(0));
        ShadowDialog.getLatestDialog().findViewById(com.zalvovan.webview.R.id.nm_webview_close).performClick();
        await(() -> events.states.contains(WebViewState.CLOSED));
    }

    /**
     * Most layouts give the page the nm_webview_webview id; the promotion layout does not, so its
     * frame's first child is used.
     */
    private static String loadedUrl(Dialog dialog) {
        android.webkit.WebView page = dialog.findViewById(com.zalvovan.webview.R.id.nm_webview_webview);
        if (page == null) {
            ViewGroup frame = dialog.findViewById(com.zalvovan.webview.R.id.nm_webview_webview_frame);
            page = (android.webkit.WebView) frame.getChildAt(0);
        }
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Runs the main looper until the condition holds (background loads and requests post to it). */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stand-in control request: POST JSON, the JSON answer. */
    private static JSONObject control(String path, JSONObject body) throws Exception {
        return new JSONObject(StubServers.control(path, body.toString()));
    }
}
