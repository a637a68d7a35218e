package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * interface for consume result.
 */
public interface OnConsumeItemsListener {
    /**
     * Callback for result.
     *
     * @param result IAP result that contains response status.
     */
    void onConsumeItems(IAPResult result);
}
