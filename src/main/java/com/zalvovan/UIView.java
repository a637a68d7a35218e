/*
 * Shows a UI element identified by an integer location through the UIViewManager singleton and
 * relays its lifecycle events to the caller. When ActivityManager has no Activity, show reports
 * onFailed at once on the calling thread and does nothing else. With a listener, a wrapper logs
 * each event and posts it to the main looper, so the caller receives onOpened, onClosed, onFailed
 * and onRewarded on the main thread. Without a listener, the manager gets null and those events
 * are not logged here.
 */
package com.zalvovan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.UIViewManager;

/**
 * <font color="#FF0000">※ 해당 클래스의 사용은 권장하지 않습니다.</font>
 */
@Deprecated
public class UIView {
    private static final String TAG = UIView.class.getName();

    /**
     * Events raised while the UI element runs; when and in what order they arrive is decided by
     * UIViewManager.
     */
    public interface UIViewListener {
        /**
         * UI 연출물의 열기가 시작될 때 호출된다.<br>
         */
        void onOpened();

        /**
         * UI 연출물의 닫기가 되었을 때 호출된다.<br>
         */
        void onClosed();

        /**
         * UI 연출물의 실행/닫기 중 오류가 발생했을 때 호출된다.<br>
         */
        void onFailed();

        /**
         * UI 연출물이 요구하는 조건을 모두 수행했을 때 호출된다.<br>
         */
        void onRewarded();
    }

    /**
     * UI를 노출한다.<br>
     * listener는 필수사항이 아니므로 지정하지 않아도 show는 실행된다.<br>
     *
     * @param location 노출할 UI ID.<br>
     * @param listener 해당 API 호출 이벤트의 결과 Callback을 수신하기 위한 리스너
     */
    public static void show(final int location, UIViewListener listener) {
        String params = "Parameters\n" +
                "location : " + location + "\n" +
                "listener : " + listener;
        Log.APICalled("void UiView.show()", params);
        Log.d(TAG, params);

        // Only the presence of an Activity is checked; the Activity itself is not passed to the
        // manager.
        Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session is not created. call API\n" +
                    "boolean Session.createSession(Activity activity)");
            String callback = "UiView.show_callback onFailed";
            Log.d(TAG, callback);
            Log.APICallback("void UiView.show()", "Activity is null\nonFailed");
            if(listener != null) {
                listener.onFailed();
            }
            return;
        }

        // The wrapper is built even when listener is null, but it is only used by the branch below
        // that has a listener.
        final UIViewListener uiViewListener = new UIViewListener() {
            @Override
            public void onOpened() {
                String callback = "UiView.show_callback onOpened";
                Log.d(TAG, callback);
                Log.APICallback("void UiView.show()", "onOpened");
                // A new main-looper Handler is created for each event. post queues the call even
                // when already on the main thread, so the listener runs in a later loop pass.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onOpened();
                        }
                    }
                });
            }

            @Override
            public void onClosed() {
                String callback = "UiView.show_callback onClosed";
                Log.d(TAG, callback);
                Log.APICallback("void UiView.show()", "onClosed");
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onClosed();
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                String callback = "UiView.show_callback onFailed";
                Log.d(TAG, callback);
                Log.APICallback("void UiView.show()", "onFailed");
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onFailed();
                        }
                    }
                });
            }

            @Override
            public void onRewarded() {
                String callback = "UiView.show_callback onRewarded";
                Log.d(TAG, callback);
                Log.APICallback("void UiView.show()", "onRewarded");
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onRewarded();
                        }
                    }
                });
            }
        };

        // With no listener the manager receives null, so events are neither forwarded nor logged
        // by this class.
        if(listener == null) {
            UIViewManager.getInstance().show(location, null);
        } else {
            UIViewManager.getInstance().show(location, uiViewListener);
        }
    }
}
