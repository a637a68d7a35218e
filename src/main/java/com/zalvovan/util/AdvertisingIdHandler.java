/*
 * Looks up the Google Play advertising id on the thread of the looper it is built with and reports
 * it through a callback. Any message, whatever its contents, triggers one lookup and one callback
 * on that same thread.
 */
package com.zalvovan.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHandler extends Handler {

    public interface AdvertisingIdCallback {
        void onReceived(String advertisingId, boolean isOn);
    }

    Context context;
    AdvertisingIdCallback advertisingIdCallback;

    public AdvertisingIdHandler(Looper looper, Context context, AdvertisingIdCallback advertisingIdCallback) {
        super(looper);
        this.context = context;
        this.advertisingIdCallback = advertisingIdCallback;
    }

    @Override
    public void handleMessage(Message msg) {

        // Stays null if any of the three caught exceptions occurs; other exceptions propagate out
        // of handleMessage.
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        if (AdvertisingIdHandler.this.advertisingIdCallback != null) {
            // On failure the callback still fires, with an empty id and false for the limit flag.
            String advertisingId = new String();
            boolean isLat = false;

            if (adInfo != null) {
                advertisingId = adInfo.getId();
                isLat = adInfo.isLimitAdTrackingEnabled();
            }

            AdvertisingIdHandler.this.advertisingIdCallback.onReceived(advertisingId, isLat);
        }
    }
}
