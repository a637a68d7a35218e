/*
 * Keeps five session strings in the private "ZalvovanS.Auth" preferences file, and every accessor
 * delegates to the private getString or put helper. Reads never return null: a missing key and a
 * null Context both give "". Tracking ID and core version can be both written and read, while
 * client IP, country code and city have only setters in this class.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session values kept on the device. The client IP, country code and city are written under the
 * keys of the "ZalvovanS.Auth" file that the GC2 store (Gc2DataManager) reads them from.
 */
public class SessionDataManager {
    /**
     * Other code reads these values from a file of the same name, so renaming the file or any key
     * below cuts that link and leaves earlier stored values behind.
     */
    public static final String SETTING_FILENAME = "ZalvovanS.Auth";

    public static final String KEY_TRACKING_ID = "ZalvovanS.TrackingID";
    public static final String KEY_CORE_VERSION = "ZalvovanS.CoreVersion";
    public static final String KEY_CLIENT_IP = "ZalvovanS.ClientIP";
    public static final String KEY_COUNTRYCODE = "ZalvovanS.CountryCode";
    public static final String KEY_CITY = "ZalvovanS.City";

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    public static String getTrackingID(Context ctx) {
        return getString(ctx, KEY_TRACKING_ID);
    }

    public static void setTrackingID(Context ctx, String trackingID) {
        put(ctx, KEY_TRACKING_ID, trackingID);
    }

    /**
     * "" when no version was stored.
     */
    public static String getCoreVersion(Context ctx) {
        return getString(ctx, KEY_CORE_VERSION);
    }

    public static void setCoreVersion(Context ctx, String version) {
        put(ctx, KEY_CORE_VERSION, version);
    }

    public static void setClientIP(Context ctx, String clientIP) {
        put(ctx, KEY_CLIENT_IP, clientIP);
    }

    public static void setCountryCode(Context ctx, String countryCode) {
        put(ctx, KEY_COUNTRYCODE, countryCode);
    }

    public static void setCity(Context ctx, String city) {
        put(ctx, KEY_CITY, city);
    }

    /**
     * The empty-string default covers both cases. For example, getTrackingID before any
     * setTrackingID returns "", and so does any call made with a null Context.
     */
    private static String getString(Context ctx, String key) {
        if (ctx == null) { return ""; }
        return getPreferences(ctx).getString(key, "");
    }

    private static void put(Context ctx, String key, String value) {
        // commit blocks until the value is written. A null value removes the key, after which
        // getString returns "".
        if (ctx == null) { return; }
        getPreferences(ctx).edit().putString(key, value).commit();
    }
}
