/*
 * Keeps game-guide settings and per-URL dates in one private SharedPreferences file, cached in a
 * static field that createPreference fills on the first call that passes a Context.
 * saveTransaction stores a URL as the key and its "date" as the value, after first pruning every
 * string entry whose value is not today's yyyyMMdd stamp. loadTransactions reads that date back.
 * The version and locale accessors that take no Context depend on an earlier Context-taking call
 * having created the shared preferences.
 */
package com.zalvovan.uiview.gameguide;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GameGuideDataManager {
	static final String TAG = "GameGuideDataManager";

	public static final String SETTING_FILENAME = "ZalvovanS.GameGuide";
	
	public static final String KEY_VERSION = "ZalvovanS.GameGuideVersion";
	/**
	 * Shared by every method and set once; the Context-free accessors below read it directly.
	 */
	private static SharedPreferences preferences = null;

	public static final String KEY_GAMEGUIDE_VERSION = "GameGuide.Version";
	public static final String KEY_GAMEGUIDE_LOCALE = "GameGuide.Locale";

	/**
	 * Creates the handle only on first use, so later Contexts do not replace it.
	 */
	static void createPreference(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}

	public static void setVersion(Context context, String version) {
		if (context == null) {
			return;
		}
		createPreference(context);
		Editor editor = preferences.edit();
		// Passing null or "" clears the stored version, so getVersion falls back to its default
		// again.
		if (TextUtils.isEmpty(version)) {
			editor.remove(KEY_VERSION);
		} else {
			editor.putString(KEY_VERSION, version);
		}
		editor.commit();
	}

	public static String getVersion(Context context) {
		if (context == null) {			
			return null;
		}
		createPreference(context);
		// Returned whenever KEY_VERSION has never been stored or was cleared.
		String defaultTransaction = "1.0.0.4007";
		String data = preferences.getString(KEY_VERSION, defaultTransaction);
		return data;
	}

	public static void saveTransaction(Context context, JSONObject data) {
		if (context == null) {
			return;
		}
		// An empty JSON object is ignored before any pruning happens.
		if (data.length() <= 0) {
			return;
		}
		createPreference(context);
		// Pruning runs before the write, so only entries dated today survive alongside the new
		// one.
		removeNotUse();
		String key = data.optString("date");
		String transaction = data.optString("url");
		Editor editor = preferences.edit();
		// The URL is the key and the date is the value, so saving the same URL again overwrites
		// its earlier date.
		editor.putString(transaction, key);
		editor.commit();
	}

	public static String loadTransactions(Context context, String transaction) {

		// Returns "" both for an empty URL and for a URL with no stored date.
		if (TextUtils.isEmpty(transaction)) {
			return "";
		}

		createPreference(context);

		String data = preferences.getString(transaction, "");
		return data;
	}

	private static void removeNotUse() {
		Map<String, ?> map = preferences.getAll();

		Iterator<String> iterator = map.keySet().iterator();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date date = new Date();
		String systemDate = dateFormat.format(date);

		while (iterator.hasNext()) {
			String key = iterator.next();
			// The version string and the locale are kept even though they are strings; the long
			// game-guide version is kept by the non-String branch.
			if (KEY_VERSION.equals(key) || KEY_GAMEGUIDE_LOCALE.equals(key)) {
				continue;
			}

			Object object = map.get(key);
			if (object == null) {
				continue;
			}
			if (object instanceof String) {
				String saveDate = (String) object;
				// A value is kept only if it exactly equals today's yyyyMMdd in the default
				// locale, so any other string is deleted.
				if (saveDate.equals(systemDate)) {
					continue;
				} else {
					System.out.println("Delete not use data");
					Editor editor = preferences.edit();
					editor.remove(key);
					// Commits once for each deleted key.
					editor.commit();
				}

			} else {
				continue;
			}
		}
	}

	public static long getGameGuideVersion() {
		long rtn = preferences.getLong(KEY_GAMEGUIDE_VERSION, 0);
		Log.d(TAG, "gameGuide Version: " + rtn);

		return rtn;
	}

	public static void setGameGuideVersion(long nVersion) {
		Editor editor = preferences.edit();
		editor.putLong(KEY_GAMEGUIDE_VERSION, nVersion);
		editor.commit();
	}

	public static String getGameGuideLocale() {
		String locale = preferences.getString(KEY_GAMEGUIDE_LOCALE, null);
		Log.d(TAG, "gameGuide Locale: " + locale);

		return locale;
	}

	public static void setGameGuideLocale(String locale) {
		Editor editor = preferences.edit();
		editor.putString(KEY_GAMEGUIDE_LOCALE, locale);
		editor.commit();
	}

	public static String getCommonWebViewVersion(Context context) {
		if (context == null) {
			return null;
		}
		// Reads a separate preferences file rather than the cached one, and returns "" when no
		// value is stored.
		SharedPreferences commonWebViewPreferences = context.getSharedPreferences("ZalvovanS.CommonWebView", Context.MODE_PRIVATE);
		String value = commonWebViewPreferences.getString("ZalvovanS.CommonWebViewVersion", "");
		return value;
	}
}
