/*
 * Caches device identifiers and ad-tracking flags in one private preferences file behind static
 * getters and setters. Most public methods pass through to private typed get and put helpers. Each
 * helper returns early on a null Context and otherwise creates a shared static preferences handle
 * on first use. String getters return "" rather than null when the key or context is missing, and
 * string setters remove the key on empty input, so empty and absent read the same. Writes go
 * through apply, which updates memory at once and disk later.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UtilsDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Utils";

    public static final String KEY_ADVERTISING_ID = "ZalvovanS.AdvertisingId";
    public static final String KEY_OAID = "ZalvovanS.OAID";
    public static final String KEY_APP_SET_ID = "ZalvovanS.AppSetId";
    public static final String KEY_APP_SET_ID_SCOPE = "ZalvovanS.AppSetIdScope";
    public static final String KEY_ADVERTISING_ID_ENABLED = "ZalvovanS.AdvertisingIdEnabled";
    public static final String KEY_IS_LIMIT_ADTRAKING_ENABLED = "ZalvovanS.isLimitAdTrackingEnabled";

    private static SharedPreferences preferences;

    static void createPreference(Context ctx) {
        if (preferences == null) {
            preferences = ctx.getSharedPreferences(
                    SETTING_FILENAME,
                    Context.MODE_PRIVATE
            );
        }
    }

    public static void setAdvertisingId(Context ctx, String advertisingId) {
        put(ctx, KEY_ADVERTISING_ID, advertisingId);
    }

    public static String getAdvertisingId(Context ctx) {
        return getString(ctx, KEY_ADVERTISING_ID);
    }

    /**
     * Uses commit, unlike the put helpers, so this write finishes on disk before returning.
     */
    public static void setIsLimitAdTrackingEnabled(Context ctx, boolean enabled) {
        if (ctx == null) { return; }
        createPreference(ctx);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_IS_LIMIT_ADTRAKING_ENABLED, enabled);
        editor.commit();
    }

    /**
     * Returns false both for a null Context and for a flag that was never set.
     */
    public static boolean getIsLimitAdTrackingEnabled(Context ctx) {
        if (ctx == null) { return false; }
        createPreference(ctx);

        return preferences.getBoolean(KEY_IS_LIMIT_ADTRAKING_ENABLED, false);
    }

    public static void setOaid(Context context, String oaid) {
        put(context, KEY_OAID, oaid);
    }

    public static String getOaid(Context context) {
        return getString(context, KEY_OAID);
    }

    public static void setAppSetId(Context context, String appSetId) {
        put(context, KEY_APP_SET_ID, appSetId);
    }

    public static String getAppSetId(Context context) {
        return getString(context, KEY_APP_SET_ID);
    }

    public static void setAppSetIdScope(Context context, int scope) {
        put(context, KEY_APP_SET_ID_SCOPE, scope);
    }

    public static int getAppSetIdScope(Context context) {
        // 0 is returned when no scope was stored.
        return getInt(context, KEY_APP_SET_ID_SCOPE, 0);
    }

    /**
     * The flag is kept per nuid under the key base + "_" + nuid. For example, nuid "abc" gives
     * "ZalvovanS.AdvertisingIdEnabled_abc".
     */
    public static void setAdvertisingIdEnabled(Context context, String nuid, boolean enabled) {
        put(context, KEY_ADVERTISING_ID_ENABLED + "_" + nuid, enabled);
    }

    /**
     * limited is only the fallback used when nothing is stored for this nuid; a null nuid gives
     * the key "ZalvovanS.AdvertisingIdEnabled_null".
     */
    public static boolean getAdvertisingIdEnabled(Context context, String nuid, boolean limited) {
        return getBoolean(context, KEY_ADVERTISING_ID_ENABLED + "_" + nuid, limited);
    }

    private static String getString(Context ctx, String key) {
        if (ctx == null) { return ""; }
        createPreference(ctx);

        // The contains check keeps missing keys at "", matching how put removes empty strings.
        if (!preferences.contains(key)) { return ""; }
        return preferences.getString(key, "");
    }

    /**
     * The result is boxed but never null, since every path returns defValue or a stored primitive,
     * so callers can unbox it.
     */
    private static Boolean getBoolean(Context ctx, String key, boolean defValue) {
        if (ctx == null) { return defValue; }
        createPreference(ctx);

        if (!preferences.contains(key)) {
            return defValue;
        }
        return preferences.getBoolean(key, defValue);
    }

    private static int getInt(Context ctx, String key, int defValue) {
        if (ctx == null) { return defValue; }
        createPreference(ctx);

        if (!preferences.contains(key)) {
            return defValue;
        }
        return preferences.getInt(key, defValue);
    }

    private static void put(Context ctx, String key, String value) {
        if (ctx == null) { return; }
        createPreference(ctx);

        SharedPreferences.Editor editor = preferences.edit();

        // Empty or null input deletes the key, so getString then returns "".
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply does not report write failures, and a read right after sees the new value in
        // memory.
        editor.apply();
    }

    private static void put(Context ctx, String key, boolean value) {
        if (ctx == null) { return; }
        createPreference(ctx);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static void put(Context ctx, String key, int value) {
        if (ctx == null) { return; }
        createPreference(ctx);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
