package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.SubscriptionInfo;

/**
 * interface to get user subscriptions
 */
public interface OnGetUserSubscriptionsListener {
    /**
     * Callback for result.
     * @param result IAP result that contains response status.
     * @param subscriptionInfo item related information.
     */
    void OnGetUserSubscriptions(IAPResult result, SubscriptionInfo subscriptionInfo);
}
