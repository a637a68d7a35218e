/*
 * Wraps the Kochava Tracker for an Unreal Engine app on Android. Init configures the static
 * Tracker with a fixed app GUID and links the given device ID as an identity, and the other
 * methods send events through that same Tracker, so Init is expected to run first. The instance
 * keeps one flag so that the install event goes out at most once per object.
 */
package com.evbenix.Kochava;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.kochava.base.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class UE4Kochava {

    private final String TAG = "UE4";
    private final String KOCHAVA_APP_GUID = "YOUR_KOCHAVA_APP_GUID";
    /**
     * Starts false and is set on the first PostInstallEvent call, so later calls on this instance
     * return without sending.
     */
    private boolean isPostInstallEvent;

    public UE4Kochava() {

    }

    public void Init(Activity activity, String deviceID, boolean setErrorDebug, boolean enableDebug) {
        Log.i(TAG, "Called kTracker Initialize start");

        Tracker.configure(new Tracker.Configuration(activity.getApplicationContext())
                .setAppGuid(KOCHAVA_APP_GUID)
                .setLogLevel(3)
                .setIdentityLink(new Tracker.IdentityLink()
                        .add("identity_key", deviceID)));

    }

    public void PostInstallEvent(String eventName, String userId, String value) {
        if(isPostInstallEvent)
            return;

        isPostInstallEvent = true;

        Log.i(TAG, "Kochava PostInstallEvent");

        Tracker.sendEvent(eventName, userId);

    }

    public void SendGoogleReceipts(String customerID, String purchaseData, String dataSignature, String currency, float pice) {
        JSONObject valuePayload = new JSONObject();
        try {
            valuePayload.put("customer_id", customerID);
            valuePayload.put("currency", currency);
            // put throws JSONException for a NaN or infinite price, so in that case the send below
            // is skipped and only the debug line is logged.
            valuePayload.put("sum", pice);
            valuePayload.put("items_in_basket", 1);
            valuePayload.put("checkout_as_guest", 0);
            String valueString = valuePayload.toString();
            Tracker.sendEvent (new Tracker.Event (6) .setGooglePlayReceipt (purchaseData, dataSignature));
        } catch (JSONException e) {
            Log.d(TAG, "json exception populating payload - purchase with receipt ");
        }
    }

    public void DeepLinking(Activity activity) {
        Intent intent = activity.getIntent();
        // getData() is null when the activity was not opened from a link; nothing is sent then.
        Uri uri = intent.getData();
        if (uri == null)
            return;
        Tracker.sendEventDeepLink(uri.toString());
    }
}
