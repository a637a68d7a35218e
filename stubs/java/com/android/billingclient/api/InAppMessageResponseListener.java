// Stand-in for the Google Play Billing Library (not available here); see PlayStore.
package com.android.billingclient.api;

public interface InAppMessageResponseListener {
    void onInAppMessageResponse(InAppMessageResult inAppMessageResult);
}
