/*
 * Fetches the server's list of remain transactions for the current player, keeps them in memory by
 * player ID, and lets callers read and then consume them. getRemainTransactionsFromServer sends
 * one request per player and, in its callback, turns valid result entries into Purchase objects
 * stored under that player. getRemainTransactions returns a copy of the current player's list.
 * consumeRemainTransactions removes the entries whose transaction IDs match the given purchases
 * and returns the removed ones. Every lookup uses the session player ID of the moment, so a list
 * stored for one player is not returned for another.
 */
package net.zalvovan.m.billing.raven.internal;

import com.zalvovan.Log;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.refer.ServerRemainData;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemainsManager {
    private static final String TAG = "RemainsManager";

    public RemainsManager() {}

    /**
     * Maps a player ID to the validated purchases from the last usable remains response. The
     * writes are made while synchronized on this map object.
     */
    private final Map<String, ArrayList<Purchase>> remainTransactionsMap = new HashMap<>();
    /**
     * The player whose remains response has already arrived. It starts empty, so a session player
     * ID of "" counts as already checked.
     */
    private String checkedPlayerId = "";

    public void getRemainTransactionsFromServer() {
        Log.d(TAG, "getRemainTransactionsFromServer");

        String currentPlayerId = Session.getInstance().getPlayerID();
        // At most one completed request is made per player for each instance of this class. A new
        // request happens only after the session player changes.
        if (checkedPlayerId.equals(currentPlayerId)) {
            Log.d(TAG, "Already checked playerId: " + currentPlayerId);
            return;
        }

        // These early returns leave checkedPlayerId unchanged, so a later call tries again once a
        // context and token exist.
        if (ActivityManager.getInstance().getApplicationContext() == null) {
            Log.d(TAG, "context is null");
            return;
        }

        if (SessionImpl.getInstance().getGameToken() == null) {
            Log.d(TAG, "accessToken is null");
            return;
        }

        Network network = new Network();
        network.sendRemains((code, message, response) -> {
            Log.d(TAG, "remains response: " + code + " / " + message + " / " + response);
            // The player is marked as checked even when the request failed.
            checkedPlayerId = currentPlayerId;

            // A nonzero code, a null response, or a missing or empty results array leaves any list
            // already cached for this player as it was.
            if (code == 0 && response != null) {
                JSONArray results = response.optJSONArray("results");
                if (results != null && results.length() > 0) {
                    ArrayList<Purchase> arrayList = new ArrayList<>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject item = results.optJSONObject(i);
                        if (item != null) {
                            ServerRemainData serverRemainData = new ServerRemainData(item);
                            Log.d(TAG, "serverRemainData: " + serverRemainData.toJsonObject());
                            // An entry is kept only if it has a nonzero transaction ID, a
                            // non-empty product ID, and a market TID or a purchase token. For
                            // example, ID 42 with product "p" and only a token is kept, while ID 0
                            // is dropped.
                            if (serverRemainData.transactionId != 0 && !serverRemainData.productId.isEmpty() &&
                                (!serverRemainData.marketTID.isEmpty() || !serverRemainData.purchaseToken.isEmpty())) {
                                arrayList.add(new PurchaseImpl(serverRemainData));
                            } else {
                                Log.d(TAG, "-> skipped because serverRemainData is invalid");
                            }
                        }
                    }

                    Log.d(TAG, "getRemainTransactionsFromServer size: " + arrayList.size());
                    synchronized (remainTransactionsMap) {
                        // Replaces the player's whole list rather than merging with the earlier
                        // one.
                        remainTransactionsMap.put(currentPlayerId, arrayList);
                    }
                }
            }
        });
    }

    public ArrayList<Purchase> getRemainTransactions() {
        Log.d(TAG, "getRemainTransactions");
        String playerId = Session.getInstance().getPlayerID();
        ArrayList<Purchase> arrayList;
        synchronized (remainTransactionsMap) {
            arrayList = remainTransactionsMap.get(playerId);
        }

        // Returns a copy so callers cannot change the cache. When nothing is cached, it returns an
        // empty list, not null.
        if (arrayList != null)
            return new ArrayList<>(arrayList);
        return new ArrayList<>();
    }

    public List<Purchase> consumeRemainTransactions(List<Purchase> consumedList) {
        ArrayList<Purchase> result = new ArrayList<>();
        String playerId = Session.getInstance().getPlayerID();
        ArrayList<Purchase> remainPurchaseList = remainTransactionsMap.get(playerId);
        if (remainPurchaseList != null) {
            // Convert remain transactions to transactionId-keyed map
            Map<Long, Purchase> remainPurchaseMap = new HashMap<>();
            for (Purchase purchase : remainPurchaseList) {
                // Purchases are keyed by transaction ID, so two entries with the same ID collapse
                // into the later one.
                remainPurchaseMap.put(purchase.getTransactionId(), purchase);
            }

            // Remove consumed transactions and get purchase objects
            for (Purchase consumedPurchase : consumedList) {
                // Matching is by transaction ID only. For example, with cache {1,2,3} and consumed
                // {2,5}, this returns [2] and leaves {1,3}, because 5 is ignored.
                Purchase removedFromServer = remainPurchaseMap.remove(consumedPurchase.getTransactionId());
                if (removedFromServer != null) {
                    Log.d(TAG, "-- removedFromServer: " + removedFromServer.toJSONString());
                    result.add(removedFromServer);
                }
            }

            // Save remain transactions
            synchronized (remainTransactionsMap) {
                // The list is rebuilt from HashMap values, so the remaining entries may come back
                // in a different order.
                remainTransactionsMap.put(playerId, new ArrayList<>(remainPurchaseMap.values()));
            }
        }

        return result;
    }
}
