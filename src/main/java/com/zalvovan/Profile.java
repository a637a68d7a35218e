/*
 * Static entry points for setting and reading user tags and the character ID, each of which logs
 * its arguments and hands the work to the ProfileImpl singleton. The tag calls need an Activity
 * from ActivityManager. When there is none, they build a failure Result and call the caller's
 * listener at once on the calling thread, without contacting ProfileImpl. Otherwise they pass
 * ProfileImpl a wrapping listener that logs the callback and forwards it to the caller's listener
 * on that Activity's UI thread. setCharacterID skips the Activity check and delegates directly.
 */
package com.zalvovan;

import android.app.Activity;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.profile.ProfileImpl;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private static final String TAG = Profile.class.getName();

    /**
     * 인게임 닉네임에 대한 태그 정보 설정<br>
     *
     * @param tag 태그를 설정하고자 하는 유저의 게임 내 닉네임.<br>
     * @param listener 결과값을 반환 받기 위한 리스너
     */
    public static void setTag(String tag, SetTagListener listener) {
        // The listener may be null; the request still goes to ProfileImpl and only the forwarding
        // to the caller is skipped.
        String params = "Parameters\n" +
                "tag: " + tag + ",listener : " + listener;
        Log.APICalled("void Profile.setTag()", params);
        Log.d(TAG, params);

        // The Activity is read once here and captured by the wrapper, so the callback runs on this
        // Activity's UI thread even if ActivityManager later holds another one.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // This failure path calls the listener synchronously on the caller's thread, unlike
            // the normal path, which always goes through runOnUiThread.
            final Result result =
                    new Result(196610, "Activity is null");
            String callback = result.toString();
            Log.d(TAG, "setTag_callback " + callback);
            Log.APICallback("void Profile.setTag()", callback);
            if(listener != null) {
                listener.onReceived(result);
            }
            return;
        }

        // The wrapper is handed to ProfileImpl even when listener is null, so every result is
        // logged either way.
        final SetTagListener setTagListener = new SetTagListener() {
            @Override
            public void onReceived(Result result) {
                String callback = result.toString();
                Log.d(TAG, "setTag_callback " + callback);
                Log.APICallback("void Profile.setTag()", callback);
                if (listener != null) {
                    // runOnUiThread runs the listener at once if the result arrives on the UI
                    // thread and queues it otherwise.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result);
                        }
                    });
                }
            }
        };

        ProfileImpl.getInstance().setTag(tag, setTagListener);
    }

    /**
     * 캐릭터 ID에 대한 태그 정보 설정<br>
     *
     * @param tag         태그를 설정하고자 하는 유저의 게임 내 닉네임.<br>
     * @param characterID 설정하고자 하는 캐릭터 ID
     * @param listener    결과값을 반환 받기 위한 리스너
     */
    public static void setTag(String tag,
                              String characterID,
                              SetTagListener listener) {
        // Same flow as the single-argument setTag, with characterID logged alongside the tag and
        // passed to ProfileImpl unchanged.
        String params = "Parameters\n" +
                "tag : " + tag + ", characterID: " + characterID + ",listener : " + listener;
        Log.APICalled("void Profile.setTag()", params);
        Log.d(TAG, params);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result =
                    new Result(196610, "Activity is null");
            String callback = result.toString();
            Log.d(TAG, "setTag_callback " + callback);
            Log.APICallback("void Profile.setTag()", callback);
            if(listener != null) {
                listener.onReceived(result);
            }
            return;
        }

        final SetTagListener setTagListener = new SetTagListener() {
            @Override
            public void onReceived(Result result) {
                String callback = result.toString();
                Log.d(TAG, "setTag_callback " + callback);
                Log.APICallback("void Profile.setTag()", callback);
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result);
                        }
                    });
                }
            }
        };

        ProfileImpl.getInstance().setTag(tag, characterID, setTagListener);
    }

    /**
     * 유저의 계정 정보에 설정된 태그 정보 요청<br>
     *
     * @param listener 결과값을 반환 받기 위한 리스너
     */
    public static void requestMyTag(RequestMyTagListener listener) {
        String params = "Parameters\n" +
                "listener : " + listener;
        // The API log entry for this call is labelled requestMyProfile, so search the log by that
        // name.
        Log.APICalled("void Profile.requestMyProfile()", params);
        Log.d(TAG, params);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            String callback = result.toString();
            Log.d(TAG, "requestMyTag_callback " + callback);
            Log.APICallback("void Profile.requestMyProfile()", callback);
            if(listener != null) {
                // On failure the listener gets an empty list rather than null, so callers can
                // iterate tagList without a null check in this case.
                listener.onReceived(result, new ArrayList<String>());
            }
            return;
        }

        final RequestMyTagListener requestMyTagListener = new RequestMyTagListener() {
            @Override
            public void onReceived(Result result, List<String> tagList) {
                // The result and the tag list go into one log entry; the same list reference is
                // then passed on to the listener.
                String callback = result + "\n" +
                        "tagList : " + tagList;
                Log.d(TAG, "requestMyTag_callback " + callback);
                Log.APICallback("void Profile.requestMyProfile()", callback);
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, tagList);
                        }
                    });
                }
            }
        };

        ProfileImpl.getInstance().requestMyTag(requestMyTagListener);
    }

    /**
     * 캐릭터 ID에 설정된 태그 정보 요청<br>
     *
     * @param characterID 태그 요청을 하고자 하는 캐릭터 ID.
     * @param listener    결과값을 반환 받기 위한 리스너
     */
    public static void requestMyTag(String characterID, RequestMyTagListener listener) {
        // Mirrors the no-argument requestMyTag, but asks ProfileImpl for the tags of the given
        // characterID.
        String params = "Parameters\n" +
                "characterID : " + characterID + ",listener  : " + listener;
        Log.APICalled("void Profile.requestMyProfile()", params);
        Log.d(TAG, params);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            String callback = result.toString();
            Log.d(TAG, "requestMyTag_callback " + callback);
            Log.APICallback("void Profile.requestMyProfile()", callback);
            if(listener != null) {
                listener.onReceived(result, new ArrayList<String>());
            }
            return;
        }

        final RequestMyTagListener requestMyTagListener = new RequestMyTagListener() {
            @Override
            public void onReceived(Result result, List<String> tagList) {
                String callback = result + "\n" +
                        "tagList : " + tagList;
                Log.d(TAG, "requestMyTag_callback " + callback);
                Log.APICallback("void Profile.requestMyProfile()", callback);
                if (listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, tagList);
                        }
                    });
                }
            }
        };

        ProfileImpl.getInstance().requestMyTag(characterID, requestMyTagListener);
    }

    /**
     * 캐릭터ID 값을 설정한다.<br>
     *
     * @param characterID 설정하고자 하는 캐릭터ID
     */
    public static void setCharacterID(String characterID) {
        // Takes no listener and does not require an Activity; the ID goes straight to ProfileImpl
        // after logging.
        String params = "Parameters\n" +
                "characterID: " + characterID;
        Log.APICalled("void Profile.setCharacterID()", params);
        Log.d(TAG, params);

        ProfileImpl.getInstance().setCharacterID(characterID);
    }

    /**
     * setTag() 함수의 CallBack을 수신하기 위한 리스너.
     */
    public interface SetTagListener {
        /**
         * setTag() 함수의 Callback으로 호출됨
         *
         * @param result 결과값
         */
        void onReceived(Result result);
    }

    /**
     * requestMyTag() 함수의 CallBack을 수신하기 위한 리스너.
     */
    public interface RequestMyTagListener {
        /**
         * requestMyTag() 함수의 Callback으로 호출됨
         *
         * @param result  결과값
         * @param tagList 설정된 태그 목록
         */
        void onReceived(Result result, List<String> tagList);
    }
}
