/*
 * Holds one process-wide store country code, empty until the first update, and passes each update
 * to at most one registered listener. The single instance is created when the nested holder class
 * is first loaded, on the first getInstance call.
 */
package net.zalvovan.m.billing.raven.impl.google.googleplay;

import net.zalvovan.m.billing.raven.listener.OnStoreCountryChangeListener;

public class BillingConfigRepository {
    private BillingConfigRepository() {
    }

    private static class BillingConfigRepositoryHolder {
        public static final BillingConfigRepository instance = new BillingConfigRepository();
    }

    public static BillingConfigRepository getInstance() {
        return BillingConfigRepositoryHolder.instance;
    }

    private String storeCountry = "";
    private OnStoreCountryChangeListener storeCountyChangeListener = null;

    public String getStoreCountry() {
        return storeCountry;
    }

    public void setStoreCountyChangeListener(OnStoreCountryChangeListener listener) {
        storeCountyChangeListener = listener;
    }

    /**
     * Only code in this package can call this. The listener runs on the caller's thread and is
     * notified even when the code equals the stored one, because no comparison is made.
     */
    void updateCountryCode(String code) {
        storeCountry = code;
        if (null != storeCountyChangeListener) {
            storeCountyChangeListener.onChanged(code);
        }
    }
}
