package com.zalvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 세션 API 를 제공합니다. 실제 처리는 SessionImpl, ChannelManager 등에 위임합니다.
 * */
public class Session {

    static private final String TAG = Session.class.getName();

    /**
     * {@link #createSession(Activity, CreateSessionListener)} 에 전달한 콜백
     * 객체의 onComplete(Result result) 메소드를 호출할 때 {@link Result} error code가 됩니다.
     */
    public interface CreateSessionListener {
        /**
         * Session 생성 시 호출되는 콜백입니다.
         * SDK를 초기화하지 못한 경우에는 {@link Result} error code가 전달됩니다.<br>
         * (configuration 설정이 잘못된 경우 등)<br>
         *
         * @param result {@link Result} 형식. {@link Result} error code 테이블
         */
        void onComplete(Result result);
    }

    /**
     * {@link #signIn(SignInListener)} 에 전달한 콜백 객체의 onSignIn(Result
     * result) 메소드를 호출할 때 {@link Result} error code가 됩니다.
     *
     * @see SignInListener
     */
    public interface SignInListener {
        /**
         * 로그인 및 신규 사용자 등록 시 호출되는 콜백입니다.
         *
         * @param result {@link Result} SignIn 결과 값입니다.
         */
        void onSignIn(Result result);
    }

    /**
     * {@link #setChannelSignInListener(ChannelSignInListener)} 에 전달한 콜백 객체의
     * onChannelSignIn(Result result, String channel) 메소드를 호출할 때 {@link Result} error code 가
     * 됩니다.
     */
    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channel);
    }

    /**
     * {@link #connectToChannel(String, ConnectToChannelListener)} 에 전달한 콜백 객체의
     * onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList)
     * 메소드를 호출할 때 {@link Result} error code 가 됩니다.
     */
    public interface ConnectToChannelListener {
        /**
         * 채널 계정 연결 시도시 호출되는 콜백입니다.
         *
         * @param result                    {@link Result} 입니다. {@link Result} 테이블.
         * @param channelConnectOptionList {@link ChannelConnectOption} 목록입니다.
         */
        void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    /**
     * {@link #selectChannelConnectOption(ChannelConnectOption, SelectChannelConnectOptionListener)} 에
     * 전달한 콜백 객체의 onSelect(Result result) 메소드를 호출할 때 {@link Result} error code 가
     * 됩니다.
     */
    public interface SelectChannelConnectOptionListener {
        /**
         * 채널 계정 연결 선택 시 호출되는 콜백입니다.
         *
         * @param result {@link Result} 입니다. {@link Result} 테이블.
         */
        void onSelect(Result result);
    }

    /**
     * {@link #disconnectFromChannel(String, DisconnectFromChannelListener)} 에 전달한
     * 콜백 객체의 onDisconnect(Result result) 메소드를 호출할 때 {@link Result} error code
     * 가 됩니다.
     *
     * @see Session#getConnectedChannelsByAuthServer
     */
    public interface DisconnectFromChannelListener {
        /**
         * 채널 계정 연결 해제 시 호출되는 콜백입니다.
         *
         * @param result {@link Result} 입니다. {@link Result} 테이블.
         */
        void onDisconnect(Result result);
    }

    /**
     * {@link #issueOTP(IssueOTPListener)} 에 전달한 콜백 객체의 onIssue(Result
     * result, String OTP, List<OTPAuthenticationHistory>
     * OTPAuthenticationHistoryList) 메소드를 호출할 때 {@link Result} error code가 됩니다.
     */
    public interface IssueOTPListener {

        /**
         * @param result                       {@link Result} 입니다. {@link Result} 테이블.
         * @param OTP                          발급된 OTP값입니다.
         * @param OTPAuthenticationHistoryList 인증 OTP History 목록입니다. {@link OTPAuthenticationHistory}
         *                                     참조
         */
        void onIssue(Result result, String OTP, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList);
    }

    /**
     * OTP 유효 시간.
     */
    static public int OTP_LIFE_CYCLE = 180;
    /**
     * OTP 길이.
     */
    static public int OTP_LENGTH = 8;
    /**
     * OTP 이력 정보 목록 기간.
     */
    static public int OTP_HISTORY_PERIOD = 30;
    /**
     * 채널 연동 사용 여부에 따른 정보 올림 사용 유무<br>
     * 동일 게임에 채널 연동을 사용하는 계정과 사용하지 않는 계정이 존재할 경우, 채널 연동을 사용하지 않는 계정의 경우 수정된 정보만 올림
     */
    static public boolean USE_CHANNEL_CONNECTION_MODIFIED = false;

    /**
     * OTP를 발행하며, 서버로부터 OTP 및 OTP History 목록을 받아옵니다.<br>
     * {@link IssueOTPListener}의 onIssue(Result result, String OTP,
     * List<OTPAuthenticationHistory> OTPAuthenticationHistoryList)을 통해 결과값을 전달. <br>
     * {@link #createSession(Activity)} 호출 후에 사용해야 합니다.
     *
     * @param l {@link IssueOTPListener}에 오버라이드한 콜백 객체.
     */
    public void issueOTP(final IssueOTPListener l) {
        // The listener is logged through its toString, so the parameter log shows the callback
        // object's identity.
        String param = "Parameters\n" + "listener : " + l;
        Log.APICalled("void Session.issueOTP()", param);
        Log.d(TAG, param);
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, -106003, "Activity is null");
            String message = result.toString();
            Log.d(TAG, "issueOTP_callback " + message);
            Log.APICallback("void Session.issueOTP()", message);

            CoreLogger.d("[issueOTP] " + message);
            if (l != null) {
                // Placeholder values stand in for the OTP and history on failure, so the caller's
                // callback receives an empty string and an empty list, never nulls.
                l.onIssue(result, new String(), new ArrayList<OTPAuthenticationHistory>());
            }
            return;
        }

        sessionImpl.issueOTP(
                new IssueOTPListener() {
                    @Override
                    public void onIssue(final Result result,
                                        final String OTP,
                                        final List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
                        String message = result + " OTP : " + OTP + ", " + "OTPAuthenticationHistoryList : " + OTPAuthenticationHistoryList;
                        Log.d(TAG, "issueOTP_callback " + message);
                        Log.APICallback("void Session.issueOTP()", message);
                        CoreLogger.d("[issueOTP] " + message);

                        if (l != null) {
                            // The activity captured at call time is used to post to the UI thread,
                            // so a later setActivity does not change where this result is
                            // delivered.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    l.onIssue(result, OTP, OTPAuthenticationHistoryList);
                                }
                            });
                        }

                    }
                }
        );
    }

    /**
     * OTP를 통해 해당 OTP를 발행한 유저의 상세 정보를 서버에 요청합니다.<br>
     *
     * @param OTP 사용자가 입력한 OTP 번호<br>
     * @param l   {@link RequestOTPInfoListener}에 오버라이드한 콜백 객체.
     */
    public void requestOTPInfo(final String OTP, final RequestOTPInfoListener l) {
        String param = "Parameters\n" + "OTP : " + OTP + ", listener : " + l;
        Log.APICalled("void Session.requestOTPInfo()", param);
        Log.d(TAG, param);
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, -107003, "Activity is null");
            String message = result.toString();
            Log.d(TAG, "requestOTP_callback " + message);
            Log.APICallback("void Session.requestOTPInfo()", message);

            CoreLogger.d("[requestOTPInfo] " + message);

            if (l != null) {
                // Default OTPInfo and RestrictOTPInput objects (empty strings, zero count, empty
                // list) are passed so the caller never has to null-check them on the error path.
                l.onReceived(result, new OTPInfo(), new RestrictOTPInput());
            }
            return;
        }

        sessionImpl.requestOTPInfo(OTP, new RequestOTPInfoListener() {
            @Override
            public void onReceived(final Result result, final OTPInfo OTPInfo, final RestrictOTPInput restrictOTPInput) {
                String message = result + " OTPInfo : " + OTPInfo + " RestrictOTPInput : " + restrictOTPInput;
                Log.d(TAG, "requestOTPInfo_callback " + message);
                Log.APICallback("void Session.requestOTPInfo()", message);
                CoreLogger.d("[requestOTPInfo] " + message);
                if (l != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            l.onReceived(result, OTPInfo, restrictOTPInput);
                        }
                    });
                }
            }
        });
    }

    /**
     * OTP를 통해 OTP를 발행한 유저의 Player ID 복사를 서버에 요청합니다.<br>
     *
     * @param OTP OTP 발행을 요청한 사용자의 OTP 번호<br>
     * @param l   {@link CopyPlayerIDWithOTPListener}에 오버라이드한 콜백 객체.
     */
    public void copyPlayerIDWithOTP(final String OTP, final CopyPlayerIDWithOTPListener l) {
        String param = "Parameters\n" + "OTP : " + OTP + ", listener : " + l;
        Log.APICalled("void Session.copyPlayerIDWithOTP()", param);
        Log.d(TAG, param);
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, -108003, "Activity is null");
            String message = result.toString();
            Log.d(TAG, "copyPlayerIDWithOTP_callback " + message);
            Log.APICallback("void Session.copyPlayerIDWithOTP()", message);

            CoreLogger.d("[copyPlayerIDWithOTP] " + message);

            if (l != null) {
                l.onCopy(result, new RestrictOTPInput());
            }
            return;
        }

        sessionImpl.copyPlayerIDWithOTP(OTP, new CopyPlayerIDWithOTPListener() {
            @Override
            public void onCopy(final Result result, final RestrictOTPInput restrictOTPInput) {
                String message = result + " RestrictOTPInput : " + restrictOTPInput;
                // Only the result goes into the debug log here, while the callback log message
                // also holds restrictOTPInput.
                Log.d(TAG, "copyPlayerIDWithOTP_callback " + result);
                Log.APICallback("void Session.copyPlayerIDWithOTP()", message);
                CoreLogger.d("[copyPlayerIDWithOTP] " + message);
                if (l != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            l.onCopy(result, restrictOTPInput);
                        }
                    });
                }
            }
        });
    }

    private Session() {

    }

    /**
     * SDK를 초기화합니다. 설정을 읽을 수 없는 경우 false를 반환합니다.<br>
     * 이미 생성된 경우에는 true를 반환합니다.<br>
     *
     * @param activity 생성된 activity. null 이면 실패합니다.
     * @return 성공 시 true, 실패 시 false.
     */
    public static boolean createSession(final Activity activity) {
        String param = "Parameters\n" + "activity : " + activity;
        Log.APICalled("boolean Session.createSession()", param);
        android.util.Log.d(TAG, param);

        // Only the flag is checked here, so a session whose async initialization is still running
        // or has failed still returns true.
        if (isCreateSession) {
            android.util.Log.w(TAG, "Already created");
            android.util.Log.d(TAG, "return true");
            Log.APIReturn("boolean Session.createSession()", "return true");
            return true;
        }

        Result result = initialize(activity, null);
        if (result.isSuccess() == false) {
            android.util.Log.e(TAG, result.getMessage());
            Log.APIReturn("boolean Session.createSession()", result.getMessage() + " return false");
            return false;
        } else {
            Log.d(TAG, "return true");
            Log.APIReturn("boolean Session.createSession()", "return true");
            return true;
        }
    }

    /**
     * SDK를 초기화합니다. 설정을 읽을 수 없는 경우 {@link CreateSessionListener} 의 result 값에 에러 정보가 전달됩니다.<br>
     *
     * @param activity 생성된 Activity. null 이면 실패합니다.
     * @param l        {@link CreateSessionListener}에 오버라이드한 콜백 객체.
     */
    public static void createSession(final Activity activity, final CreateSessionListener l) {
        String param = "Parameters\n" + "activity : " + activity + "\n" + "listener : " + l;
        Log.APICalled("void Session.createSession()", param);
        android.util.Log.d(TAG, param);

        CreateSessionListener listener = new CreateSessionListener() {
            @Override
            public void onComplete(final Result result) {
                if (result.isSuccess()) {
                    android.util.Log.d(TAG, result.toString());
                } else {
                    android.util.Log.e(TAG, result.toString());
                }
                Log.APICallback("void Session.createSession()", result.toString());


                if (l != null) {
                    l.onComplete(result);
                }
            }

        };
        SessionImpl sessionImpl = SessionImpl.getInstance();
        SessionStatus status = sessionImpl.getStatus();

        // A status past INITIALIZING means initialization has already finished, so the caller is
        // told it succeeded instead of initializing again.
        if (isCreateSession && status.compare(SessionStatus.INITIALIZING) > 0) {
            Result result = new Result(0, "Success");
            android.util.Log.w(TAG, "Already created");
            listener.onComplete(result);
            return;
        } else if (isCreateSession && status == SessionStatus.INITIALIZING) {
            Result result;
            result = new Result(196614, -100103, "Already API called : createSession");
            listener.onComplete(result);
            return;
        } else if (isCreateSession && status == SessionStatus.NONE) {
            android.util.Log.d(TAG, "Retry to get zalvovanS constants.");
            sessionImpl.requestGc2(listener);
            return;
        }

        // Failures found here are reported through the listener right away. On success the
        // listener is handed to SessionImpl.initialize, which delivers the completion later.
        Result result = initialize(activity, listener);
        if (result.isSuccess() == false) {
            listener.onComplete(result);
        }
    }

    /**
     * volatile, because getInstance and the instance APIs can read this flag on threads other than
     * the one that set it in initialize.
     */
    private static volatile boolean isCreateSession;

    /**
     * Steps run in a fixed order: store the activity, load plugins, then read and adjust the
     * configuration, then validate. Plugins load before the XML is read and the channel
     * configuration is checked. Validation only makes sense once every configuration step above it
     * has run.
     */
    private static Result initialize(final Activity activity, final CreateSessionListener l) {

        if (activity == null) {
            return new Result(196610, -100003, "Activity is null. init fail");
        }

        ActivityManager.getInstance().setActivity(activity);

        com.zalvovan.core.ClassLoader.getInstance().loadPlugin(activity);

        ConfigurationImpl configuration = ConfigurationImpl.getInstance();
        configuration.initWithXml();
        configuration.disableUseLogIfRealZone();
        configuration.setDefaultLanguage();
        configuration.checkDynamicConfiguration();
        configuration.print();

        ChannelManager channelManager = ChannelManager.getInstance();
        channelManager.print();

        if (configuration.checkConfiguration() == false) {
            // The stored activity is cleared on a configuration failure, so the instance APIs see
            // a null activity and fail with "Activity is null" instead of running on a
            // half-initialized SDK.
            ActivityManager.getInstance().setActivity(null);
            return new Result(196610, -100101, "Configuration setting is fail. Check nmconfiguration.xml");
        }

        if (channelManager.checkConfiguration() == false) {
            ActivityManager.getInstance().setActivity(null);
            return new Result(196610, -100102, "Channel Configuration setting is fail");
        }

        // The flag is set only after both checks pass. A failed initialize therefore leaves
        // getInstance returning null and lets createSession be retried.
        isCreateSession = true;
        SessionImpl sessionImpl = SessionImpl.getInstance();
        sessionImpl.initialize(l);

        return new Result(0, "Success");
    }

    /**
     * Holder idiom: the single Session is built on first access to SessionHolder, and the JVM's
     * class initialization makes that thread-safe.
     */
    private static class SessionHolder {
        static final Session instance = new Session();
    }

    /**
     * 세션을 가져옵니다.
     *
     * @return 세션이 생성된 경우 같은 객체를 반환하며, 생성되지 않았다면 null 을 반환합니다.
     */
    public static Session getInstance() {
        // Callers get null until createSession has succeeded, so every instance method is
        // reachable only after initialization.
        if (isCreateSession) {
            return SessionHolder.instance;
        }

        Log.e(TAG, "Session has not been created yet. call API. boolean createSession(Activity activity)");
        return null;
    }

    /**
     * 로그인을 수행하고 결과를 콜백으로 전달합니다.<br>
     *
     * @param l {@link SignInListener}에 오버라이드한 콜백 객체. null과 비교하여 유효한지 체크.
     */
    public void signIn(final SignInListener l) {
        String param = "Parameters\n" + "listener : " + l;
        Log.APICalled("void Session.signIn()", param);
        Log.d(TAG, param);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, -101003, "Activity is null");
            String message = result.toString();
            Log.d(TAG, "signIn_callback " + message);
            Log.APICallback("void Session.signIn()", message);

            CoreLogger.d("[signIn] " + message);

            if (l != null) {
                l.onSignIn(result);
            }
            return;
        }

        SessionImpl.getInstance().signIn(new SignInListener() {
            @Override
            public void onSignIn(final Result result) {
                String message = result.toString();
                Log.d(TAG, "signIn_callback " + message);
                Log.APICallback("void Session.signIn()", message);

                CoreLogger.d(message);

                if (l != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            l.onSignIn(result);
                        }
                    });
                }
            }
        }, false);
    }

    /**
     * 채널 계정 서버 로그인 결과 전달 객체를 설정합니다.<br>
     *
     * @param l {@link ChannelSignInListener}에 오버라이드한 콜백 객체. null과 비교하여 유효한지 체크.
     */
    public void setChannelSignInListener(final ChannelSignInListener l) {
        String param = "Parameters\n" + "listener : " + l;
        Log.APICalled("void Session.setChannelSignInListener()", param);
        Log.d(TAG, param);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, -116003, "Activity is null");
            String message = result + "\nchannel : null";
            Log.d(TAG, "setChannelSignInListener_callback " + message);
            Log.APICallback("void Session.setChannelSignInListener()", message);

            if (l != null) {
                // On this error path the channel argument is null, unlike the success path, which
                // passes the channel that was signed in.
                l.onChannelSignIn(result, null);
            }
            return;
        }

        // The wrapped listener is stored in ChannelManager and may fire many times. Each call is
        // posted to the activity captured when it was registered.
        ChannelSignInListener listener = new ChannelSignInListener() {
            @Override
            public void onChannelSignIn(final Result result, final String channel) {
                String message = result + "\nchannel : " + channel;
                Log.d(TAG, "setChannelSignInListener_callback " + message);
                Log.APICallback("void Session.setChannelSignInListener()", message);

                CoreLogger.d("[setChannelSignInListener] " + message);

                if (l != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            l.onChannelSignIn(result, channel);
                        }
                    });
                }
            }
        };

        ChannelManager channelManager = ChannelManager.getInstance();
        channelManager.setChannelSignInListener(listener);
    }

    /**
     * 현재 계정과 연결된 채널 정보를 조회합니다.<br>
     *
     * @return 연결된 채널 정보 문자열.
     */
    public String getConnectedChannelsByAuthServer() {
        Log.APICalled("String Session.getConnectedChannelsByAuthServer()", null);
        SessionImpl sessionImpl = SessionImpl.getInstance();
        // Returns whatever SessionImpl holds. No check is made that a session was created.
        String channels = sessionImpl.getConnectedChannelsByAuthServer();

        String message = "connectedChannelsByAuthServer : " + channels;
        Log.d(TAG, message);
        Log.APIReturn("String Session.getConnectedChannelsByAuthServer()", message);
        return channels;
    }

    /**
     * 외부의 채널 정보를 연동합니다. {@link ConnectToChannelListener#onConnect(Result,List)}
     * 을 통해 결과값을 전달. <br>
     *
     * @param channel 채널명입니다. ex) "facebook" or "amazon"
     * @param l       {@link ConnectToChannelListener}에 오버라이드한 콜백 객체.
     */
    public void connectToChannel(final String channel, final ConnectToChannelListener l) {
        String param = "Parameters\n" + "channel : " + channel + "\n" + "listener : " + l;
        Log.APICalled("void Session.connectToChannel()", param);
        Log.d(TAG, param);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, -102003, "Activity is null");
            // An empty option list is passed on failure so the caller can iterate over it without
            // a null check.
            List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();

            String message = result + "\nchannel : " + channel;
            Log.d(TAG, "connectToChannel_callback " + message);
            Log.APICallback("void Session.connectToChannel()", message);

            CoreLogger.d("[connectToChannel] " + message);

            if (l != null) {
                l.onConnect(result, channelConnectOptionList);
            }
            return;
        }

        ConnectToChannelListener connectToChannelCallbackListener = new ConnectToChannelListener() {
            @Override
            public void onConnect(final Result result, final List<ChannelConnectOption> channelConnectOptionList) {
                String message = channel + "\n" + result + "\nchannelConnectOptionList : " + channelConnectOptionList;
                Log.d(TAG, "connectToChannel_callback " + message);
                Log.APICallback("void Session.connectToChannel()", message);

                CoreLogger.d("[connectToChannel] " + message);

                if (l != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            l.onConnect(result, channelConnectOptionList);
                        }
                    });
                }
            }
        };

        ChannelManager channelManager = ChannelManager.getInstance();
        channelManager.connectToChannel(channel, connectToChannelCallbackListener);
    }

    /**
     * 채널 계정 연결 방법을 선택합니다.<br>
     *
     * @param option {@link ChannelConnectOption} 중 하나를 선택, 패러미터로 전달합니다.
     * @param l      {@link SelectChannelConnectOptionListener}에 오버라이드한 콜백 객체.
     */
    public void selectChannelConnectOption(final ChannelConnectOption option, final SelectChannelConnectOptionListener l) {
        String param = "Parameters\n" + "option : " + option + "\n" + "listener : " + l;
        Log.APICalled("void Session.selectChannelConnectOption()", param);
        Log.d(TAG, param);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, -103003, "Activity is null");
            String message = result.toString();
            Log.d(TAG, "selectChannelConnectOption_callback " + message);
            Log.APICallback("void Session.selectChannelConnectOption()", message);

            CoreLogger.d("[selectChannelConnectOption] " + message);

            if (l != null) {
                l.onSelect(result);
            }
            return;
        }

        SelectChannelConnectOptionListener listener = new SelectChannelConnectOptionListener() {
            @Override
            public void onSelect(final Result result) {
                String message = result.toString();
                Log.d(TAG, "selectChannelConnectOption_callback " + message);
                Log.APICallback("void Session.selectChannelConnectOption()", message);

                CoreLogger.d("[selectChannelConnectOption] " + message);

                if (l != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            l.onSelect(result);
                        }
                    });
                }
            }
        };

        // A null option is passed through with a null channel name instead of throwing here,
        // leaving ChannelManager to handle it.
        String channel = (option != null) ? option.getChannelName() : null;
        ChannelManager channelManager = ChannelManager.getInstance();
        channelManager.selectChannelConnectOption(channel, option, listener);
    }

    /**
     * 외부 채널 정보를 개별적으로 해제합니다.<br>
     *
     * @param channel 채널명입니다. ex) "facebook" or "amazon"
     * @param l       {@link DisconnectFromChannelListener}에 오버라이드한 콜백 객체.
     */
    public void disconnectFromChannel(final String channel, final DisconnectFromChannelListener l) {
        String param = "Parameters\n" + "channel : " + channel + "\n" + "listener : " + l;
        Log.APICalled("void Session.disconnectFromChannel()", param);
        Log.d(TAG, param);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, -104003, "Activity is null");
            String message = result.toString();
            Log.d(TAG, "disconnectFromChannel_callback " + channel + ", " + message);
            Log.APICallback("void Session.disconnectFromChannel()", message);

            CoreLogger.d("[disconnectFromChannel] " + message);

            if (l != null) {
                l.onDisconnect(result);
            }
            return;
        }

        DisconnectFromChannelListener disconnectFromChannelCallbackListener = new DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(final Result result) {
                String message = channel + ", " + result;
                Log.d(TAG, "disconnectFromChannel_callback " + message);
                Log.APICallback("void Session.disconnectFromChannel()", message);

                CoreLogger.d("[disconnectFromChannel] " + message);

                if (l != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            l.onDisconnect(result);
                        }
                    });
                }
            }
        };

        ChannelManager channelManager = ChannelManager.getInstance();
        channelManager.disconnectFromChannel(channel, disconnectFromChannelCallbackListener);
    }

    /**
     * 사용자가 속해있는 월드를 설정합니다.<br>
     * 설정한 값은 {@link #getWorld} 함수를 통해 확인할 수 있습니다.<br>
     *
     * @param worldID 문자열로 World 아이디.
     */
    public void setWorld(final String worldID) {
        String param = "Parameters\n" + "worldID : " + worldID;
        Log.APICalled("void Session.setWorld()", param);
        Log.d(TAG, param);

        // Handed straight to SessionImpl with no check. getWorld reads back what SessionImpl
        // stores.
        SessionImpl.getInstance().setWorld(worldID);
    }

    /**
     * 유저가 속해 있는 월드 정보를 조회합니다.<br>
     *
     * @return String형 World 아이디 값.
     */
    public String getWorld() {
        Log.APICalled("String Session.getWorld()", null);
        String world = SessionImpl.getInstance().getWorld();

        String message = "world : " + world;
        Log.d(TAG, message);
        Log.APIReturn("String Session.getWorld()", message);

        return world;
    }

    /**
     * 설정된 월드 정보를 삭제합니다.<br>
     */
    public void removeWorld() {
        Log.APICalled("void Session.removeWorld()", null);
        SessionImpl.getInstance().removeWorld();
    }

    /**
     * 세션을 초기화합니다.<br>
     */
    public void resetSession() {
        Log.APICalled("void Session.resetSession()", null);
        SessionImpl.getInstance().resetSession();
    }

    /**
     * 공용으로 사용하는 Activity를 설정합니다.
     *
     * @param activity Activity.
     */
    public void setActivity(final Activity activity) {
        String param = "Parameters\n" + "activity : " + activity;
        Log.APICalled("void Session.setActivity()", param);
        Log.d(TAG, param);

        // Replaces the activity that every later instance API captures for its UI-thread
        // callbacks. Passing null makes those APIs fail with "Activity is null".
        ActivityManager.getInstance().setActivity(activity);
    }

    /**
     * {@link Activity#onCreate(Bundle)} 호출 시기에 실행합니다.<br>
     * {@link Activity#startActivity(Intent)} 또는 {@link Activity#startActivityForResult(Intent, int)} 에 사용한 intent가 필요합니다.
     * */
    public static void onCreated(final Activity activity) {
        String param = null;
        if (activity != null) {
            Intent intent = activity.getIntent();
            param = "Parameters\n" + "newConfig : " + intent;
            Session.passIntentByBroadcast(activity, intent);
            ActivityManager.getInstance().onCreated(intent);
        }
        
        Log.APICalled("void Session.onCreated()", param);
    }

    /**
     * {@link Activity#onNewIntent(Intent)} 호출 시기에 실행합니다.<br>
     * {@link Activity#startActivity(Intent)} 또는 {@link Activity#startActivityForResult(Intent, int)} 에 사용한 intent가 필요합니다.
     *
     * @param intent the new intent that was started for the activity
     */
    public static void onNewIntent(final Context context, final Intent intent) {
        String param = "Parameters\n" + "newConfig : " + intent;
        Log.APICalled("void Session.onNewIntent()", param);

        // Broadcast forwarding comes before ActivityManager handles the intent, the same order as
        // onCreated.
        Session.passIntentByBroadcast(context, intent);
        ActivityManager.getInstance().onNewIntent(intent);
    }

    /**
     * Re-sends the launch or new intent as a broadcast with the same action and extras, adding the
     * caller's method name under "broadcastSenderName". A null context or intent, a missing action
     * or missing extras all skip the broadcast without error.
     */
    private static void passIntentByBroadcast(final Context context, final Intent intent) {
        if (context != null && intent != null) {
            String action = intent.getAction();
            // An intent without an action cannot be rebroadcast under the same action, so nothing
            // is sent.
            if (action == null) {
                return;
            }

            Bundle extra = intent.getExtras();
            // Intents without extras are skipped, so only intents that carry data are forwarded.
            if (extra == null) {
                return;
            }

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(action);
            // Limiting the broadcast to this app's own package keeps the forwarded extras from
            // reaching receivers in other apps.
            broadcastIntent.setPackage(context.getPackageName());
            broadcastIntent.putExtras(extra);

            // index 3 is the method that called onCreated / onNewIntent
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String name = "unknown";
            // getStackTrace() puts getStackTrace itself at index 0, this method at 1, onCreated or
            // onNewIntent at 2, so index 3 is the method that called onCreated or onNewIntent. The
            // length check keeps a short stack from throwing, and the name then stays "unknown".
            if (elements.length >= 4) {
                name = elements[3].getMethodName();
            }

            broadcastIntent.putExtra("broadcastSenderName", name);
            // The broadcast is sent from the application context so it does not depend on the
            // lifetime of the activity that passed the intent.
            context.getApplicationContext().sendBroadcast(broadcastIntent);
        }
    }

    public void onResume() {
        Log.APICalled("void Session.onResume()", null);
        ActivityManager.getInstance().onResume();
    }

    public void onPause() {
        Log.APICalled("void Session.onPause()", null);
        ActivityManager.getInstance().onPause();
    }

    public void onStop() {
        Log.APICalled("void Session.onStop()", null);

        ActivityManager.getInstance().onStop();
    }

    public void onDestroy() {
        Log.APICalled("void Session.onDestroy()", null);

        ActivityManager.getInstance().onDestroy();
    }

    public void onConfigurationChanged(final android.content.res.Configuration newConfig) {
        String param = "Parameters\n" + "newConfig : " + newConfig;
        Log.APICalled("void Session.onConfigurationChanged()", param);

        ActivityManager.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Names and results are appended with no separator between them, so a permissions list of [A,
     * B] logs as "AB".
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final StringBuilder builder = new StringBuilder("Parameters\n");
        builder.append("requestCode : ").append(requestCode).append(", ");
        builder.append("permissions : ");
        if (permissions != null) {
            for (String name : permissions) {
                builder.append(name);
            }
        }

        builder.append(", ");
        builder.append("grantResults : ");
        if (grantResults != null) {
            for (int status : grantResults) {
                builder.append(status);
            }
        }

        String param = builder.toString();

        Log.APICalled("void Session.onRequestPermissionsResult()", param);
        Log.d(TAG, param);

        ActivityManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String param = "Parameters\n"
                + "requestCode : " + requestCode + "\n"
                + "resultCode : " + resultCode + "\n"
                + "data : " + data;
        Log.APICalled("void Session.onActivityResult()", param);
        Log.d(TAG, param);

        ActivityManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 게임 서버로 로그인 호출시 전송될 gametoken을 조회합니다.
     *
     * @return gametoken
     */
    public String getGameToken() {
        Log.APICalled("String Session.getGameToken()", null);
        SessionImpl sessionImpl = SessionImpl.getInstance();

        // The token comes straight from SessionImpl and is written to the debug and API logs as
        // is.
        String token = sessionImpl.getGameToken();

        String message = "gameToken : " + token;
        Log.d(TAG, message);
        Log.APIReturn("String Session.getGameToken()", message);
        return token;
    }

    /**
     * 유저의 고유 ID 값을 조회합니다.<br>
     *
     * @return 문자열 유저 아이디 값.
     */
    public String getPlayerID() {
        Log.APICalled("String session.getPlayerID()", null);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        String playerID = sessionImpl.getPlayerID();

        String message = "playerID : " + playerID;
        Log.d(TAG, message);
        Log.APIReturn("String session.getPlayerID()", message);
        return playerID;
    }

    /**
     * {@link CipherType} 에 해당하는 {@link Cipher} 객체를 읽어옵니다.<br>
     *
     * @param cipherType Cipher type {@link CipherType}을 받습니다.
     * @return {@link Cipher} object.
     */
    public Cipher getCipherData(CipherType cipherType) {
        String param = "Parameters\ncipherType : " + cipherType;
        Log.APICalled("Cipher Session.getCipherData()", param);
        Log.d(TAG, param);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        // The Cipher returned for the type is logged through its toString before being returned.
        Cipher cipher = sessionImpl.getCipherData(cipherType);

        String message = "cipher : " + cipher;
        Log.d(TAG, message);
        Log.APIReturn("Cipher Session.getCipherData()", message);
        return cipher;
    }

    /**
     * 채널 ID를 조회합니다.<br>
     *
     * @param channelName 채널 명입니다. ex) "facebook" or "amazon"
     * @return 문자열 채널 ID 값.
     */
    public String getChannelID(final String channelName) {
        String param = "Parameters\n" + "channel : " + channelName;
        Log.APICalled("String Session.getChannelID()", param);
        Log.d(TAG, param);

        ChannelManager channelManager = ChannelManager.getInstance();
        String channelID = channelManager.getChannelID(channelName);

        String message = "channelID : " + channelID;
        Log.d(TAG, message);
        Log.APIReturn("String Session.getChannelID()", message);

        return channelID;
    }

    /**
     * CountryCode를 조회합니다.<br>
     *
     * @return String형 CountryCode 값.
     */
    public String getCountryCode() {
        Log.APICalled("String Session.getCountryCode()", null);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        String countryCode = sessionImpl.getCountryCode();

        String message = "countryCode : " + countryCode;
        Log.d(TAG, message);
        Log.APIReturn("String Session.getCountryCode()", message);

        return countryCode;
    }

    public String getJoinedCountryCode() {
        Log.APICalled("String Session.getJoinedCountryCode()", null);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        String countryCode = sessionImpl.getJoinedCountryCode();

        String message = "JoinedCountryCode : " + countryCode;
        Log.d(TAG, message);
        Log.APIReturn("String Session.getJoinedCountryCode()", message);

        return countryCode;
    }

    /**
     * 사용자의 단말의 IP 주소를 조회합니다.<br>
     *
     * @return String형 IP주소 값.
     */
    public String getIPAddress() {
        Log.APICalled("String Session.getIPAddress()", null);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        String ipAddress = sessionImpl.getClientIP();

        String message = "IP address : " + ipAddress;
        Log.d(TAG, message);
        Log.APIReturn("String Session.getIPAddress()", message);

        return ipAddress;
    }

    /**
     * 사용자의 단말의 Region 정보를 조회합니다.<br>
     *
     * @return String형 Region 값.
     */
    public String getRegion() {
        Log.APICalled("String Session.getRegion()", null);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        String region = sessionImpl.getRegion();

        String message = "region : " + region;
        Log.d(TAG, message);
        Log.APIReturn("String Session.getRegion()", message);

        return region;
    }

    /**
     * 채널 계정 연결 옵션을 나타내는 클래스입니다.<br>
     */
    public static class ChannelConnectOption {
        private ChannelConnectOptionType type;
        private String playerID;
        private String channelName;
        private String channelID;
        private String region;

        public ChannelConnectOption(final ChannelConnectOptionType type, final String playerID, final String channelName, final String channelID, final String region) {
            this.type = type;
            this.playerID = playerID;
            this.channelName = channelName;
            this.channelID = channelID;
            this.region = region;
        }

        @Override
        public String toString() {
            // toString calls type.getName(), so a null type throws a NullPointerException here.
            return "ChannelConnectOption{" +
                    "Type=" + type.getName() +
                    ", PlayerID=" + playerID +
                    ", Channel=" + channelName +
                    ", ChannelID=" + channelID +
                    ", Region=" + region +
                    '}';
        }

        public ChannelConnectOptionType getType() {
            return type;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getChannelID() {
            return channelID;
        }

        public String getRegion() {
            return region;
        }
    }

    /**
     * 채널 계정 서버와 연결된 채널 계정 유무에 따른 연결 방법을 결정합니다.<br>
     */
    public static enum ChannelConnectOptionType {
        /**
         * Values are 0, 2 and 3, so 1 is not used by any option. getValue returns these numbers,
         * not ordinal(), so reordering the constants does not change them.
         */
        Cancel(0, "Cancel"),
        LoadChannelConnection(2, "LoadChannelConnection"),
        CreateChannelConnection(3, "CreateChannelConnection");

        private int value;
        private String optionName;


        ChannelConnectOptionType(int value, String name) {
            this.value = value;
            this.optionName = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return optionName;
        }
    }

    /**
     * Holds the failed OTP input count and the time after which input may be retried. The default
     * constructor gives 0 and an empty string.
     */
    public static class RestrictOTPInput {
        int failCount;
        String retryDateTime;

        /**
         * RestrictOTPInput 의 생성자 입니다.
         * failCount 는 0, retryDateTime 은 new String() 로 초기화합니다.
         */
        public RestrictOTPInput() {
            failCount = 0;
            retryDateTime = new String();
        }

        /**
         * RestrictOTPInput 의 생성자 입니다.
         * @param failCount failCount 를 전달받습니다.
         * @param retryDateTime retryDateTime 를 전달받습니다.
         * */
        public RestrictOTPInput(int failCount, String retryDateTime) {
            this.failCount = failCount;
            this.retryDateTime = retryDateTime;
        }

        /**
         * failCount 를 반환합니다.
         * @return failCount
         */
        public int getFailCount() { return failCount; }

        /**
         * failCount 를 설정합니다.
         * @param count failCount
         */
        public void setFailCount(int count) { this.failCount = count; }

        /**
         * retryDateTime 을 반환합니다.
         * @return retryDateTime
         */
        public String getRetryDateTime() { return retryDateTime; }

        /**
         * retryDateTime 을 설정합니다.
         * @param retryDateTime retryDateTime
         */
        public void setRetryDateTime(String retryDateTime) { this.retryDateTime = retryDateTime; }

        @Override
        public String toString() {
            return "RestrictOTPInput{" +
                    "FailCount=" + failCount +
                    ", RetryDateTime=" + retryDateTime +
                    "}";
        }
    }

    public static interface CopyPlayerIDWithOTPListener {
        void onCopy(final Result result, final RestrictOTPInput restrictOTPInput);
    }

    public static interface RequestOTPInfoListener {
        void onReceived(final Result result, final OTPInfo OTPInfo,final RestrictOTPInput restrictOTPInput);
    }

    /**
     * The default constructor fills every field with an empty value, never null. The list passed
     * to the second constructor is stored as given.
     */
    public static class OTPInfo {
        private String OTP;
        private String playerID;
        private String region;
        private List<OTPAuthenticationHistory> OTPAuthenticationHistoryList;

        /**
         * These empty defaults are what the error path of requestOTPInfo hands to the caller.
         */
        public OTPInfo(){
            OTP = new String();
            playerID = new String();
            region = new  String();
            OTPAuthenticationHistoryList = new ArrayList<OTPAuthenticationHistory>();
        }

        public OTPInfo(final String OTP,final String playerID, final String region, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
            this.OTP = OTP;
            this.playerID = playerID;
            this.region = region;
            this.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList;
        }

        public String getOTP(){
            return OTP;
        }

        public String getPlayerID(){
            return playerID;
        }

        public String getRegion(){
            return region;
        }

        public List<OTPAuthenticationHistory> getOTPAuthenticationHistoryList(){
            return OTPAuthenticationHistoryList;
        }

        public void setOTP(String OTP){
            this.OTP = OTP;
        }

        public void setPlayerID(String playerID){
            this.playerID = playerID;
        }

        public void setRegion(String region){
            this.region = region;
        }

        public void setOTPAuthenticationHistoryList(List<OTPAuthenticationHistory> OTPAuthenticationHistoryList){
            this.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList;
        }

        @Override
        public String toString() {
            return "OTPInfo{" +
                    "OTP=" + OTP +
                    ", PlayerID=" + playerID +
                    ", Region=" + region +
                    ", OTPAuthenticationHistoryList=" + OTPAuthenticationHistoryList +
                    "}";
        }
    }

    /**
     * OTP 인증 히스토리 클래스입니다.<br>
     */
    public static class OTPAuthenticationHistory {
        private String gameCode;
        private String playerID;
        private String creationDate;


        public OTPAuthenticationHistory(final String gameCode, final String playerID, final String creationDate) {
            this.gameCode = gameCode;
            this.playerID = playerID;
            this.creationDate = creationDate;
        }

        /**
         * {@link #gameCode} 를 가져옵니다.
         * @return {@link #gameCode} 의 값
         */
        public String getGameCode() {
            return gameCode;
        }

        /**
         * {@link #playerID} 를 가져옵니다.
         * @return {@link #playerID} 값
         */
        public String getPlayerID() {
            return playerID;
        }

        /**
         * {@link #creationDate} 를 가져옵니다.
         * @return {@link #creationDate} 값
         */
        public String getCreationDate() {
            return creationDate;
        }

        /**
         * {@link #gameCode} 의 값을 설정합니다.
         * @param gameCode 게임코드
         */
        public void setGameCode(String gameCode) {
            this.gameCode = gameCode;
        }

        /**
         * {@link #playerID} 의 값을 설정합니다.
         * @param playerID Player ID
         */
        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        /**
         * {@link #creationDate} 의 값을 설정합니다.
         * @param creationDate 생성 날짜
         */
        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }
        @Override
        public String toString() {
            return "OTPAuthenticationHistory{" +
                    "GameCode=" + gameCode +
                    ", PlayerID=" + playerID +
                    ", CreationDate=" + creationDate +
                    "}";
        }
    }
}
