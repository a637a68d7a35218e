/*
 * Registers reward and deep-link listeners with the DeepLinkAppEventManager singleton. Each caller
 * listener is wrapped before registration. The wrapper logs the incoming event and then redelivers
 * it on the main thread. A null listener is still registered through its wrapper, so events are
 * logged but not delivered.
 */
package com.zalvovan;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.core.DeepLinkAppEventManager;

public class AppEvents {
    private static final String TAG = AppEvents.class.getName();

    public interface RewardListener {
        void onRewarded();
    }

    public interface DeepLinkListener {
        void onDeepLink(Uri uri);
    }

    static public void setRewardListener(final RewardListener listener) {
        Log.APICalled("void AppEvents.setRewardListener()",
                "Parameters\n" +
                "listener : " + listener
        );

        Log.d(TAG, "Parameters\n" +
                "listener : " + listener
        );

        // The wrapper captures the caller's listener. Posting to the main looper means onRewarded
        // reaches the caller on the UI thread, whatever thread the manager fires on.
        RewardListener cb = new RewardListener() {
            @Override
            public void onRewarded() {
                Log.d( TAG, "setRewardListener_callback onRewarded" );
                Log.APICallback("void AppEvents.setRewardListener()",
                        "onRewarded"
                );
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check lets a null listener be registered without a crash on
                        // delivery.
                        if (listener != null) listener.onRewarded();
                    }
                });
            }
        };

        DeepLinkAppEventManager.INSTANCE.setRewardListener( cb );
    }

    static public void setDeepLinkListener(final DeepLinkListener listener) {
        Log.APICalled("void AppEvents.setDeepLinkListener()",
                "Parameters\n" +
                "listener : " + listener
        );

        Log.d(TAG, "Parameters\n" +
                "listener : " + listener
        );

        DeepLinkListener cb = new DeepLinkListener() {
            @Override
            public void onDeepLink(final Uri uri) {
                Log.d( TAG, "setDeepLinkListener_callback onDeepLink" );
                Log.APICallback("void AppEvents.setDeepLinkListener()",
                        "onDeepLink: " + uri
                );
                // The uri is final so the posted runnable can capture it and hand the same object
                // to the caller on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onDeepLink(uri);
                    }
                });
            }
        };

        DeepLinkAppEventManager.INSTANCE.setDeepLinkListener( cb );
    }
}
