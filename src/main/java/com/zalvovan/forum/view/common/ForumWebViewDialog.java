/*
 * Shows forum web content in a full-window dialog that hosts a WebView built in code, wrapped by
 * ForumWebViewLayout and driven by ForumWebViewClient and ForumWebChromeClient, which all receive
 * this dialog and a shared tracking id. The constructor captures the opening activity's system UI
 * flags. onCreate builds the views, aligns the resource locale, injects session cookies and loads
 * the URL unless local data is configured. The host activity must forward configuration changes,
 * resume, pause and activity results to the public methods here. File picks go through the
 * activity with a fixed request code, and closing sends a duration log before dismissing.
 */
package com.zalvovan.forum.view.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.ForumViewConfiguration.ImmersiveMode;
import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.forum.Impl.ConfigurationImpl;
import com.zalvovan.forum.Impl.SessionImpl;
import com.zalvovan.util.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ForumWebViewDialog extends Dialog {
    private static final String TAG = ForumWebViewDialog.class.getName();

    /**
     * Request code that ties the chooser launched in onShowFileChooser and openFileChooser to the
     * matching branch in onActivityResult; results with any other code are ignored.
     */
    private static final int FORUM_REQUEST_CODE = 417;

    /**
     * Created once in initViews and kept across changeViews so page state survives re-inflation;
     * set to null in dismiss, which is why every later use checks for null.
     */
    private WebView webView;
    /**
     * Replaced on each changeViews, so both clients must be handed the new instance through
     * setLayout.
     */
    private ForumWebViewLayout webViewLayout;
    private ForumWebViewClient webViewClient;
    private ForumWebChromeClient webChromeClient;
    /**
     * Black container used while the chrome client shows a custom view; onBackPressed treats its
     * VISIBLE state as "custom view is showing".
     */
    private FrameLayout fullScreenView;

    private Activity activity;
    private String url;
    private ForumViewConfiguration configuration;
    private UIView.UIViewListener uiViewListener;

    /**
     * Pending upload callbacks: only one is non-null at a time, because each chooser entry point
     * clears the other before storing its own, and onActivityResult nulls whichever it answers.
     */
    private ValueCallback<Uri> valueCallback;
    private ValueCallback<Uri[]> valueCallbackForLollipop;

    /**
     * Shared with both clients and the close log so their events can be matched to this dialog
     * instance.
     */
    private String trackingId;
    private long startTime;
    private int type;

    /**
     * System UI flags of the opening activity, read once in the constructor and reapplied in
     * immersive mode NONE and read by the insets listener.
     */
    private int systemUiVisibility;

    /**
     * Context whose resources follow the locale chosen in modifyResourcesLocale; stays null until
     * initViews runs it.
     */
    private Context resourceContext;

    /**
     * Last cutout insets applied to the safe area by the insets listener.
     */
    private int savedSafeInsetTop;
    private int savedSafeInsetBottom;
    private int savedSafeInsetLeft;
    private int savedSafeInsetRight;

    public ForumWebViewDialog(Activity activity, int theme, String url, ForumViewConfiguration configuration, int type,
                              UIView.UIViewListener uiViewListener) {
        super(activity, theme);

        // Window features must be requested before any content view is set, so this runs in the
        // constructor rather than in onCreate.
        Window window = this.getWindow();
        if(window != null) {
            // Dialog title 표시하지 않음
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The parsed ARGB color is drawn behind the dialog content as its backdrop.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
            // SoftInput
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        this.activity = activity;
        this.url = url;
        this.configuration = configuration;
        this.uiViewListener = uiViewListener;

        // Produces a 32-character uppercase hex id, e.g. "123e4567-e89b-12d3-a456-426614174000"
        // becomes "123E4567E89B12D3A456426614174000".
        this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
        // Start of the dialog's lifetime; sendCloseLog subtracts it from the close time.
        this.startTime = System.currentTimeMillis();

        this.type = type;

        // Copied so the dialog keeps the same status and navigation bar look as the activity
        // beneath it.
        this.systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();

        //창을 열었던 Activity 에 설정했던 Visibility 설정
        View rootView = window.getDecorView();
        rootView.setSystemUiVisibility(this.systemUiVisibility);

        String activityStr = String.valueOf(activity);
        String uiViewListenerStr = String.valueOf(uiViewListener);
        Log.d(TAG, "ForumWebViewDialog params\n" +
                "url : " + url + "\n" +
                "activity : " + activityStr + "\n" +
                "showViewListener : " + uiViewListenerStr);
    }

    /**
     * Hardware acceleration is enabled before the views exist; the page loads only after initViews
     * has attached both clients.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        if(window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        this.initViews();

        // With local data in use, nothing is loaded here, so content must come from elsewhere;
        // cookies are set first so the first request already carries the session.
        if (configuration != null && !configuration.isUseLocalData() && webView != null) {
            setCookie();
            webView.loadUrl(url);
        }
    }

    /**
     * Not a framework callback; the host activity calls it, and it re-inflates the layout while
     * keeping the same WebView.
     */
    public void onConfigurationChanged() {
        this.changeViews();
    }

    /**
     * Forwarded from the host activity to pause and resume WebView timers and media; both do
     * nothing once dismiss has cleared the WebView.
     */
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // System UI flags can be reset while the dialog is unfocused, so they are reapplied each
        // time focus returns; no configuration counts as NONE.
        if(hasFocus) {
            ImmersiveMode useImmersiveSticky = configuration == null ?
                    ImmersiveMode.NONE : configuration.getUseImmersiveSticky();

            if (useImmersiveSticky == ImmersiveMode.NONE) {
                //창을 열었던 activity 의 visibility 설정으로 변경한다.
                Window window = this.getWindow();
                if(window != null) {
                    View rootView = window.getDecorView();
                    if(rootView != null) {
                        rootView.setSystemUiVisibility(this.systemUiVisibility);
                    }
                }
            } else if (useImmersiveSticky == ImmersiveMode.USE) {
                // The immersive sticky flags exist only from KitKat on, so older devices keep the
                // current flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Window window = this.getWindow();
                    if(window != null) {
                        View rootView = window.getDecorView();
                        if(rootView != null) {
                            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                        }
                    }
                }
            }
        }
    }

    // DisplayCutout - setOnApplyWindowInsetsListener 를 불러오기 위한 함수 분리.
    private void setOnApplyWindowInsetsListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "setOnApplyWindowInsetsListener");
            webView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    //immersive mode 상태 체크
                    boolean isFullScreenMode = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
                    if (!isFullScreenMode) {
                        Log.d(TAG, "onApplyWindowInsets : not FullScreenMode");
                    } else {
                        if (windowInsets == null) {
                            Log.d(TAG, "onApplyWindowInsets : WindowInsets is null");
                            return windowInsets;
                        }

                        //cutout 값 사용
                        DisplayCutout cutout = windowInsets.getDisplayCutout();
                        if (cutout != null) {
                            int safeInsetTop = cutout.getSafeInsetTop();
                            int safeInsetBottom = cutout.getSafeInsetBottom();
                            int safeInsetLeft = cutout.getSafeInsetLeft();
                            int safeInsetRight = cutout.getSafeInsetRight();
                            Log.d(TAG, "safeInsets(original): " + safeInsetLeft + ", " + safeInsetTop + ", " + safeInsetRight + ", " + safeInsetBottom);

                            // The safe area is looked up by resource name at runtime; if the
                            // current layout lacks it, only the saved insets are updated.
                            FrameLayout safeArea = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_forum_webview_safe_area"));
                            if (safeArea != null) {
                                //Cutout 값으로 safeArea 의 Margin Setting
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) safeArea.getLayoutParams();
                                params.topMargin = safeInsetTop;
                                params.bottomMargin = safeInsetBottom;
                                params.leftMargin = safeInsetLeft;
                                params.rightMargin = safeInsetRight;
                                safeArea.setLayoutParams(params);
                            }

                            savedSafeInsetTop = safeInsetTop;
                            savedSafeInsetBottom = safeInsetBottom;
                            savedSafeInsetLeft = safeInsetLeft;
                            savedSafeInsetRight = safeInsetRight;
                        } else {
                            Log.d(TAG, "onApplyWindowInsets : displayCutout is null");
                        }
                    }

                    // Insets are returned unchanged in every path, so the WebView's default
                    // handling still runs after this listener.
                    return windowInsets;
                }
            });
        }
    }

    /**
     * Order matters: modifyResourcesLocale must run before ForumWebViewLayout is created, because
     * the layout receives resourceContext, which is null until then.
     */
    private void initViews() {
        // Which of the two layouts is used depends on the dim option; changeViews makes the same
        // choice so rotation keeps the look.
        if (configuration != null && configuration.isUseDim()) {
            this.setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_forum_webview_dimmed"));
        } else {
            this.setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_forum_webview"));
        }

        CookieManager manager = CookieManager.getInstance();
        // Read only to log whether a cookie exists for the URL; the value itself is never logged.
        String cookie = manager.getCookie(url);

        Log.d(TAG, "cookie : " + (cookie == null ? "null" : "present"));

        this.webView = new WebView(this.activity);
        this.webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // JavaScipt 에서  window.open(), window.close() 를 사용하기 위한 설정
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // 화면 확대/축소 컨트롤러
        this.webView.getSettings().setBuiltInZoomControls(true);

        // 웹 컨텐츠의 확대 기능
        this.webView.getSettings().setSupportZoom(true);

        String commonWebViewVersion = ForumWebViewDataManager.getCommonWebViewVersion(activity.getApplicationContext());

        // Appends the common web view version and a forum tag to the platform user agent so the
        // server can identify requests from this dialog.
        String userAgent = webView.getSettings().getUserAgentString() + " CommonWebView/" + commonWebViewVersion + " Forum/1.4.4.4100.1";
        Log.i(TAG, "UserAgent: " + userAgent);

        webView.getSettings().setUserAgentString(userAgent);

        // Multiple windows are supported only below Lollipop; from Lollipop on window.open stays
        // in the same WebView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            this.webView.getSettings().setSupportMultipleWindows(true);
        }
        else
        {
            this.webView.getSettings().setSupportMultipleWindows(false);
        }

        // 웹 페이지의 텍스트 표시 사이즈
        this.webView.getSettings().setTextZoom(100);

        // 스크롤 속성 설정
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // DisplayCutout
        setOnApplyWindowInsetsListener();

        // Resources Locale 설정
        modifyResourcesLocale();

        this.fullScreenView = new FrameLayout(this.activity);
        this.fullScreenView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.fullScreenView.setBackgroundColor(Color.BLACK);
        this.fullScreenView.setVisibility(View.GONE);

        // The layout places the WebView and fullScreenView into the inflated content and receives
        // this dialog as a parent.
        this.webViewLayout = new ForumWebViewLayout(this.activity, this.resourceContext,  this, this.webView, this.fullScreenView, this.configuration);

        this.webViewClient = new ForumWebViewClient(this.activity, this.webViewLayout, this.configuration, this.trackingId, this, this.uiViewListener);
        this.webChromeClient = new ForumWebChromeClient(this.activity, this.webViewLayout, this.trackingId, this, this.uiViewListener);

        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.webChromeClient);
    }

    private void changeViews() {
        if (configuration != null && configuration.isUseDim()) {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_forum_webview_dimmed"));
        } else {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_forum_webview"));
        }

        // Builds a new layout around the existing WebView and fullScreenView so the loaded page is
        // not reloaded after the content view is replaced.
        webViewLayout = new ForumWebViewLayout(activity, this.resourceContext, this, webView, fullScreenView, configuration);

        if (webViewClient != null) {
            webViewClient.setLayout(webViewLayout);
        }

        if (webChromeClient != null) {
            webChromeClient.setLayout(webViewLayout);
        }
    }

    // Device 의 기본 값과 Configuration 의 Locale이 다른 경우, 서로 맞추는 작업..
    private void modifyResourcesLocale()
    {
        // - Configuration,  getLocales & setLocales API 24 higher
        Locale loc = Locale.getDefault();
        // Aligns app resources with the process default locale, e.g. default "ko_KR" against
        // configuration "en_US" rewrites the configuration to ko_KR; equal strings leave resources
        // untouched.
        if(loc == null)
        {
            Log.w(TAG, "Locale.getDefault() is null");
            return;
        }

        Configuration config = activity.getApplicationContext().getResources().getConfiguration();
        if(config == null)
        {
            Log.w(TAG, "android.content.res.Configuration is null");
            return;
        }

        // API 24 and above keep an ordered locale list, whose first entry is compared; older
        // versions expose a single locale field.
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList localeList = config.getLocales();
            if(localeList.size() > 0) {
                locale = localeList.get(0);
            }
        }
        else
        {
            locale = config.locale;
        }

        // 국가/언어 가 다른 경우
        String localeStr = (locale == null) ? "" : locale.toString();
        Log.d(TAG, "Locale.getDefault(): " + loc.toString() + ", Configuration.locale: " + localeStr);
        if(!loc.toString().equals(localeStr))
        {
            Log.d(TAG, "Set Default Locale.");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                config.setLocales(new LocaleList(loc));
            }
            else
            {
                config.locale = loc;
            }

            // Updates the activity's base context resources in place.
            activity.getBaseContext().getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        }

        this.resourceContext = activity.getBaseContext();
        // From API 25 a separate context is built from the adjusted configuration; below that the
        // base context updated above is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            this.resourceContext = activity.getBaseContext().createConfigurationContext(config);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in priority order: leave a custom full-screen view first, then step
        // back in page history, and only then log and close.
        if (fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE) {
            webChromeClient.onHideCustomView();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            sendCloseLog();
            close();
        }
    }

    /**
     * Forwarded by the host activity; each pending callback is answered exactly once and then
     * cleared, because WebView will not open another chooser until it is.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == FORUM_REQUEST_CODE) {

            if (valueCallback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    // An OK result without a data URI is reported as null, the same as a cancel.
                    if (data == null || data.getData() == null) {
                        Log.w(TAG, "data is null");
                        valueCallback.onReceiveValue(null);
                        valueCallback = null;
                        return;
                    }

                    Uri result = data.getData();

                    Log.d(TAG, "data.getData(): " + result);

                    valueCallback.onReceiveValue(result);
                    valueCallback = null;
                } else {
                    Log.w(TAG, "resultCode: " + resultCode);

                    valueCallback.onReceiveValue(null);
                    valueCallback = null;
                }
            }

            // The array callback collects the single data URI plus every ClipData item, e.g.
            // picking two images in multiple mode usually gives an empty getData and two clip
            // items, so a two-element array is delivered.
            if (valueCallbackForLollipop != null) {
                if (resultCode == Activity.RESULT_OK) {

                    if (data == null) {
                        Log.w(TAG, "data is null");
                        valueCallbackForLollipop.onReceiveValue(null);
                        valueCallbackForLollipop = null;
                        return;
                    } else {
                        List<Uri> uris = new ArrayList<Uri>();

                        Uri uri = data.getData();

                        if (uri != null) {
                            uris.add(uri);
                        }

                        // ClipData on an Intent exists only from Jelly Bean on; on older versions
                        // only getData is considered.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ClipData clipData = data.getClipData();

                            if ((clipData != null) && (clipData.getItemCount() > 0)) {
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    uris.add(item.getUri());
                                }
                            }
                        }

                        // Answering with null rather than an empty array signals that nothing was
                        // chosen.
                        if (uris.size() == 0) {
                            Log.w(TAG, "data.getData(), data.getClipData() is null");
                            valueCallbackForLollipop.onReceiveValue(null);
                            valueCallbackForLollipop = null;
                            return;
                        } else {
                            Uri[] results = new Uri[uris.size()];
                            results = uris.toArray(results);

                            valueCallbackForLollipop.onReceiveValue(results);
                            valueCallbackForLollipop = null;
                            return;
                        }
                    }
                } else {
                    Log.w(TAG, "resultCode: " + resultCode);

                    valueCallbackForLollipop.onReceiveValue(null);
                    valueCallbackForLollipop = null;
                    return;
                }
            }
        }
    }

    /**
     * Loading a blank page stops scripts and media of the current page before the references are
     * dropped.
     */
    public void dismiss() {
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        webView = null;
        fullScreenView = null;

        super.dismiss();
    }

    /**
     * Notifies the listener before dismissing, so the listener runs while the dialog is still
     * showing.
     */
    public void close() {
        if (uiViewListener != null) {
            uiViewListener.onClosed();
        }

        this.dismiss();
    }

    /**
     * Duration is measured from construction, e.g. built at 1,000 ms and closed at 61,000 ms sends
     * 60,000 with the dialog type and tracking id.
     */
    public void sendCloseLog() {
        long curTime = System.currentTimeMillis();
        long remainTime = curTime - startTime;

        ForumWebViewLog.sendCloseLog(type, remainTime, trackingId);
    }

    /**
     * Array-based entry point used by the chrome client; it clears the single-URI callback so
     * onActivityResult answers only this one.
     */
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (activity != null) {
            valueCallback = null;
            valueCallbackForLollipop = filePathCallback;

            Intent i = new Intent();
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType("image/*");

            // Before KitKat the storage access action is unavailable, so the generic get-content
            // action is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                i.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                i.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }

            // Multiple selection is requested only when the page's input allows it;
            // onActivityResult then reads the extra items from ClipData.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                Log.d(TAG, "onShowFileCooser: MODE_OPEN_MULTIPLE");
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }

            this.activity.startActivityForResult(i, FORUM_REQUEST_CODE);
        }
    }

    /**
     * Single-URI entry point; it clears the array callback and never requests multiple selection.
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        if (activity != null) {
            valueCallbackForLollipop = null;
            valueCallback = filePathCallback;

            Intent i = new Intent();
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType("image/*");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                i.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                i.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }

            this.activity.startActivityForResult(i, FORUM_REQUEST_CODE);
        }
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Each session cookie entry becomes one cookie for the forum base URL, e.g. key "sid" with
     * value "a b" becomes "sid=a+b; path=/;", and an empty or null value becomes "sid=; path=/;".
     */
    private void setCookie() {

        CookieManager cookieManager = CookieManager.getInstance();

        //Session cookie 셋팅.
        Map<String, String> cookieValue = SessionImpl.getInstance().getCookie();
        //cookievalue key 별로 순회
        Set<String> keyset = cookieValue.keySet();
        for(String key : keyset) {
            String nextValue = cookieValue.get(key);
            if(TextUtils.isEmpty(nextValue)){

                nextValue = new String();
            }

            // A failure for one key is printed and the loop goes on with the remaining keys.
            try {

                String url = URLEncoder.encode(nextValue, "UTF-8");

                String cookie  = String.format("%s=%s; path=/;", key, url);

                cookieManager.setCookie(ConfigurationImpl.getInstance().getForumWebViewURL(), cookie);

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * A zero error code or an empty API name reports nothing; otherwise the crash reporter is
     * looked up by name at runtime.
     */
    public void reportResult(String apiName, int ecode, String message) {
        if(!TextUtils.isEmpty(apiName)) {
            if (ecode == 0) {
                return;
            }
            // If the reporter class or method cannot be found or invoked, the exception is caught
            // and nothing is reported; the static method is invoked with a null target and a fixed
            // domain tag.
            try {
                Class<?> clazz = Class.forName("net.zalvovan.crash.CrashReporter");
                if (clazz != null) {
                    Method method = clazz.getDeclaredMethod("reportPlatformLog", new Class[]{String.class, String.class, int.class, String.class});
                    method.invoke(null, apiName, "FORUM_DOMAIN", ecode, message);
                }
            } catch (Exception e) {
            }
        }
    }
}
