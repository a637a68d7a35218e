/*
 * Reads and writes the terms kit's values in one private SharedPreferences file. The version is a
 * single key for the whole device. The buy-limit level, buy-limit expiry, COPPA status and COPPA
 * age are kept per player, by adding the player id to a key prefix. The version and buy-limit
 * setters write in the background with apply. The COPPA setters write with commit and return
 * whether the write succeeded.
 */
package com.zalvovan.uiview.tos;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-player values of the terms kit: plugin version, buy-limit level and expiry, COPPA status
 * and age.
 */
public class TosDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.TermsOfService";

    private static final String KEY_VERSION = "TermsOfService.Version";
    /**
     * The player id is added after the dot; for example, player p1 gives
     * "TermsOfService.BuyLimitLevel.p1". In Java, a null id adds the text "null".
     */
    private static final String KEY_BUY_LIMIT_LEVEL = "TermsOfService.BuyLimitLevel.";
    private static final String KEY_BUY_LIMIT_EXPIRE = "TermsOfService.BuyLimitExpire.";
    private static final String KEY_COPPA_STATUS = "TermsOfService.CoppaStatus.";
    private static final String KEY_COPPA_AGE = "TermsOfService.CoppaAge.";

    private static final String DEFAULT_VERSION = "1.0.0";
    /**
     * Returned when no level has been saved for the player.
     */
    private static final int DEFAULT_BUY_LIMIT_LEVEL = -10;
    /**
     * Returned when no COPPA status has been saved for the player.
     */
    private static final int DEFAULT_COPPA_STATUS = 1;

    private static SharedPreferences getPreferences(Context context) {
        // Each accessor opens the file by name. Android returns the same instance for a given name
        // within the process.
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    public static String getVersion(Context context) {
        return getPreferences(context).getString(KEY_VERSION, DEFAULT_VERSION);
    }

    public static void setVersion(Context context, String version) {
        getPreferences(context).edit().putString(KEY_VERSION, version).apply();
    }

    public static int getBuyLimitLevel(Context context, String playerId) {
        return getPreferences(context).getInt(KEY_BUY_LIMIT_LEVEL + playerId, DEFAULT_BUY_LIMIT_LEVEL);
    }

    public static void setBuyLimitLevel(Context context, String playerId, int level) {
        getPreferences(context).edit().putInt(KEY_BUY_LIMIT_LEVEL + playerId, level).apply();
    }

    public static long getBuyLimitExpire(Context context, String playerId) {
        // Returns -1 when no expiry has been saved for the player.
        return getPreferences(context).getLong(KEY_BUY_LIMIT_EXPIRE + playerId, -1);
    }

    public static void setBuyLimitExpire(Context context, String playerId, long expire) {
        getPreferences(context).edit().putLong(KEY_BUY_LIMIT_EXPIRE + playerId, expire).apply();
    }

    public static int getCoppaStatus(Context context, String playerId) {
        return getPreferences(context).getInt(KEY_COPPA_STATUS + playerId, DEFAULT_COPPA_STATUS);
    }

    public static boolean setCoppaStatus(Context context, String playerId, int status) {
        // commit writes to storage before returning and reports the outcome. The apply calls in
        // the other setters report no failure.
        return getPreferences(context).edit().putInt(KEY_COPPA_STATUS + playerId, status).commit();
    }

    public static int getCoppaAge(Context context, String playerId) {
        // Returns 0 when no age has been saved for the player.
        return getPreferences(context).getInt(KEY_COPPA_AGE + playerId, 0);
    }

    public static boolean setCoppaAge(Context context, String playerId, int age) {
        return getPreferences(context).edit().putInt(KEY_COPPA_AGE + playerId, age).commit();
    }
}
