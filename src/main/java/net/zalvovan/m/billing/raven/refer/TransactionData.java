/*
 * Holds the fields of a store transaction request and converts them to and from a JSON string.
 * Both constructors fill the game code and player id from the ConfigurationImpl and SessionImpl
 * singletons, so those must be ready before an instance is created. Setters then add the item,
 * world and mode. Extra key/value pairs are kept in params and written as "payload", a string
 * holding a JSON array of one-entry objects. getObject rebuilds an instance from such a string.
 */
package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionData {
	
	private String storeType = "";
	private String gameCode = "";
	private String platformId = "";
	private String platformCode = "";
	
	private String itemId = "";
	private String worldId = "";
	private String modeFlag = "";

	/**
	 * A HashMap, so the order of payload entries follows its iteration order, not insertion order.
	 * A repeated key keeps only the last value.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	
	/**
	 * Defaults the store type to "googleplay" and the mode flag to "NM"; itemId and worldId stay
	 * "".
	 */
	public TransactionData() {
		storeType = "googleplay";
		gameCode = ConfigurationImpl.getInstance().getGameCode();
		platformId = SessionImpl.getInstance().getPlayerID();
		platformCode = "zalvovan";
		modeFlag = "NM";
	}
	
	public TransactionData(String storeCD) {
		storeType = storeCD;
		gameCode = ConfigurationImpl.getInstance().getGameCode();
		platformId = SessionImpl.getInstance().getPlayerID();
		platformCode = "zalvovan";
		modeFlag = "NM";
	}
	
	public String getStoreType() {
		return storeType;
	}
	
	public String getGameCode() {
		return gameCode;
	}
	
	public String getPlatformId() {
		return platformId;
	}
	
	public String getPlatformCode() {
		return platformCode;
	}
	
	public String getItemId() {
		return itemId;
	}
	
	public String getWorldId() {
		return worldId;
	}
	
	public String getModeFlag() {
		return modeFlag;
	}
	
	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	public void setWorldId(String worldId) {
		this.worldId = worldId;
	}
	
	public void setModeFlag(String modeFlag) {
		this.modeFlag = modeFlag;
	}
	
	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void addParams(Map<String, String> map) {
		params.putAll(map);
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public Map<String, String> getParams() {
		// Returns the field itself, so changes a caller makes to it also change what toJSONString
		// writes.
		return params;
	}
	
	public String toJSONString() {
		JSONObject json = new JSONObject();
		JSONArray array = null;
		
		try {
			json.put("StoreCD", storeType);
			json.put("gameCode", gameCode);
			json.put("platformId", platformId);
			json.put("platformCode", platformCode);
			json.put("itemId", itemId);
			json.put("worldId", worldId);
			json.put("modeFlag", modeFlag);
			
			// With no params the "payload" key is omitted. With params {a=1} the payload is the
			// string "[{\"a\":\"1\"}]".
			if(params.size() > 0) {
				array = new JSONArray();
				for(Map.Entry<String, String> entry : params.entrySet()) {
					JSONObject p = new JSONObject();
					p.put(entry.getKey(), entry.getValue());
					array.put(p);
				}

				if(array.length() > 0) {
					json.put("payload", array.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers get null instead of a string when serialization fails.
			return null;
		}
		
		return json.toString();
	}
	
	public static TransactionData getObject(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		
		String storeType = obj.optString("StoreCD");
		String gameCode = obj.optString("gameCode");
		String platformId = obj.optString("platformId");
		String platformCode = obj.optString("platformCode");
		String itemId = obj.optString("itemId");
		String worldId = obj.optString("worldId");
		
		if(TextUtils.isEmpty(platformId)) {
			platformId = SessionImpl.getInstance().getPlayerID();
		}
		
		// The no-arg constructor supplies the store type "googleplay", the game code from
		// configuration and the player id from the session.
		TransactionData data = new TransactionData();
		// Always overwrites the mode flag. A missing "modeFlag" gives "" rather than the
		// constructor's "NM".
		data.setModeFlag(obj.optString("modeFlag"));
		
		// An empty or missing itemId or worldId leaves the constructor's "" in place.
		if(!TextUtils.isEmpty(itemId)) {
			data.setItemId(itemId);
		}
		
		if(!TextUtils.isEmpty(worldId)) {
			data.setWorldId(worldId);
		}
		
		if(obj.has("payload")) {
			JSONArray array = obj.optJSONArray("payload");
			if(array != null && array.length() > 0) {
				for(int i = 0; i < array.length(); ++i) {
					JSONObject p = array.optJSONObject(i);
					// Every key of every entry becomes a param. A key that appears in a later
					// entry overwrites the earlier value.
					Iterator<String> it = p.keys();
					while(it.hasNext()) {
						String key = it.next();
						String value = p.optString(key);
						data.addParam(key, value);
					}
				}
			}
		}
		
		return data;
	}
}
