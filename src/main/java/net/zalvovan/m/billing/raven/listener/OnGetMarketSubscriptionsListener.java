package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.MarketSubscriptionInfoItem;

/**
 * interface to get subscriptions from Market
 */
public interface OnGetMarketSubscriptionsListener {
    /**
     * Callback for result.
     *
     * @param result IAP result that contains response status.
     * @param list   item related information.
     */
    void OnGetMarketSubscriptions(IAPResult result, List<MarketSubscriptionInfoItem> list);
}
