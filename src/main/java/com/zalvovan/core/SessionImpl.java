package com.zalvovan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.auth.AuthDataManager;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.log.LogManager;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.logger.Logger;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionImpl
{
	private final static String TAG = SessionImpl.class.getName();

	private final ArrayList<ConstantsUpdateListener> constantsUpdateListeners = new ArrayList<>();
	private volatile Queue<Runnable> queue = new LinkedList<>();
	private volatile SessionStatus sessionStatus = SessionStatus.NONE;
	private volatile boolean isCalledSignIn = false;
	private Vector<SessionCallback> sessionCallbacks = new Vector<>();
	private String trackingID;
	private String channelUserIDJsonString;

	private SessionImpl()
	{
	}

	private static class SessionImplHolder
	{
		static final SessionImpl instance = new SessionImpl();
	}

	public static SessionImpl getInstance()
	{
		return SessionImplHolder.instance;
	}

	public void initialize()
	{
		initialize(null);
	}

	public void initialize (final Session.CreateSessionListener listener)
	{
		// Maps auth data events to session events. Status 1 is a sign-in, 2 and 3 become update
		// types 3 and 4 and also log out every channel, and 4 becomes update type 5. Other values
		// are ignored.
		AuthDataManager.INSTANCE.setSessionEventListener(new AuthDataManager.SessionEventListener() {
			@Override
			public void onSessionChanged(int status)
			{
				switch (status) {
					case 1:
						onSigned();
						break;
					case 2:
						onUpdated(3);
						ChannelManager.getInstance().channelLogoutWithoutCurrentChannel("");
						break;
					case 3:
						onUpdated(4);
						ChannelManager.getInstance().channelLogoutWithoutCurrentChannel("");
						break;
					case 4:
						onUpdated(5);
						break;
					default:
						// No-op
						break;
				}
			}
		});

		// A player ID is ensured before channels and the platform fetch start, so later reads
		// never see it empty while a context exists.
		checkPlayerID();
		ChannelManager.getInstance().initialize();
		initAdvertisingId();
		initAppSetInfo();
		if (Configuration.getSDKType() == Configuration.SDKType.NChina) {
			initOaid();
		}
		channelUserIDJsonString = "{}";
		// Automatically send market param value to ZalvovanLog as I_NMMarket value
		String market = Configuration.getMarket();
		// The market from configuration fills I_NMMarket only when nothing has set it, so an
		// earlier value is never overwritten.
		if(!TextUtils.isEmpty(market) && TextUtils.isEmpty(LogExtensionCache.getInstance().get("I_NMMarket"))) {
			LogExtensionCache.getInstance().put("I_NMMarket", market);
		}
		requestGc2(listener);
		LogManager.getInstance().makeLogTimer();
	}

	public void requestGc2(final Session.CreateSessionListener listener)
	{
		// The status is set to INITIALIZING even when there is no context. In that case no
		// callback ever arrives, so queued sign-ins stay queued and later ones keep queueing.
		sessionStatus = SessionStatus.INITIALIZING;

		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			PlatformDetails.Configuration configuration = new PlatformDetails.Configuration(
					Configuration.getGameCode(),
					Configuration.getZone(),
					Configuration.getMajorVersion(),
					Configuration.getSDKType());

			PlatformDetails.INSTANCE.initialize(context, configuration, new PlatformDetails.InitializeListener()
			{
				@Override
				public void onGet(Result result)
				{
					Log.v(TAG, "onGetGC2: " + result);
					if (result.isSuccess()) {
						Log.v(TAG, "get saved constants, check required urls");

						initLogger();
						ZalvovanLog.gameStart();
						notifySettingInfo();
						setLocalizedLevel();

						Log.v(TAG, "initialize succeed");
						// INITIALIZED is set before onCreated and doInitialize, so callbacks that
						// check getStatus already see the finished state.
						sessionStatus = SessionStatus.INITIALIZED;
						onCreated();
						doInitialize();
					} else {
						sessionStatus = SessionStatus.NONE;
						Log.e(TAG, "Fail to get zalvovanS constants");
					}
					if (listener != null) {
						listener.onComplete(result);
					}

					// Drains every call deferred while initialization was pending, such as queued
					// signIn retries. It runs after the listener and on both success and failure,
					// so queued sign-ins can report "Fail to get Zalvovan constants" instead of
					// waiting forever.
					while(queue.peek() != null) {
						Log.d(TAG, "queue poll...");
						Runnable r = queue.poll();

						if (r != null) {
							r.run();
						}
					}
				}

				@Override
				public void onRefreshed(Result result)
				{
					Log.v(TAG, "get constants refreshed.");
					onUpdatedConstants();
				}
			});
		}
	}

	public void signIn (final Session.SignInListener listener)
	{
		signIn(listener, false);
	}

	public void signIn (final Session.SignInListener listener, final boolean isCalledAgain)
	{
		Log.v(TAG, "API called : signIn 1");

		if (!checkSessionStatus(listener, isCalledAgain)) {
			return;
		}

		doSignIn(listener);
	}

	public void resetSession()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();

		// A new player ID and device key are 32 uppercase hex characters: a random UUID without
		// its four hyphens.
		String newPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
		Log.d(TAG, "generate new PlayerID : " + newPlayerID);

		String newDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
		Log.d(TAG, "generate new DeviceKey : " + newDeviceKey);

		ChannelManager.getInstance().resetChannel();

		Map<String, Object> data = new HashMap<>();
		data.put("playerID", newPlayerID);
		data.put("deviceKey", newDeviceKey);
		// Null values make the auth store clear these fields. worldID is cleared too, unlike the
		// OTP copy path.
		data.put("gameToken", null);
		data.put("region", null);
		data.put("joinedCountryCode", null);
		data.put("connectedChannelsByAuthServer", null);
		data.put("cipherKeyList", null);
		data.put("worldID", null);

		if (context != null) {
			AuthDataManager.INSTANCE.set(context, data);
		}

		// Only a session that had initialized or signed in re-announces initialization. Resetting
		// earlier leaves callbacks untouched.
		if (SessionStatus.INITIALIZED == sessionStatus || SessionStatus.SIGNIN_COMPLETE == sessionStatus) {
			onInitialized();
		}
	}

	public void issueOTP(final Session.IssueOTPListener listener) {
		// The configured OTP parameters are validated before any network call. The length must be
		// 8..16, and the life cycle 180..86400 seconds, i.e. 3 minutes to 1 day.
		if (!(Session.OTP_LENGTH >= 8 && Session.OTP_LENGTH <= 16)) {
			listener.onIssue(
					new Result(196610, -106100, "Session.OTP_LENGTH is invalid(8~16) : " + Session.OTP_LENGTH),
					"",
					new ArrayList<Session.OTPAuthenticationHistory>());
			return;
		}

		if (!(Session.OTP_LIFE_CYCLE >= 180 && Session.OTP_LIFE_CYCLE <= 86400)) {
			listener.onIssue(
					new Result(196610, -106101, "Session.OTP_LIFE_CYCLE is invalid(180 ~ 86400) : " + Session.OTP_LIFE_CYCLE),
					"",
					new ArrayList<Session.OTPAuthenticationHistory>());
			return;
		}

		if (!(Session.OTP_HISTORY_PERIOD > 0)) {
			listener.onIssue(
					new Result(196610, -106102, "Session.OTP_HISTORY_PERIOD is invalid. use 0 < : " + Session.OTP_HISTORY_PERIOD),
					"",
					new ArrayList<Session.OTPAuthenticationHistory>());
			return;
		}

		String gameToken = getGameToken();

		// OTP operations require a signed-in session. An empty game token ends the call with "Not
		// authenticated".
		if (TextUtils.isEmpty(gameToken)) {
			Log.e(TAG, "Not authenticated");
			listener.onIssue(
					new Result(196609, -106001, "Not authenticated"),
					"",
					new ArrayList<Session.OTPAuthenticationHistory>());
			return;
		}


		Context context = ActivityManager.getInstance().getApplicationContext();

		String adId = Utils.getAndroidID(context);

		if (adId == null) {
			adId = "";
		}

		OTPData.OTPIssueInfo issueInfo = new OTPData.OTPIssueInfo(
				getPlayerID(),
				getDeviceKey(),
				ConfigurationImpl.getInstance().getGameCode(),
				getGameToken(),
				Session.OTP_LENGTH,
				Session.OTP_LIFE_CYCLE,
				Session.OTP_HISTORY_PERIOD,
				adId);


		SessionNetwork.INSTANCE.otpIssue(PlatformDetails.INSTANCE.getGatewayUrl(), issueInfo, new Function2<Result, JSONObject, Unit>() {
			@Override
			public Unit invoke(Result result, JSONObject jsonObject) {
				Log.d(TAG, "OTPIssue onReceived" + result);

				if (!result.isSuccess()) {
					listener.onIssue(result, "", new ArrayList<Session.OTPAuthenticationHistory>());
					return null;
				}

				try {
					if (jsonObject == null) {
						throw new JSONException("response is null");
					}
					int errorCode = jsonObject.optInt("resultCode", -1);
					String errorMessage = jsonObject.optString("resultMessage");

					if (errorCode != 200) {
						errorMessage = "Zalvovan auth server is fail errorCode : " + errorCode + " ,errorMessage : " + errorMessage;
						result = new Result(65538, errorCode, errorMessage);
						listener.onIssue(result, "", new ArrayList<Session.OTPAuthenticationHistory>());
						return null;
					}

					JSONObject jsonObjectResultData = jsonObject.getJSONObject("resultData");

					String issueOTPCode = jsonObjectResultData.optString("otpCode");
					JSONArray otpAuthenticationHistories = jsonObjectResultData.optJSONArray("otpAuthenticationHistories");
					List<Session.OTPAuthenticationHistory> histories = new ArrayList<>();

					// A success response without a history array is treated as malformed. An empty
					// array is accepted and yields no histories.
					if(otpAuthenticationHistories == null){
						throw new JSONException("otpAuthenticationHistories is null");
					}
					for (int i = 0; i < otpAuthenticationHistories.length(); i++) {
						JSONObject otpAuthenticationHistory = otpAuthenticationHistories.getJSONObject(i);

						String hgameCode = otpAuthenticationHistory.optString("gameCode");
						String hotpAuthPlayerId = otpAuthenticationHistory.optString("otpAuthPlayerId");
						String hcreationDate = otpAuthenticationHistory.optString("creationDate");
						histories.add(new Session.OTPAuthenticationHistory(hgameCode, hotpAuthPlayerId, hcreationDate));
					}

					listener.onIssue(result, issueOTPCode, histories);
				} catch (JSONException e) {
					e.printStackTrace();
					result = new Result(196613, -106004, e.getMessage());
					listener.onIssue(result, "", new ArrayList<Session.OTPAuthenticationHistory>());
				}

				return null;
			}
		});
	}

	public void requestOTPInfo(final String OTP, final Session.RequestOTPInfoListener listener) {
		if (!(Session.OTP_HISTORY_PERIOD > 0)) {
			listener.onReceived(
					new Result(196610, -107103, "Session.OTP_HISTORY_PERIOD is invalid. use 0 < : " + Session.OTP_HISTORY_PERIOD),
					new Session.OTPInfo(),
					new Session.RestrictOTPInput()
			);
			return;
		}

		String gameToken = getGameToken();

		if (TextUtils.isEmpty(gameToken)) {
			Log.e(TAG, "Not authenticated");
			listener.onReceived(
					new Result(196609, -107001, "Not authenticated"),
					new Session.OTPInfo(),
					new Session.RestrictOTPInput()
			);
			return;
		}

		// The OTP is checked three ways: not empty, length 8..16, then alphanumerics only. The
		// regex has no trailing anchor, but Pattern.matches needs the whole string to match, so
		// the length check is repeated by it.
		if (TextUtils.isEmpty(OTP)) {
			listener.onReceived(
					new Result(393217, -107100, "wrong OTP(null or empty)"),
					new Session.OTPInfo(),
					new Session.RestrictOTPInput()
			);
			return;
		}

		int otpLength = OTP.length();

		if (!(otpLength >= 8 && otpLength <= 16)) {
			listener.onReceived(
					new Result(393217, -107101, "wrong OTP(length)"),
					new Session.OTPInfo(),
					new Session.RestrictOTPInput()
			);
			return;
		}

		if (!Pattern.matches("^[a-zA-Z0-9]{8,16}", OTP)) {
			listener.onReceived(
					new Result(393217, -107102, "wrong OTP(not maches)"),
					new Session.OTPInfo(),
					new Session.RestrictOTPInput()
			);
			return;
		}


		Context context = ActivityManager.getInstance().getApplicationContext();

		String adId = Utils.getAndroidID(context);

		if (adId == null) {
			adId = "";
		}

		OTPData.OTPRequestInfo requestInfo = new OTPData.OTPRequestInfo(
				getPlayerID(),
				getDeviceKey(),
				Configuration.getGameCode(),
				getGameToken(),
				OTP,
				Session.OTP_HISTORY_PERIOD,
				adId);


		SessionNetwork.INSTANCE.requestOTPInfo(PlatformDetails.INSTANCE.getGatewayUrl(), requestInfo, new Function2<Result, JSONObject, Unit>() {
			@Override
			public Unit invoke(Result result, JSONObject jsonObject) {
				Log.d(TAG, "OTPIssue onReceived" + result + ", response : " + jsonObject);

				if (!result.isSuccess()) {
					listener.onReceived(result, new Session.OTPInfo(), new Session.RestrictOTPInput());
					return null;
				}

				try {
					if (jsonObject == null) {
						throw new JSONException("response is null");
					}
					int errorCode = jsonObject.optInt("resultCode", -1);
					String errorMessage = jsonObject.optString("resultMessage");

					if (errorCode != 200) {
						errorMessage = "Zalvovan auth server is fail errorCode : " + errorCode + " ,errorMessage : " + errorMessage;

						// Server code 2001 (too many failures) is the only error that returns fail
						// count and retry time. Codes 404/1001 map to invalid-request, 1002 to
						// locked, and any other code is passed through under 65538.
						if(errorCode == 2001){
							//fail too many time
							result = new Result(393219, -105101, errorMessage);
							JSONObject jsonObjectResultData = jsonObject.getJSONObject("resultData");
							int otpAuthenticationFailCount = jsonObjectResultData.optInt("otpAuthenticationFailCount", -1);
							String retryDatetime = jsonObjectResultData.optString("retryDatetime");

							Session.RestrictOTPInput restrictOTPInput = new Session.RestrictOTPInput(otpAuthenticationFailCount, retryDatetime);
							listener.onReceived(result, new Session.OTPInfo(), restrictOTPInput);
							return null;
						}else if (errorCode == 404 || errorCode == 1001){
							// no matching OTP Information, invalid request
							result = new Result(393217, -105102, errorMessage);
						}else if (errorCode == 1002){
							// lock OTP
							result = new Result(393218, -105100, errorMessage);
						}else {
							result = new Result(65538, errorCode, errorMessage);
						}
						listener.onReceived(result, new Session.OTPInfo(), new Session.RestrictOTPInput());
						return null;
					}

					JSONObject jsonObjectResultData = jsonObject.getJSONObject("resultData");

					String playerId = jsonObjectResultData.optString("playerId");
					String gameRegion = jsonObjectResultData.optString("gameRegion");
					JSONArray otpAuthenticationHistories = jsonObjectResultData.optJSONArray("otpAuthenticationHistories");
					List<Session.OTPAuthenticationHistory> histories = new ArrayList<>();

					if(otpAuthenticationHistories == null){
						throw new JSONException("otpAuthenticationHistories is null");
					}
					for (int i = 0; i < otpAuthenticationHistories.length(); i++) {
						JSONObject otpAuthenticationHistory = otpAuthenticationHistories.getJSONObject(i);

						String hgameCode = otpAuthenticationHistory.optString("gameCode");
						String hotpAuthPlayerId = otpAuthenticationHistory.optString("otpAuthPlayerId");
						String hcreationDate = otpAuthenticationHistory.optString("creationDate");
						histories.add(new Session.OTPAuthenticationHistory(hgameCode, hotpAuthPlayerId, hcreationDate));
					}

					Session.OTPInfo otpInfo = new Session.OTPInfo(OTP, playerId, gameRegion, histories);

					listener.onReceived(result, otpInfo, new Session.RestrictOTPInput());
				} catch (JSONException e) {
					e.printStackTrace();
					result = new Result(196613, -107004, e.getMessage());
					listener.onReceived(result, new Session.OTPInfo(), new Session.RestrictOTPInput());
				}

				return null;
			}
		});
	}

	public void copyPlayerIDWithOTP(final String OTP, final Session.CopyPlayerIDWithOTPListener listener) {

		String gameToken = getGameToken();

		if (TextUtils.isEmpty(gameToken)) {
			Log.e(TAG, "Not authenticated");
			listener.onCopy(
					new Result(196609, -108001, "Not authenticated"),
					new Session.RestrictOTPInput());
			return;
		}

		if (TextUtils.isEmpty(OTP)) {
			listener.onCopy(
					new Result(393217, -108100, "wrong OTP(null or empty)"),
					new Session.RestrictOTPInput());
			return;
		}

		int otpLength = OTP.length();

		if (!(otpLength >= 8 && otpLength <= 16)) {
			listener.onCopy(
					new Result(393217, -108101, "wrong OTP(length)"),
					new Session.RestrictOTPInput());
			return;
		}

		if (!Pattern.matches("^[a-zA-Z0-9]{8,16}", OTP)) {
			listener.onCopy(
					new Result(393217, -108102, "wrong OTP(not maches)"),
					new Session.RestrictOTPInput());
			return;
		}


		Context context = ActivityManager.getInstance().getApplicationContext();

		String adId = Utils.getAndroidID(context);

		if (adId == null) {
			adId = "";
		}

		OTPData.OTPVerifyInfo verifyInfo = new OTPData.OTPVerifyInfo(
				getPlayerID(),
				getDeviceKey(),
				Configuration.getGameCode(),
				getGameToken(),
				OTP,
				adId);

		SessionNetwork.INSTANCE.otpVerify(PlatformDetails.INSTANCE.getGatewayUrl(), verifyInfo, new Function2<Result, JSONObject, Unit>() {
			@Override
			public Unit invoke(Result result, JSONObject jsonObject) {
				Log.d(TAG, "OTPVerify onReceived" + result + ", response : " + jsonObject);

				if (!result.isSuccess()) {
					listener.onCopy(result, new Session.RestrictOTPInput());
					return null;
				}

				try {
					if (jsonObject == null) {
						throw new JSONException("response is null");
					}
					int errorCode = jsonObject.optInt("resultCode", -1);
					String errorMessage = jsonObject.optString("resultMessage");

					if (errorCode != 200) {
						errorMessage = "Zalvovan auth server is fail errorCode : " + errorCode + " ,errorMessage : " + errorMessage;

						// Unlike requestOTPInfo, the detail codes in this path are positive
						// (105101, 108004). Callers comparing detail codes across the two OTP
						// calls must account for the sign.
						if(errorCode == 2001){
							//fail too many time
							result = new Result(393219, 105101, errorMessage);
							JSONObject jsonObjectResultData = jsonObject.getJSONObject("resultData");
							int otpAuthenticationFailCount = jsonObjectResultData.optInt("otpAuthenticationFailCount", -1);
							String retryDatetime = jsonObjectResultData.optString("retryDatetime");

							Session.RestrictOTPInput restrictOTPInput = new Session.RestrictOTPInput(otpAuthenticationFailCount, retryDatetime);
							listener.onCopy(result, restrictOTPInput);
							return null;
						}else if (errorCode == 404 || errorCode == 1001){
							// no matching OTP Information, invalid request
							result = new Result(393217, -105102, errorMessage);
						}else if (errorCode == 1002){
							// lock OTP
							result = new Result(393218, -105100, errorMessage);
						}else {
							result = new Result(65538, errorCode, errorMessage);
						}
						listener.onCopy(result, new Session.RestrictOTPInput());
						return null;
					}

					JSONObject resultData = jsonObject.getJSONObject("resultData");

					String playerId = resultData.optString("playerId");

					// On a verified OTP, the local identity switches to the returned player ID.
					// The token, channels and cipher keys are cleared and terms are marked as
					// shown, so the next sign-in is a fresh login as that player. The device key
					// is kept.
					if(!TextUtils.isEmpty(playerId)) {
						String region = resultData.optString("gameRegion");
						Context context = ActivityManager.getInstance().getApplicationContext();
						Map<String, Object> data = new HashMap<>();
						data.put("playerID", playerId);
						data.put("gameToken", null);
						data.put("region", region);
						data.put("joinedCountryCode", null);
						data.put("connectedChannelsByAuthServer", null);
						data.put("cipherKeyList", null);
						data.put("shownTermsOfService", "TRUE");

						if (context != null) {
							AuthDataManager.INSTANCE.set(context, data);
						}

						// The listener is called before onInitialized, so the game learns of the
						// copy before session callbacks react to the cleared token.
						listener.onCopy(result, new Session.RestrictOTPInput());
						onInitialized();
					}else{
						result = new Result(65538, -108103, "response OTPVerify. but playerID is null");
						listener.onCopy(result, new Session.RestrictOTPInput());
						return null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = new Result(196613, 108004, e.getMessage());
					listener.onCopy(result, new Session.RestrictOTPInput());
				}

				return null;
			}
		});
	}

	private synchronized void initLogger()
	{
		Boolean useLogger = "true".equalsIgnoreCase(PlatformDetails.INSTANCE.get("useLogger"));

		Logger.getConfig().setEnable(useLogger);

		if (useLogger) {
			String loggerUrl = PlatformDetails.INSTANCE.get("loggerUrl");
			String loggerAuthentication = PlatformDetails.INSTANCE.get("loggerAuthentication");
			// 5 is used when loggerSize is absent or not an integer. A parse failure is swallowed
			// so that a bad value cannot stop logger setup.
			int maxSave = 5; // default logger total size

			try {
				String maxSaveTxt = PlatformDetails.INSTANCE.get("loggerSize");
				if (maxSaveTxt != null && maxSaveTxt.length() > 0) {
					maxSave = Integer.parseInt(maxSaveTxt);
				}
			} catch (Exception e) {
				// No-op
			}

			try {
				Logger.init(ActivityManager.getInstance().getApplicationContext(), new URL(loggerUrl));
				Logger.setAuthenticateValue(loggerAuthentication);
				Logger.getConfig().setLoggerTotalSize(maxSave);
				// default market param value is GGL

				if(!Logger.getCommonParams().containsKey("labels.market")) {
					Logger.getCommonParams().put("labels.market", "GGL");
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	private void notifySettingInfo()
	{
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.e(TAG, "activity is null");
			return;
		}

		String zone = Configuration.getZone();

		if (TextUtils.isEmpty(zone)) {
			Log.e(TAG, "zone is null or empty");
			return;
		}

		// The zone is compared case-insensitively. Only "dev", or "real" with logging on, shows a
		// toast. An activity is required, and with none the notice is skipped.
		if (zone.equalsIgnoreCase("dev")) {
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(activity,
							"Configuration{zone=dev}",
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			if (zone.equalsIgnoreCase("real") &&
					Configuration.getUseLog()) {
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(activity,
								"Configuration{UseLog=true}",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	private void setLocalizedLevel()
	{
		String localizedLevel = getUrl("localizedLevel");

		if (!TextUtils.isEmpty(localizedLevel)) {
			ConfigurationImpl.getInstance().setLocalizedLevel(localizedLevel);
		}
	}

	private void doInitialize()
	{
		ConfigurationImpl.getInstance().changeApplicationLocale();
		onInitialized();
	}

	public Queue<Runnable> getQueue()
	{
		return queue;
	}

	public Map<String, String> getCommonCookies()
	{
		Map<String, String> data = getZalvovanSDeviceInfo();

		// Device-info cookies come first. Non-empty extension cache entries are added after and
		// overwrite any same-named key.
		data.put("NMGameToken", getGameToken());

		Set<String> extensionKeys = NetworkExtensionCache.getInstance().keySet();

		if (extensionKeys != null) {
			for (String key : extensionKeys) {
				String value = NetworkExtensionCache.getInstance().get(key);
				if (!TextUtils.isEmpty(value)) {
					data.put(key, value);
				}
			}
		}

		return data;
	}

	public Map<String, String> getCookieForPromotionView()
	{
		String gameCode = Configuration.getGameCode();
		String channnelingCode = Configuration.getMarket();
		String timeZone = Utils.getTimeZone();

		Map<String, String> cookieData = new HashMap<>();

		cookieData.put("gameCode", gameCode);
		// The channeling code is always "100". The configured market goes under marketType
		// instead.
		cookieData.put("channelingCode", "100");
		cookieData.put("timeZone", timeZone);
		cookieData.put("marketType", channnelingCode);
		cookieData.put("NS_Lang", Locale.getDefault().toString());

		String region = this.getRegion();
		if (TextUtils.isEmpty(region)) {
			cookieData.put("NS_Region", "");
		} else {
			cookieData.put("NS_Region", region);
		}

		String playerID = this.getPlayerID();
		cookieData.put("userId", playerID);
		cookieData.put("playerID", playerID);
		cookieData.put("playerId", playerID);  // 대소문자 혼용 대응

		String gameToken = this.getGameToken();
		if (TextUtils.isEmpty(gameToken)) {
			cookieData.put("gameToken", "");
		} else {
			cookieData.put("gameToken", gameToken);
		}

		Log.v(TAG, "cookie keys : " + cookieData.keySet());

		return cookieData;
	}

	private String getFixedPlayerID(Context context)
	{
		if (context == null) {
			Log.e(TAG, "context is null");
			return null;
		}

		String deviceID = Utils.getAndroidID(context);

		if (TextUtils.isEmpty(deviceID)) {
			Log.e(TAG, "androidID is null or empty");
			return null;
		}

		String gamecode = ConfigurationImpl.getInstance().getGameCode();

		if (TextUtils.isEmpty(gamecode)) {
			Log.e(TAG, "gameCode is null or empty");
			return null;
		}

		// The fixed ID is derived from Android ID, a literal tag and the game code, so it is the
		// same across reinstalls on one device for one game. Any missing part yields null.
		return Utils.getMD5Digest(deviceID + "_fixedPlayerID_" + gamecode);
	}

	private String getFixedDeviceKey(Context context)
	{
		if (context == null) {
			Log.e(TAG, "context is null");
			return null;
		}

		String deviceID = Utils.getAndroidID(context);

		if (TextUtils.isEmpty(deviceID)) {
			Log.e(TAG, "androidID is null or empty");
			return null;
		}

		String gamecode = ConfigurationImpl.getInstance().getGameCode();

		if (TextUtils.isEmpty(gamecode)) {
			Log.e(TAG, "gameCode is null or empty");
			return null;
		}

		return Utils.getMD5Digest(deviceID + "_fixedDeviceKey_" + gamecode);
	}

	/**
	 * Reads the stored player ID and generates and persists a new one if it is empty, so every
	 * getter call can create the ID. Returns null only without a context.
	 */
	private String checkPlayerID()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return null;
		}

		String playerID = AuthDataManager.INSTANCE.getPlayerID(context);
		if (TextUtils.isEmpty(playerID)) {
			playerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
			AuthDataManager.INSTANCE.setPlayerID(context, playerID);
			Log.d(TAG, "not saved. generate playerID : " + playerID);
		}

		return playerID;
	}

	private void initAdvertisingId() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		Utils.getAdvertisingId(context, null);
	}

	private void initAppSetInfo() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		Utils.getAppSetInfo(context, null);
	}

	private void initOaid() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		Utils.getOaid(context, null);
	}

	private boolean checkSessionStatus(final Session.SignInListener listener, final boolean isCalledAgain)
	{
		// A retried sign-in that arrives while the status is still before INITIALIZED means
		// initialization failed, so it answers with an error instead of queueing again; without
		// this check a failed init would requeue sign-in in a loop.
		if (isCalledAgain && sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
			responseOnSignIn(listener, new Result(65538, -101101, "Fail to get Zalvovan constants"));
			isCalledSignIn = false;
			return false;
		} else if (!isCalledAgain && isCalledSignIn) {
			responseOnSignIn(listener, new Result(196614, -101100, "Already API called : signIn"));
			isCalledSignIn = false;
			return false;
		} else {
			isCalledSignIn = true;
		}

		// With no session at all, sign-in is parked in the queue and initialization is started.
		// The retry passes isCalledAgain=true so it is not rejected by the in-flight flag that was
		// just set.
		if (SessionStatus.NONE == sessionStatus) {
			Log.d(TAG, "not initialized. waiting...");
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					SessionImpl.getInstance().signIn(listener, true);
				}
			};

			queue.add(r);
			initialize(null);

			return false;
		} else if (SessionStatus.INITIALIZING == sessionStatus) {
			Log.d(TAG, "session initialing.. waiting...");
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					SessionImpl.this.signIn(listener, true);
				}
			};

			queue.add(r);

			return false;
		}

		return true;
	}

	private void doSignIn(final Session.SignInListener listener)
	{
		Log.v(TAG, "API called : signIn 2");
		final Function2<Result, JSONObject, Unit> function2 = new Function2<Result, JSONObject, Unit>() {
			@Override
			public Unit invoke(Result result, JSONObject response) {
				// Code 65538 is let through even on failure so the body below can read the
				// server's errorCode. Every other failure is reported at once with the HTTP status
				// appended to its message.
				if (!result.isSuccess() && result.getCode() != 65538) {

					result = new Result(result.getCode(), result.getDetailCode(), result.getMessage() + " : " + result.getHttpStatusCode());
					responseOnSignIn(listener, result);
					SessionImpl.getInstance().isCalledSignIn = false;
					return null;
				}

				// A missing errorCode maps to -1, which is treated as a failure below. An
				// errorCode of 0 is the only success path.
				int errorCode = response.optInt("errorCode", -1);
				String authErrorMessage = response.optString("errorMessage");

				if (errorCode != 0) {
					String message = null;

					// A 403 shows the server's errorCause in a dialog, and pressing OK kills the
					// process. The listener is never called in this case; only the in-flight flag
					// is cleared.
					if (errorCode == 403) {
						String errorCause = response.optString("errorCause");
						final Activity activity = ActivityManager.getInstance().getActivity();
						// Assumes an activity exists when a 403 arrives. A null activity here
						// would throw before the dialog or the flag reset.
						final String buttonText = activity.getString(Utils.getStringId(activity, "nm_uiview_ok"));

						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// dialog 가 close 될 때 호출 됨
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								});

								builder.setMessage(errorCause);
								builder.show();
							}
						});

						SessionImpl.this.isCalledSignIn = false;

						return null;
					}

					// A 410 maps to a result whose code and detail code are both -101104, carrying
					// the server's message unchanged.
					if (errorCode == 410) {
						message = authErrorMessage;
						result = new Result(-101104, -101104, message);
					} else if (errorCode == -1) {
						message = result.getMessage() + " : " + result.getHttpStatusCode();
						result = new Result(65538, result.getDetailCode(), message);
					} else {
						message = "Zalvovan Auth Server errorCode : " + errorCode + ", errorMessage : " + authErrorMessage;
						result = new Result(65538, errorCode, message);
					}

					responseOnSignIn(listener, result);
					SessionImpl.this.isCalledSignIn = false;

					return null;
				}

				// success
				try {
					JSONObject playerObj;

					// get player object
					JSONObject resultData = response.getJSONObject("resultData");

					playerObj = resultData.getJSONObject("player");

					// get gametoken
					String accessToken = resultData.getString("accessToken");
					String region = playerObj.optString("gameRegion");
					String joinedCountryCode = playerObj.optString("joinedCountryCode");
					JSONArray jsonArray = resultData.optJSONArray("cipherKeyList");

					Map<String, Object> cookieData = new HashMap<>();
					cookieData.put("gameToken", accessToken);
					cookieData.put("region", region);
					cookieData.put("joinedCountryCode", joinedCountryCode);
					cookieData.put("connectedChannelsByAuthServer", makeConnectedChannelsByAuthServer(playerObj));
					cookieData.put("cipherKeyList", jsonArray);

					// The token, region, country, channel keys and cipher keys are stored before
					// onSigned and the listener fire, so callbacks already read the new session
					// data.
					AuthDataManager.INSTANCE.set(ActivityManager.getInstance().getApplicationContext(), cookieData);
					sessionStatus = SessionStatus.SIGNIN_COMPLETE;

					onSigned();
					responseOnSignIn(listener, result);
					// Channel auto sign-in is fed the same player object after the game's listener
					// has been told of success.
					ChannelManager.getInstance().channelAutoSignIn(playerObj);
					SessionImpl.getInstance().isCalledSignIn = false;

					ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable()
					{
						@Override
						public void run()
						{
							ZalvovanLog.signIn(ActivityManager.getInstance().getApplicationContext());
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();

					// A malformed success body is reported as an error but leaves isCalledSignIn
					// set. Only the success and error paths above reset it.
					result = new Result(196613, e.getMessage());
					responseOnSignIn(listener, result);
				}

				// The latency probe runs after every response that reaches this point, including
				// parse failures.
				checkGlobalLatency();

				return null;
			}

		};

		final Context context = ActivityManager.getInstance().getApplicationContext();

		// Sign-in waits for the advertising ID lookup and sends whatever that callback delivers.
		// Player ID and device key are read at send time, so they may be freshly generated.
		Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
			@Override
			public void onReceived(String adId) {
				SessionNetwork.INSTANCE.signIn(PlatformDetails.INSTANCE.getGatewayUrlAuth(), getPlayerID(),
						getDeviceKey(), Configuration.getGameCode(), Utils.getAndroidID(context),
						getCountryCode(), adId, function2);
			}
		});
	}

	private void checkGlobalLatency() {
		String latencyUrl = PlatformDetails.INSTANCE.get("latencyUrl");
		String latencyUrlChance = PlatformDetails.INSTANCE.get("latencyUrlChance");

		if(TextUtils.isEmpty(latencyUrl)) {
			return;
		}
		// latencyUrlChance is a percentage. For example, 30 fires the GET when the random 1..100
		// draw is 30 or less, about 30% of sign-ins. A value of 0, an empty value or a non-digit
		// value disables the probe.
		if (!TextUtils.isEmpty(latencyUrlChance) && TextUtils.isDigitsOnly(latencyUrlChance)) {
			if(Integer.valueOf(latencyUrlChance) != 0) {
				// 1 ~ 100 사이의 난수를 만든다.
				int testNum = new Random().nextInt(100) + 1;
				// 난수 값이 적용 값 안에 있을때만 호출한다.
				if(testNum <= Integer.valueOf(latencyUrlChance)) {
					HttpAsyncTask httpAsyncTask = new HttpAsyncTask(latencyUrl,"GET");
					httpAsyncTask.execute((String[])null);
				}
			}
		}
	}

	private void responseOnSignIn(final Session.SignInListener listener, final Result result)
	{
		if (listener == null) {
			Log.v(TAG, "responseOnSignIn. listener is null");
			return;
		}

		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.w(TAG, "responseOnSignIn. activity is null");
			listener.onSignIn(result);
		} else {
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onSignIn(result);
				}
			});
		}
	}

	public String getPlayerID()
	{
		return checkPlayerID();
	}

	public void setPlayerID(String playerID)
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			AuthDataManager.INSTANCE.setPlayerID(context, playerID);
		}
	}

	void setPlayer(JSONObject playerObj)
	{
		// keys
		setConnectedChannelsByAuthServer(makeConnectedChannelsByAuthServer(playerObj));
	}

	public void setConnectedChannelsByAuthServer(Map<String, String> channelsByAuthServer)
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			AuthDataManager.INSTANCE.setConnectedChannelsByAuthServer(context, channelsByAuthServer);
		}
	}

	public Map<String, String> makeConnectedChannelsByAuthServer(JSONObject playerObj)
	{
		Map<String, String> connectedChannelsByAuthServer = new HashMap<>();
		if (playerObj == null) {
			return connectedChannelsByAuthServer;
		}

		for (Iterator<String> i = playerObj.keys(); i.hasNext(); ) {
			String key = i.next();
			// Every player field whose name contains "Key", except deviceKey, is taken as a
			// channel key. Empty values are dropped.
			if (!TextUtils.isEmpty(key) && key.contains("Key")) {
				if (!key.equals("deviceKey")) {
					String value = playerObj.optString(key);
					if (!TextUtils.isEmpty(value)) {
						connectedChannelsByAuthServer.put(key, value);
					}
				}
			}
		}

		return connectedChannelsByAuthServer;
	}

	public void addConnectedChannelsByAuthServer(String key, String value)
	{
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}

		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			AuthDataManager.INSTANCE.addConnectedChannelsByAuthServer(context, key, value);
		}
	}

	public String getClientIP()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return null;
		}
		return PlatformDetails.INSTANCE.getClientIP(context);
	}

	public void setClientIP(String clientIP)
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			SessionDataManager.setClientIP(context, clientIP);
		}
	}

	public String getDeviceKey()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return null;
		}

		// An empty stored device key is replaced by a new random 32-char key and persisted. It is
		// not the fixed MD5 key despite the second log line.
		String deviceKey = AuthDataManager.INSTANCE.getDeviceKey(context);
		if (TextUtils.isEmpty(deviceKey)) {
			deviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
			Log.d(TAG, "deviceKey generate: " + deviceKey);

			AuthDataManager.INSTANCE.setDeviceKey(context, deviceKey);
			Log.d(TAG, "fixedDeviceKey generate : " + deviceKey);
		}

		return deviceKey;
	}

	void setDeviceKey(String deviceKey)
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			AuthDataManager.INSTANCE.setDeviceKey(context, deviceKey);
		}
	}

	/**
	 * The tracking ID is cached in memory after its first load or creation and is never re-read
	 * from storage.
	 */
	public String getTrackingID()
	{
		if(this.trackingID != null) {
			return this.trackingID;
		}	
	
		Context context = ActivityManager.getInstance().getApplicationContext();	
		this.trackingID = SessionDataManager.getTrackingID(context);
		if (TextUtils.isEmpty(this.trackingID)) {
			this.trackingID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
			SessionDataManager.setTrackingID(context, this.trackingID);
		}
			
		return this.trackingID;
	}

	public String getGameToken()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			return AuthDataManager.INSTANCE.getGameToken(context);
		}
		return null;
	}

	void setGameToken(String gameToken)
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			AuthDataManager.INSTANCE.setGameToken(context, gameToken);
		}
	}

	void setCipherKeyList(JSONArray jsonArray)
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			AuthDataManager.INSTANCE.setCipherKeyList(context, jsonArray);
		}
	}

	public String getJoinedCountryCode()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return null;
		}

		return AuthDataManager.INSTANCE.getJoinedCountryCode(context);
	}

	void setJoinedCountryCode(String joinedCode)
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			AuthDataManager.INSTANCE.setJoinedCountryCode(context, joinedCode);
		}
	}

	public String getCountryCode()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return null;
		}

		return PlatformDetails.INSTANCE.getCountryCode(context);
	}

	public void setCountryCode(String countryCode)
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			SessionDataManager.setCountryCode(context, countryCode);
		}
	}

	public String getCity()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return null;
		}

		return PlatformDetails.INSTANCE.getCity(context);
	}

	public void setCity(String city)
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			SessionDataManager.setCity(context, city);
		}
	}

	public String getRegion()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return null;
		}

		return AuthDataManager.INSTANCE.getRegion(context);
	}

	void setRegion(String region)
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			AuthDataManager.INSTANCE.setRegion(context, region);
		}
	}

	public String getWorld()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return null;
		}
		return AuthDataManager.INSTANCE.getWorldID(context);
	}

	public void setWorld(final String worldID)
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return;
		}

		// An empty world clears the stored world. Update type 1 is announced only when a game
		// token exists, and no world log is sent.
		if (TextUtils.isEmpty(worldID)) {
			Log.i(TAG, "worldID is null");
			AuthDataManager.INSTANCE.setWorldID(context, null);

			if (TextUtils.isEmpty(getGameToken())) {
				Log.v(TAG, "gameToken is null or empty");
				return;
			}

			onUpdated(1);

			return;
		}

		// World IDs longer than 10 characters are rejected without changing the stored value.
		// Accepted IDs are stored lowercase.
		if (worldID.length() > 10) {
			Log.e(TAG, "worldID's length can not be over 10");
			return;
		}

		final String lowerCaseWorld = worldID.toLowerCase();

		// Storage and update notification happen only when the world actually changes. The
		// set-world log is still sent for an unchanged world, but not when the player ID or token
		// is missing.
		if (!lowerCaseWorld.equals(getWorld())) {
			AuthDataManager.INSTANCE.setWorldID(context, lowerCaseWorld);

			if (TextUtils.isEmpty(getPlayerID())) {
				Log.v(TAG, "playerID is null or empty");
				return;
			}

			if (TextUtils.isEmpty(getGameToken())) {
				Log.v(TAG, "gameToken is null or empty");
				return;
			}

			onUpdated(1);
		}

		ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable()
		{
			@Override
			public void run()
			{
				ZalvovanLog.sendSetWorldLog(lowerCaseWorld);
			}
		});
	}

	void resetWorld()
	{
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			return;
		}

		AuthDataManager.INSTANCE.setWorldID(context, null);
	}

	public void removeWorld()
	{
		final String worldID = getWorld();

		// Nothing is logged or cleared when no world is stored. Otherwise the removal log is
		// queued before the world is cleared, then update type 2 is announced.
		if (TextUtils.isEmpty(worldID)) {
			Log.v(TAG, "worldID is null");
			return;
		}

		ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				ZalvovanLog.sendRemoveWorldLog(worldID);
			}
		});

		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			AuthDataManager.INSTANCE.setWorldID(context, null);
		}

		Map<String, Object> placeData = new HashMap<>();
		placeData.put("worldID", worldID);

		onUpdated(2);
	}

	public SessionStatus getStatus()
	{
		return sessionStatus;
	}

	public String getUrl(String key)
	{
		return PlatformDetails.INSTANCE.get(key);
	}

	public Cipher getCipherData(CipherType cipherType)
	{
		if (cipherType == null) {
			Log.e(TAG, "cipherType is null");
			return null;
		}

		return getCipherDataAtCipherKeyList(cipherType);
	}

	private Cipher getCipherDataAtCipherKeyList(CipherType cipherType)
	{
		String secretKey;
		String aesInitVec;
		Cipher result = null;

		Log.v(TAG, "getCipherDataAtCipherKeyList. cipherType : " + cipherType);


		JSONArray jsonArray = null;

		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			jsonArray = AuthDataManager.INSTANCE.getCipherKeyList(context);
		}

		if (jsonArray == null) {
			Log.v(TAG, "cipherKeyList is null");
			return null;
		} else {
			try {
				Log.v(TAG, "getCipherDataAtCipherKeyList. jsonArray length : " + jsonArray.length());

				for (int iCount = 0; iCount < jsonArray.length(); ++iCount) {
					JSONObject CipherKey = jsonArray.getJSONObject(iCount);

					String serverCipherTypeTxt = CipherKey.optString("cipherType", null);
					secretKey = CipherKey.optString("secretKey", null);
					aesInitVec = CipherKey.optString("aesInitVec", null);

					// Matches by substring of the server's cipherType, and the first entry in list
					// order wins. With no match, or a bad entry, the result is null.
					if (serverCipherTypeTxt != null && serverCipherTypeTxt.contains(cipherType.getValue())) {
						result = new Cipher(cipherType, secretKey, aesInitVec);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public String getChannelUserIDJsonString()
	{
		return channelUserIDJsonString;
	}

	public void reloadChannelUserIDJsonString()
	{
		JSONObject jsonObject = new JSONObject();

		for (String key : ChannelManager.getInstance().getChannelKeys()) {
			makeChannelUserIDJsonObject(jsonObject, key);
		}

		Log.v(TAG, "reloadChannelUserIDJsonString : " + jsonObject);

		channelUserIDJsonString = jsonObject.toString();
	}

	private void makeChannelUserIDJsonObject(JSONObject jsonObject, String channelKey)
	{
		String channelUserId = ChannelDataManager.getConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), channelKey);
		try {
			ChannelManager channelManager = ChannelManager.getInstance();

			if (!TextUtils.isEmpty(channelUserId)) {
				// The JSON is keyed by channel code, not by channel key. Channels with no stored
				// user ID are omitted.
				jsonObject.put(channelManager.getChannel(channelKey).getCode(), channelUserId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Map<String, String> getZalvovanSDeviceInfo()
	{
		Map<String, String> result = new HashMap<>();
		String language = Locale.getDefault().toString();
		String region = this.getRegion();

		result.put("NS_Lang", language);
		result.put("NS_Region", region);

		result.put("NMLanguage", language);
		result.put("NMDeviceLanguage", ConfigurationImpl.getInstance().getDefaultLanguage());
		result.put("NMRegion", region);
		result.put("NMOSVersion", Build.VERSION.RELEASE);
		result.put("NMPlatform", "Android");
		result.put("NMSDKVersion", Configuration.getSDKVersion());
		result.put("NMPlayerID", this.getPlayerID());
		result.put("NMCountryCode", this.getCountryCode());
		result.put("NMJoinedCountryCode", this.getJoinedCountryCode());
		result.put("NMTimeZone", Utils.getTimeZoneOnLog());
		result.put("NMMarketType", Configuration.getMarket());
		result.put("NMGameCode", Configuration.getGameCode());
		result.put("NMChannelUserID", this.getChannelUserIDJsonString());
		result.put("NMDeviceModel", Utils.getDeviceModelName());
		result.put("NMWorld", this.getWorld());
		result.put("NMLocalizedLevel", Configuration.getLocalizedLevel());
		result.put("NMCity", this.getCity());
		result.put("NMModel", Build.MODEL);
		result.put("NMManufacturer", Build.MANUFACTURER);

		Context context = ActivityManager.getInstance().getApplicationContext();
		Activity activity = ActivityManager.getInstance().getActivity();
		result.put("NMDeviceKey", Utils.getAndroidID(context));
		result.put("NMScreenSize", Utils.getScreenSize(activity));
		result.put("NMNetworkStatus", Utils.getNetwork(context));

		return result;
	}

	void addSessionCallback(SessionCallback callback)
	{
		sessionCallbacks.add(callback);
	}

	void removeSessionCallback(SessionCallback callback)
	{
		sessionCallbacks.remove(callback);
	}

	public void addUpdatedConstantsCallback(ConstantsUpdateListener listener)
	{
		if (listener == null) {
			return;
		}

		synchronized (constantsUpdateListeners) {
			if (!constantsUpdateListeners.contains(listener)) {
				constantsUpdateListeners.add(listener);
			}
		}
	}

	public void removeUpdatedConstantsCallback(ConstantsUpdateListener listener)
	{
		if (listener == null) {
			return;
		}

		synchronized (constantsUpdateListeners) {
			constantsUpdateListeners.remove(listener);
		}
	}

	boolean isNewVersion(Context context)
	{
		String value = SessionDataManager.getCoreVersion(context);
		String currentValue = Configuration.getSDKVersion();

		// Throws if no core version was ever stored, unless the storage getter returns a non-null
		// default. On a mismatch, the new version is saved so the event fires once.
		if (!value.equals(currentValue)) {
			SessionDataManager.setCoreVersion(context, currentValue);
			return true;
		}

		return false;
	}

	void onCreated()
	{
		Log.d(TAG, "Session onCreated");

		Context context = ActivityManager.getInstance().getApplicationContext();

		if (isNewVersion(context)) {
			ZalvovanLog.sendNewVersion("Core",
					Configuration.getSDKVersion(),
					Configuration.getGameCode());
		}

		iterateSessionCallback(new SessionCallbackIterator()
		{
			@Override
			public void onSessionCallback(SessionCallback callback)
			{
				callback.onCreatedSession();
			}
		});

	}

	void onInitialized()
	{
		Log.d(TAG, "Session onInitialized");
		iterateSessionCallback(new SessionCallbackIterator()
		{
			@Override
			public void onSessionCallback(SessionCallback callback)
			{
				callback.onInitializedSession();
			}
		});
	}

	void onSigned()
	{
		Log.d(TAG, "Session onSigned");
		reloadChannelUserIDJsonString();
		iterateSessionCallback(new SessionCallbackIterator()
		{
			@Override
			public void onSessionCallback(SessionCallback callback)
			{
				callback.onSignedSession();
			}
		});
	}

	void onUpdated(final int type)
	{
		Log.d(TAG, "Session onUpdated: " + type);
		// Only the channel-related update types 3, 4 and 5 rebuild the channel user ID JSON before
		// dispatch.
		if (type == 3 || type == 4 || type == 5) {
			reloadChannelUserIDJsonString();
		}

		iterateSessionCallback(new SessionCallbackIterator()
		{
			@Override
			public void onSessionCallback(SessionCallback callback)
			{
				callback.onUpdatedSession(type);
			}
		});
	}

	void onUpdatedConstants()
	{
		Log.d(TAG, "Session onUpdatedConstants");
		// Listeners are called while holding the list lock. A listener that removes itself here
		// would raise a ConcurrentModificationException from this loop.
		synchronized (constantsUpdateListeners) {
			for (ConstantsUpdateListener updateConstantsCallback : constantsUpdateListeners) {
				updateConstantsCallback.onConstantsUpdated();
			}
		}
	}

	private void iterateSessionCallback(SessionCallbackIterator it)
	{
		Object[] objects;

		// Snapshots the callbacks under the instance lock so a callback that adds or removes
		// itself during dispatch cannot disturb this loop; the Vector's own lock alone would not
		// give a stable copy for iteration.
		synchronized (SessionImpl.this) {
			objects = sessionCallbacks.toArray();
		}

		// Dispatch event to last registered listener first
		for (int index = objects.length - 1; index >= 0; --index) {
			SessionCallback callback = (SessionCallback)objects[index];
			it.onSessionCallback(callback);
		}
	}

	public String getConnectedChannelsByAuthServer()
	{
		return getConnectedChannelsByAuthServer(false);
	}

	public String getConnectedChannelsByAuthServer(boolean keepSuffix)
	{
		JSONObject result = new JSONObject();

		Context context = ActivityManager.getInstance().getApplicationContext();
		Map<String, String> keys;
		if (context != null) {
			keys = AuthDataManager.INSTANCE.getConnectedChannelsByAuthServer(context);
			if (keys != null) {
				for(String key : keys.keySet()){
					String value =  keys.get(key);
					try {
						if( !keepSuffix){
							// Without keepSuffix, every "Key" in the name is removed. Two stored
							// keys that differ only by that text would collide, and the later one
							// overwrites the earlier.
							key = key.replace("Key", "");
						}
						result.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result.toString();
	}

	private interface SessionCallbackIterator
	{
		void onSessionCallback(SessionCallback callback);
	}

	public interface ConstantsUpdateListener
	{
		void onConstantsUpdated();
	}
}
