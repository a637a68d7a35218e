/*
 * Keeps one shared JSON object of per-device and per-session fields that other logging code reads,
 * as a string or as a stamped copy, to attach to each log. The private constructor fills it once
 * through a lazily loaded holder. Session, lifecycle and extension-cache callbacks then refresh
 * single fields. Each callback only wraps its work in a Runnable and hands it to
 * LogManager.LogThread, so the JSON is changed inside those runnables rather than on the calling
 * thread. Whenever a runnable really changes a value, it tells the registered
 * RequiredLogEventListener through onUpdated.
 */
package com.zalvovan.log;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugs into the request and session callbacks as an IRequest, and into LogExtensionCache so that
 * extension entries are mirrored into requiredLogJSON.
 */
public class RequiredLog
        implements
        IRequest,
        LogExtensionCache.CacheEventListener
{
    /**
     * Used as the log tag when the Android ID comes back null or empty.
     */
    private static final String TAG = RequiredLog.class.getSimpleName();

    /* 필수 데이터 이벤트 리스너. */
    public interface RequiredLogEventListener
    {
        /**
         * Called with no arguments after a runnable has changed requiredLogJSON, so the receiver
         * must read the new values itself, for example through getRequiredLogElements.
         */
        void onUpdated();
    }

    /* 필수 데이터 JSON 데이터. */
    private JSONObject requiredLogJSON = new JSONObject();
    /* 필수 데이터 이벤트 리스너. */
    private RequiredLogEventListener requiredLogEventListener;

    /**
     * 필수 데이터 이벤트 리스너 설정 메서드.
     *
     * @param listener 이벤트 리스너.
     */
    public void setRequiredLogEventListener(RequiredLogEventListener listener)
    {
        // Later runnables read this field, and each one checks it for null first, so passing null
        // just turns notifications off.
        this.requiredLogEventListener = listener;
    }

    /**
     * 다른 모듈에서 필수 데이터를 가져올 때 사용하는 내부 메서드.
     */
    synchronized String getRequiredLogElements()
    {
        // Serialises the whole object under this instance's lock, so the caller gets a fixed
        // snapshot string rather than the live object.
        return requiredLogJSON.toString();
    }

    /**
     * 다른 모듈에서 필수 데이터를 바로 사용할 수 있게 해주는 내부 메서드. 다른 모듈에서는 복사된 리턴값을 변경해도 필수 데이터에 영향을 미치지 않음.
     */
    JSONObject getRequiredLogJSONCopy()
    {
        JSONObject jsonObject;

        try {
            // The timestamp reads as year-month-day hour:minute:second:milliseconds, with a colon
            // before the three millisecond digits. Locale.US keeps the digits ASCII whatever the
            // device locale is.
            String nowWithMilliSeconds = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US)).format(Calendar.getInstance().getTime());
            // A random UUID has 36 characters. Dropping its 4 hyphens leaves 32 hex digits, which
            // are upper-cased so that each log copy carries its own key.
            String logKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

            // Re-parsing the snapshot string builds a separate object, so the three per-call
            // fields below never reach requiredLogJSON.
            jsonObject = new JSONObject(getRequiredLogElements());
            jsonObject.put("I_Now", nowWithMilliSeconds);
            jsonObject.put("I_NMTimestamp", Utils.getCurrentTimeMillis());
            jsonObject.put("I_LogKey", logKey);


        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse or put failure the caller gets an empty object rather than a partly
            // filled one.
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    /**
     * 세션이 생성되었을 경우 호출되는 메서드.
     */
    @Override
    public synchronized void onCreatedSession()
    {
        // Rewrites every fixed field with current session and device values, replacing whatever
        // the constructor stored, including the empty strings it uses when there is no context.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                Context context = ActivityManager.getInstance().getApplicationContext();
                try {
                    requiredLogJSON.put("I_CountryCD", SessionImpl.getInstance().getCountryCode());
                    requiredLogJSON.put("I_OS", "1");  // 안드로이드일 경우 "1"을 넣는다.
                    requiredLogJSON.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
                    requiredLogJSON.put("I_DeviceModel", Utils.getDeviceModelName());
                    requiredLogJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
                    requiredLogJSON.put("I_TimeZone", Utils.getTimeZoneOnLog());
                    requiredLogJSON.put("I_LanguageCD", Locale.getDefault().toString());
                    requiredLogJSON.put("I_SDKVersion", Configuration.getSDKVersion());
                    // Always starts as the no-channel value. Only onSignedSession and
                    // onUpdatedSession with action 3, 4 or 5 replace it with the computed channel
                    // list.
                    requiredLogJSON.put("I_ChannelType", "100");
                    requiredLogJSON.put("I_ConnectIP", getClientIP());
                    requiredLogJSON.put("I_TID", SessionImpl.getInstance().getTrackingID());
                    requiredLogJSON.put("I_GameVersion", Utils.getAppVersion(context));
                    requiredLogJSON.put("I_Region", getRegion());
                    requiredLogJSON.put("I_UDID", getAndroidID(context));
                    // getAdvertisingID may return an empty string now and put the real ID into
                    // this key later from its callback.
                    requiredLogJSON.put("I_PlatformADID", getAdvertisingID(context));
                    requiredLogJSON.put("I_JoinedCountryCode", getJoinedCountryCode());
                    requiredLogJSON.put("I_World", getWorld());
                    requiredLogJSON.put("I_City", getCity());
                    requiredLogJSON.put("I_GameCode", Configuration.getGameCode());

                    // Extension entries are copied after the fixed fields, so an extension key
                    // with the same name as a fixed field overwrites it.
                    for ( String key : LogExtensionCache.getInstance().keySet() )
                    {
                        String value = LogExtensionCache.getInstance().get(key);

                        if ( value != null ) {
                            requiredLogJSON.put(key, value);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The listener is registered only after the initial copy, so later cache put,
                // update and remove events arrive through the notifyElement methods.
                LogExtensionCache.getInstance().registerListener(RequiredLog.this);
            }
        };

        // Only queues the rebuild. Code that reads requiredLogJSON right after this call can still
        // see the previous values.
        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * 세션이 초기화되었을 경우 호출되는 메서드.
     */
    @Override
    public synchronized void onInitializedSession()
    {
        // Brings back only the player ID and the no-channel type. It notifies once, and only if
        // either value actually differed.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Collects every field change in this runnable, so the listener fires at most once
                // no matter how many fields changed.
                boolean isChanged = false;

                try {
                    // With an empty default, a missing key counts as a change unless the session
                    // player ID also equals the empty string.
                    String sessionPlayerID = requiredLogJSON.optString("I_PID", "");
                    String requiredPlayerID = SessionImpl.getInstance().getPlayerID();
                    if (!sessionPlayerID.equals(requiredPlayerID)) {
                        requiredLogJSON.put("I_PID", requiredPlayerID);
                        isChanged = true;
                    }

                    // The default matches the target, so a missing key counts as no change and is
                    // not added here.
                    String sessionChannelType = requiredLogJSON.optString("I_ChannelType", "100");
                    String requiredChannelType = "100";
                    if (!sessionChannelType.equals(requiredChannelType)) {
                        requiredLogJSON.put("I_ChannelType", requiredChannelType);
                        isChanged = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isChanged && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };

        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * 로그인이 성공했을 경우 호출되는 메서드.
     */
    @Override
    public synchronized void onSignedSession()
    {
        // After sign-in, recomputes region, joined country code and channel type, because these
        // can depend on the signed-in account.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                boolean isChanged = false;

                try {
                    String sessionRegion = requiredLogJSON.optString("I_Region", "");
                    String requiredRegion = getRegion();
                    if (!sessionRegion.equals(requiredRegion)) {
                        requiredLogJSON.put("I_Region", requiredRegion);
                        isChanged = true;
                    }

                    String sessionJoinedCountryCode = requiredLogJSON.optString("I_JoinedCountryCode", "");
                    String requiredJoinedCountryCode = getJoinedCountryCode();
                    if (!sessionJoinedCountryCode.equals(requiredJoinedCountryCode)) {
                        requiredLogJSON.put("I_JoinedCountryCode", requiredJoinedCountryCode);
                        isChanged = true;
                    }

                    String sessionChannelType = requiredLogJSON.optString("I_ChannelType", "100");
                    // This can be a comma-joined list of channel codes, so comparing it with the
                    // stored string catches changes in the set of connected channels too.
                    String requiredChannelType = getChannelTypeData();
                    if (!sessionChannelType.equals(requiredChannelType)) {
                        requiredLogJSON.put("I_ChannelType", requiredChannelType);
                        isChanged = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The listener is told only when at least one of the three fields changed.
                if (isChanged && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };

        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * 세션이 업데이트되었을 경우 호출되는 메서드.
     *
     * @param sessionAction 세션 액션 코드. 세션이 변경되었을 경우 어떤 데이터가 변경되었는지 식별하기 위한 아규먼트.
     */
    @Override
    public synchronized void onUpdatedSession(int sessionAction)
    {
        // Copied into a final local so the anonymous Runnable can capture it.
        final int finalSessionAction = sessionAction;

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                boolean isChanged = false;

                // 1, 2: 월드 갱신 / 3, 4: 전체 갱신 / 5: 채널 갱신
                switch (finalSessionAction)
                {
                    // Actions 1 and 2 refresh only I_World.
                    case 1:
                    case 2: {
                        try {
                            String sessionWorld = requiredLogJSON.optString("I_World", "");
                            String requiredWorld = getWorld();
                            if (!sessionWorld.equals(requiredWorld)) {
                                requiredLogJSON.put("I_World", requiredWorld);
                                isChanged = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } break;
                    // Actions 3 and 4 refresh region, joined country code, channel type and player
                    // ID, but not I_World.
                    case 3:
                    case 4: {
                        try {
                            String sessionRegion = requiredLogJSON.optString("I_Region", "");
                            String requiredRegion = getRegion();
                            if (!sessionRegion.equals(requiredRegion)) {
                                requiredLogJSON.put("I_Region", requiredRegion);
                                isChanged = true;
                            }

                            String sessionJoinedCountryCode = requiredLogJSON.optString("I_JoinedCountryCode", "");
                            String requiredJoinedCountryCode = getJoinedCountryCode();
                            if (!sessionJoinedCountryCode.equals(requiredJoinedCountryCode)) {
                                requiredLogJSON.put("I_JoinedCountryCode", requiredJoinedCountryCode);
                                isChanged = true;
                            }

                            String sessionChannelType = requiredLogJSON.optString("I_ChannelType", "100");
                            String requiredChannelType = getChannelTypeData();
                            if (!sessionChannelType.equals(requiredChannelType)) {
                                requiredLogJSON.put("I_ChannelType", requiredChannelType);
                                isChanged = true;
                            }

                            String sessionPlayerID = requiredLogJSON.optString("I_PID", "");
                            String requiredPlayerID = SessionImpl.getInstance().getPlayerID();
                            if (!sessionPlayerID.equals(requiredPlayerID)) {
                                requiredLogJSON.put("I_PID", requiredPlayerID);
                                isChanged = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } break;
                    // Action 5 refreshes only the channel type. Any action value outside 1 to 5
                    // matches no case, leaves isChanged false and sends no notification.
                    case 5: {
                        try {
                            String sessionChannelType = requiredLogJSON.optString("I_ChannelType", "100");
                            String requiredChannelType = getChannelTypeData();
                            if (!sessionChannelType.equals(requiredChannelType)) {
                                requiredLogJSON.put("I_ChannelType", requiredChannelType);
                                isChanged = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } break;
                }

                // Any number of field changes in the chosen case still leads to a single onUpdated
                // call.
                if (isChanged && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };

        LogManager.LogThread.getInstance().put(runnable);
    }
    /**
     * These lifecycle callbacks need nothing in the required data, so they do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    @Override
    public void onPause() { }

    @Override
    public void onStop() { }

    @Override
    public void onDestroy() { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    /**
     * onResume에 호출되는 메서드. 타임존이 변경 되었을 경우 필수 데이터를 갱신.
     */
    @Override
    public synchronized void onResume()
    {
        // Only I_TimeZone is checked, because it is the one stored field this code expects to
        // change while the app is in the background.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    String timeZone = requiredLogJSON.optString("I_TimeZone", "");
                    String currentTimeZone = Utils.getTimeZoneOnLog();
                    // Returning here on an equal zone skips the notification. A JSON failure below
                    // returns early in the same way.
                    if (timeZone.equals(currentTimeZone))
                        return;

                    requiredLogJSON.put("I_TimeZone", currentTimeZone);

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (requiredLogEventListener != null)
                    requiredLogEventListener.onUpdated();
            }
        };

        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * 언어 설정이 변경되었을 경우 필수 데이터 갱신 메서드. 언어 설정이 변경 되었을 경우 필수 데이터를 갱신.
     */
    @Override
    public synchronized void onConfigurationChanged(android.content.res.Configuration newConfig)
    {
        // newConfig is ignored. The current default Locale is read instead and compared with the
        // stored I_LanguageCD.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    String language = requiredLogJSON.optString("I_LanguageCD", "");
                    String currentLanguage = Locale.getDefault().toString();

                    // If the language is unchanged, the method returns before notifying. For
                    // example, the same locale string before and after a rotation leads to no
                    // onUpdated call.
                    if (language.equals(currentLanguage))
                        return;

                    requiredLogJSON.put("I_LanguageCD", currentLanguage);

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (requiredLogEventListener != null)
                    requiredLogEventListener.onUpdated();
            }
        };

        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * 로그 확장 데이터 캐시에서 지워졌을 경우 필수 데이터 갱신 메서드.
     *
     * @param cache 로그 확장 데이터 캐시
     * @param key   지워진 로그 객체 키값
     */
    @Override
    public synchronized void notifyElementRemoved(final Map<String, Object> cache, final String key)
    {
        // Removes the mirrored extension key from the required data when it leaves the cache.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // A key that was never mirrored, or was already removed, changes nothing and sends
                // no notification.
                if (requiredLogJSON.has(key))
                {
                    requiredLogJSON.remove(key);
                    if (requiredLogEventListener != null)
                        requiredLogEventListener.onUpdated();
                }
            }
        };

        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * 로그 확장 데이터 캐시에 추가되었을 경우 호출되는 메서드. 로그 데이터에서 해당 키값에 해당하는 객체가 없다면 추가. 기존 객체가 있다면 새로운 객체로 변경한다.
     *
     * @param cache 로그 확장 데이터 캐시
     * @param key   데이터를 세팅할 로그 객체 키값
     */
    @Override
    public synchronized void notifyElementPut(final Map<String, Object> cache, final String key)
    {
        // Mirrors a newly put cache entry into the required data. It reads the value from the
        // cache map when the runnable runs, not when the event fires.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    String element = "";
                    if (requiredLogJSON.has(key))
                    {
                        // getString needs an existing key, and the has check above ensures one.
                        element = requiredLogJSON.getString(key);
                        // The cache value is cast to String, matching how the constructor and
                        // onCreatedSession copy extension entries as strings.
                        String newData = (String) cache.get(key);
                        // If the mirrored value already equals the cache value, it returns early
                        // and the listener is not told.
                        if (element.equals(newData))
                            return;

                        requiredLogJSON.put(key, newData);
                    }
                    else
                    {
                        // A key that is not yet in the JSON is always added, and the listener is
                        // notified.
                        String newData = (String) cache.get(key);
                        requiredLogJSON.put(key, newData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (requiredLogEventListener != null)
                    requiredLogEventListener.onUpdated();
            }
        };

        LogManager.LogThread.getInstance().put(runnable);
    }

    @Override
    public synchronized void notifyElementUpdated(final Map<String, Object> cache, final String key)
    {
        // Follows exactly the same compare, store and notify steps as notifyElementPut, so updated
        // and newly put entries end in the same JSON state.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    String element = "";
                    if (requiredLogJSON.has(key))
                    {
                        element = requiredLogJSON.getString(key);
                        String newData = (String) cache.get(key);
                        if (element.equals(newData))
                            return;

                        requiredLogJSON.put(key, newData);
                    }
                    else
                    {
                        String newData = (String) cache.get(key);
                        requiredLogJSON.put(key, newData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (requiredLogEventListener != null)
                    requiredLogEventListener.onUpdated();
            }
        };

        LogManager.LogThread.getInstance().put(runnable);
    }

    /**
     * Like the other session getters below, this turns a null or empty value into an empty string,
     * so the key is always present and the optString comparisons stay plain string checks.
     */
    private String getClientIP()
    {
        String ip =  SessionImpl.getInstance().getClientIP();

        if (TextUtils.isEmpty(ip))
            ip = new String();

        return ip;
    }

    private String getRegion()
    {
        String region = SessionImpl.getInstance().getRegion();

        if (TextUtils.isEmpty(region))
            region = new String();

        return region;
    }

    /**
     * An empty ID is stored as an empty string and also logged as an error, unlike the other
     * getters, which stay silent.
     */
    private String getAndroidID(Context context)
    {
        String value = Utils.getAndroidID(context);

        if ( TextUtils.isEmpty(value) )
        {
            value = new String();

            Log.e(TAG, "ANDROID_ID is null or empty");
        }

        return value;
    }

    private String getAdvertisingID(final Context context)
    {
        // The call returns whatever ID is available at once, which may be empty. The callback
        // later queues a runnable that writes the received ID into I_PlatformADID.
        String adid = Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback()
        {
            @Override
            public void onReceived(final String advertisingId)
            {
                synchronized (this)
                {
                    Runnable runnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try {
                                // An empty or null ID received in the callback is stored as an
                                // empty string, matching the synchronous path below.
                                if ( TextUtils.isEmpty(advertisingId) ) {
                                    requiredLogJSON.put("I_PlatformADID", new String());
                                } else {
                                    // This late write does not call onUpdated, so listeners learn
                                    // of the new ID only through a later notification.
                                    requiredLogJSON.put("I_PlatformADID", advertisingId);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    LogManager.LogThread.getInstance().put(runnable);
                }
            }
        });

        // An empty synchronous result is returned as an empty string, so the caller always stores
        // a string.
        if ( TextUtils.isEmpty(adid) )
            adid = new String();

        return adid;
    }

    private String getJoinedCountryCode()
    {
        String code = SessionImpl.getInstance().getJoinedCountryCode();

        if ( TextUtils.isEmpty(code) )
            code = new String();

        return code;
    }

    private String getWorld()
    {
        String world = SessionImpl.getInstance().getWorld();

        if ( TextUtils.isEmpty(world) )
            world = new String();

        return world;
    }

    private String getCity()
    {
        String city = SessionImpl.getInstance().getCity();

        if ( TextUtils.isEmpty(city) )
            city = new String();

        return city;
    }

    /**
     * Builds the channel type from every registered channel that has a connected ID. For example,
     * two connected channels whose codes are 10 and 20 give "10,20", and no connected channel
     * gives "100".
     */
    private String getChannelTypeData()
    {
        // 연결된 채널 ID가 있다면 채널 로그인을 한것이므로 해당 채널의 코드값으로 설정, 없으면 "100"
        boolean isNoChannel = true;
        final StringBuffer buf = new StringBuffer();

        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelManager channelMgr = ChannelManager.getInstance();

        for ( String channelKey : channelMgr.getChannelKeys() )
        {
            // A channel counts as connected only when its stored connected ID is neither null nor
            // empty.
            String channelID = ChannelDataManager.getConnectedChannelID(context, channelKey);
            if ( TextUtils.isEmpty(channelID) == false )
            {
                // The comma goes in before every code after the first, so the string never starts
                // or ends with a comma.
                if ( buf.length() > 0 )
                {
                    buf.append(",");
                }
                // The order of the codes follows the order of getChannelKeys, so the same set of
                // channels in a different order gives a different string.
                buf.append(channelMgr.getChannel(channelKey).getCode());
                isNoChannel = false;
            }
        }

        // The no-channel value is used only when the loop found no connected channel at all.
        if ( isNoChannel )
            buf.append("100");

        return buf.toString();
    }

    /**
     * Private, and run once through CRequiredLogHolder, so the fields are filled on the first
     * getInstance call.
     */
    private RequiredLog()
    {
        Context context = ActivityManager.getInstance().getApplicationContext();

        try {

            // Context가 있고 없고에 따라서 받지 못하는 데이터가 있기 때문에 분개 처리
            if ( context == null )
            {
                // Each of these keys gets an empty string, so the key exists and later comparisons
                // with optString work the same way in both branches.
                requiredLogJSON.put("I_CountryCD", new String());
                requiredLogJSON.put("I_PID", new String());
                requiredLogJSON.put("I_TID", new String());
                requiredLogJSON.put("I_GameVersion", new String());
                requiredLogJSON.put("I_UDID", new String());
                requiredLogJSON.put("I_PlatformADID", new String());
                requiredLogJSON.put("I_City", new String());
                requiredLogJSON.put("I_World", new String());
                requiredLogJSON.put("I_Region", new String());
                requiredLogJSON.put("I_JoinedCountryCode", new String());
            }
            else
            {
                requiredLogJSON.put("I_CountryCD", SessionImpl.getInstance().getCountryCode());
                requiredLogJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
                requiredLogJSON.put("I_TID", SessionImpl.getInstance().getTrackingID());
                requiredLogJSON.put("I_GameVersion", Utils.getAppVersion(context));
                requiredLogJSON.put("I_UDID", getAndroidID(context));
                requiredLogJSON.put("I_PlatformADID", getAdvertisingID(context));
                requiredLogJSON.put("I_City", getCity());
                requiredLogJSON.put("I_World", getWorld());
                requiredLogJSON.put("I_Region", getRegion());
                requiredLogJSON.put("I_JoinedCountryCode", getJoinedCountryCode());
            }

            // These fields do not need a context, so they are set whether or not one was
            // available.
            requiredLogJSON.put("I_OS", "1");  // 안드로이드일 경우 "1"을 넣는다.
            requiredLogJSON.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
            requiredLogJSON.put("I_DeviceModel", Utils.getDeviceModelName());
            requiredLogJSON.put("I_TimeZone", Utils.getTimeZoneOnLog());
            requiredLogJSON.put("I_LanguageCD", Locale.getDefault().toString());
            requiredLogJSON.put("I_SDKVersion", Configuration.getSDKVersion());
            // The channel type starts as the no-channel value and is replaced after sign-in or
            // session updates.
            requiredLogJSON.put("I_ChannelType", "100");
            requiredLogJSON.put("I_ConnectIP", getClientIP());
            requiredLogJSON.put("I_GameCode", Configuration.getGameCode());

            // As in onCreatedSession, extension entries go in last and override same-named fixed
            // keys. Null values are skipped rather than stored.
            for ( String key : LogExtensionCache.getInstance().keySet() )
            {
                String value = LogExtensionCache.getInstance().get(key);

                if ( value != null ) {
                    requiredLogJSON.put(key, value);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The holder class is loaded only when getInstance first reads instance, and the JVM's class
     * initialisation makes that single construction thread-safe.
     */
    private static class CRequiredLogHolder
    {
        static final RequiredLog instance = new RequiredLog();
    }

    /**
     * RequiredLog의 싱글톤 인스턴스를 생성하고 가져오는 메서드.
     * @return RequiredLog 인스턴스
     */
    public static RequiredLog getInstance() {
        // Every caller gets the same instance, so all listeners and callbacks share one
        // requiredLogJSON.
        return CRequiredLogHolder.instance;
    }

}
