/*
 * Shows a dialog that hosts a WebView, loads a channel-connect page in it and turns special links
 * in the page into app actions such as deep links, purchases, game launches and channel
 * connections. The constructor sets up the window and captures the activity, URL, configuration
 * and listener. onCreate builds the WebView once, aligns the resource locale and then calls
 * initViews to inflate the layout and bind its views; onConfigurationChanged reruns initViews, and
 * each init method carries the visibility and enabled state of the previous views over to the new
 * ones. ChannelConnectClient drives the loading UI and routes URLs, while
 * ChannelConnectChromeClient handles script dialogs, fullscreen custom views, popup windows and
 * titles. Display-cutout insets are captured by an insets listener and passed to the page through
 * a setCutout script function whenever the page defines one.
 */
package com.zalvovan.channelconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.uiview.ChannelConnect;
import com.zalvovan.uiview.ChannelConnectConfiguration;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning raised by setJavaScriptEnabled(true) in createWebView. The page needs
 * script: setCutout is called through evaluateJavascript, and reward and paste callbacks are run
 * through javascript: URLs.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ChannelConnectDialog extends Dialog {

    private static final String TAG = ChannelConnectDialog.class.getName();

    public static final String RUN_URL = "run://";

    private final String REWARD_STRING = "receiverewardok";
    private final String ACTION_STRING = "action=";

    /**
     * The host activity. It is the context for the WebView, for AlertDialogs and for started
     * intents, and its application context is used for every Utils resource lookup by name.
     */
    private Activity activity;
    /**
     * Stays null until modifyResourcesLocale runs in onCreate. It is then the activity's base
     * context, or on API 25 and later a context built from a Configuration that carries the
     * default locale. Localized strings for the error view, the not-show-today label and the
     * /connect dialogs are read from it, which is why those lookups check it for null.
     */
    private Context resourceContext;

    private String channelConnectUrl;
    /**
     * May be null. Nearly every read checks for null and treats a missing configuration as having
     * no title bar, controller bar, progress bar, dim layout or immersive mode.
     */
    private ChannelConnectConfiguration configuration;
    private UIView.UIViewListener uiViewListener;
    /**
     * A random UUID in upper case with its dashes removed. The 36-character UUID form contains
     * four dashes, so the result is always 32 hexadecimal characters. It is passed into every
     * purchase deep link that this dialog starts.
     */
    private String trackingId;

    /**
     * Created only once, in createWebView. initViews moves this same instance into each freshly
     * inflated container, so the loaded page and its history survive a re-inflation.
     */
    private WebView webView;
    /**
     * Set by onReceivedError. It is cleared when a page starts, when a URL load is intercepted and
     * before onBackPressed goes back. setErrorView reads it in onPageFinished to choose between
     * showing the page and showing the error view.
     */
    private boolean isError = false;

    /**
     * Assigned from the current inflation only. Unlike the fields below, it copies no state from
     * the previous button.
     */
    private Button closeButton;

    /**
     * These view fields always refer to the views of the latest inflation. Each init method first
     * configures the new view from the configuration, then copies the visibility and enabled state
     * of the old view held here, and only then replaces the field.
     */
    private LinearLayout titlebarLayout;
    private TextView titleTextView;
    private Button floatingBackButton;

    private LinearLayout controllerLayout;
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;

    private ProgressBar progressBar;

    /**
     * errorView is the tappable layout shown on load failure. webViewView is the container that
     * the shared WebView is added to.
     */
    private View errorView;
    private FrameLayout webViewView;

    private RelativeLayout notShowToday;
    private CheckBox notShowTodayCheckBox;
    private TextView notShowTodayTextView;

    /**
     * A black, full-size FrameLayout that starts out GONE. It is created in createWebView,
     * attached to the frame by initWebView and holds the view passed to onShowCustomView.
     * onBackPressed uses its visibility to decide whether Back should leave fullscreen first.
     */
    private FrameLayout fullScreenView;
    private ChannelConnectChromeClient channelConnectChromeClient;

    /**
     * A copy of the host activity's system UI flags, taken at construction. It is reapplied to the
     * dialog on focus when immersive mode is NONE, and its LAYOUT_FULLSCREEN bit decides whether
     * cutout insets are handled at all.
     */
    private int systemUiVisibility;

    // DisplayCutout
    private boolean savedDisplayCutout = false;
    /**
     * Filled by the insets listener, in pixels. savedDisplayCutout becomes true on the first
     * capture, and from then on checkWindowInsets resends these values after every page load.
     */
    private int savedSafeInsetTop;
    private int savedSafeInsetBottom;
    private int savedSafeInsetLeft;
    private int savedSafeInsetRight;
    /**
     * Holds only the cutout rectangles that fall outside the top and bottom safe insets. The list
     * is rebuilt on every insets pass.
     */
    private List<Rect> savedBoundingRect;
    /**
     * A Configuration orientation constant recorded at capture time. It is sent to the page as the
     * "rotation" value.
     */
    private int savedOrientation;

    /**
     * Sets up the window before any content view exists, generates the tracking id and copies the
     * host activity's system UI flags so that the dialog's bars match those of the activity.
     */
    public ChannelConnectDialog(Activity activity, int themeResId, String channelConnectUrl, ChannelConnectConfiguration configuration, UIView.UIViewListener uiViewListener) {
        super(activity, themeResId);
        Window window = getWindow();
        if (window != null) {
            // requestFeature must run before content is added to the window; the layout is set
            // later, in initViews. Calling it after that point throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Gives the window a fixed background color drawn behind the layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
            // ADJUST_NOTHING keeps the soft keyboard from resizing or panning the dialog, so the
            // cutout margins and button positions stay as computed.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        this.activity = activity;
        this.channelConnectUrl = channelConnectUrl;
        this.configuration = configuration;
        this.uiViewListener = uiViewListener;
        // Example: a UUID such as 1b4e28ba-2fa1-11d2-883f-0016d3cca427 becomes
        // 1B4E28BA2FA111D2883F0016D3CCA427.
        this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Copies the activity's current flags to the dialog's decor view right away, so
            // full-screen or immersive hosts are not shown with bars while the dialog opens.
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

        Log.d(TAG, "ChannelConnectPopup opened");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. createWebView must come first so that initWebView has a WebView to
        // attach, and modifyResourcesLocale must precede initViews so that resourceContext exists
        // for the localized strings.
        super.onCreate(savedInstanceState);
        createWebView();
        modifyResourcesLocale();
        initViews();

        // Nothing is loaded when configuration is null or isUseLocalData() is true; in those cases
        // the WebView stays empty.
        if (webView != null && configuration != null && !configuration.isUseLocalData()) {
            webView.loadUrl(channelConnectUrl);
        }
    }

    /**
     * Overrides nothing, so it runs only when called explicitly. It re-inflates the layout, and
     * each init method reapplies the configuration and then restores the visibility and enabled
     * state of the previous views. The same WebView and fullScreenView instances are moved into
     * the new containers.
     */
    public void onConfigurationChanged() {
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies system UI flags each time the dialog regains focus, because focus changes can
        // bring the system bars back. A null configuration counts as NONE. Modes other than NONE
        // and USE leave the flags untouched.
        super.onWindowFocusChanged(hasFocus);

        /* WindowSetting */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && hasFocus) {
            ChannelConnectConfiguration.ImmersiveMode mode = configuration == null ? ChannelConnectConfiguration.ImmersiveMode.NONE : configuration.getUseImmersiveSticky();
            // NONE restores the flags captured from the activity at construction rather than
            // clearing them.
            if (mode == ChannelConnectConfiguration.ImmersiveMode.NONE) {
                Window window = getWindow();
                if (window != null) {
                    View view = window.getDecorView();
                    if (view != null) {
                        view.setSystemUiVisibility(systemUiVisibility);
                    }
                }
            } else if (mode == ChannelConnectConfiguration.ImmersiveMode.USE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Window window = getWindow();
                    if (window != null) {
                        View view = window.getDecorView();
                        if (view != null) {
                            // Sets sticky immersive mode. The layout extends behind hidden status
                            // and navigation bars, and a swipe shows the bars only briefly before
                            // they hide again. The immersive flags require KITKAT, hence the extra
                            // check.
                            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: leaving a fullscreen custom view, stepping back in
        // history, and otherwise closing the dialog.
        if (fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE) {
            if (channelConnectChromeClient != null) {
                channelConnectChromeClient.onHideCustomView();
            }
        } else if (webView != null && webView.canGoBack()) {
            String url = webView.getUrl();
            // When the current page is exactly the starting URL, Back closes the dialog even if
            // history exists before it, so the user cannot step behind the start page. The
            // comparison is exact string equality, so a redirected or re-parameterized start page
            // goes back instead.
            if (url != null && url.equals(channelConnectUrl)) {
                Log.d(TAG, "ChannelConnectPopup closed");
                // Loading about:blank before closing unloads the current page, so its content
                // stops running once the dialog is gone.
                webView.loadUrl("about:blank");
                close();
            } else {
                // The flag is cleared before going back, so an error from the page being left is
                // not carried over to the previous page. onPageStarted also clears it.
                isError = false;
                webView.goBack();
            }
        } else {
            Log.d(TAG, "ChannelConnectPopup closed");
            if (webView != null) {
                webView.loadUrl("about:blank");
            }
            close();
        }
    }

    /**
     * Called from onPageFinished. It resends the stored cutout data to each newly loaded page,
     * because the insets listener runs when insets are dispatched, not on navigation. It does
     * nothing below API 28, with the dim layout, when the host is not laid out full screen, or
     * before any cutout has been captured.
     */
    private void checkWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            if (configuration != null && configuration.isUseDim()) {
                Log.d(TAG, "checkWindowInsets : useDim true");
                return;
            }

            // Tests the single LAYOUT_FULLSCREEN bit. For example, flags 0x504 contain 0x400 and
            // count as full screen, while flags 0x100 do not.
            boolean isFullScreen = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
            if (!isFullScreen) {
                Log.d(TAG, "checkWindowInsets : not FullScreenMode");
                return;
            }

            if (!savedDisplayCutout) {
                Log.d(TAG, "checkWindowInsets : savedDisplayCutout is null");
                return;
            }

            callJSCutout();
        }
    }

    /**
     * Installs the listener that does the cutout layout work; it is API 28 and later only because
     * DisplayCutout exists from then on. On each dispatch it offsets the views by the safe insets,
     * saves the insets and the filtered cutout rectangles, and pushes them to the page. It always
     * returns the insets unchanged.
     */
    private void setOnApplyWindowInsetsListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "setOnApplyWindowInsetsListener");
            webView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {

                    // Same early exits as checkWindowInsets, plus a missing insets object or
                    // cutout. In all of these cases nothing is moved or saved.
                    if (configuration != null && configuration.isUseDim()) {
                        Log.d(TAG, "onApplyWindowInsets : useDim true");
                        return windowInsets;
                    }

                    boolean isFullScreen = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
                    if (!isFullScreen) {
                        Log.d(TAG, "onApplyWindowInsets : not FullScreenMode");
                        return windowInsets;
                    }

                    if (windowInsets == null) {
                        Log.d(TAG, "onApplyWindowInsets : WindowInsets is null");
                        return windowInsets;
                    }

                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout == null) {
                        Log.d(TAG, "onApplyWindowInsets : displayCutout is null");
                        return windowInsets;
                    }

                    int safeInsetTop = displayCutout.getSafeInsetTop();
                    int safeInsetBottom = displayCutout.getSafeInsetBottom();
                    int safeInsetLeft = displayCutout.getSafeInsetLeft();
                    int safeInsetRight = displayCutout.getSafeInsetRight();
                    Log.d(TAG, "safeInsets(original): " + safeInsetLeft + ", " + safeInsetTop + ", " + safeInsetRight + ", " + safeInsetBottom);

                    // The safe area takes the top and bottom insets as native margins. This is why
                    // getJsonString sends zero for top and bottom and leaves only the left and
                    // right insets for the page.
                    FrameLayout safeArea = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_safe_area"));
                    if (safeArea != null) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) safeArea.getLayoutParams();
                        layoutParams.topMargin = safeInsetTop;
                        layoutParams.bottomMargin = safeInsetBottom;
                        safeArea.setLayoutParams(layoutParams);
                    }

                    if (closeButton != null) {
                        // Only the right inset is applied, shifting the close button away from a
                        // cutout on the right edge.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
                        layoutParams.rightMargin = safeInsetRight;
                        closeButton.setLayoutParams(layoutParams);
                    }

                    if (configuration.isUseTitleBar()) {
                        if (titleTextView != null) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
                            // The title keeps its base side margin of 50 dp (converted by
                            // Utils.dpToPixel) and adds the pixel inset on each side. For example,
                            // with a 90 px left inset the left margin becomes dpToPixel(50) + 90.
                            layoutParams.leftMargin = Utils.dpToPixel(50, getContext()) + safeInsetLeft;
                            layoutParams.rightMargin = Utils.dpToPixel(50, getContext()) + safeInsetRight;
                            titleTextView.setLayoutParams(layoutParams);
                        }
                    }

                    if (configuration.isUseFloatingBackButton()) {
                        if (floatingBackButton != null) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
                            // The floating back button and the not-show-today row shift right by
                            // the left inset, on top of their base 18 dp and 5 dp margins.
                            layoutParams.leftMargin = Utils.dpToPixel(18, getContext()) + safeInsetLeft;
                            floatingBackButton.setLayoutParams(layoutParams);
                        }
                    }

                    if (configuration.isUseNotShowToday()) {
                        if (notShowToday != null) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) notShowToday.getLayoutParams();
                            layoutParams.leftMargin = Utils.dpToPixel(5, getContext()) + safeInsetLeft;
                            notShowToday.setLayoutParams(layoutParams);
                        }
                    }

                    if (configuration.isUseControllerBar()) {
                        if (controllerLayout != null) {
                            // The controller bar uses padding rather than margins, so its
                            // background still spans the full width while its buttons avoid the
                            // side cutouts.
                            controllerLayout.setPadding(safeInsetLeft, 0, safeInsetRight, 0);
                        }
                    }

                    savedSafeInsetTop = safeInsetTop;
                    savedSafeInsetBottom = safeInsetBottom;
                    savedSafeInsetLeft = safeInsetLeft;
                    savedSafeInsetRight = safeInsetRight;
                    // From this point on, checkWindowInsets will resend these values after every
                    // page load.
                    savedDisplayCutout = true;

                    // A fresh list on each dispatch, so rectangles from an earlier orientation do
                    // not pile up.
                    savedBoundingRect = new ArrayList<>();
                    final List<Rect> boundingRectList = displayCutout.getBoundingRects();
                    if (boundingRectList != null && boundingRectList.size() > 0) {
                        DisplayMetrics dm = new DisplayMetrics();
                        // getRealMetrics gives the full display height including system bars,
                        // which matches the coordinate space of the cutout rectangles.
                        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                        for (Rect rect : boundingRectList) {
                            // Rectangles already covered by the top or bottom safe margin are
                            // dropped. Example: safeInsetTop 80 and a notch whose bottom is 80 is
                            // skipped. With a real height of 2400 and safeInsetBottom 60, a
                            // rectangle whose top is 2340 or more is skipped. A zero inset
                            // disables its test, so in landscape a side notch is kept.
                            if (safeInsetTop != 0 && safeInsetTop >= rect.bottom) {
                                Log.d(TAG, "skip top bounding rect");
                                continue;
                            }
                            if (safeInsetBottom != 0 && dm.heightPixels - safeInsetBottom <= rect.top) {
                                Log.d(TAG, "skip bottom bounding rect");
                                continue;
                            }
                            savedBoundingRect.add(rect);
                        }
                    }
                    savedOrientation = activity.getResources().getConfiguration().orientation;

                    callJSCutout();

                    return windowInsets;
                }
            });
        }
    }

    /**
     * Asks the page whether setCutout is a function and calls it only if it is, so pages without
     * it produce no script error. evaluateJavascript is asynchronous and delivers its result
     * JSON-encoded, so a function type arrives as the quoted text "function", quotes included. The
     * KITKAT check is there because evaluateJavascript starts at API 19.
     */
    private void callJSCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (webView != null) {
                webView.evaluateJavascript("typeof setCutout", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase("\"function\"")) {
                            if (webView != null) {
                                // The JSON is built when the probe returns, not when the probe is
                                // sent, so it reflects whatever insets were saved by then.
                                webView.evaluateJavascript("setCutout(" + getJsonString() + ")", null);
                            }
                        } else {
                            Log.d(TAG, "not defined Cutout function");
                        }
                    }
                });
            }
        }
    }

    /**
     * Divides by the system display density and truncates toward zero. Example: 84 px at density
     * 2.625 gives 32, and 10 px at density 3 gives 3.
     */
    private int pixelToDp(int pixel) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pixel / density);
    }

    /**
     * Builds the setCutout argument. rotation is the orientation constant as a string (1 for
     * portrait, 2 for landscape). margin uses CSS shorthand order top, right, bottom, left, with
     * top and bottom fixed at zero. area lists each kept rectangle in that same order, in dp. If a
     * JSONException occurs, whatever was already put is still returned.
     */
    private String getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rotation", String.valueOf(savedOrientation));
            // Example: left inset 84 px, right inset 0 and density 2.625 give "0px 0px 0px 32px".
            jsonObject.put("margin", "0px " + pixelToDp(savedSafeInsetRight) + "px 0px " + pixelToDp(savedSafeInsetLeft) + "px");

            JSONArray jsonArray = new JSONArray();
            if (savedBoundingRect != null && savedBoundingRect.size() > 0) {
                for (Rect rect : savedBoundingRect) {
                    // Example: rectangle (left 0, top 900, right 84, bottom 1200) at density 3
                    // gives "300px 28px 400px 0px".
                    String objectString = pixelToDp(rect.top) + "px " + pixelToDp(rect.right) + "px " + pixelToDp(rect.bottom) + "px " + pixelToDp(rect.left) + "px";
                    jsonArray.put(objectString);
                }
            }
            jsonObject.put("area", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = jsonObject.toString();
        Log.d(TAG, "Cutout JsonString : " + jsonString);
        return jsonString;
    }

    /**
     * Builds the single WebView with the activity as its context, configures it and attaches both
     * clients and the insets listener. It also creates the hidden fullScreenView, which
     * initWebView adds to the layout later.
     */
    private void createWebView() {
        webView = new WebView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Multiple windows are enabled only below LOLLIPOP. Only then does
        // ChannelConnectChromeClient.onCreateWindow run for window.open or target=_blank; on newer
        // releases such links load in this same WebView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setSupportMultipleWindows(true);
        } else {
            webSettings.setSupportMultipleWindows(false);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixes text zoom at 100 percent so that the system font-size setting does not rescale
            // the page layout.
            webSettings.setTextZoom(100);
        }
        String commonWebviewVersion = ChannelConnectDataManager.getCommonWebViewVersion(activity.getApplicationContext());
        // Appends CommonWebView and ChannelConnect tokens to the default user agent, which lets
        // the server identify requests that come from this dialog.
        String userAgentString = webSettings.getUserAgentString() + " CommonWebView/" + commonWebviewVersion + " ChannelConnect/1.4.3.4100.1";
        Log.i(TAG, "UserAgent: " + userAgentString);
        webSettings.setUserAgentString(userAgentString);

        // DOM storage gives the page localStorage and sessionStorage; without it, pages that rely
        // on them fail.
        webSettings.setDomStorageEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new ChannelConnectClient());
        channelConnectChromeClient = new ChannelConnectChromeClient();
        webView.setWebChromeClient(channelConnectChromeClient);
        // Attached here because the listener is registered on webView, which has to exist first.
        setOnApplyWindowInsetsListener();

        fullScreenView = new FrameLayout(activity);
        FrameLayout.LayoutParams fullScreenViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(fullScreenViewLayoutParams);
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);
    }

    /**
     * Makes the app resources use the JVM default locale when the two differ, then builds
     * resourceContext for string lookups. Example: a default of ko_KR with an app configuration of
     * en_US updates the configuration to ko_KR. The local configuration variable shadows the field
     * of the same name; the field is not touched here.
     */
    private void modifyResourcesLocale() {
        // Locale.getDefault()
        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale == null) {
            Log.w(TAG, "Locale.getDefault() is null");
            return;
        }

        // getApplicationContext()
        Configuration configuration = activity.getApplicationContext().getResources().getConfiguration();
        if (configuration == null) {
            Log.w(TAG, "android.content.res.Configuration is null");
            return;
        }

        // ApplicationContext Locale
        Locale applicationLocale = null;
        // LocaleList exists from API 24; earlier releases expose only the single
        // configuration.locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = configuration.getLocales();
            if (localeList.size() > 0) {
                applicationLocale = localeList.get(0);
            }
        } else {
            applicationLocale = configuration.locale;
        }
        // A missing app locale becomes an empty string, so it never equals the default locale and
        // always triggers the update.
        String applicationLocaleString = applicationLocale == null ? "" : applicationLocale.toString();
        Log.d(TAG, "Locale.getDefault(): " + defaultLocale.toString() + ", Configuration.locale: " + applicationLocaleString);

        if (!defaultLocale.toString().equals(applicationLocaleString)) {
            Log.d(TAG, "Set Default Locale.");
            if (Build.VERSION.SDK_INT >= 24) {
                configuration.setLocales(new LocaleList(defaultLocale));
            } else {
                configuration.locale = defaultLocale;
            }
            activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }

        resourceContext = activity.getBaseContext();
        if (Build.VERSION.SDK_INT >= 25) {
            // On API 25 and later, strings come from a context built from this configuration,
            // which holds the default locale whether or not it had to be changed. Older releases
            // rely on the updateConfiguration call above.
            resourceContext = activity.getBaseContext().createConfigurationContext(configuration);
        }
    }

    /**
     * Inflates one of two layouts and binds all of its views. Every view is found by resource name
     * through Utils, so a missing id only logs a warning and skips that part. initTitleBar must
     * run before initProgressBar, which reads titleTextView's height, and initWebView depends on
     * createWebView having run.
     */
    private void initViews() {
        if (configuration != null && configuration.isUseDim()) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_channel_connect_dimmed_view"));
        } else {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_channel_connect_view"));
        }

        initCloseButton();
        initTitleBar();
        initStroke();
        initErrorView();
        initWebView();
        initFloatingBack();
        initController();
        initProgressBar();
        initNotShowToday();
    }

    private void initCloseButton() {
        // The close button unloads the page and goes through close(), so the listener is notified.
        closeButton = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_channel_connect_close"));
        if (closeButton == null) {
            Log.w(TAG, "nm_channel_connect_close is not found. nm_channel_connect_view.xml is modified?");
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView != null) {
                        webView.loadUrl("about:blank");
                    }
                    Log.d(TAG, "ChannelConnectPopup closed");
                    close();
                }
            });
        }
    }

    /**
     * Title bar visibility comes from the configuration, but on re-inflation the previous bar's
     * visibility wins. The title text is copied over too, since it only arrives from page events
     * that will not fire again. If either view is missing, neither field is updated.
     */
    private void initTitleBar() {
        LinearLayout tempTitleBarLayout = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_titlebar"));
        if (tempTitleBarLayout == null) {
            Log.w(TAG, "nm_channel_connect_titlebar is not found. nm_channel_connect_view.xml is modified?");
            return;
        }

        TextView tempTitleTextView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_title"));
        if (tempTitleTextView == null) {
            Log.w(TAG, "nm_channel_connect_title is not found. nm_channel_connect_view.xml is modified?");
            return;
        }

        if (configuration != null && configuration.isUseTitleBar()) {
            tempTitleBarLayout.setVisibility(View.VISIBLE);
        } else {
            tempTitleBarLayout.setVisibility(View.GONE);
        }

        if (titlebarLayout != null) {
            tempTitleBarLayout.setVisibility(titlebarLayout.getVisibility());
        }
        titlebarLayout = tempTitleBarLayout;

        if (titleTextView != null) {
            tempTitleTextView.setText(titleTextView.getText());
            tempTitleTextView.setVisibility(titleTextView.getVisibility());
        }
        titleTextView = tempTitleTextView;
    }

    /**
     * Colors the title stroke, falling back to "#FFCC00" when the configured color is empty or
     * cannot be parsed by Color.parseColor. In the dim layout it also sets a 7 dp border in the
     * same color on the dimmed stroke view's background. Without the dim layout it returns right
     * after the title stroke.
     */
    private void initStroke() {
        String strokeColor = configuration == null ? null : configuration.getStrokeColor();
        if (TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00";
        }

        View strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_title_stroke_view"));
        if (strokeView == null) {
            Log.w(TAG, "nm_channel_connect_stroke_view is not found. nm_channel_connect_view.xml is modified?");
        } else {
            try {
                int color = Color.parseColor(strokeColor);
                strokeView.setBackgroundColor(color);
            } catch (NumberFormatException e) {
                int color = Color.parseColor("#FFCC00");
                strokeView.setBackgroundColor(color);
            } catch (IllegalArgumentException e) {
                int color = Color.parseColor("#FFCC00");
                strokeView.setBackgroundColor(color);
            }

            if (configuration == null || !configuration.isUseDim()) {
                return;
            }

            View dimmedStrokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_dimmed_stroke_view"));
            if (dimmedStrokeView == null) {
                Log.w(TAG, "nm_channel_connect_dimmed_stroke_view is not found. nm_channel_connect_view.xml is modified?");
                return;
            }

            int width = Utils.dpToPixel(7, getContext());

            // The cast assumes that the layout gives this view a GradientDrawable background;
            // setStroke then changes its border width and color.
            GradientDrawable gradientDrawable = (GradientDrawable) dimmedStrokeView.getBackground();
            if (gradientDrawable != null) {
                try {
                    int color = Color.parseColor(strokeColor);
                    gradientDrawable.setStroke(width, color);
                } catch (NumberFormatException e) {
                    int color = Color.parseColor("#FFCC00");
                    gradientDrawable.setStroke(width, color);
                } catch (IllegalArgumentException e) {
                    int color = Color.parseColor("#FFCC00");
                    gradientDrawable.setStroke(width, color);
                }
            }
        }
    }

    /**
     * Binds the error layout. Its second child is taken as the message label and given the
     * localized network-error string when that string exists. Tapping anywhere on the layout
     * reloads the page, and on re-inflation the previous visibility and enabled state carry over.
     */
    private void initErrorView() {
        View tempErrorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_error_layout"));
        if (tempErrorView == null) {
            Log.w(TAG, "nm_channel_connect_error_layout is not found. nm_channel_connect_view.xml is modified?");
            return;
        }

        ViewGroup errorLayout = (ViewGroup) tempErrorView;
        if (errorLayout.getChildCount() >= 2) {
            View textView = errorLayout.getChildAt(1);
            if (textView != null && textView instanceof TextView) {
                if (resourceContext != null) {
                    try {
                        String text = resourceContext.getString(Utils.getStringId(resourceContext, "nm_uiview_network_error"));
                        if (!TextUtils.isEmpty(text)) {
                            ((TextView) textView).setText(text);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        tempErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "errorView click");
                if (webView != null) {
                    webView.reload();
                }
            }
        });

        if (errorView != null) {
            tempErrorView.setVisibility(errorView.getVisibility());
            tempErrorView.setEnabled(errorView.isEnabled());
        }
        errorView = tempErrorView;
    }

    /**
     * Moves the shared WebView into the new container and the fullscreen host into the new frame.
     * A view can have only one parent, so each is removed from its old parent first; addView would
     * otherwise throw. webViewView is only replaced when the frame is also found.
     */
    private void initWebView() {
        FrameLayout tempWebViewView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_webview"));
        if (tempWebViewView == null) {
            Log.w(TAG, "nm_channel_connect_webview is not found. nm_channel_connect_view.xml is modified?");
        } else {
            if (webView != null) {
                if (webView.getParent() != null) {
                    FrameLayout parent = (FrameLayout) webView.getParent();
                    parent.removeView(webView);
                }
                // Index 0 makes the WebView the first child, drawn beneath any overlay children
                // that the container already holds.
                tempWebViewView.addView(webView, 0);
            }

            FrameLayout frameLayout = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_frame"));
            if (frameLayout == null) {
                Log.w(TAG, "nm_channel_connect_frame is not found. nm_channel_connect_view.xml is modified?");
            } else {
                if (fullScreenView != null) {
                    if (fullScreenView.getParent() != null) {
                        FrameLayout parent = (FrameLayout) fullScreenView.getParent();
                        parent.removeView(fullScreenView);
                    }
                    // Added last, so the fullscreen host is drawn above the rest of the frame.
                    frameLayout.addView(fullScreenView);
                }

                if (webViewView != null) {
                    tempWebViewView.setVisibility(webViewView.getVisibility());
                    tempWebViewView.setEnabled(webViewView.isEnabled());
                }
                webViewView = tempWebViewView;
            }
        }
    }

    /**
     * The floating back button steps back in page history. With not-show-today enabled it gets a
     * bottom margin of 16 (layout params are in pixels). Its visibility starts from whether
     * history exists, and the previous button's state overrides that on re-inflation.
     */
    private void initFloatingBack() {
        Button tempFloatingBackButton = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_floating_back"));
        if (tempFloatingBackButton == null) {
            Log.w(TAG, "floatingBackButton is not found. nm_channel_connect_view.xml is modified?");
        } else {
            tempFloatingBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "User Click : floatingBackButton");
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });

            if (configuration != null && configuration.isUseNotShowToday()) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tempFloatingBackButton.getLayoutParams();
                layoutParams.bottomMargin = 16;
                tempFloatingBackButton.setLayoutParams(layoutParams);
            }

            if (configuration != null && configuration.isUseFloatingBackButton()) {
                if (webView != null && webView.canGoBack()) {
                    tempFloatingBackButton.setVisibility(View.VISIBLE);
                } else {
                    tempFloatingBackButton.setVisibility(View.GONE);
                }
            }

            if (floatingBackButton != null) {
                tempFloatingBackButton.setVisibility(floatingBackButton.getVisibility());
                tempFloatingBackButton.setEnabled(floatingBackButton.isEnabled());
            }
            floatingBackButton = tempFloatingBackButton;
        }
    }

    /**
     * Binds the six controller buttons in a fixed order. Any missing button returns early, so the
     * buttons after it, and every controller field, keep their old values. Each enable flag in the
     * controller bar configuration only sets the button's enabled state, and on re-inflation the
     * old buttons' visibility and enabled state override the configured values.
     */
    private void initController() {
        LinearLayout tempControllerLayout = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_controller"));
        if (tempControllerLayout == null) {
            Log.w(TAG, "nm_channel_connect_controller is not found. nm_channel_connect_view.xml is modified?");
            return;
        }

        ImageButton tempBackPressedButton = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_backpressed"));
        if (tempBackPressedButton == null) {
            Log.w(TAG, "nm_channel_connect_backpressed is not found. nm_channel_connect_view.xml is modified?");
            return;
        }
        tempBackPressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : backPressedButton");
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        ImageButton tempForwardButton = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_forward"));
        if (tempForwardButton == null) {
            Log.w(TAG, "nm_channel_connect_forward is not found. nm_channel_connect_view.xml is modified?");
            return;
        }
        tempForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : forwardButton");
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        ImageButton tempRefreshButton = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_refresh"));
        if (tempRefreshButton == null) {
            Log.w(TAG, "nm_channel_connect_refresh is not found. nm_channel_connect_view.xml is modified?");
            return;
        }
        tempRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh and stop take turns in the same slot: tapping one hides it and shows the
                // other. setRefresh and setStop keep them in step with page loading.
                Log.d(TAG, "User Click : refreshButton");
                if (webView != null) {
                    webView.reload();
                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.GONE);
                    }
                    if (stopButton != null) {
                        stopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton tempStopButton = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_stop"));
        if (tempStopButton == null) {
            Log.w(TAG, "nm_channel_connect_stop is not found. nm_channel_connect_view.xml is modified?");
            return;
        }
        tempStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : stopButton");
                if (webView != null) {
                    webView.stopLoading();
                    if (stopButton != null) {
                        stopButton.setVisibility(View.GONE);
                    }
                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton tempBrowserButton = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_browser"));
        if (tempBrowserButton == null) {
            Log.w(TAG, "nm_channel_connect_browser is not found. nm_channel_connect_view.xml is modified?");
            return;
        }
        tempBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : browserButton");
                if (webView != null) {
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            // Opens the current page in whatever activity handles ACTION_VIEW. If
                            // no handler exists, the exception is caught and only printed.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        ImageButton tempShareButton = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_share"));
        if (tempShareButton == null) {
            Log.w(TAG, "nm_channel_connect_share is not found. nm_channel_connect_view.xml is modified?");
            return;
        }
        tempShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : shareButton");
                if (webView != null) {
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            // Shares the current URL as plain text through ACTION_SEND.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, url);
                            intent.setType("text/plain");
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        if (configuration != null && configuration.isUseControllerBar()) {
            tempControllerLayout.setVisibility(View.VISIBLE);

            if (configuration.getControllerBarConfiguration().isUseBack()) {
                tempBackPressedButton.setEnabled(true);
            } else {
                tempBackPressedButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseForward()) {
                tempForwardButton.setEnabled(true);
            } else {
                tempForwardButton.setEnabled(false);
            }

            // Both branches start with stop shown and refresh hidden, since a page is loading when
            // the dialog opens. The flag only decides whether the pair is enabled.
            if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                tempStopButton.setVisibility(View.VISIBLE);
                tempRefreshButton.setVisibility(View.GONE);
                tempStopButton.setEnabled(true);
                tempRefreshButton.setEnabled(true);
            } else {
                tempStopButton.setVisibility(View.VISIBLE);
                tempRefreshButton.setVisibility(View.GONE);
                tempStopButton.setEnabled(false);
                tempRefreshButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseBrowser()) {
                tempBrowserButton.setEnabled(true);
            } else {
                tempBrowserButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseShare()) {
                tempShareButton.setEnabled(true);
            } else {
                tempShareButton.setEnabled(false);
            }
        } else {
            tempControllerLayout.setVisibility(View.GONE);
        }

        if (controllerLayout != null) {
            tempControllerLayout.setVisibility(controllerLayout.getVisibility());
            tempControllerLayout.setEnabled(controllerLayout.isEnabled());
        }
        controllerLayout = tempControllerLayout;

        if (backPressedButton != null) {
            tempBackPressedButton.setVisibility(backPressedButton.getVisibility());
            tempBackPressedButton.setEnabled(backPressedButton.isEnabled());
        }
        backPressedButton = tempBackPressedButton;

        if (forwardButton != null) {
            tempForwardButton.setVisibility(forwardButton.getVisibility());
            tempForwardButton.setEnabled(forwardButton.isEnabled());
        }
        forwardButton = tempForwardButton;

        if (refreshButton != null) {
            tempRefreshButton.setVisibility(refreshButton.getVisibility());
            tempRefreshButton.setEnabled(refreshButton.isEnabled());
        }
        refreshButton = tempRefreshButton;

        if (stopButton != null) {
            tempStopButton.setVisibility(stopButton.getVisibility());
            tempStopButton.setEnabled(stopButton.isEnabled());
        }
        stopButton = tempStopButton;

        if (browserButton != null) {
            tempBrowserButton.setVisibility(browserButton.getVisibility());
            tempBrowserButton.setEnabled(browserButton.isEnabled());
        }
        browserButton = tempBrowserButton;

        if (shareButton != null) {
            tempShareButton.setVisibility(shareButton.getVisibility());
            tempShareButton.setEnabled(shareButton.isEnabled());
        }
        shareButton = tempShareButton;
    }

    /**
     * Shows or hides the progress bar from the configuration. With a title bar, the bar is pushed
     * down by the title's layout height so that it sits below the title. This reads titleTextView,
     * so initTitleBar must have run first. Each inflation supplies fresh layout params, so the
     * added margin does not accumulate.
     */
    private void initProgressBar() {
        ProgressBar tempProgressBar = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_progressbar"));
        if (tempProgressBar == null) {
            Log.w(TAG, "nm_channel_connect_progressbar is not found. nm_channel_connect_view.xml is modified?");
        } else {
            if (configuration != null && configuration.isUseProgressBar()) {
                tempProgressBar.setVisibility(View.VISIBLE);
            } else {
                tempProgressBar.setVisibility(View.GONE);
            }

            if (configuration != null && configuration.isUseTitleBar()) {
                FrameLayout.LayoutParams progressBarLayoutParams = (FrameLayout.LayoutParams) tempProgressBar.getLayoutParams();
                ViewGroup.LayoutParams titleLayoutParams = titleTextView.getLayoutParams();
                progressBarLayoutParams.topMargin += titleLayoutParams.height;
                tempProgressBar.setLayoutParams(progressBarLayoutParams);
            }

            if (progressBar != null) {
                tempProgressBar.setVisibility(progressBar.getVisibility());
                tempProgressBar.setEnabled(progressBar.isEnabled());
            }
            progressBar = tempProgressBar;
        }
    }

    /**
     * Binds the not-show-today row. Its checkbox and its label both save a record of today's date
     * and the ChannelConnect URL through ChannelConnectDataManager.saveTransaction, then close the
     * dialog. The record is skipped when ChannelConnect has no URL, but the dialog closes either
     * way.
     */
    private void initNotShowToday() {
        notShowToday = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_not_show_today"));
        if (notShowToday == null) {
            Log.w(TAG, "nm_channel_connect_not_show_today is not found. nm_channel_connect_view.xml is modified?");
            return;
        }

        if (configuration != null && configuration.isUseNotShowToday()) {
            notShowToday.setVisibility(View.VISIBLE);
        } else {
            notShowToday.setVisibility(View.GONE);
        }

        notShowTodayCheckBox = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_checkbox"));
        if (notShowTodayCheckBox == null) {
            Log.w(TAG, "nm_channel_connect_checkbox is not found. nm_channel_connect_view.xml is modified?");
            return;
        }
        notShowTodayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = ChannelConnect.getInstance().getChannelConnectUrl();
                if (!TextUtils.isEmpty(url)) {
                    // The date is formatted as eight digits, year then month then day, with
                    // Locale.US so the digits do not depend on the device locale. The url comes
                    // from the ChannelConnect singleton, not from channelConnectUrl.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    Date systemDate = new Date();
                    String systemTime = formatter.format(systemDate);
                    JSONObject transaction = new JSONObject();
                    try {
                        transaction.put("date", systemTime);
                        transaction.put("url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v(TAG, "User clicked checkbox. save info.\n" + transaction);
                    ChannelConnectDataManager.saveTransaction(activity.getApplicationContext(), transaction);
                }
                close();
            }
        });

        notShowTodayTextView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_channel_connect_textview"));
        if (notShowTodayTextView == null) {
            Log.w(TAG, "nm_channel_connect_textview is not found. nm_channel_connect_view.xml is modified?");
            return;
        }

        if (resourceContext != null) {
            try {
                String text = resourceContext.getString(Utils.getStringId(resourceContext, "nm_channel_connect_not_show_today"));
                if (!TextUtils.isEmpty(text)) {
                    notShowTodayTextView.setText(text);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        notShowTodayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = ChannelConnect.getInstance().getChannelConnectUrl();
                if (!TextUtils.isEmpty(url)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    Date systemDate = new Date();
                    String systemTime = formatter.format(systemDate);
                    JSONObject transaction = new JSONObject();
                    try {
                        transaction.put("date", systemTime);
                        transaction.put("url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v(TAG, "User clicked checkbox. save info.\n" + transaction);
                    ChannelConnectDataManager.saveTransaction(activity.getApplicationContext(), transaction);
                }
                close();
            }
        });
    }

    /**
     * Runs at page finish and needs all four views. An error hides the container and the WebView,
     * shows the error layout and makes the title INVISIBLE, which keeps its space so the title bar
     * does not collapse. Success restores the reverse state.
     */
    private void setErrorView(WebView view) {
        if (webViewView == null) {
            Log.w(TAG, "webViewView is null");
        } else if (view == null) {
            Log.w(TAG, "webView is null");
        } else if (errorView == null) {
            Log.w(TAG, "errorView is null");
        } else if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
        } else {
            if (isError) {
                webViewView.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.INVISIBLE);
            } else {
                webViewView.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setTitleText(String text) {
        if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
        } else {
            // URLs and overly long titles are not shown
            String titleText = "";
            if (!TextUtils.isEmpty(text)) {
                if (!text.contains("://") && text.length() <= 50) {
                    titleText = text;
                }
            }
            titleTextView.setText(titleText);
        }
    }

    private boolean isSameHost(String pageUrl, String baseUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        String baseHost = Uri.parse(baseUrl).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    /**
     * Notifies the listener before dismissing, so the listener runs while the dialog is still
     * showing. Each call notifies again.
     */
    public void close() {
        if (uiViewListener != null) {
            uiViewListener.onClosed();
        }
        this.dismiss();
    }

    /**
     * Tracks the page lifecycle and routes navigation. onPageStarted switches the UI into its
     * loading state, and onPageFinished switches it back, applies the error view and title, and
     * resends cutout data.
     */
    private class ChannelConnectClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            isError = false;
            setProgressBar(View.VISIBLE);
            setBackForward(view);
            setFloatingBack(view);
            setStop();
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true consumes the URL; returning false lets the WebView load it. Empty URLs
         * and URLs without a scheme load normally. Every URL in the deep-link scheme is consumed,
         * intent and market URLs are consumed after an activity is launched, and all other schemes
         * go to the default behavior.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            isError = false;
            boolean result;

            if (TextUtils.isEmpty(url)) {
                Log.w(TAG, "url is null or empty.");
                result = false;
            } else {
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    Log.w(TAG, "Uri.parse(url) is null.");
                    result = false;
                } else {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    String path = uri.getPath();
                    Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);

                    if (TextUtils.isEmpty(scheme)) {
                        Log.d(TAG, "scheme is null of empty.");
                        result = false;
                    } else if (scheme.equalsIgnoreCase(ChannelConnectDeepLinkManager.getScheme())) {
                        if (TextUtils.isEmpty(host)) {
                            Log.w(TAG, "host is null or empty");
                        } else {
                            // The host nmwebview selects a command from the path.
                            // app.event.manager is forwarded and closes the ChannelConnect. Any
                            // other host is forwarded with close and callback parameters added.
                            if (host.equalsIgnoreCase("nmwebview")) {
                                if (TextUtils.isEmpty(path)) {
                                    Log.w(TAG, "path is null or empty");
                                } else {
                                    // Paths match exactly and case-sensitively, including the
                                    // leading slash, so "/Show" falls through to the
                                    // undefined-path warning.
                                    switch (path) {
                                        case "/show":
                                            // The url query parameter is forwarded as a deep link;
                                            // the WebView itself does not load it.
                                            String loadUrl = uri.getQueryParameter("url");
                                            Log.d(TAG, "/show url:" + loadUrl);

                                            if (TextUtils.isEmpty(loadUrl)) {
                                                Log.d(TAG, "/show url is null or empty");
                                            } else {
                                                Uri nUri = Uri.parse(loadUrl);
                                                ChannelConnectDeepLinkManager.startDeepLink(nUri);
                                            }

                                            break;
                                        case "/run":
                                            String gameCode = uri.getQueryParameter("gamecode");
                                            Log.d(TAG, "/run gameCode:" + gameCode);

                                            if (TextUtils.isEmpty(gameCode)) {
                                                Log.d(TAG, "/run gameCode is null or empty");
                                            } else {
                                                // The game-info URL comes from the session's URL
                                                // table, and the run-or-install prompt is shown over
                                                // the host activity.
                                                String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                                                DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                                            }

                                            break;
                                        case "/reward":
                                            // The reward deep link is started before the page
                                            // callback runs. Example: callback=onReward makes the
                                            // WebView load "javascript:onReward()".
                                            ChannelConnectDeepLinkManager.startDeepLink(ChannelConnectDeepLinkManager.getRewardedUri());

                                            String rewardCallback = uri.getQueryParameter("callback");
                                            if (!TextUtils.isEmpty(rewardCallback)) {
                                                view.loadUrl("javascript:" + rewardCallback + "()");
                                            }
                                            break;
                                        case "/purchase":
                                            String productCode = uri.getQueryParameter("productCode");
                                            if (TextUtils.isEmpty(productCode)) {
                                                Log.d(TAG, "/purchase productCode is null or empty");
                                            } else {
                                                // The purchase URI pairs this dialog's trackingId
                                                // with the product code, so every purchase started
                                                // from the same dialog carries the same id.
                                                Uri purchaseUri = ChannelConnectDeepLinkManager.getPurchaseUri(trackingId, productCode);
                                                ChannelConnectDeepLinkManager.startDeepLink(purchaseUri);
                                            }
                                            break;
                                        case "/paste":
                                            String callback = uri.getQueryParameter("callback");
                                            String clipData = Utils.getClipData(activity);

                                            Log.v(TAG, "/paste requested");

                                            // The clipboard reaches the page only while the
                                            // WebView's current page has the same host as
                                            // channelConnectUrl. A missing callback or an empty
                                            // clipboard sends nothing.
                                            if (!isSameHost(view.getUrl(), channelConnectUrl)) {
                                                Log.w(TAG, "/paste is not allowed for this page");
                                            } else if (TextUtils.isEmpty(callback) || TextUtils.isEmpty(clipData)) {
                                                Log.w(TAG, "clipData is null or empty");
                                            } else {
                                                // clipboard text is passed as a quoted JS string literal
                                                view.loadUrl("javascript:" + callback + "(" + JSONObject.quote(clipData) + ")");
                                            }
                                            break;

                                        case "/connect":

                                            // Looks up the channel whose code matches channelcode
                                            // and keeps its name and id key. When nothing matches,
                                            // both stay null and connectToChannel receives a null
                                            // name.
                                            String connectCode = uri.getQueryParameter("channelcode");
                                            Log.d(TAG, "/run channelCode:" + connectCode);

                                            if (TextUtils.isEmpty(connectCode)) {
                                                Log.d(TAG, "/connect channelCode is null or empty");
                                                result = true;
                                                break;
                                            }

                                            final Session session = Session.getInstance();
                                            if (session == null) {
                                                Log.d(TAG, "session is not initialized");
                                                result = true;
                                                break;
                                            }

                                            String temp = null;
                                            String temp2 = null;
                                            Set<String> keySet = ChannelManager.getInstance().getChannelKeys();
                                            for (String key : keySet) {
                                                IChannel channel = ChannelManager.getInstance().getChannel(key);
                                                if (channel == null) {
                                                    continue;
                                                }
                                                String code = channel.getCode();
                                                if (code.equals(connectCode)) {
                                                    temp = channel.getName();
                                                    temp2 = channel.getIdKey();
                                                    break;
                                                }
                                            }

                                            final String channelName = temp;
                                            final String idKey = temp2;
                                            Log.d(TAG, "channelName : " + channelName);
                                            // The result arrives in a callback, which reads
                                            // resourceContext, activity and webView from the
                                            // dialog, so these must still be set when it runs.
                                            session.connectToChannel(channelName, new Session.ConnectToChannelListener() {
                                                @Override
                                                public void onConnect(Result result, List<Session.ChannelConnectOption> options) {
                                                    Log.v(TAG, "connectToChannel callback | onConnect : " + result);

                                                    if (result.isSuccess()) {
                                                        // Looks up a localized display name from the string
                                                        // resource "auth.channel." followed by the code. If
                                                        // that lookup fails or returns empty, the channel's
                                                        // own name is used.
                                                        int resId = Utils.getResourceId(resourceContext, "string", "auth.channel." + connectCode);
                                                        String tempChannelName = null;
                                                        try {
                                                            tempChannelName = resourceContext.getString(resId);
                                                        } catch (Resources.NotFoundException e) {
                                                            e.printStackTrace();
                                                        }

                                                        if (TextUtils.isEmpty(tempChannelName)) {
                                                            tempChannelName = channelName;
                                                        }

                                                        String message = resourceContext.getString(Utils.getResourceId(resourceContext, "string", "auth.msg.5"), tempChannelName);
                                                        String ok = resourceContext.getString(Utils.getResourceId(resourceContext, "string", "auth.msg.9"));

                                                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                        builder.setMessage(message);
                                                        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                        // Every result dialog is shown only while the
                                                        // activity is not finishing; otherwise its message
                                                        // is logged.
                                                        if (!activity.isFinishing()) {
                                                            builder.create().show();
                                                        } else {
                                                            Log.w(TAG, message);
                                                        }

                                                        // add log
                                                        String gameCode = com.zalvovan.Configuration.getGameCode();
                                                        String channelId = session.getChannelID(channelName);
                                                        ChannelConnectLog.connectToChannelAtChannelConnect(gameCode, connectCode, channelId);

                                                        // connectedChannelCode 추가.
                                                        if (!TextUtils.isEmpty(idKey)) {
                                                            // Every occurrence of "Key" is removed from the id
                                                            // key. Example: "sampleKey" becomes "sample".
                                                            String realCode = idKey.replace("Key", "");
                                                            ChannelConnect.getInstance().addConnectedChannelCodeAtChannelConnectPopup(realCode);
                                                        }

                                                        // Reloads the dialog's page from a freshly built
                                                        // ChannelConnect URL, so the page reflects the newly
                                                        // connected channel.
                                                        String url = ChannelConnect.getInstance().makeChannelConnectUrl();
                                                        Log.v(TAG, "url : " + url);
                                                        webView.loadUrl(url);
                                                    } else {
                                                        // Failures are split by result code. One code first
                                                        // picks the first Cancel option, if any, and then
                                                        // shows the choose-account message. Two other codes
                                                        // show a retry message, and any remaining code shows
                                                        // a generic message. The last two both append the
                                                        // code through the auth.error.1 format.
                                                        if (result.getCode() == 327682) {
                                                            for (Session.ChannelConnectOption option : options) {
                                                                if (option.getType() == Session.ChannelConnectOptionType.Cancel) {
                                                                    session.selectChannelConnectOption(option, null);
                                                                    break;
                                                                }
                                                            }

                                                            String chooseAccount = resourceContext.getString(Utils.getResourceId(resourceContext, "string", "auth.msg.8"));
                                                            String ok = resourceContext.getString(Utils.getResourceId(resourceContext, "string", "auth.msg.9"));

                                                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                            builder.setMessage(chooseAccount);
                                                            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });

                                                            if (!activity.isFinishing()) {
                                                                builder.create().show();
                                                            } else {
                                                                Log.w(TAG, chooseAccount);
                                                            }
                                                        } else if (result.getCode() == 65539 || result.getCode() == 65540) {
                                                            String retry = resourceContext.getString(Utils.getResourceId(resourceContext, "string", "auth.error.3"));
                                                            String errorCode = resourceContext.getString(Utils.getResourceId(resourceContext, "string", "auth.error.1"), result.getCode());
                                                            String ok = resourceContext.getString(Utils.getResourceId(resourceContext, "string", "auth.msg.9"));

                                                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                            builder.setMessage(String.format(Locale.getDefault(), "%s\n%s", retry, errorCode));
                                                            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });

                                                            if (!activity.isFinishing()) {
                                                                builder.create().show();
                                                            } else {
                                                                Log.w(TAG, String.format(Locale.getDefault(), "%s\n%s", retry, errorCode));
                                                            }

                                                        } else {
                                                            String isp = resourceContext.getString(Utils.getResourceId(resourceContext, "string", "auth.error.2"));
                                                            String errorCode = resourceContext.getString(Utils.getResourceId(resourceContext, "string", "auth.error.1"), result.getCode());
                                                            String ok = resourceContext.getString(Utils.getResourceId(resourceContext, "string", "auth.msg.9"));

                                                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                            builder.setMessage(String.format(Locale.getDefault(), "%s\n%s", isp, errorCode));
                                                            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });

                                                            if (!activity.isFinishing()) {
                                                                builder.create().show();
                                                            } else {
                                                                Log.w(TAG, String.format(Locale.getDefault(), "%s\n%s", isp, errorCode));
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                            break;
                                        default:
                                            Log.w(TAG, "undefined path.");
                                            break;
                                    }
                                }
                            } else if (host.equalsIgnoreCase("app.event.manager")) {
                                // Forwards the URI unchanged and then closes through the
                                // ChannelConnect singleton instead of through close().
                                ChannelConnectDeepLinkManager.startDeepLink(uri);
                                ChannelConnect.getInstance().close();
                            } else {
                                Uri newUri = ChannelConnectDeepLinkManager.appendClose(url);
                                String callback = ChannelConnect.getInstance().getCallback();
                                // Uses the stored ChannelConnect callback, or "channelconnect"
                                // when none is set.
                                newUri = ChannelConnectDeepLinkManager.appendCallback(newUri.toString(), TextUtils.isEmpty(callback) ? "channelconnect" : callback);
                                ChannelConnectDeepLinkManager.startDeepLink(newUri);
                            }
                        }
                        // Reached for every URL in the deep-link scheme, including ones with no
                        // host, no path or an unknown path, so none of them is ever loaded as a
                        // page.
                        result = true;
                    } else if (scheme.equalsIgnoreCase("intent")) {
                        Intent intent = null;
                        try {
                            // URI_INTENT_SCHEME parses the intent: URL. Adding BROWSABLE and
                            // clearing the component and selector means only activities that
                            // accept browsable VIEW-style links can receive it; the page cannot
                            // name an exact component.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            activity.startActivity(intent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            if (intent != null) {
                                // When nothing handles the intent, browser_fallback_url is loaded
                                // in this WebView first; failing that, the store page for the
                                // intent's package opens. If neither is present, the URL is still
                                // consumed.
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (!TextUtils.isEmpty(fallbackUrl)) {
                                    view.loadUrl(fallbackUrl);
                                    return true;
                                }

                                String packageName = intent.getPackage();
                                if (!TextUtils.isEmpty(packageName)) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    return true;
                                }
                            }
                        }
                        result = true;
                    } else if (scheme.equalsIgnoreCase("market")) {
                        try {
                            // market URLs always go to an external handler. If none exists, the
                            // exception is printed and the URL is still consumed.
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        result = true;
                    } else {
                        // The default returns false for these schemes, so http and https pages
                        // load inside the WebView.
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                }
            }
            return result;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v(TAG, "onReceivedError : " + description);
            // Only raises the flag; the UI change waits until onPageFinished calls setErrorView.
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            // The order matters. The error view is chosen before the buttons and title are
            // updated, and the cutout data is resent only after the page has loaded, so that the
            // new page's setCutout can be probed.
            setProgressBar(View.GONE);
            setErrorView(view);
            setBackForward(view);
            setFloatingBack(view);
            setRefresh();

            checkWindowInsets();
            setTitleText(view.getTitle());
            super.onPageFinished(view, url);
        }

        /**
         * Resets progress to zero on both start and finish, so a new load never shows the previous
         * final value. It does nothing unless the configuration enables the progress bar.
         */
        private void setProgressBar(int visible) {
            if (configuration != null && configuration.isUseProgressBar()) {
                if (progressBar != null) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(visible);
                }
            }
        }

        /**
         * The floating back button follows history only when the controller bar is off. With the
         * controller bar on, this method leaves it as it is.
         */
        private void setFloatingBack(WebView view) {
            if (configuration != null && !configuration.isUseControllerBar()) {
                if (configuration.isUseFloatingBackButton()) {
                    if (floatingBackButton != null) {
                        if (view != null && view.canGoBack()) {
                            floatingBackButton.setVisibility(View.VISIBLE);
                        } else {
                            floatingBackButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * Enables back and forward to match history. A button that the configuration does not use
         * is never touched here, so it keeps the disabled state that initController gave it.
         */
        private void setBackForward(WebView view) {
            if (configuration != null && configuration.isUseControllerBar()) {
                if (configuration.getControllerBarConfiguration().isUseBack()) {
                    if (backPressedButton != null) {
                        if (view != null && view.canGoBack()) {
                            backPressedButton.setEnabled(true);
                        } else {
                            backPressedButton.setEnabled(false);
                        }
                    }
                }

                if (configuration.getControllerBarConfiguration().isUseForward()) {
                    if (forwardButton != null) {
                        if (view != null && view.canGoForward()) {
                            forwardButton.setEnabled(true);
                        } else {
                            forwardButton.setEnabled(false);
                        }
                    }
                }
            }
        }

        /**
         * Shows refresh once loading ends. setStop does the reverse when loading starts, keeping
         * exactly one of the pair visible.
         */
        private void setRefresh() {
            if (configuration != null && configuration.isUseControllerBar()) {
                if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                    if (refreshButton != null && stopButton != null) {
                        refreshButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void setStop() {
            if (configuration != null && configuration.isUseControllerBar()) {
                if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                    if (refreshButton != null && stopButton != null) {
                        stopButton.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Handles script dialogs, progress, fullscreen custom views, new-window requests and titles.
     * customView and customViewCallback hold the single fullscreen view that is currently shown.
     */
    private class ChannelConnectChromeClient extends WebChromeClient {

        private WebChromeClient.CustomViewCallback customViewCallback;
        private View customView;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (activity == null) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100 and is applied only while the bar is visible, so it is
            // ignored once onPageFinished hides the bar.
            if (progressBar != null) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setProgress(newProgress);
                }
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView");
            // Only one custom view is allowed at a time. A second request is refused by
            // immediately calling its own callback's onCustomViewHidden.
            if (customView != null) {
                callback.onCustomViewHidden();
            } else {
                if (fullScreenView != null) {
                    fullScreenView.setVisibility(View.VISIBLE);
                    fullScreenView.addView(view);
                }
                customView = view;
                customViewCallback = callback;
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; the view is shown the same way as in the
            // two-argument form.
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView");
            // Removes the view from the fullscreen host and notifies the WebView that fullscreen
            // has ended. Resetting customView is what allows the next onShowCustomView.
            if (customView != null) {
                if (fullScreenView != null) {
                    fullScreenView.setVisibility(View.GONE);
                    fullScreenView.removeView(customView);
                }
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                customView = null;
            }
        }

        @Override
        public boolean onCreateWindow(WebView currentWebView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.v(TAG, "onCreateWindow");
            final WebView tempWebView = currentWebView;
            WebView webView = new WebView(activity);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (tempWebView != null) {
                        tempWebView.loadUrl(url);
                    }

                    if (view != null) {
                        view.stopLoading();
                    }
                }
            });

            if (resultMsg != null) {
                // The transport gives the requester the new WebView. sendToTarget must follow for
                // the window creation to complete.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                if (transport != null) {
                    transport.setWebView(webView);
                }
                resultMsg.sendToTarget();
            }
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.v(TAG, "onReceivedTitle. title: " + title);
            // Titles arrive during loading and are filtered by setTitleText. onPageFinished sets
            // the title again from view.getTitle().
            setTitleText(title);
        }
    }
}
