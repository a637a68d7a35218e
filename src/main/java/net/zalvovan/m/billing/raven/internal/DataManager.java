/*
 * Stores two records in the "Preference" file: a JSON array of purchases under "transactions", and
 * a JSON object that maps a purchase token to its transaction id under "pendingPurchases".
 * Transaction changes load the whole array, edit it in memory and write it all back. Every method
 * reassigns the shared preference field through createPreference before using it.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    private static final String TAG = "DataManager";
    private static final String SETTING_FILENAME = "Preference";
    private static final String TRANSACTIONS = "transactions";
    private static final String PENDING_PURCHASE = "pendingPurchases";

    /**
     * Shared by every method and reassigned on each call from that call's context, so it only ever
     * holds the most recently created instance.
     */
    private static SharedPreferences preference = null;

    private static void createPreference(Context context) {
        preference = PreferencesManager.create(context, SETTING_FILENAME);
    }

    /**
     * Appends to the end without checking for duplicates, so saving the same transaction id twice
     * stores it twice.
     */
    public static void saveTransaction(Context context, Purchase purchase) {
        if (null == context) {
            return;
        }

        createPreference(context);
        List<Purchase> transactions = loadTransactions(context);
        transactions.add(purchase);
        saveTransactions(context, transactions);
    }

    // Return removed transactions
    public static List<Purchase> removeTransactions(Context context, List<Purchase> transactions) {
        ArrayList<Purchase> removedTransactions = new ArrayList<>();
        if (null == context) {
            return removedTransactions;
        }

        createPreference(context);
        List<Purchase> items = loadTransactions(context);
        if (items.isEmpty()) {
            return removedTransactions;
        }

        Purchase removedFromSaved = null;
        for (Purchase purchase : transactions) {
            long txId = purchase.getTransactionId();
            for (Purchase target : items) {
                if (target.getTransactionId() == txId) {
                    try {
                        removedFromSaved = new PurchaseImpl(PurchaseImpl.getJSONObject(target));
                        Log.d(TAG, "-- removedFromSaved: " + removedFromSaved.toJSONString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Removing from the list inside the for-each loop works only because the loop
                    // breaks right after. Continuing the iteration would throw
                    // ConcurrentModificationException.
                    items.remove(target);
                    removedTransactions.add(removedFromSaved);
                    break;
                }
            }
        }

        saveTransactions(context, items);
        return removedTransactions;
    }

    /**
     * Purchases whose conversion to JSON throws are silently left out of the saved array. A null
     * list writes nothing, while an empty list writes "[]" and clears every stored transaction.
     */
    public static void saveTransactions(Context context, List<Purchase> transactions) {
        if (null == context) {
            return;
        }
        if (null == transactions) {
            return;
        }

        JSONArray jsonList = new JSONArray();
        for (Purchase transaction : transactions) {
            try {
                JSONObject json = PurchaseImpl.getJSONObject(transaction);
                jsonList.put(json);
            } catch (JSONException e) {
            }
        }

        String jsonString = jsonList.toString();

        synchronized (DataManager.class) {
            createPreference(context);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(TRANSACTIONS, jsonString).apply();
        }
    }

    /**
     * When the key is missing, the default "" is rejected by JSONArray, so the result is an empty
     * list. Corrupt text also gives an empty list, though elements parsed before the error are
     * kept. The method never returns null.
     */
    public static List<Purchase> loadTransactions(Context context) {
        List<Purchase> transactions = new ArrayList<Purchase>();
        String jsonString = "";

        synchronized (DataManager.class) {
            createPreference(context);
            jsonString = preference.getString(TRANSACTIONS, "");
        }

        try {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Purchase purchase = new PurchaseImpl(json);
                transactions.add(purchase);
            }
        } catch (JSONException e) {
        }

        return transactions;
    }

    /**
     * Adds or overwrites the entry keyed by the purchase token. If the stored text cannot be
     * parsed, nothing is written.
     */
    public static void addInappPendingPurchase(Context context, Purchase purchase) {
        if (null == context) {
            return;
        }
        if (null == purchase) {
            return;
        }

        createPreference(context);
        JSONObject json = loadInappPendingPurchase(context);
        if (null != json) {
            try {
                json.put(purchase.getToken(), purchase.getTransactionId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = preference.edit();
            editor.putString(PENDING_PURCHASE, json.toString()).apply();
        }
    }

    /**
     * Replaces the whole pending map with the given entries rather than merging them, so an empty
     * map stores "{}".
     */
    public static void saveInappPendingPurchases(Context context, Map<String, Long> transactions) {
        if (null == context) {
            return;
        }
        if (null == transactions) {
            return;
        }

        createPreference(context);
        JSONObject json = new JSONObject();

        for (Map.Entry<String, Long> entry : transactions.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences.Editor editor = preference.edit();
        editor.putString(PENDING_PURCHASE, json.toString()).apply();
    }

    /**
     * A result of 0 means not found, and it is also returned for a null context or an empty token,
     * so a real transaction id of 0 cannot be told apart from a miss.
     */
    public static long findInappPendingPurchase(Context context, String token) {
        if (null == context) {
            return 0;
        }
        if (TextUtils.isEmpty(token)) {
            return 0;
        }

        createPreference(context);
        JSONObject json = loadInappPendingPurchase(context);
        if (null != json) {
            long transactionId = json.optLong(token, 0);
            return transactionId;
        }

        return 0;
    }

    /**
     * Because the default is "{}", a missing key yields an empty object. Null is returned only for
     * a null context or stored text that fails to parse.
     */
    private static JSONObject loadInappPendingPurchase(Context context) {
        if (null == context) {
            return null;
        }

        createPreference(context);

        String jsonString = preference.getString(PENDING_PURCHASE, "{}");
        try {
            JSONObject json = new JSONObject(jsonString);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
