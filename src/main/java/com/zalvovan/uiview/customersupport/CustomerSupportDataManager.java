/*
 * Keeps a version string and a record of the day each URL was saved in one private
 * SharedPreferences file, reached through a static preferences field shared by all methods. Every
 * public method that uses the field calls createPreference before touching it. saveTransaction
 * first deletes every string entry whose value differs from today's yyyyMMdd date, apart from the
 * version key, and then writes its own entry, so the file only ever holds entries from today.
 */
package com.zalvovan.uiview.customersupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CustomerSupportDataManager {
    static final String TAG = "CustomerSupportDataManager";
    /**
     * Stored alongside the URL entries in the same file, so removeNotUse skips it by key.
     */
    public static final String KEY_VERSION = "ZalvovanS.CustomerSupportVersion";

    public static final String SETTING_FILENAME = "ZalvovanS.CustomerSupport";

    /**
     * Assigned on the first createPreference call; any Context given to a later call has no
     * effect.
     */
    private static SharedPreferences preferences;

    static void createPreference(Context context) {
        if(preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if(context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        // Null or empty input deletes the key, so getVersion falls back to its literal default.
        if(TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        editor.commit();
    }

    public static String getVersion(Context context) {
        String version = null;
        if(context == null) {
            return version;
        }
        createPreference(context);

        return preferences.getString(KEY_VERSION, "1.0.0.4000");
    }

    /**
     * 거래 ID 저장하기
     * @param context {@link Context}
     * @param data {"date":"yyyyMMdd", "url":url}
     */
    public static void saveTransaction(Context context, JSONObject data) {
        // A JSONObject without fields neither prunes nor writes.
        if(context == null || data.length() <= 0) {
            return;
        }

        createPreference(context);
        // Stale entries are cleared before the new one is put, so a URL saved on an earlier day
        // disappears while today's entries survive.
        removeNotUse();

        String date = data.optString("date");
        String url = data.optString("url");

        SharedPreferences.Editor editor = preferences.edit();
        // The URL acts as the key, so a repeated URL replaces its earlier date.
        editor.putString(url,date);
        editor.commit();
    }

    /**
     * ID 업데이트 시간 불러오기
     * @param context {@link Context}
     * @param key 불러올 url
     */
    public static String loadTransactions(Context context, String key) {
        String date = "";

        if(true == TextUtils.isEmpty(key)) {
            return date;
        }

        createPreference(context);
        // Gives an empty string if the URL was never saved or was pruned by a save on a later day.
        date = preferences.getString(key, "");

        return date;
    }

    /**
     * 해당 날짜가 아닌 데이터 삭제.
     */
    private static void removeNotUse() {
        Map<String, ?> preferenceData = preferences.getAll();
        Iterator<String> is = preferenceData.keySet().iterator();
        String key;
        // Formats today's date in the default time zone as an 8-digit yyyyMMdd string; stored
        // values must match it exactly.
        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyyMMdd", Locale.getDefault());
        Date currentTime = new Date();
        String saveDateString;
        String systemDateString = formatter.format(currentTime);

        while (true == is.hasNext()) {
            key = is.next();
            Object data = preferenceData.get(key);
            // Any string value not equal to today is removed; KEY_VERSION is kept.
            if(data != null && data instanceof String && !KEY_VERSION.equals(key)) {
                saveDateString = (String)data;
                // Any string value that differs from today's string is deleted, whatever its
                // shape.
                if(!saveDateString.equals(systemDateString)) {
                    System.out.println("Delete not use data");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(key);
                    editor.commit();
                }
            }
        }
    }

    public static String getCommonWebViewVersion(Context ctx) {
        String version = null;
        if(ctx == null) {
            return version;
        }
        // Reads a separate preference file, not the cached one; gives an empty string when no
        // version is stored.
        SharedPreferences preferences = ctx.getSharedPreferences("ZalvovanS.CommonWebView", Context.MODE_PRIVATE);
        return preferences.getString("ZalvovanS.CommonWebViewVersion", "");
    }
}
