/*
 * Bridges a native game layer to the NmssSa singleton. Init and TestInit queue the SDK's init on
 * the main looper and pass the shared detection callback. StartGame, GetCertValue, OnPause and
 * OnResume call the singleton directly on the caller's thread. Results go back to native code
 * through the private native methods. The singleton must have been initialised before the other
 * calls can rely on it, so the queued init has to run before them.
 */
package com.evbenix.ZalvovanSSecurity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import nmss.app.NmssSa;
import nmss.app.NmssSvByte;
import nmss.app.NmssSvDouble;
import nmss.app.NmssSvFloat;
import nmss.app.NmssSvInt;
import nmss.app.NmssSvLong;
import nmss.app.NmssSvShort;

public class ZalvovanSUE4Security {
    private final String TAG = "UE4";

    /**
     * Runs on each detection notification. It first switches off the SDK's message box, then logs
     * the code, and forwards the code to native code only in one case.
     */
    NmssSa.DetectCallBack NmssDetectCallBack = new NmssSa.DetectCallBack() {
        @Override
        public void onDetectNotify(int codeNotify, String valueNotify) {
            // 콜백 초기화
            InitCallbackStrings();

            Log.i(TAG, "NmssDetectCallBack " + "code: " + codeNotify);

            // Only code 4 reaches native code; every other code is just logged.
            if (codeNotify == 4) {
                nativeDetectCallBackResult(codeNotify);
            }
        }
        @Override
        public void InitCallbackStrings() {
            Log.i(TAG, "InitCallbackStrings");
            // 다이얼로그 박스를 끄면 onDetectNotify 에 파라미터가 전달 됩니다.
            NmssSa.getInstObj().SetMessageBoxOff();
        }
    };

    /**
     * On a touch-down it hands the x and y coordinates to GetPoint. Returning false leaves the
     * event unconsumed, so it still reaches the view's own handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                Log.d(TAG, "Zalvovan Security onTouch X : " + x);
                Log.d(TAG, "Zalvovan Security onTouch Y : " + y);
                NmssSa.getInstObj().GetPoint(x, y);
            }
            return false;
        }
    };

    /**
     * Queues one runnable on the main looper with zero delay, so the steps run in order on the
     * main thread: init with the callback, then run with the user ID, then a version log. init
     * always comes before run.
     */
    public void TestInit(Activity activity, String userID) {
        Log.i(TAG, "Called Security TestInit");

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                NmssSa.getInstObj().init(activity, NmssDetectCallBack);
                Log.i(TAG, "end Security TestInit");

                Log.i(TAG, "start Security run");
                NmssSa.getInstObj().run(userID);
                Log.i(TAG, "end Security run");

                String strSecurityVersion = NmssSa.getInstObj().getVersion();
                Log.i(TAG, "Security version : " + strSecurityVersion);
            }
        }, 0);
    }

    public void Init(Activity activity) {
        Log.i(TAG, "Security Init");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                NmssSa.getInstObj().init(activity, NmssDetectCallBack);
            }
        }, 0);
        // Called on the caller's thread right after posting. Native code is told of Init before
        // the queued init has run.
        nativeInitResult();
    }

    /**
     * The user ID is passed to run as given. Native code is notified only after run returns.
     */
    public void StartGame(String strUserID) {
        Log.i(TAG, "Security StartGame : " + strUserID);
        NmssSa.getInstObj().run(strUserID);
        nativeStartGameResult();
    }

    public void GetCertValue(String strInterface) {
        Log.i(TAG, "Security GetCertValue serverToken : " + strInterface);
        // The argument is passed straight to the SDK, and the string it returns is handed to
        // native code unchanged.
        String strCertValue = NmssSa.getInstObj().getCertValue(strInterface);
        Log.i(TAG, "Security GetCertValue strCertValue : " + strCertValue);
        nativeGetCertValueResult(strCertValue);
    }

    public void OnPause(){
        NmssSa.getInstObj().onPause();
    }

    public void OnResume(){
        NmssSa.getInstObj().onResume();
    }

    public void DetectAppFalsification(){
        String strSecurityVersion = NmssSa.getInstObj().getVersion();
        Log.i(TAG, strSecurityVersion);
        // Logs the SDK version first, then calls the integrity check, then notifies native code
        // once the call returns.
        NmssSa.getInstObj().detectApkIntgError(true, true);
        nativeDetectAppFalsificationResult();
    }

    private void testSecureValue() {
        // 보안 변수 class별 동작 테스트를 위한 소스입니다.
        // 각 변수별로 동작 결과를 확인합니다..
        // 연산만 수행됐지만, 원래의 값이 유지되는지(유지되고 있으면 예제의 값이 위변조 되었음) 테스트 한다.
        NmssSvByte resultByte = new NmssSvByte();
        // Each block sets, adds and subtracts, then reads the value back; the expected byte result
        // is 10 + 5 - 2 = 13.
        resultByte.set((byte)10);
        resultByte.add((byte)5);
        resultByte.sub((byte)2);
        Log.d("NmssSvExam", "resultByte : " + String.valueOf(resultByte.get()));
        // Each wrapper is released once its value has been logged.
        resultByte.release();

        NmssSvShort resultShort = new NmssSvShort();
        resultShort.set((short)1000);
        resultShort.add((short)500);
        resultShort.sub((short)200);
        Log.d("NmssSvExam", "resultShort : " + String.valueOf(resultShort.get()));
        resultShort.release();

        NmssSvInt resultInt = new NmssSvInt();
        // The expected int result is 1000000000 + 500000000 - 200000000 = 1300000000. The largest
        // intermediate, 1500000000, is still below Integer.MAX_VALUE (2147483647).
        resultInt.set((int)1000000000);
        resultInt.add((int)500000000);
        resultInt.sub((int)200000000);
        Log.d("NmssSvExam", "resultInt : " + String.valueOf(resultInt.get()));
        resultInt.release();

        NmssSvLong resultLong = new NmssSvLong();
        // The expected long result is 1300000000000000000, well within the long range.
        resultLong.set((long)1000000000000000000L);
        resultLong.add((long)500000000000000000L);
        resultLong.sub((long)200000000000000000L);
        Log.d("NmssSvExam", "resultLong : " + String.valueOf(resultLong.get()));
        resultLong.release();

        NmssSvFloat resultFloat = new NmssSvFloat();
        // The float and double cases should give about 13.1. Binary rounding may show a slightly
        // different last digit.
        resultFloat.set((float)10.1f);
        resultFloat.add((float)5.1f);
        resultFloat.sub((float)2.1f);
        Log.d("NmssSvExam", "resultFloat : " + String.valueOf(resultFloat.get()));
        resultFloat.release();

        NmssSvDouble resultDouble = new NmssSvDouble();
        resultDouble.set(10.1);
        resultDouble.add(5.1);
        resultDouble.sub(2.1);
        Log.d("NmssSvExam", "resultDouble : " + String.valueOf(resultDouble.get()));
        resultDouble.release();
    }

    /* Native method */
    private native void nativeDetectAppFalsificationResult();
    private native void nativeDetectCallBackResult(int code);
    private native void nativeGetCertValueResult(String strCertValue);
    private native void nativeInitResult();
    private native void nativeStartGameResult();
}
