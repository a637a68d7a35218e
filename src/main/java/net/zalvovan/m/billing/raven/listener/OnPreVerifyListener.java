package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * interface for pre-verification result.
 */
public interface OnPreVerifyListener {
    /**
     * Callback for result.
     * 
     * @param result    IAP result that contains response status.
     * @param purchases Purchased information.
     */
    void onPreVerify(IAPResult result, List<Purchase> purchases);
}
