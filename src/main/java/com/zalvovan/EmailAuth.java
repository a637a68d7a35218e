package com.zalvovan;

import com.zalvovan.core.ChannelManager;
import com.zalvovan.emailauth.EmailAuthImpl;
import com.zalvovan.emailauth.EmailAuthToken;
import com.zalvovan.emailauth.EmailAuthV2Impl;
import com.zalvovan.emailauth.Request;
import com.zalvovan.plugin.IChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EmailAuth {
    private static final String TAG = EmailAuth.class.getName();

    /**
     * Key under which the EmailAuth channel must be registered in ChannelManager. execute,
     * getToken and getValues all look it up by this name.
     */
    public static final String CHANNEL_NAME = "EmailAuth";

    /** 성공 */
    public static final int SUCCESS = 0;
    /** 취소 */
    public static final int CANCELED = 4;

    /** 이메일 상태 이메일 성공 */
    public static final String DONE = "DONE";
    /** 이메일 상태 이메일 대기 */
    public static final String WAIT = "WAIT";
    /** 이메일 상태 이메일 없음 */
    public static final String NONE = "NONE";
    /** 이메일 상태 이메일 만료 */
    public static final String EXPIRED = "EXPIRED";

    /** WebAPI 요청 종류 정의: 유저 조회 */
    @Deprecated
    public static final int GET_USER = 11;
    /** WebAPI 요청 종류 정의: 로그인 */
    @Deprecated
    public static final int SIGN_IN = 12;
    /** WebAPI 요청 종류 정의: 비밀번호 변경을 위한 이메일 발송 */
    @Deprecated
    public static final int SEND_PASSWORD_CHANGE_EMAIL = 13;
    /** WebAPI 요청 종류 정의: 이메일 상태 조회 */
    @Deprecated
    public static final int GET_EMAIL_STATUS = 14;
    /** WebAPI 요청 종류 정의: 프로필 조회 */
    @Deprecated
    public static final int GET_PROFILE = 15;
    /** WebAPI 요청 종류 정의: 액세스 토큰 리프레시 */
    @Deprecated
    public static final int REFRESH_ACCESS_TOKEN = 16;
    /** WebAPI 요청 종류 정의: 회원가입 */
    @Deprecated
    public static final int SIGN_UP = 17;

    /** 인증 화면 */
    public static final int AUTHENTICATE = 21;
    /** 계정 설정 화면 */
    public static final int ACCOUNT_SETTING = 22;
    /** 보조이메일 설정 화면 */
    public static final int SET_RECOVERY_EMAIL = 23;

    /** 이메일 인증 */
    public static final int MAIL_TYPE_REGISTRATION = 1;
    /** 수정 인증 */
    public static final int MAIL_TYPE_MODIFICATION = 2;

    /**
     * Dispatches on the concrete type registered under CHANNEL_NAME, but calls that type's
     * getInstance() rather than the channel object itself. Returns -1 when nothing is registered
     * or the channel is of another type.
     */
    public static int execute(Request request) {
        Log.APICalled("int EmailAuth.execute()",
                ""
        );

        IChannel channel = ChannelManager.getInstance().getChannel(CHANNEL_NAME);

        if (channel == null) {
            Log.e(TAG, "execute: EmailAuth is not initialized");
            return -1;
        }

        if(channel instanceof EmailAuthImpl) {

            return EmailAuthImpl.getInstance().execute(request);
        }else if(channel instanceof EmailAuthV2Impl){

            return EmailAuthV2Impl.getInstance().execute(request);
        }else {
            Log.e(TAG, "execute: EmailAuth is not initialized");
            return -1;
        }
    }

    /** 현재 유지되고 있는 Email 토큰 정보를 얻는다. */
    public static EmailAuthToken getToken() {
        // Without a usable EmailAuth channel, a newly constructed EmailAuthToken is returned
        // instead of null.
        Log.APICalled("EmailAuthToken EmailAuth.getToken()",
                ""
        );

        IChannel channel = ChannelManager.getInstance().getChannel(CHANNEL_NAME);

        if (channel == null) {
            Log.e(TAG, "execute: EmailAuth is not initialized");
            return new EmailAuthToken();
        }

        if(channel instanceof EmailAuthImpl) {

            return EmailAuthImpl.getInstance().getToken();
        }else if(channel instanceof EmailAuthV2Impl){

            return EmailAuthV2Impl.getInstance().getToken();
        }else {
            Log.e(TAG, "execute: EmailAuth is not initialized");
            return new EmailAuthToken();
        }
    }

    /** 요청한 키에 해당하는 값들을 얻는다. */
    public static Map<String, Object> getValues(Set<String> keys) {
        // Without a usable channel, returns a new empty HashMap rather than null. keys is passed
        // through unchanged to whichever implementation matches.
        Log.APICalled("Map<String, Object> EmailAuth.getValues()",
                ""
        );

        IChannel channel = ChannelManager.getInstance().getChannel(CHANNEL_NAME);

        if (channel == null) {
            Log.e(TAG, "getValues: EmailAuth is not initialized");
            return new HashMap<String, Object>();
        }

        if(channel instanceof EmailAuthImpl) {

            return EmailAuthImpl.getInstance().getValues(keys);
        }else if(channel instanceof EmailAuthV2Impl){

            return EmailAuthV2Impl.getInstance().getValues(keys);
        }else {
            Log.e(TAG, "getValues: EmailAuth is not initialized");
            return new HashMap<String, Object>();
        }
    }
}
