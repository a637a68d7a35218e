package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * interface for remain transactions result.
 */
public interface OnGetRemainTransactionsListener {
    /**
     * Callback for result.
     *
     * @param result IAP result that contains response status.
     * @param list   purchases that were not delivered yet.
     */
    void onGetRemainTransactions(IAPResult result, List<Purchase> list);
}
