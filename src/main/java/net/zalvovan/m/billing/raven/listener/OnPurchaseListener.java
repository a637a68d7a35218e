package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * interface for purchase result.
 */
public interface OnPurchaseListener {
    /**
     * Callback for result.
     *
     * @param result   IAP result that contains response status.
     * @param purchase Purchased information.
     */
    void onPurchase(IAPResult result, Purchase purchase);
}
