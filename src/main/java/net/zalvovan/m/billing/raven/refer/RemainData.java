package net.zalvovan.m.billing.raven.refer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;

/**
 * Remaining (undelivered) transactions handed to the game: a copy of the list without null
 * entries.
 */
public class RemainData {
    private final List<Purchase> remainData = new ArrayList<>();

    public RemainData(Context context, List<Purchase> purchases) {
        // A null list gives an empty list, and null entries are dropped. The order of the rest is
        // kept.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null) {
                    remainData.add(purchase);
                }
            }
        }
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<Purchase> getRemainData() {
        return remainData;
    }
}
