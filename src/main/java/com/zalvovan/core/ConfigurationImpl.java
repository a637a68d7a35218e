/*
 * Holds the SDK configuration in two layers: base values parsed once from the
 * res/xml/nmconfiguration resource by initWithXml (or left at the field defaults), and a nullable
 * override layer filled by the public setters and by the stored key=value string applied in
 * checkDynamicConfiguration. Each getter returns the override when it is non-null and the base
 * value otherwise, so a setter call wins over the XML whatever the call order. checkConfiguration
 * validates the effective game code and zone and the manifest permissions. The language methods
 * persist a language string and push the matching Locale into the application resources. One
 * lazily created instance is shared through getInstance.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.base.GameDetails;
import com.zalvovan.logger.Logger;
import com.zalvovan.storage.ConfigurationDataManager;
import com.zalvovan.util.Utils;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class ConfigurationImpl {
    /**
     * getName includes the package, so the tag is the fully qualified class name.
     */
    public final static String TAG = ConfigurationImpl.class.getName();

    private String gameCode;
    private String zone;
    /**
     * Becomes true only after loadXml reaches the end of the document without an exception, so
     * initWithXml parses at most once after a success; a failed or missing resource leaves it
     * false and a later call tries again.
     */
    private boolean isLoadXML = false;

    /**
     * Base-layer values: field defaults that loadXml may overwrite. For example, httpTimeOutSec
     * stays 15 when the XML has no such tag or holds a non-positive number.
     */
    private boolean useLog = false;

    private String market = "googleplay";
    private int httpTimeOutSec = 15;
    private String localizedLevel = "1";
    private Configuration.SDKType sdkType = Configuration.SDKType.Default;
    private boolean useAdvertisingId = true;

    /**
     * Override layer; a null field in it means "not set", and the getters then fall back to the
     * base fields above.
     */
    private TopPriorityConfiguration topPriorityConfiguration = new TopPriorityConfiguration();

    /**
     * Boxed types let null mean "not set"; a primitive false or 0 could not be told apart from an
     * explicitly chosen value.
     */
    private class TopPriorityConfiguration {
        private String gameCode;
        private String zone;
        private Boolean useLog;
        private String market;
        private Integer httpTimeOutSec;
        private String localizedLevel;
        private Configuration.SDKType sdkType;
        private Boolean useAdvertisingId;
    }

    /**
     * Every getter follows this pattern. For example, an XML zone of "dev" followed by
     * setZone("real") makes getZone return "real".
     */
    public String getGameCode() {
        if(topPriorityConfiguration.gameCode != null) {
            return topPriorityConfiguration.gameCode;
        }
        return gameCode;
    }

    public String getZone() {
        if(topPriorityConfiguration.zone != null) {
            return topPriorityConfiguration.zone;
        }
        return zone;
    }

    public boolean getUseLog() {
        if(topPriorityConfiguration.useLog != null) {
            return topPriorityConfiguration.useLog;
        }
        return useLog;
    }

    public String getMarket() {
        if(topPriorityConfiguration.market != null) {
            return topPriorityConfiguration.market;
        }
        return market;
    }

    public int getHttpTimeOutSec() {
        if(topPriorityConfiguration.httpTimeOutSec != null) {
            return topPriorityConfiguration.httpTimeOutSec;
        }
        return httpTimeOutSec;
    }

    public String getLocalizedLevel() {
        if(topPriorityConfiguration.localizedLevel != null) {
            return topPriorityConfiguration.localizedLevel;
        }
        return localizedLevel;
    }

    public Configuration.SDKType getSDKType() {
        if(topPriorityConfiguration.sdkType != null) {
            return topPriorityConfiguration.sdkType;
        }
        return sdkType;
    }

    public boolean getUseAdvertisingId() {
        if(topPriorityConfiguration.useAdvertisingId != null) {
            return topPriorityConfiguration.useAdvertisingId;
        }
        return useAdvertisingId;
    }

    /**
     * The setters write only the override layer and never touch the XML values. Passing null to a
     * String setter clears the override, so the getter falls back to the base value again.
     */
    public void setGameCode(String gameCode) {
        topPriorityConfiguration.gameCode = gameCode;
    }

    public void setZone(String zone) {
        topPriorityConfiguration.zone = zone;
    }

    /**
     * The public form refuses the change when the effective zone is "real" (in any case). The
     * private overload with force set to true bypasses that check and is used by the dynamic
     * configuration and by disableUseLogIfRealZone.
     */
    public void setUseLog(boolean useLog) {
        setUseLog(useLog, false);
    }
    private void setUseLog(boolean useLog, boolean force) {
        String zone = getZone();
        if(!force && !TextUtils.isEmpty(zone)
                && zone.equalsIgnoreCase("real")) {
            Log.w(TAG, "setUseLog not available in real zone");
            return;
        }

        // The override is also pushed to the Logger config at once, so debug output follows the
        // new value without any further call.
        topPriorityConfiguration.useLog = useLog;
        Logger.getConfig().setDebug(useLog);
    }

    public void setUsePush(boolean usePush) {

    }

    public void disableUsePushIfNChina() {

    }

    public void setMarket(String market) {
        topPriorityConfiguration.market = market;
    }

    public void setHttpTimeOutSec(int httpTimeOutSec) {
        topPriorityConfiguration.httpTimeOutSec = httpTimeOutSec;
    }

    public void setLocalizedLevel(String localizedLevel) {
        topPriorityConfiguration.localizedLevel = localizedLevel;
    }

    public void setSDKType(Configuration.SDKType sdkType) {
        topPriorityConfiguration.sdkType = sdkType;
    }

    public void setUseAdvertisingId(boolean useAdvertisingId) {
        topPriorityConfiguration.useAdvertisingId = useAdvertisingId;
    }

    /*****************
     Language method
     ***************** */

    /**
     * 세팅된 언어 코드 얻기
     * @return String : language
     */
    public String getLanguage() {
        // Reads the persisted language through ConfigurationDataManager, using the application
        // context held by ActivityManager.
        return ConfigurationDataManager.getLanguage(ActivityManager.getInstance().getApplicationContext());
    }

    /**
     * 기기 언어 코드 유저 세팅 값으로 변경
     * @param language : 언어의 국가 코드와 나라 코드, ex) "ko_KR"
     */
    public void setLanguage(String language) {
        // The locale is changed before the value is stored, and onConfigurationChanged runs only
        // when changeApplicationLocale reports a real change. The string is stored in both
        // GameDetails and ConfigurationDataManager, and only when an application context exists.
        Log.d(TAG, "Save language : " + language);

        // 어플리케이션 Locale 변경
        if(changeApplicationLocale(language)) {
            ActivityManager.getInstance().onConfigurationChanged();
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context != null) {
            GameDetails.INSTANCE.set(context, "language", language);
            ConfigurationDataManager.setLanguage(context, language);
        }
    }

    /**
     * 기기 언어를 애플리케이션 내부 Default 언어로 세팅
     */
    public void setDefaultLanguage() {
        // Records the current JVM default locale string, such as "ko_KR", as the fallback that
        // changeApplicationLocale uses when no language is given. Because changeApplicationLocale
        // calls Locale.setDefault, calling this after a locale change records the locale the app
        // chose rather than the one the device started with.
        ConfigurationDataManager.setDefaultLanguage(ActivityManager.getInstance().getApplicationContext(), Locale.getDefault().toString());
    }

    /**
     * 애플리케이션 내부 Default 언어 얻기
     * @return String : 애플리케이션 내부 Default 언어
     */
    public String getDefaultLanguage() {
        return ConfigurationDataManager.getDefaultLanguage(ActivityManager.getInstance().getApplicationContext());
    }

    /**
     * 세팅된 언어로 어플리케이션 Locale 변경
     * @return boolean : Locale이 변경되었는지 여부
     */
    public boolean changeApplicationLocale() {
        // Uses the persisted language; an empty value falls through to the stored default language
        // inside the overload.
        return changeApplicationLocale(getLanguage());
    }
    /**
     * 주어진 언어로 어플리케이션 Locale 변경
     * @param language : 언어의 국가 코드와 나라 코드, ex) "ko_KR"
     * @return boolean : Locale이 변경되었는지 여부
     */
    public boolean changeApplicationLocale(String language) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        // 언어 정보가 없으면 default 언어로 설정해 준다.
        if(TextUtils.isEmpty(language)) {
            language = ConfigurationDataManager.getDefaultLanguage(context);
        }

        if(TextUtils.isEmpty(language)) {
            Log.e(TAG, "language is null or empty");
            return false;
        }

        // 안드로이드 시스템 locale에는 "ko-KR" 같은 언어 국가 코드가 아니라
        // "ko_KR" 이런 식으로 되어 있으므로 변경해 준다.
        String languageFixUnderBar = language.replace("-", "_");
        Log.v(TAG, "language  : " + languageFixUnderBar);
        Locale locale = null;
        String[] split = languageFixUnderBar.split("_");
        if(1 == split.length) {
            locale = new Locale(split[0]);
        } else if(2 == split.length) {
            // The country part is upper-cased using the default locale's case rules.
            locale = new Locale(split[0], split[1].toUpperCase(Locale.getDefault()));
        } else {
            Log.v(TAG, "split.length : " + split.length);
            Log.e(TAG, "error occured");
        }

        if (locale == null) {
            Log.d(TAG, "locale is null. set default.");
            locale = Locale.getDefault();
        }

        Log.v(TAG, "get Language : " + locale.getLanguage());
        Log.v(TAG, "get Country : " + locale.getCountry());

        // 이미 같은 Locale이면 변경하지 않는다.
        if (Locale.getDefault().toString().equalsIgnoreCase(languageFixUnderBar)) {
            Log.v(TAG, "Equal locale return.");
            return false;
        }

        // The JVM default is set first so later Locale.getDefault calls see the new locale. The
        // application configuration's locale field is then changed and applied to the current
        // activity's base-context resources with its display metrics, which requires getActivity
        // to return an activity at this point.
        Locale.setDefault(locale);
        Activity currActivity = ActivityManager.getInstance().getActivity();
        android.content.res.Configuration applicationConfig = ActivityManager.getInstance().getApplicationContext()
                .getResources().getConfiguration();
        applicationConfig.locale = locale;
        currActivity.getBaseContext().getResources().updateConfiguration(applicationConfig,
                currActivity.getResources().getDisplayMetrics());
        Log.v(TAG, "Locale.getDefault().toString() : " + Locale.getDefault());

        return true;
    }

    /**
     * Manifest permission check
     */
    private boolean checkPermission() {
        // Without an application context no permission can be checked, so the method reports
        // failure.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context == null) {
            Log.e(TAG, "context is null");
            return false;
        }

        boolean ret = true;
        // A missing RECEIVE permission only logs a warning and does not affect the returned
        // result.
        if(false == Utils.checkPermission(context, "com.google.android.c2dm.permission.RECEIVE")) {
            Log.w(TAG, "com.google.android.c2dm.permission.RECEIVE\" permission denied");
        }

        StringBuffer errorBuffer = new StringBuffer("Check AndroidManifest.xml\n");
        errorBuffer.append("<manifest>\n");
        errorBuffer.append("   <application>\n");
        // Each of the three required permissions that is missing adds one uses-permission line to
        // the snippet and makes the result false; the snippet is logged once, as a single error,
        // only if at least one is missing.
        if(false == Utils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            errorBuffer.append("       <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />\n");
            ret = false;
        }

        if(false == Utils.checkPermission(context, "android.permission.INTERNET")) {
            errorBuffer.append("       <uses-permission android:name=\"android.permission.INTERNET\" />\n");
            ret = false;
        }

        if(false == Utils.checkPermission(context, "android.permission.VIBRATE")) {
            errorBuffer.append("       <uses-permission android:name=\"android.permission.VIBRATE\" />\n");
            ret = false;
        }

        if(false == ret) {
            errorBuffer.append("   </application>\n");
            errorBuffer.append("</manifest>");

            Log.e(TAG, errorBuffer.toString());
        }

        return ret;
    }

    public boolean checkConfiguration() {
        // Checks run in order and the first failure returns false. The zone must be dev, beta,
        // alpha or real in any case, so "Real" passes and "stage" fails.
        String gameCode = getGameCode();
        if(TextUtils.isEmpty(gameCode)) {
            Log.e(TAG, "gameCode is not setting.\n<!-- set your issued gameCode -->\n<gameCode>banana</gameCode>");
            return false;
        }

        String zone = getZone();
        if(TextUtils.isEmpty(zone)) {
            Log.e(TAG, "zone is not setting.\n<!-- dev, real -->\n<zone>real</zone>");
            return false;
        } else {
            Log.v(TAG, "check zone");
            if(!(   zone.equalsIgnoreCase("dev") ||
                    zone.equalsIgnoreCase("beta") ||
                    zone.equalsIgnoreCase("alpha") ||
                    zone.equalsIgnoreCase("real")))
            {
                Log.e(TAG, "zone is wrong : " + zone);
                return false;
            }
        }

        // This reads the base market field itself, not getMarket, so an empty XML value is reset
        // to the default in the base layer with a warning but does not fail the check; an override
        // set through setMarket is not consulted here.
        if(TextUtils.isEmpty(market)) {
            Log.w(TAG, "nmconfiguration.xml is wrong.\nmarket is not setting." +
                    "\n<!-- googleplay, onestore, facebook, kakaomarket, marblestore, ljsdk -->" +
                    "\n<market>googleplay</market>");
            market = "googleplay";
        }

        // After the game code and zone pass, the overall result is whatever the manifest
        // permission check returns.
        return checkPermission();
    }

    /**
     * 저장된 커스텀 설정 문자열(key=value&key=value)을 파싱해 적용하는 메서드
     * key = String type
     * value = String type
     * @param customConfiguration : 커스텀 스트링
     */
    private void initDynamicConfigurationValue(String customConfiguration) {
        android.util.Log.v(TAG, "initDynamicConfigurationValue : " + customConfiguration);
        if(TextUtils.isEmpty(customConfiguration)) {
            return;
        }

        // For example, "zone=dev&useLog=true" yields the pairs (zone, dev) and (useLog, true). An
        // entry without "=" yields a null value and is skipped with a warning, and "a=b=c" keeps
        // only "b" as the value.
        String[] split = customConfiguration.split("&");
        for(String keyValueComb : split) {
            String[] keyValue = keyValueComb.split("=");
            // 값이 없는 항목은 setDynamicConfiguration에서 경고 후 무시된다.
            String value = keyValue.length > 1 ? keyValue[1] : null;
            // Pairs are applied left to right, so a key that appears twice ends with its last
            // value.
            setDynamicConfiguration(keyValue[0], value);
        }
    }

    /**
     * 커스텀 key=value 설정 하나를 적용하는 메서드
     * 지원 key : zone, useLog, useTraceLog
     * @param key : Configuration의 설정 할 변수명
     * @param value : 설정할 값
     */
    private void setDynamicConfiguration(String key, String value) {
        if(TextUtils.isEmpty(key)) {
            android.util.Log.w(TAG, "key is null or empty");
            return;
        }

        if(TextUtils.isEmpty(value)) {
            android.util.Log.w(TAG, "value is null or empty");
            return;
        }

        // Key names match in any case. Boolean.parseBoolean returns true only for "true" ignoring
        // case, so any other text turns the flag off.
        if(key.equalsIgnoreCase("zone")) {
            setZone(value);
            android.util.Log.d(TAG, "Set custom configuration. " + key + " : " + value);
        } else if(key.equalsIgnoreCase("useLog")) {
            // force is true here, so a stored useLog value applies even when the effective zone is
            // "real".
            setUseLog(Boolean.parseBoolean(value), true);
            android.util.Log.d(TAG, "Set custom configuration. " + key + " : " + value);
        } else if(key.equalsIgnoreCase("useTraceLog")) {
            boolean useTraceLog = Boolean.parseBoolean(value);
            android.util.Log.d(TAG, "set " + key + " : " + value);
            // This sets a static field on Log directly and does not go through either
            // configuration layer.
            Log.useTraceLog = useTraceLog;
        } else {
            android.util.Log.w(TAG, "Wrong key name key : " + key + ", value : " + value);
        }
    }

    /**
     * 저장된 커스텀 key=value 설정이 있다면 적용하는 메서드
     */
    public void checkDynamicConfiguration() {
        // Without an application context the stored string cannot be read, and no custom value is
        // applied.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context == null) {
            Log.w(TAG, "context is null");
            return;
        }

        initDynamicConfigurationValue(ConfigurationDataManager.getCustomConfiguration(context));
    }

    /**
     * xml(nmconfiguration.xml)으로 부터 설정 값을 로딩한다.
     */
    public synchronized void initWithXml() {
        // synchronized keeps concurrent callers from parsing at the same time; after one
        // successful load every later call returns here at once.
        if(isLoadXML) {
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context == null) {
            android.util.Log.e(TAG, "context is null");
            return;
        }

        String fileName = "nmconfiguration";
        // getIdentifier returns 0 when the package has no res/xml/nmconfiguration resource. Only
        // an error is logged in that case, the base defaults stay, and isLoadXML remains false.
        int resId = context.getResources().getIdentifier(fileName, "xml", context.getPackageName());
        if(resId == 0) {
            Log.e(TAG, "res/xml/" + fileName + ".xml file is not found.");
        } else {
            XmlPullParser xmlPullParser = context.getResources().getXml(resId);
            loadXml(xmlPullParser);
        }
    }

    /**
     * Remembers the name of the most recent start tag and assigns the next text event to the
     * matching base field, with tag names compared ignoring case. Only base-layer fields are
     * written, so setter overrides keep winning.
     */
    private void loadXml(XmlPullParser xmlPullParser) {
        try {
            int eventType = xmlPullParser.getEventType();
            String xmlPathName = null;
            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        xmlPathName = xmlPullParser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if (true == xmlPathName.equalsIgnoreCase("gameCode")) {
                            gameCode = xmlPullParser.getText();
                        } else if (true == xmlPathName.equalsIgnoreCase("zone")) {
                            zone = xmlPullParser.getText();
                        } else if (true == xmlPathName.equalsIgnoreCase("market")) {
                            market = xmlPullParser.getText();
                        } else if (true == xmlPathName.equalsIgnoreCase("useLog")) {
                            useLog = Boolean.parseBoolean(xmlPullParser.getText());
                        } else if (true == xmlPathName.equalsIgnoreCase("httpTimeOutSec")) {
                            String httpTimeOutSec = xmlPullParser.getText();
                            // For example, "30" sets 30, "0" logs an error and keeps 15, and "-5"
                            // or "abc" fails isDigitsOnly and also keeps the previous value.
                            if (!TextUtils.isEmpty(httpTimeOutSec) && TextUtils.isDigitsOnly(httpTimeOutSec)) {
                                // 0 이하 설정되지 않게 한다.
                                int tmpTimeOutSec = Integer.parseInt(httpTimeOutSec);
                                if (tmpTimeOutSec > 0) {
                                    this.httpTimeOutSec = tmpTimeOutSec;
                                } else {
                                    Log.e(TAG, "httpTimeOutSec <= 0");
                                }
                            } else {
                                Log.e(TAG, "httpTimeOutSec is null or empty or not digits");
                            }
                        } else if (true == xmlPathName.equalsIgnoreCase("SDKType")) {
                            sdkType = Configuration.SDKType.get(xmlPullParser.getText());
                        } else if (xmlPathName.equalsIgnoreCase("useAdvertisingId")) {
                            String useAdvertisingId = xmlPullParser.getText();
                            // The value is false only for the exact text "false" in any case;
                            // empty text or anything else such as "no" yields true.
                            this.useAdvertisingId = !(!TextUtils.isEmpty(useAdvertisingId) && useAdvertisingId.equalsIgnoreCase("false"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // Set only after END_DOCUMENT is reached. An exception part way through skips this,
            // but fields already assigned keep their new values.
            isLoadXML = true;
        } catch (Exception e) {
            Log.w(TAG, "nmconfiguration.xml file parsing fail.");
            e.printStackTrace();
        }
    }

    public void disableUseLogIfRealZone() {
        // Uses the forced path because the public setUseLog refuses to run in the real zone; this
        // clears logging there and turns off Logger debug.
        String zone = getZone();
        if(!TextUtils.isEmpty(zone) && zone.equalsIgnoreCase("real")) {
            setUseLog(false, true);
        }
    }

    public void print() {
        // Prints effective values through the getters, so overrides appear here, under a fixed log
        // tag rather than TAG.
        android.util.Log.i("ZalvovanS", "ZalvovanS SDK version " + Configuration.getSDKVersion());
        android.util.Log.i("ZalvovanS", (new StringBuffer("<<< Configuration Start >>>\n"))
                .append("    GameCode : ").append(getGameCode()).append("\n")
                .append("    Zone : ").append(getZone()).append("\n")
                .append("    Market : ").append(getMarket()).append("\n")
                .append("    UseLog : ").append(getUseLog()).append("\n")
                .append("<<< Configuration End >>>\n")
                .toString());
    }

    @Override
    public String toString() {
        return "ConfigurationImpl{" +
                "GameCode=" + gameCode +
                ", Zone=" + zone +
                ", Market=" + market +
                ", UseLog=" + useLog +
                ", HttpTimeOutSec=" + httpTimeOutSec +
                ", sdkType=" + sdkType.name() +
                ", useAdvertisingId=" + useAdvertisingId +
                '}';
    }

    private ConfigurationImpl() {}

    /**
     * The holder class is initialized once, on the first getInstance call, so every caller shares
     * the same instance.
     */
    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }

    private static class ConfigurationImplHolder {
        static final ConfigurationImpl instance = new ConfigurationImpl();
    }
}
