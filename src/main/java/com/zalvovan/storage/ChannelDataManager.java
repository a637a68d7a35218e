/*
 * Stores a channel ID and a channel token for each user in one private preferences file, and moves
 * each value over from an older preferences file the first time it is read. The getters look in
 * the current file first; on a miss they read the older file, delete the key there, and write
 * whatever they found into the current file. Both preference handles are static fields created
 * lazily on first use and shared by every call.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Log;

/**
 * Reads and writes per-user channel ID and token in SharedPreferences. Each key is the base key
 * with userIdx appended, so "ZalvovanS.ChannelID" and user "42" give "ZalvovanS.ChannelID42". A
 * null context or null userIdx makes setters do nothing and getters return null.
 */
public class ChannelDataManager {
    private static final String TAG = ChannelDataManager.class.getName();

    public static final String SETTING_FILENAME = "ZalvovanS.Channel";
    public static final String V3_SETTING_FILENAME = "ZalvovanS.Auth";
    public static final String KEY_CHANNEL_ID = "ZalvovanS.ChannelID";
    public static final String KEY_CHANNEL_TOKEN = "ZalvovanS.ChannelToken";

    /**
     * Built from whichever non-null Context first reaches createPreference; later calls reuse it
     * whatever Context they pass.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences v3Preferences;

    /**
     * Must run before preferences is touched; each public method calls it only after its null
     * checks.
     */
    static void createPreference(Context ctx) {
        if (preferences == null) {
            preferences = ctx.getSharedPreferences(
                    SETTING_FILENAME,
                    Context.MODE_PRIVATE
            );
        }
    }

    static void createV3Preference(Context ctx) {
        if (v3Preferences == null) {
            v3Preferences = ctx.getSharedPreferences(
                    V3_SETTING_FILENAME,
                    Context.MODE_PRIVATE
            );
        }
    }

    public static void setConnectedChannelID(Context ctx, String userIdx, String channelID) {
        if (ctx == null) { return; }
        if (userIdx == null) { return; }
        createPreference(ctx);

        SharedPreferences.Editor editor = preferences.edit();

        String key = KEY_CHANNEL_ID + userIdx;

        // An empty or null value removes the key instead of storing "", so a later getter sees
        // null and tries the older file again.
        if (TextUtils.isEmpty(channelID)) {
            editor.remove(key);
        } else {
            editor.putString(key, channelID);
        }
        // commit writes synchronously and its boolean result is ignored here.
        editor.commit();
    }

    public static String getConnectedChannelID(Context ctx, String userIdx) {
        if (ctx == null) { return null; }
        if (userIdx == null) { return null; }
        createPreference(ctx);

        String key = KEY_CHANNEL_ID + userIdx;

        String channelID = preferences.getString(key, null);
        Log.d(TAG, "v4 " + userIdx + ", channelID : " + channelID);

        // Example: the current file lacks the key and the older file holds "ch1", so "ch1" is
        // returned, deleted from the older file and stored here, and the next call finds it here.
        // If both are empty, null goes to the setter, which just removes an absent key.
        if (channelID == null) {
            channelID = getV3ChannelID(ctx, userIdx);
            setConnectedChannelID(ctx, userIdx, channelID);
        }
        return channelID;
    }

    public static void setChannelToken(Context ctx, String userIdx, String channelToken) {
        if (ctx == null) { return; }
        if (userIdx == null) { return; }
        createPreference(ctx);

        SharedPreferences.Editor editor = preferences.edit();
        String key = KEY_CHANNEL_TOKEN + userIdx;

        if (TextUtils.isEmpty(channelToken)) {
            editor.remove(key);
        } else {
            editor.putString(key, channelToken);
        }
        editor.commit();
    }

    public static String getChannelToken(Context ctx, String userIdx) {
        if (ctx == null) { return null; }
        if (userIdx == null) { return null; }
        createPreference(ctx);

        String key = KEY_CHANNEL_TOKEN + userIdx;
        String channelToken = preferences.getString(key, null);
        // Same one-time move as for the channel ID, without logging the value.
        if (channelToken == null) {
            channelToken = getV3ChannelToken(ctx, userIdx);
            setChannelToken(ctx, userIdx, channelToken);
        }
        return channelToken;
    }

    /**
     * There is no null check on userIdx here, so null yields the key "ZalvovanS.ChannelIDnull".
     */
    public static String getV3ChannelID(Context ctx, String userIdx) {
        if (ctx == null) {
            return null;
        }
        createV3Preference(ctx);

        String key = KEY_CHANNEL_ID + userIdx;
        String channelID = v3Preferences.getString(key, null);
        if (channelID != null) {
            Log.d(TAG, "v3 " + userIdx + ", channelID : " + channelID);
            // Deleting right after reading means the older file returns a value only once, so the
            // caller must save it.
            v3Preferences.edit().remove(key).commit();
        }
        return channelID;
    }

    public static String getV3ChannelToken(Context ctx, String userIdx) {
        if (ctx == null) {
            return null;
        }
        createV3Preference(ctx);

        String key = KEY_CHANNEL_TOKEN + userIdx;
        String channelToken = v3Preferences.getString(key, null);
        if (channelToken != null) {
            v3Preferences.edit().remove(key).commit();
        }
        return channelToken;
    }
}
