package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Interface for showing in-app message result.
 */
public interface OnShowInAppMessageListener {
    /**
     * Callback for result.
     *
     * @param result IAP show in-app message result
     * @param inappMessageId in-app message id
     * @param countryCode country code
     */
    void onResult(IAPResult result, int inappMessageId, String countryCode);
}
