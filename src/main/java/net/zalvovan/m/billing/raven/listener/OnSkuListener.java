package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

/**
 * interface for product list result.
 */
public interface OnSkuListener {
    /**
     * Callback for result.
     *
     * @param result IAP result that contains response status.
     * @param list   products with the market's local prices.
     */
    void onSkuList(IAPResult result, List<IAPSku> list);
}
