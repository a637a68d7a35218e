package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * interface for anti-fraud result.
 */
public interface OnFraudListener {
    /**
     * Callback for result.
     *
     * @param result IAP result; RESPONSE_OK when nothing was found.
     */
    void onFraud(IAPResult result);
}
