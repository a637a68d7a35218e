/*
 * Stores the game language, the device default language and the custom configuration string as
 * three keys of one private SharedPreferences file. Every public accessor passes through the
 * private getString or put helper, and each call opens the file by name again. A null Context
 * makes every read return null and every write do nothing. Only the two language values have
 * setters here, so the custom configuration can only be read.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Configuration values kept on the device: the language the game set, the device's default
 * language, and the custom configuration string ("zone=dev&useLog=true&useTraceLog=true").
 */
public class ConfigurationDataManager {
    /**
     * Any code that opens a preferences file with this same name reads and writes the same values,
     * so changing it leaves earlier stored settings behind.
     */
    public static final String SETTING_FILENAME = "ZalvovanS.Configuration";

    public static final String KEY_LANGUAGE = "ZalvovanS.Language";
    public static final String KEY_DEFAULT_LANGUAGE = "ZalvovanS.DefaultLanguage";
    public static final String KEY_CUSTOM_CONFIGURATION = "ZalvovanS.CustomConfiguration";

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    public static String getLanguage(Context ctx) {
        return getString(ctx, KEY_LANGUAGE);
    }

    public static void setLanguage(Context ctx, String language) {
        put(ctx, KEY_LANGUAGE, language);
    }

    public static String getDefaultLanguage(Context ctx) {
        return getString(ctx, KEY_DEFAULT_LANGUAGE);
    }

    public static void setDefaultLanguage(Context ctx, String language) {
        put(ctx, KEY_DEFAULT_LANGUAGE, language);
    }

    public static String getCustomConfiguration(Context ctx) {
        return getString(ctx, KEY_CUSTOM_CONFIGURATION);
    }

    /**
     * Returns null both for a null Context and for a key that was never written, so a caller
     * cannot tell the two cases apart.
     */
    private static String getString(Context ctx, String key) {
        if (ctx == null) { return null; }
        return getPreferences(ctx).getString(key, null);
    }

    private static void put(Context ctx, String key, String value) {
        if (ctx == null) { return; }
        // commit writes synchronously on the calling thread. A null value removes the key, so the
        // next read returns null again.
        getPreferences(ctx).edit().putString(key, value).commit();
    }
}
