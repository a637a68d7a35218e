package net.zalvovan.m.billing.raven.listener;

/**
 * Receives the new store country code whenever the store country changes.
 */
public interface OnStoreCountryChangeListener {
    /**
     * Triggered when the store country changed.
     * @param countryCode Country code
     */
    void onChanged(String countryCode);
}
