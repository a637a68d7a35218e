/*
 * Static helpers read, blank and write string values in Android SharedPreferences, either in an
 * instance passed in or in one resolved by create from a Context and a file name. Each method
 * accepts a null preferences or context: reads then return null and writes return false. This lets
 * a caller tell missing storage apart from an empty stored value, which reads as "".
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

public class PreferencesManager {
    /**
     * An empty or null name selects the app's default preferences. Any other name opens that named
     * file with mode 0, which is Context.MODE_PRIVATE.
     */
    public static SharedPreferences create(Context context, String name) {
        if (context == null)
            return null;
        return TextUtils.isEmpty(name) ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(name, 0);
    }

    public static String read(SharedPreferences preferences, String key) {
        // A key that was never set reads as "", the same as a cleared key.
        return (preferences != null) ? preferences.getString(key, "") : null;
    }

    public static String read(Context context, String name, String key) {
        SharedPreferences preferences = create(context, name);
        if (preferences != null)
            return preferences.getString(key, "");
        return null;
    }

    public static boolean clear(SharedPreferences preferences, String key) {
        if (preferences != null) {
            // Clearing stores "" instead of removing the key. apply() writes asynchronously, so
            // true means the edit was queued, not that it reached disk.
            preferences.edit().putString(key, "").apply();
            return true;
        }
        return false;
    }
    public static boolean clear(Context context, String name, String key) {
        SharedPreferences preferences = create(context, name);
        if (preferences != null) {
            preferences.edit().putString(key, "").apply();
            return true;
        }
        return false;
    }

    public static boolean update(SharedPreferences preferences, String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
            return true;
        }
        return false;
    }
    public static boolean update(Context context, String name, String key, String value) {
        // The Context overloads resolve storage through create on every call, so they obey the
        // same name rule.
        SharedPreferences preferences = create(context, name);
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
            return true;
        }
        return false;
    }
}
