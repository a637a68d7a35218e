/*
 * Caches product (SKU) lists and their revision numbers in a named SharedPreferences file, with
 * keys suffixed by the publisher id. A list is stored as a JSON object that wraps the array under
 * "list". Type "ALL", in any letter case, selects the sign-in key and every other type selects the
 * plain key, so saveSkuList and loadSkuList meet only when they are given matching type and
 * publisherId. Revisions are kept under separate keys built from the revision prefix, the exact
 * type string and the publisher id.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {
    private static final String TAG = "CacheManager";
    private static final String SKULIST = "skulist";
    private static final String SKULIST_SIGNIN = "skulist_signIn";
    private static final String PREFIX_SKU_REVISION = "skulist_revision_";
    private static final String LIST = "list";

    private static SharedPreferences createPreference(Context context, String preferenceName) {
        return PreferencesManager.create(context, preferenceName);
    }

    /**
     * Returns null when nothing is stored and also when the stored text is not valid JSON or has
     * no "list" array, so callers cannot tell these cases apart. Only the preference read is under
     * the class lock; parsing runs outside it.
     */
    private static JSONArray loadSkuArray(Context context, String key, String preferenceName) {
        String jsonString = "";
        synchronized (CacheManager.class) {
            // Get SKU list
            SharedPreferences prefs = createPreference(context, preferenceName);
            jsonString = prefs.getString(key, "");
        }

        if (jsonString.length() == 0) {
            return null;
        }

        JSONArray slist = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            slist = json.getJSONArray(LIST);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return slist;
    }

    /**
     * Writes nothing when context is null, preferenceName or type is empty, or skuList does not
     * parse as a JSON array. For example, type "all" with publisherId "p1" stores under
     * "skulist_signIn_p1". The edit goes through apply(), which writes to disk asynchronously.
     */
    public static void saveSkuList(Context context, String publisherId, String preferenceName,
                                   String type, String skuList,
                                   long revision) {
        if ((null == context) || TextUtils.isEmpty(preferenceName) || TextUtils.isEmpty(type)) {
            return;
        }

        JSONObject json = new JSONObject();
        JSONArray productsJson = null;
        try {
            productsJson = new JSONArray(skuList);
            json.put(LIST, productsJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String key = SKULIST;
        if (type.equalsIgnoreCase("ALL")) {
            key = SKULIST_SIGNIN;
        }

        SharedPreferences pref = createPreference(context, preferenceName);
        SharedPreferences.Editor e = pref.edit();
        e.putString(key + "_" + publisherId, json.toString());
        // Zero means no revision, so nothing is written here and any revision stored earlier for
        // this type and publisher stays in place.
        if (0 != revision) {
            e.putLong(PREFIX_SKU_REVISION + type + "_" + publisherId, revision);
        } else {
            Log.d(TAG, "iapUseRevision is false. revision is not saved.");
        }
        e.apply();
    }

    /**
     * Unlike saveSkuList, this does not check type, so a null type throws NullPointerException,
     * which is not caught. The result is an empty list when nothing usable is cached, and null if
     * reading any element raises JSONException.
     */
    public static List<IAPSku> loadSkuList(Context context, String publisherId, String preferenceName, String type) {
        try {
            List<IAPSku> list = new ArrayList<IAPSku>();

            String key = SKULIST;
            if (type.equalsIgnoreCase("ALL")) {
                key = SKULIST_SIGNIN;
            }

            JSONArray slist = loadSkuArray(context, key + "_" + publisherId, preferenceName);

            if (slist != null) {
                for (int i = 0; i < slist.length(); i++) {
                    JSONObject json = slist.getJSONObject(i);
                    IAPSku sku = new IAPSku(json);
                    list.add(sku);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks only at the plain key, so a list cached under type "ALL" is not counted here.
     */
    public static boolean isSkuList(Context context, String publisherId, String preferenceName) {
        return loadSkuArray(context, SKULIST + "_" + publisherId, preferenceName) != null;
    }

    /**
     * Returns 0 both for invalid arguments and when no revision is stored, which matches the value
     * saveSkuList treats as "no revision".
     */
    public static long loadSkuListRevision(Context context, String publisherId, String preferenceName, String type) {
        if ((null == context) || TextUtils.isEmpty(preferenceName) || TextUtils.isEmpty(type)) {
            return 0;
        }

        SharedPreferences prefs = createPreference(context, preferenceName);
        return prefs.getLong(PREFIX_SKU_REVISION + type + "_" + publisherId, 0);
    }

    public static void removeRevision(Context context, String publisherId, String preferenceName, String type) {
        if ((null == context) || TextUtils.isEmpty(preferenceName) || TextUtils.isEmpty(type)) {
            return;
        }

        SharedPreferences prefs = createPreference(context, preferenceName);
        // The contains check avoids opening and applying an editor when there is nothing to
        // remove.
        if (prefs.contains(PREFIX_SKU_REVISION + type + "_" + publisherId)) {
            SharedPreferences.Editor e = prefs.edit();
            e.remove(PREFIX_SKU_REVISION + type + "_" + publisherId);
            e.apply();
        }
    }
}
