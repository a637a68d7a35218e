/*
 * Static helpers that read device, app, network and locale facts, convert between org.json values
 * and Java maps and lists, compute hex digests and expire login cookies in the WebView cookie
 * store. Most methods return an empty string, null, zero or false when the context is null or a
 * lookup fails, instead of throwing. The advertising ID and OAID lookups share static fields: each
 * call returns the copy kept in UtilsDataManager at once, starts a background fetch, and on
 * success updates both the static field and the stored copy before calling the caller's callback.
 * After a successful fetch a flag makes later calls answer from memory without another fetch.
 * Whether the advertising ID is handed out at all is decided by getAdvertisingIdEnabled, which
 * layers configuration, a session value and a per-player stored choice.
 */
package com.zalvovan.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.zalvovan.Log;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.UtilsDataManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    static final String TAG = "Utils";
    static final String getAdvertisingIdThreadName = "getAdvertisingIdThread";
    public static final String GoogleAdvertisingIdClientClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    private static final String APP_SET_ID_CLASS_NAME = "com.google.android.gms.appset.AppSet";
    /**
     * Last known advertising ID; overwritten with the stored copy each time a fetch starts and
     * with the fetched value when the handler reports back.
     */
    static String advertisingId = new String();
    /**
     * Set true only inside the handler callback and never reset here; once true, getAdvertisingId
     * and getIsLimitAdTrackingEnabled answer from the static fields without touching storage or
     * starting a thread.
     */
    static boolean isGetAdId = false;
    static boolean isLimitAdTrackingEnabled = false;
    static String oaid = "";
    /**
     * Becomes true only when a fetch yields a non-empty OAID, so an empty result makes the next
     * getOaid call fetch again.
     */
    static boolean isGetOaid = false;

    /**
     * Returns the uppercase hex MD5 of the UTF-8 bytes, 32 characters for the 16-byte digest, or
     * null for null or empty input or when the digest cannot be created.
     */
    public static String getMD5Digest(String input) {
        String result = null;
        if(TextUtils.isEmpty(input)) {
            Log.e(TAG, "input is null or empty");
            return result;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] data = messageDigest.digest(input.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            int len = data.length;
            for(int i=0; i<len; i++) {
                // Masking with 0xff turns a negative byte such as -1 into 255, giving "ff" rather
                // than "-1"; a value below 16 gives a single digit, which the next check pads, so
                // 0x0A becomes "0a" and finally "0A".
                String str = Integer.toString((data[i] & 0xff), 16);
                if(1 == str.length()) {
                    builder.append('0');
                }
                builder.append(str);
            }
            // Locale.ENGLISH keeps the uppercasing independent of the device language.
            result = builder.toString().toUpperCase(Locale.ENGLISH);
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the versionName of this app's own package, or an empty string when the context is
     * null or the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        if(null == context) {
            return new String();
        }
        String result = new String();
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            result = packageInfo.versionName;
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Prefixes the capitalized manufacturer unless the model already starts with it: manufacturer
     * "acme" and model "X1" give "Acme X1", while model "acme X1" gives "Acme x1"-style output
     * only through capitalize, i.e. "Acme X1". The prefix check is case-sensitive.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if(model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Uppercases only the first character and leaves the rest untouched; null or empty input
     * yields an empty string.
     */
    private static String capitalize(String str) {
        if(null==str || str.length()==0) {
            return new String();
        }
        char firstChar = str.charAt(0);
        if(Character.isUpperCase(firstChar)) {
            return str;
        }
        return Character.toUpperCase(firstChar) + str.substring(1);
    }

    /**
     * False for a null context or permission; otherwise asks whether this app, or the calling
     * process during an IPC call, holds the permission.
     */
    public static boolean checkPermission(Context context, String permission) {
        if(null == context) {
            return false;
        }
        if(null == permission) {
            return false;
        }
        return context.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getNetworkOperater(Context context) {
        if(null == context) {
            return null;
        }
        TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getNetworkOperatorName();
    }

    /**
     * Needs READ_PHONE_STATE because getDataNetworkType requires it; returns null without context
     * or permission, and "unknown" for any type not listed, including the unknown type 0.
     */
    public static String getCellularKind(Context context) {
        if(null == context) {
            return null;
        }
        if(!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            Log.e(TAG, "READ_PHONE_STATE permission not granted");
            return null;
        }
        TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        final int dataNetworkType = telManager.getDataNetworkType();
        switch(dataNetworkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:    // 1
            case TelephonyManager.NETWORK_TYPE_EDGE:    // 2
            case TelephonyManager.NETWORK_TYPE_CDMA:    // 4
            case TelephonyManager.NETWORK_TYPE_1xRTT:   // 7
            case TelephonyManager.NETWORK_TYPE_IDEN:    // 11
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:    // 3
            case TelephonyManager.NETWORK_TYPE_EVDO_0:  // 5
            case TelephonyManager.NETWORK_TYPE_EVDO_A:  // 6
            case TelephonyManager.NETWORK_TYPE_HSDPA:   // 8
            case TelephonyManager.NETWORK_TYPE_HSUPA:   // 9
            case TelephonyManager.NETWORK_TYPE_HSPA:    //10
            case TelephonyManager.NETWORK_TYPE_EVDO_B:  //12
            case TelephonyManager.NETWORK_TYPE_EHRPD:   //14
            case TelephonyManager.NETWORK_TYPE_HSPAP:   //15
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:     //13
                return "4G";
            // The literal 20 is the only type mapped to "5G".
            case 20:
                return "5G";
        }
        return "unknown";
    }

    /**
     * Cellular is tested before Wi-Fi, so a network reporting both transports yields "WWAN"; no
     * active network, or one that is only Ethernet, VPN or Bluetooth, yields "NONE", unlike
     * isNetworkConnected.
     */
    public static String getNetwork(Context context) {
        String result = "NONE";
        if(null==context) {
            Log.w(TAG, "context is null");
            return result;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null == connectivityManager) {
            Log.w(TAG, "connectivityManager is null");
            return result;
        }

        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (null != networkCapabilities) {
            if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "WWAN";
            }
            if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
        }
        return result;
    }

    /**
     * Looks the resource up by name and type in the app's own package; 0 means not found, the same
     * value returned for any null argument.
     */
    public static int getResourceId(Context context, String type, String name) {
        if(null == context) {
            return 0;
        }
        if(null == type) {
            return 0;
        }
        if(null == name) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Reads the theme resource ID declared for the application element; 0 when none is set or the
     * lookup fails.
     */
    public static int getTheme(Context context) {
        int theme = 0;
        if(null == context) {
            return 0;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            theme = packageInfo.applicationInfo.theme;
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return theme;
    }

    /**
     * True when at least one activity matching CATEGORY_DEFAULT (MATCH_DEFAULT_ONLY) can open the
     * URL with ACTION_VIEW; false for a null context or URL or when no activity matches.
     */
    public static boolean isAvailableIntent(Context context, String url) {
        boolean result = false;
        if(null==context) {
            return result;
        }
        if(null==url) {
            return false;
        }
        Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        PackageManager pm = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (null != activities) {
            result = activities.size() > 0;
        }
        return result;
    }

    @Deprecated
    public static boolean isInstalledPackage(Context context, final String packageName) {
        // Starts true and only a NameNotFoundException flips it, so any lookup that returns means
        // installed.
        boolean result = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        }
        catch(PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * Serialized by the class lock, but the value is plain wall-clock time and can go backwards if
     * the clock is changed.
     */
    public static synchronized long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Expects an ISO-style timestamp whose offset has no colon, such as +0900, and returns epoch
     * milliseconds; text that fails to parse yields 0.
     */
    public static long getTime(String time) {
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(time);
        }
        catch(ParseException e) {
            e.printStackTrace();
        }

        if(null == date) {
            return 0;
        }
        return date.getTime();
    }

    /**
     * Returns the manifest label of the app resolved through the package manager; empty only when
     * no package manager is available.
     */
    public static String getApplicationName(Context context) {
        PackageManager pm = context.getPackageManager();
        if(null == pm) {
            return new String();
        }
        ApplicationInfo ai = context.getApplicationInfo();
        return ai.loadLabel(pm).toString();
    }

    // check class. ex) com.facebook.appevents.AppEventsLogger
    public static boolean containsClass(String className) {
        try {
            // Loading the class also runs its static initializers.
            Class.forName(className);
            return true;
        }
        catch(ClassNotFoundException e) { }
        return false;
    }

    /**
     * Base64 of the SHA digest of the first signing certificate; flag 0 is Base64.DEFAULT, so the
     * text ends with a line break. An empty signature array or any exception yields null.
     */
    public static String getFacebookKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            String result = null;
            Signature[] signatures = info.signatures;
            if(signatures.length > 0) {
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                result = new String(Base64.encode(md.digest(), 0));
            }
            return result;
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expires each listed cookie for the given domain by writing an empty value with an expiry
     * date in the past, which makes the cookie store drop it; flush then writes the change to
     * persistent storage.
     */
    private static void setCookie(Context context, String domain) {
        // Called before the cookie store is touched, so whatever it prepares is in place for the
        // writes below.
        CookieHelper.startSync(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        try {
            cookieManager.setCookie(domain,"PublicToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
            cookieManager.setCookie(domain,"UserToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
            cookieManager.setCookie(domain,"PersistentToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
            cookieManager.setCookie(domain,"PersistentSignToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
            cookieManager.setCookie(domain,"SecureToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
            cookieManager.setCookie(domain,"MobileVerification=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
            cookieManager.setCookie(domain,"UserNumber=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
            cookieManager.setCookie(domain,"DisplayCn=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
            cookieManager.setCookie(domain,"cn=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        CookieManager.getInstance().flush();
    }

    /**
     * Clearing runs on the activity's UI thread; each of three hosts is passed in both its dotted
     * and its bare form so cookies stored under either domain string are expired.
     */
    public static void clearEveryZalvovanCookies(final Activity context) {
        if(null == context) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCookie(context, ".portal-a.example");
                setCookie(context, "portal-a.example");
                setCookie(context, ".portal-b.example");
                setCookie(context, "portal-b.example");
                setCookie(context, ".portal-c.example");
                setCookie(context, "portal-c.example");
            }
        });
    }

    /**
     * Returns the text of the first clipboard item, or null when there is no clip, no items, or
     * the first item has no text.
     */
    public static String getClipData(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData;

        if (clipboardManager.hasPrimaryClip())
        {
            clipData = clipboardManager.getPrimaryClip();
            if (clipData.getItemCount() > 0)
            {
                if (clipData.getItemAt(0).getText() != null)
                {
                    return clipData.getItemAt(0).getText().toString();
                }
            }
        }

        return null;
    }

    /**
     * Recursively turns Maps into JSONObject, using each key's toString, and Iterables into
     * JSONArray; anything else, including null and Java arrays, is returned unchanged. For example
     * a Map of "a" to a List of 1 and 2 becomes {"a":[1,2]}.
     */
    public static Object toJSON(Object object) {
        try
        {
            if (object instanceof Map) {
                JSONObject json = new JSONObject();
                Map map = (Map) object;
                for (Object key : map.keySet()) {
                    json.put(key.toString(), toJSON(map.get(key)));
                }
                return json;
            } else if (object instanceof Iterable) {
                JSONArray json = new JSONArray();
                for (Object value : ((Iterable)object)) {
                    json.put(toJSON(value));
                }
                return json;
            } else {
                return object;
            }
        }
        catch (Exception e)
        {
            // Any failure during conversion, such as a null key or a value JSONObject rejects,
            // discards the whole result and returns an empty JSONObject, even when the input was
            // an Iterable.
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static boolean isEmptyObject(JSONObject jsonObject) {
        // JSONObject.names() returns null when there are no keys, so this is the emptiness test.
        return jsonObject.names() == null;
    }

    /**
     * Throws JSONException when the key is missing or its value is not an object.
     */
    public static Map<String, Object> getMap(JSONObject jsonObject, String key) throws JSONException {
        return toMap(jsonObject.getJSONObject(key));
    }

    /**
     * Works with fromJson and toList by mutual recursion: {"a":null,"b":[{"c":1}]} becomes a map
     * with a mapped to null and b mapped to a list holding a map of c to 1.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);
            map.put(key, fromJson(value));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            list.add(fromJson(value));
        }
        return list;
    }

    private static Object fromJson(Object json) throws JSONException {
        // JSONObject.NULL is a sentinel compared by identity and becomes a real Java null.
        if (json == JSONObject.NULL) {
            return null;
        } else if(json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if(json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }

    /**
     * This and the next four lookups fix the resource type and return 0 when the name is not
     * found; unlike getResourceId they have no null checks.
     */
    public static int getAnimId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getStringId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getViewId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int dpToPixel(float dp, Context context) {
        // Scale is densityDpi over 160 and the product is truncated: 10dp at 480 dpi gives 30,
        // 1.5dp at 240 dpi gives 2.25 and then 2.
        return (int) ((dp * (context.getResources().getDisplayMetrics().densityDpi / 160f)));
    }

    public static boolean isExistFile(Context context, String fileName) {
        // Only the app's internal files directory is searched; a directory of that name counts as
        // absent.
        File file = new File(context.getFilesDir(), fileName);
        return file.exists() && !file.isDirectory();
    }

    /**
     * Pattern "Z" gives an offset such as +0900 for the device zone, which the split turns into
     * +09:00.
     */
    public static String getTimeZoneOnLog() {
        Date currentDate = Calendar.getInstance().getTime();
        String timeZone = new SimpleDateFormat("Z", Locale.US).format(currentDate);
        return timeZone.substring(0, 3) + ":" + timeZone.substring(3);
    }

    /**
     * The calendar supplies only the instant; the formatter uses its own default zone, so the
     * offset is the device's, e.g. -0530 becomes "GMT-05:30".
     */
    public static String getTimeZone() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        String timeZone = new SimpleDateFormat("Z", Locale.US).format(calendar.getTime());
        String utcTimeZone = "GMT" + timeZone.substring(0, 3) + ":" + timeZone.substring(3, 5);

        return utcTimeZone;
    }

    public static boolean isMainThread() {
        // myLooper is null on threads without a looper, so those threads count as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Builds a single Accept-Language header from the default locale, lowercased in that locale,
     * e.g. ko_KR gives "ko-kr"; a locale without a country gives a trailing hyphen such as "en-".
     */
    public static Map<String, String> getAcceptLanguage()
    {
        Map<String, String> headers = new HashMap<>();
        StringBuffer acceptLanguageBuffer = new StringBuffer();
        Locale aLocale = Locale.getDefault();
        acceptLanguageBuffer.append(aLocale.getLanguage()).append("-").append(aLocale.getCountry());
        headers.put("Accept-Language", acceptLanguageBuffer.toString().toLowerCase(aLocale));
        return headers;
    }

    /**
     * Returns the ANDROID_ID secure setting, or null for a null context.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        if(null == context) {
            Log.e(TAG, "getAndroidID. context is null");
            return null;
        }
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Resource ID of the application icon, 0 when none is declared.
     */
    public static int getIconResourceID(Context context) {
        ApplicationInfo ai = context.getApplicationContext().getApplicationInfo();
        return ai.icon;
    }

    /**
     * Receives an empty string whenever the ID is disabled or the advertising ID library is
     * absent.
     */
    public interface AdvertisingIdCallback {
        void onReceived(String adId);
    }

    /**
     * Returns null, and gives the callback an empty string, when the advertising ID library is
     * absent. After a completed fetch it answers from memory, calling the callback synchronously.
     * Otherwise it starts a fetch on a new thread and returns the stored copy at once, with the
     * callback firing later from that thread. The enabled flag is read once at the start and
     * applied to both the return value and the later callback, while the fetched ID and
     * limit-ad-tracking flag are stored either way.
     */
    public static String getAdvertisingId(Context context, AdvertisingIdCallback callback) {
        if(!containsClass(GoogleAdvertisingIdClientClassName)) {
            Log.w(TAG, GoogleAdvertisingIdClientClassName + " Class not found");
            if (null != callback)
                callback.onReceived("");
            return null;
        }

        final boolean isEnabled = getAdvertisingIdEnabled();
        if(isGetAdId) {
            if (null != callback)
                callback.onReceived((isEnabled) ? advertisingId : "");
            return (isEnabled) ? advertisingId : "";
        }

        // Each call made before any fetch has completed starts its own thread; that thread's
        // looper is quit in the callback once the result arrives.
        HandlerThread thread = new HandlerThread(getAdvertisingIdThreadName, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        Looper looper = thread.getLooper();

        AdvertisingIdHandler handler = new AdvertisingIdHandler(looper, context, new AdvertisingIdHandler.AdvertisingIdCallback() {
            @Override
            public void onReceived(String aAdvertisingId, boolean aIsLimitAdTrackingEnabled) {
                advertisingId = aAdvertisingId;
                isLimitAdTrackingEnabled = aIsLimitAdTrackingEnabled;
                UtilsDataManager.setAdvertisingId(context, aAdvertisingId);
                UtilsDataManager.setIsLimitAdTrackingEnabled(context, aIsLimitAdTrackingEnabled);
                isGetAdId = true;
                if (null != callback)
                    callback.onReceived((!isEnabled) ? "" : aAdvertisingId);
                thread.quit();
            }
        });
        // The request is queued on the new thread's looper, so this method returns without waiting
        // for the fetch.
        handler.sendEmptyMessage(0);
        // return the cached value while the fresh one is fetched in the background
        advertisingId = UtilsDataManager.getAdvertisingId(context);
        return (isEnabled) ? advertisingId : "";
    }

    /**
     * Does nothing without an application context and a non-empty player ID, since the choice is
     * stored per player; afterwards the ID is read again so the log extension cache holds the ID,
     * or an empty string when disabled.
     */
    public static void setAdvertisingIdEnabled(boolean enabled) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if(null==context) {
            Log.w(TAG, "context is null");
            return;
        }
        String playerId = SessionImpl.getInstance().getPlayerID();
        if(TextUtils.isEmpty(playerId)) {
            Log.w(TAG, "playerId is empty");
            return;
        }
        UtilsDataManager.setAdvertisingIdEnabled(context, playerId, enabled);
        getAdvertisingId(context, new AdvertisingIdCallback() {
            @Override
            public void onReceived(String adId) {
                LogExtensionCache.getInstance().put("I_PlatformADID", adId);
            }
        });
    }

    /**
     * Precedence runs from configuration, to the session value "advertisingIdEnabledDefault" when
     * it equals "true" or "false" ignoring case (other text is ignored), to the per-player stored
     * choice using the result so far as its fallback. For example configuration false, session
     * "TRUE" and no stored choice give true.
     */
    public static boolean getAdvertisingIdEnabled() {
        boolean result = ConfigurationImpl.getInstance().getUseAdvertisingId();
        String value = SessionImpl.getInstance().getUrl("advertisingIdEnabledDefault");
        if(!TextUtils.isEmpty(value)) {
            if(value.equalsIgnoreCase("true")) {
                result = true;
            }
            else if(value.equalsIgnoreCase("false")) {
                result = false;
            }
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        if(null==context) {
            Log.w(TAG, "context is null");
            return result;
        }
        String playerId = SessionImpl.getInstance().getPlayerID();
        if(TextUtils.isEmpty(playerId)) {
            return result;
        }
        return UtilsDataManager.getAdvertisingIdEnabled(context, playerId, result);
    }

    /**
     * When a non-empty OAID is already held, returns it and calls the callback synchronously on
     * the calling thread. Otherwise a new thread fetches it while the stored copy is returned at
     * once, and the callback is posted to the main thread with the fetched value or an empty
     * string.
     */
    public static String getOaid(final Context context, final OaidHelper.OaidCallback oaidCallback) {
        if(isGetOaid) {
            if (null != oaidCallback)
                oaidCallback.onReceived(oaid);
            return oaid;
        }
        new Thread() {
            @Override
            public void run() {
                OaidHelper helper = new OaidHelper(context);
                OaidHelper.Info oaidInfo = helper.fetch();
                String fOaid = "";
                if (oaidInfo != null && oaidInfo.getId() != null) {
                    fOaid = oaidInfo.getId();
                }
                Log.i(TAG, "OAID : " + fOaid);
                if (!TextUtils.isEmpty(fOaid)) {
                    oaid = fOaid;
                    UtilsDataManager.setOaid(context, fOaid);
                    isGetOaid = true;
                }
                if (null != oaidCallback) {
                    // fOaid is reassigned above, so an unchanging copy is needed for the inner
                    // Runnable to capture.
                    String finalFOaid = fOaid;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            oaidCallback.onReceived(finalFOaid);
                        }
                    });
                }
            }
        }.start();

        oaid = UtilsDataManager.getOaid(context);
        return oaid;
    }

    /**
     * Uses the in-memory flag after a completed fetch, otherwise reloads the stored value into the
     * static field.
     */
    public static boolean getIsLimitAdTrackingEnabled(Context context) {
        if(isGetAdId) {
            return isLimitAdTrackingEnabled;
        }
        isLimitAdTrackingEnabled = UtilsDataManager.getIsLimitAdTrackingEnabled(context);
        return isLimitAdTrackingEnabled;
    }

    /**
     * Returns "width, height" in pixels, e.g. "1080, 2400". From Android R the real metrics of the
     * activity's display are used, which include system bar areas; earlier versions use getMetrics
     * on the default display. A null display leaves the metrics at zero, giving "0, 0".
     */
    public static String getScreenSize(Activity activity) {
        if(null == activity) {
            Log.e(TAG, "getScreenSize. context is null");
            return "";
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display display = activity.getDisplay();
            if (null != display) {
                display.getRealMetrics(displayMetrics);
            }
        }
        else {
            WindowManager windowManager = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        return displayMetrics.widthPixels + ", " + displayMetrics.heightPixels;
    }

    /**
     * Same "width, height" format from the default display's getMetrics; an empty string for a
     * null context.
     */
    @Deprecated
    public static String getScreenSize(Context context) {
        if(null == context) {
            Log.e(TAG, "getScreenSize. context is null");
            return new String();
        }

        WindowManager windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return new StringBuffer().append(width).append(", ").append(height).toString();
    }

    /**
     * Reads a meta-data value from the application element of the manifest; null when there is no
     * meta-data, the key is absent, or the value is not a string.
     */
    public static String getMetaDataString(Context context, String key) {
        if(null == context) {
            Log.e(TAG, "getMetaDataString. context is null");
            return null;
        }

        String ret = null;
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo.metaData != null) {
                ret = appInfo.metaData.getString(key);
                Log.v(TAG, "getMetaDataString. " + key + " : " + ret);
            }
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Bundle.getInt returns 0 for a missing key or a value of another type, so 0 cannot be told
     * apart from absence.
     */
    public static int getMetaDataInteger(Context context, String key) {
        if(null == context) {
            Log.e(TAG, "getMetaDataInteger. context is null");
            return 0;
        }

        int ret = 0;
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo.metaData != null) {
                ret = appInfo.metaData.getInt(key);
                Log.v(TAG, "getMetaDataInteger. value : " + ret);
            }
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Bundle.getBoolean returns false for a missing key or a value of another type.
     */
    public static boolean getMetaDataBoolean(Context context, String key) {
        if(null == context) {
            Log.e(TAG, "getMetaDataBoolean. context is null");
            return false;
        }

        boolean ret = false;
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo.metaData != null) {
                ret = appInfo.metaData.getBoolean(key);
                Log.v(TAG, "getMetaDataBoolean. value : " + ret);
            }
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the telephony device identifier: null above Android P, getImei on O through P, and
     * getDeviceId below O; null also for a null context, a missing READ_PHONE_STATE permission or
     * no telephony service.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMid(Context context) {
        if(null == context) {
            Log.e(TAG, "context is null");
            return null;
        }
        if(!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            Log.e(TAG, "READ_PHONE_STATE permission not granted");
            return null;
        }

        Object obj = context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager telephonyManager = null;
        if(null != obj) {
            telephonyManager = (TelephonyManager)obj;
        }
        if(null == telephonyManager) {
            Log.e(TAG, "telephonyManager is null");
            return null;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return null;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return telephonyManager.getImei();
        }
        else {
            return telephonyManager.getDeviceId();
        }
    }

    /**
     * SHA-256 hex of the identifier with a fixed suffix appended; null whenever getMid gives
     * nothing, which includes every device above Android P.
     */
    public static String getHashedMid(Context context) {
        String mid = getMid(context);
        if(TextUtils.isEmpty(mid))
            return null;
        return getSHA256Digit(mid + "nchina");
    }

    public static String getSHA256Digit(String input) {
        if(TextUtils.isEmpty(input)) {
            Log.w(TAG, "input is null or empty");
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] data = messageDigest.digest(input.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                // 0x0A becomes "10a" and then "0a"; the result is 64 lowercase characters.
                builder.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
            }
            return builder.toString();
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same check as containsClass, written with the return inside the catch.
     */
    public static boolean isExistClass(String className) {
        try {
            Class.forName(className);
            return true;
        }
        catch(ClassNotFoundException e) {
            return false;
        }
    }

    @Deprecated
    public interface OnGetAppSetIdListener {
        public void onGetAppSetId(String appSetId);
    }

    /**
     * Wraps getAppSetInfo, passing the listener only the ID, or an empty string when the info is
     * null; the return value is the ID of whatever info getAppSetInfo hands back at once.
     */
    @Deprecated
    public static String getAppSetId(Context context, final OnGetAppSetIdListener listener) {
        AppSetIdHelper.AppSetInfo appSetInfo = getAppSetInfo(context, new OnGetAppSetInfoListener() {
            @Override
            public void onGetAppSetInfo(AppSetIdHelper.AppSetInfo info) {
                String appSetId = "";
                if (null != info) {
                    appSetId = info.getId();
                }
                if (null != listener) {
                    listener.onGetAppSetId(appSetId);
                }
            }
        });
        return (null != appSetInfo) ? appSetInfo.getId() : "";
    }

    public interface OnGetAppSetInfoListener {
        public void onGetAppSetInfo(AppSetIdHelper.AppSetInfo aInfo);
    }

    /**
     * Has three paths. Without the app set library, default info goes to the listener and is
     * returned. With a stored ID and scope, that pair is returned and passed to the listener
     * synchronously. Otherwise the helper is asked, its answer is stored and passed to the
     * listener, using default info when null, while the default info created first is returned
     * right away.
     */
    public static AppSetIdHelper.AppSetInfo getAppSetInfo(Context context, final OnGetAppSetInfoListener listener) {
        AppSetIdHelper.AppSetInfo info = new AppSetIdHelper.AppSetInfo();
        if(!containsClass(APP_SET_ID_CLASS_NAME)) {
            Log.w(TAG, APP_SET_ID_CLASS_NAME + " Class not found");
            if (null != listener) {
                listener.onGetAppSetInfo(info);
            }
            return info;
        }

        String appSetId = UtilsDataManager.getAppSetId(context);
        int appSetIdScope = UtilsDataManager.getAppSetIdScope(context);
        // Both a non-empty ID and a non-zero scope are needed for the stored pair to be used; an
        // ID stored with scope 0 triggers a fresh request.
        if(!TextUtils.isEmpty(appSetId) && appSetIdScope != 0) {
            AppSetIdHelper.AppSetInfo info2 = new AppSetIdHelper.AppSetInfo(appSetId, appSetIdScope);
            if (null != listener) {
                listener.onGetAppSetInfo(info2);
            }
            return info2;
        }

        AppSetIdHelper.INSTANCE.getAppSetInfo(context, new Function1<AppSetIdHelper.AppSetInfo, Unit>() {
            @Override
            public Unit invoke(AppSetIdHelper.AppSetInfo info) {
                if (null != info) {
                    UtilsDataManager.setAppSetId(context, info.getId());
                    UtilsDataManager.setAppSetIdScope(context, info.getScope());
                }
                if (null != listener) {
                    if (null == info) {
                        info = new AppSetIdHelper.AppSetInfo();
                    }
                    listener.onGetAppSetInfo(info);
                }
                return null;
            }
        });
        return info;
    }

    /**
     * Returns the package that installed this app, or an empty string without an application
     * context, when the lookup fails, or when no installer is recorded; Android R and later use
     * getInstallSourceInfo.
     */
    public static String getInstallingPackageName() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if(null==context) {
            Log.w(TAG, "context is null");
            return "";
        }

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String installingPackageName = "";
        try {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
                installingPackageName = pm.getInstallSourceInfo(packageName).getInstallingPackageName();
            } else {
                installingPackageName = pm.getInstallerPackageName(packageName);
            }

        } catch (PackageManager.NameNotFoundException ignored) {}
        return (null == installingPackageName) ? "" : installingPackageName;
    }

    /**
     * True when the active network has any one of the five listed transports; no context, no
     * active network or any exception gives false.
     */
    public static boolean isNetworkConnected() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if(!(null==context)) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                int[] transportArr = {NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_BLUETOOTH, NetworkCapabilities.TRANSPORT_VPN};
                if (null != networkCapabilities) {
                    for (int transport : transportArr) {
                        if (networkCapabilities.hasTransport(transport)) {
                            return true;
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        return false;
    }

    public static int getUpdateCurrentFlag() {
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras;
        // FLAG_IMMUTABLE is required when targeting Android 12 or later, where each PendingIntent
        // must state its mutability.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }
}
