package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * interface for consume remain subscriptions result.
 */
public interface OnConsumeRemainSubscriptionsListener {
    /**
     * Callback for result.
     *
     * @param result  IAP result that contains response status.
     * @param list remain subscriptions that contain item related information.
     */
    void onConsumeRemainSubscriptions(IAPResult result, List<Purchase> list);
}
