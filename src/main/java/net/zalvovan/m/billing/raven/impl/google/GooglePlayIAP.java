package net.zalvovan.m.billing.raven.impl.google;

import android.app.Activity;
import android.os.Bundle;

/**
 * Translucent activity that hosts the market purchase flow of one item ("itemInfo": the
 * PurchaseData JSON); GooglePlayIAPImpl finishes it when the purchase ends.
 */
public class GooglePlayIAP extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started once; a re-created activity keeps waiting for the running purchase.
        if (savedInstanceState == null) {
            // The activity itself is passed so the market flow launches from it and
            // GooglePlayIAPImpl can finish it.
            GooglePlayIAPImpl.getInstance().purchaseInternal(this, getIntent().getStringExtra("itemInfo"));
        }
    }
}
