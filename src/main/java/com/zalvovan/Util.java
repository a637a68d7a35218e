package com.zalvovan;

import android.content.Context;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

public class Util {
    public interface AdvertisingIdListener {
        void onAdvertisingId(String advertisingId);
    }

    private static final String TAG = Util.class.getName();

    /**
     * 현재 디바이스에 대한 Time Zone을 설정된 formatting 형태로 응답하는 함수.<br>
     *
     * @return TimeZone을 포함한 형태의 문자열.
     */
    public static String getTimeZone() {
        Log.APICalled("String Util.getTimeZone()", null);

        String timeZone = Utils.getTimeZoneOnLog();

        String result = "timeZone : " + timeZone;
        Log.d(TAG, result);
        Log.APIReturn("String Util.getTimeZone()", result);
        return timeZone;
    }

    /**
     * 네트마블 S SDK에서 각 단말기를 구분하기 위한 식별자를 응답하는 함수.<br>
     *
     * @return 네트마블 S에서 식별가능한 Device Key<br>
     * NMDeviceKey Call 실패 시, null 값을 응답.
     */
    public static String getNMDeviceKey() {
        Log.APICalled("String Util.getNMDeviceKey()", null);

        // Needs the application context that ActivityManager holds after session creation; without
        // it the method logs a warning and returns null.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context == null) {
            Log.e(TAG, "context is null");
            Log.w(TAG, "Maybe Session.createSession(Activity activity) not called");
            Log.APIReturn("String Util.getNMDeviceKey()", null);
            return null;
        }

        String nmDeviceKey = Utils.getAndroidID(context);

        String result = "NMDeviceKey : " + nmDeviceKey;
        Log.d(TAG, result);
        Log.APIReturn("String Util.getNMDeviceKey()", result);
        return nmDeviceKey;
    }

    /**
     * 네트마블 S SDK에서 각 단말기의 광고 아이디를 응답하는 함수.<br>
     *
     * @param listener 결과 값을 받기위한 리스너
     */
    public static void getAdvertisingId(AdvertisingIdListener listener) {
        Log.APICalled("String Util.getAdvertisingId()", null);

        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context == null) {
            Log.e(TAG, "context is null");
            Log.w(TAG, "Maybe Session.createSession(Activity activity) not called");
            Log.APIReturn("String Util.getAdvertisingId()", null);
            return;
        }

        Utils.getAdvertisingId(context, advertisingId -> {
            // A null listener also skips logging the result, so nothing is recorded for that call.
            if (listener != null) {
                String result = "AdvertisingId : " + advertisingId;
                Log.d(TAG, result);
                Log.APIReturn("String Util.getAdvertisingId()", result);
                listener.onAdvertisingId(advertisingId);
            }
        });
    }
}
