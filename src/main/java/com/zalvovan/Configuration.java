package com.zalvovan;

import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;

import java.util.Locale;

/**
 * Static facade over the ConfigurationImpl singleton. Everything except the public flags and the
 * version string is stored there, so values set here apply process-wide.
 */
public class Configuration {
    static final String TAG = Configuration.class.getSimpleName();

    /**
     * Use Kakao Sdk Version 1 only
     */
    public static boolean USE_KAKAO_SDK_VERSION_2 = false;

    /**
     * Kakao Sdk가 각각 버전1, 버전2로 동시 include 되었을 때, 버전1을 사용할 지 여부
     */
    public static boolean EXCEPTION_KAKAO_SDK_INCLUDED_BOTH_VER_1_AND_VER_2 = true;

    /**
     * Tablet 의 경우에도 fullscreen 처리 여부 (default true)
     */
    public static boolean IS_CLEAR_FULLSCREEN = true;

    /**
     * 넷마블 SDK UIView 의 기본 테마
     */
    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;

    /**
     * 공지 타이틀 바 숨김 여부
     */
    public static boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;

    /**
     * 실제 Core SDK 버전
     */
    public static String getSDKVersion() {
        return "4.10.0.1";
    }

    /**
     * 실제 SDK 버전의 Major 버전을 얻는다.<br>
     * 실제 SDK 버전이 1.2.3일 경우, Major 버전은 1.2가 된다. <br>
     */
    public static String getMajorVersion()
    {
        String []versionComponents = getSDKVersion().split("\\.");

        return versionComponents[0] + "." + versionComponents[1];
    }

    /**
     * GameCode를 리턴한다.
     * @return 게임 코드
     */
    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    /**
     * Netmarble에서 발급 받은 GameCode를 설정한다.
     * @param gameCode Netmarble에서 발급 받은 게임 코드
     */
    public static void setGameCode(String gameCode) {
        ConfigurationImpl.getInstance().setGameCode(gameCode);
    }

    /**
     * 서버 Zone을 리턴한다.
     * @return 서버 Zone
     */
    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    /**
     * 게임의 서버 Zone을 설정한다. (옵션)
     * @param zone 게임 서버 Zone
     */
    public static void setZone(String zone) {
        ConfigurationImpl.getInstance().setZone(zone);
    }

    /**
     * 마켓 값을 리턴한다.
     * @return 마켓 값
     */
    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }

    /**
     * 게임의 마켓 값을 설정한다. (옵션)
     * @param market 마켓 값
     */
    public static void setMarket(String market) {
        ConfigurationImpl.getInstance().setMarket(market);
    }

    /**
     * SDK의 로그 사용 여부를 리턴한다.
     * @return 사용시 true
     */
    public static boolean getUseLog() {
        return ConfigurationImpl.getInstance().getUseLog();
    }

    /**
     * SDK의 로그를 사용할 것인지 설정한다. (옵션)
     * @param useLog 로그 사용시 true
     */
    public static void setUseLog(boolean useLog) {
        ConfigurationImpl.getInstance().setUseLog(useLog);
    }

    /**
     * SDK의 HTTP 통신 Timeout 값을 리턴한다.
     * @return HTTP 통신 Timeout 값
     */
    public static int getHttpTimeOutSec() {
        return ConfigurationImpl.getInstance().getHttpTimeOutSec();
    }

    /**
     * SDK의 HTTP 통신 Timeout 값을 설정한다. (옵션)
     * @param httpTimeoutSec Timeout 값
     */
    public static void setHttpTimeOutSec(int httpTimeoutSec) {
        ConfigurationImpl.getInstance().setHttpTimeOutSec(httpTimeoutSec);
    }

    /**
     * SDK 언어를 리턴한다.
     * @return SDK 언어
     */
    public static com.zalvovan.Configuration.Language getLanguage() {
        return com.zalvovan.Configuration.Language.getLanguage(ConfigurationImpl.getInstance().getLanguage());
    }


    /**
     * SDK의 언어를 설정한다. (옵션)
     * @param language com.zalvovan.Configuration.Language
     */
    public static void setLanguage(com.zalvovan.Configuration.Language language) {
        ConfigurationImpl config = ConfigurationImpl.getInstance();

        // null is converted to NONE's value before storing.
        if (language == null) {
            config.setLanguage(com.zalvovan.Configuration.Language.NONE.getValue());
        } else {
            config.setLanguage(language.getValue());
        }
    }

    /**
     * SDK 언어를 리턴한다.
     * @return SDK 언어
     */
    public static String getCustomLanguage() {
        // Returns the raw stored string. It may be a custom value, which getLanguage() maps to
        // NONE.
        return ConfigurationImpl.getInstance().getLanguage();
    }

    /**
     * SDK의 언어를 설정한다. (커스텀)
     * @param language language
     */
    public static void setCustomLanguage(String language) {
        ConfigurationImpl.getInstance().setLanguage(language);
    }

    /**
     * SDK의 Localize Level을 설정한다.
     */
    public static void setLocalizedLevel(String localizedLevelParam) {
        ConfigurationImpl.getInstance().setLocalizedLevel(localizedLevelParam);
    }

    /**
     * SDK의 Localize Level을 반환한다.
     */
    public static String getLocalizedLevel() {
        return ConfigurationImpl.getInstance().getLocalizedLevel();
    }

    /**
     * SDK Type를 셋팅한다.
     */
    public static void setSDKType(SDKType sdkType)
    {
        ConfigurationImpl.getInstance().setSDKType(sdkType);
    }

    /**
     * SDK Type를 반환한다.
     */
    public static SDKType getSDKType()
    {
        return ConfigurationImpl.getInstance().getSDKType();
    }

    /**
     * 광고 아이디 사용 여부를 설정한다.
     */
    public static void setUseAdvertisingId(boolean useAdvertisingId)
    {
        ConfigurationImpl.getInstance().setUseAdvertisingId(useAdvertisingId);
    }

    /**
     * 광고 아이디 사용 여부를 반환한다.
     */
    public static boolean getUseAdvertisingId()
    {
        return ConfigurationImpl.getInstance().getUseAdvertisingId();
    }

    /**
     * 지원하는 언어를 나타낸다.
     */
    public enum Language {
        /** 언어 값이 없다. */
        NONE("", null),
        /** 한국어 {@link #KOREAN} */
        KOREAN("ko-kr", new Locale("ko", "KR")),
        /** 일본어 */
        JAPANESE("ja-jp", new Locale("ja", "JP")),
        /** 미국 영어 */
        ENGLISH("en-us", new Locale("en", "US")),
        /** 태국어 */
        THAI("th-th", new Locale("th", "TH")),
        /** 중국어 간체 */
        SIMPLIFIED_CHINESE("zh-cn", new Locale("zh", "CN")),
        /** 중국어 번체 */
        TRADITIONAL_CHINESE("zh-tw", new Locale("zh", "TW")),
        /** 터키어 */
        TURKISH("tr-tr", new Locale("tr", "TR")),
        /** 아랍어 */
        ARABIC("ar-eg", new Locale("ar", "EG")),
        /** 프랑스어 */
        FRENCH("fr-fr", new Locale("fr", "FR")),
        /** 이탈리아어 */
        ITALIAN("it-it", new Locale("it", "IT")),
        /** 독일어 */
        GERMAN("de-de", new Locale("de", "DE")),
        /** 스페인어 */
        SPANISH("es-es", new Locale("es", "ES")),
        /** 포르투갈어 */
        PORTUGUESE("pt-pt", new Locale("pt", "PT")),
        /** 인도네시아어 */
        INDONESIAN("id-id", new Locale("id", "ID")),
        /** 러시아어 */
        RUSSIAN("ru-ru", new Locale("ru", "RU")),
        /** 네덜란드어 */
        DUTCH("nl-nl", new Locale("nl", "NL")),
        /** 베트남어 */
        VIETNAMESE("vi-vn", new Locale("vi", "VN"));

        private String value;
        private Locale locale;

        /**
         * Compares against this constant's value. A null argument gives false rather than
         * throwing.
         */
        private boolean isSameValue(String value) {
            return this.value.equals(value) ? true : false;
        }

        /**
         * Exact, case-sensitive match on the tag. "ko-kr" gives KOREAN, while "KO-KR", null or any
         * unknown tag gives NONE. NONE is never matched directly and is only returned as the
         * fallback.
         */
        public static Language getLanguage(String value) {
            if (KOREAN.isSameValue(value)) {
                return KOREAN;
            } else if (JAPANESE.isSameValue(value)) {
                return JAPANESE;
            } else if (ENGLISH.isSameValue(value)) {
                return ENGLISH;
            } else if (THAI.isSameValue(value)) {
                return THAI;
            } else if (SIMPLIFIED_CHINESE.isSameValue(value)) {
                return SIMPLIFIED_CHINESE;
            } else if (TRADITIONAL_CHINESE.isSameValue(value)) {
                return TRADITIONAL_CHINESE;
            } else if (TURKISH.isSameValue(value)) {
                return TURKISH;
            } else if (ARABIC.isSameValue(value)) {
                return ARABIC;
            } else if (FRENCH.isSameValue(value)) {
                return FRENCH;
            } else if (ITALIAN.isSameValue(value)) {
                return ITALIAN;
            } else if (GERMAN.isSameValue(value)) {
                return GERMAN;
            } else if (SPANISH.isSameValue(value)) {
                return SPANISH;
            } else if (PORTUGUESE.isSameValue(value)) {
                return PORTUGUESE;
            } else if (INDONESIAN.isSameValue(value)) {
                return INDONESIAN;
            } else if (RUSSIAN.isSameValue(value)) {
                return RUSSIAN;
            } else if (DUTCH.isSameValue(value)) {
                return DUTCH;
            } else if (VIETNAMESE.isSameValue(value)) {
                return VIETNAMESE;
            } else {
                return NONE;
            }
        }

        /**
         * getLanguage compares against value and setLanguage stores it. Each tag must stay unique,
         * or the earlier constant in the chain wins.
         */
        Language(String value, Locale locale) {
            this.value = value;
            this.locale = locale;
        }

        /**
         * 언어의 string 값을 리턴한다.
         * @return 언어 값
         */
        public String getValue() {
            return this.value;
        }

        /**
         * 언어의 {@link java.util.Locale} 값을 리턴한다.
         */
        public Locale getLocale() {
            return this.locale;
        }
    }

    /**
     * SDK 종류를 구분하기 위한 값
     */
    public enum SDKType {
        Default,
        NChina;

        /**
         * Case-insensitive name match: "nchina" or "NCHINA" gives NChina. Null, empty or unknown
         * input gives Default.
         */
        public static SDKType get(String end) {
            if (TextUtils.isEmpty(end)) {
                return Default;
            }

            SDKType types[] = SDKType.values();
            for (SDKType type : types) {
                // Lowercasing with Locale.ENGLISH keeps the match stable under locales such as
                // Turkish, where default lowercasing of "I" differs.
                if (type.name().toLowerCase(Locale.ENGLISH).equals(end.toLowerCase(Locale.ENGLISH))) {
                    return type;
                }
            }

            return Default;
        }
    }
}
