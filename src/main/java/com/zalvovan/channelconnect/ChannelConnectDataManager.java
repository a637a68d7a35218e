/*
 * Persists ChannelConnect state in one private SharedPreferences file: a version string,
 * per-player popup exposure counts and dates, and URL-to-date transaction entries. Every public
 * method that uses the file first calls createPreference, which caches it in a static field on
 * first use, so later calls share it whatever context they pass. saveTransaction prunes stale
 * transactions before adding one, and getCommonWebViewVersion reads a separate preferences file
 * without touching the cache.
 */
package com.zalvovan.channelconnect;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ChannelConnectDataManager {
    private static final String TAG = ChannelConnectDataManager.class.getCanonicalName();

    private static final String SETTING_FILENAME = "ZalvovanS.ChannelConnect";
    private static final String KEY_VERSION = SETTING_FILENAME + "Version";
    private static final String KEY_EXPOSED_COUNT = SETTING_FILENAME + ".ExposedCount";
    private static final String KEY_EXPOSED_DATE = SETTING_FILENAME + ".ExposedDate";
    /**
     * Filled lazily by createPreference and shared by all static methods; removeNotUse reads it
     * directly, so it must already be set when that runs.
     */
    private static SharedPreferences preferences;

    private static void createPreference(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * 버전 정보를 저장한다.
     *
     * @param context   the application context  애플리케이션 컨텍스트
     * @param version   the version  버전
     */
    public static void setVersion(Context context, String version) {
        if (context == null)
            return;

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        // An empty or null version deletes the key, so getVersion then falls back to its default
        // of 1.0.0.
        if (TextUtils.isEmpty(version))
            editor.remove(KEY_VERSION);
        else
            editor.putString(KEY_VERSION, version);

        editor.apply();
    }

    /**
     * 저장된 버전 정보를 읽는다.
     *
     * @param context the application context  애플리케이션 컨텍스트
     * @return the version 버전
     */
    public static String getVersion(Context context) {
        String version = null;
        if (context == null)
            return null;

        createPreference(context);
        version = preferences.getString(KEY_VERSION, "1.0.0");
        return version;
    }

    public static void setExposedCountOfDefaultPopup(@NonNull Context context, String playerId, int exposedCount) {
        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Keys are scoped per player by appending a dot and the player ID, e.g. player "p1" gives
        // "ZalvovanS.ChannelConnect.ExposedCount.p1"; a null ID becomes the text "null".
        editor.putInt(KEY_EXPOSED_COUNT + "." + playerId, exposedCount);
        editor.apply();
    }

    public static int getExposedCountOfDefaultPopup(@NonNull Context context, String playerId) {
        createPreference(context);
        return preferences.getInt(KEY_EXPOSED_COUNT + "." + playerId, 0);
    }

    public static void setExposedDateOfDefaultPopup(@NonNull Context context, String playerId, String dateString) {
        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();

        // Clearing with an empty string removes the entry, so the getter then returns its empty
        // default.
        if (TextUtils.isEmpty(dateString))
            editor.remove(KEY_EXPOSED_DATE + "." + playerId);
        else
            editor.putString(KEY_EXPOSED_DATE + "." + playerId, dateString);

        editor.apply();
    }

    public static String getExposedDateOfDefaultPopup(@NonNull Context context, String playerId) {
        createPreference(context);
        return preferences.getString(KEY_EXPOSED_DATE + "." + playerId, "");
    }

    /**
     * Deletes every string entry whose value is not today's date, e.g. "20240101" when today
     * formats differently; version and exposed-date strings are kept, only transactions go.
     */
    private static void removeNotUse() {

        Map<String, ?> keys = preferences.getAll();
        Iterator iterator = keys.keySet().iterator();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date today = new Date();
        String toDate = format.format(today);
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object ret = keys.get(key);
            // Version and exposed-date keys are skipped explicitly; exposure counts are stored as
            // ints, so the instanceof check below also spares them.
            if (ret == null || key.equals(KEY_VERSION) || key.startsWith(KEY_EXPOSED_DATE + "."))
                continue;

            if (ret instanceof String) {
                String dateString = (String) ret;
                // The match is exact text against today's yyyyMMdd in the default locale, so an
                // entry survives only if its date string was written in that same form for today.
                if (!dateString.equals(toDate)) {
                    System.out.println("Delete not use data");
                    SharedPreferences.Editor sEditor = preferences.edit();
                    sEditor.remove(key);
                    sEditor.apply();
                }
            }
        }
    }

    public static void saveTransaction(@NonNull Context context, JSONObject transaction) {
        // save 처리
        if (transaction.length() > 0) {
            createPreference(context);
            // Pruning runs before the put, so the entry written here stays until a later save,
            // even if its date is not today.
            removeNotUse();
            String date = transaction.optString("date");
            String url = transaction.optString("url");

            SharedPreferences.Editor editor = preferences.edit();
            // The URL is the key and the date is the value; optString gives "" for a missing
            // field, so a transaction without a url is stored under the empty key.
            editor.putString(url, date);
            editor.apply();
        }
    }

    public static String loadTransactions(@NonNull Context context, String url) {
        String save_date = "";
        // An empty or null URL returns "" without opening the preferences, and a URL that was
        // never saved also yields "".
        if (TextUtils.isEmpty(url))
            return save_date;
        createPreference(context);
        save_date = preferences.getString(url, "");

        return save_date;
    }

    public static String getCommonWebViewVersion(@NonNull Context context) {
        final String SETTING_COMMON_WEBVIEW_FILENAME = "ZalvovanS.CommonWebView";
        final String COMMON_WEBVIEW_VERSION = SETTING_COMMON_WEBVIEW_FILENAME + "Version";
        // Uses a local preferences instance for another file and leaves the shared cache
        // untouched; returns "" when no version is stored.
        SharedPreferences preferences = context.getSharedPreferences(SETTING_COMMON_WEBVIEW_FILENAME, Context.MODE_PRIVATE);

        return preferences.getString(COMMON_WEBVIEW_VERSION, "");
    }
}
