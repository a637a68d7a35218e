package com.zalvovan.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the last notification plug-in version that was reported, so the new-version log is sent
 * once per version.
 */
public class NotificationVersionDataManager {
    private static final String SETTING_FILENAME = "ZalvovanS.Notification";
    /**
     * The key is "ZalvovanS.NotificationVersion", kept in the file named by SETTING_FILENAME.
     */
    private static final String KEY_VERSION = SETTING_FILENAME + "Version";
    private static final String DEFAULT_VERSION = "1.0.0";

    public static void setVersion(Context context, String version) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        // An empty version removes the key, so getVersion falls back to the default afterwards.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }

        // apply writes in the background; a getVersion right after still sees the new value in
        // memory.
        editor.apply();
    }

    /**
     * Never null: a missing value gives the default version.
     */
    public static String getVersion(Context context) {
        String version = getPreference(context).getString(KEY_VERSION, DEFAULT_VERSION);
        return version == null ? DEFAULT_VERSION : version;
    }

    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }
}
