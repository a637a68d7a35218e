/*
 * Collects the parameters of a product-list request and serializes them with toJSONString. Both
 * constructors take the game code and player ID from the configuration and session singletons, and
 * the no-argument one fixes the store type to "googleplay". Setters and addParam fill in the rest
 * before serialization. getObject rebuilds a partial instance from JSON using the same keys.
 */
package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuData {

    private String storeType         = "";
    private String gameCode          = "";
    private String platformId        = "";
    private String worldId           = "";
    private String kindType          = "D";
    private String source            = "store";
    private String characterId       = "";
    private long   revision          = 0;
    /**
     * toJSONString copies these entries after the built-in keys, so an entry named like a built-in
     * key (gameCode, storeCd, userKey and so on) replaces it. sdkVersion is written last, so it
     * cannot be replaced this way.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public SkuData() {
        storeType    = "googleplay";
        gameCode     = ConfigurationImpl.getInstance().getGameCode();
        platformId   = SessionImpl.getInstance().getPlayerID();
    }

    public SkuData(String storeType) {
        this.storeType = storeType;
        gameCode       = ConfigurationImpl.getInstance().getGameCode();
        platformId     = SessionImpl.getInstance().getPlayerID();
    }


    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public void setPlatformId(String playerId) {
        platformId = playerId;
    }

    public void setWorldId(String worldId) {

        this.worldId = worldId;
    }

    public void setKindType(String kindType) {
        this.kindType = kindType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Replaces the map object itself. With null, toJSONString skips the loop, but addParam and
     * getParam throw NullPointerException.
     */
    public void setParam(Map<String, String> params) { this.params = params; }

    public String getStoreType() {
        return storeType;
    }
    public String getGameCode() {
        return gameCode;
    }
    public String getKindType() {
        return kindType;
    }
    public String getParam(String key) { return params.get(key); }
    public Map<String, String> getParams() { return params; }

    /**
     * Optional keys are omitted rather than sent empty: userKey, worldId and characterId only when
     * non-empty, and revision only when non-zero. Returns null on JSONException.
     */
    public String toJSONString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameCode",   gameCode);
            jsonObject.put("source",     source);
            jsonObject.put("kindType",   kindType);
            jsonObject.put("storeCd",    storeType);
            if (!TextUtils.isEmpty(platformId)) {
                jsonObject.put("userKey", platformId);
            }
            if (!TextUtils.isEmpty(worldId)) {
                jsonObject.put("worldId", worldId);
            }
            if (!TextUtils.isEmpty(characterId)) {
                jsonObject.put("characterId", characterId);
            }
            if (revision != 0) {
                jsonObject.put("revision", revision);
            }

            if (params != null && params.size() > 0)
            {
                Iterator<String> it = params.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    jsonObject.put(key, params.get(key));
                }
            }

            jsonObject.put("sdkVersion", IAP.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * Only storeCd, kindType, source and worldId are read back, while gameCode and platformId come
     * from the singletons again. Missing keys give "" instead of the field defaults, so JSON
     * without source yields source "" rather than "store". worldId stays "" unless the key is
     * present.
     */
    public static SkuData getObject(String jsonString) throws JSONException {
        JSONObject data = new JSONObject(jsonString);

        SkuData skuData = new SkuData();
        skuData.setStoreType(data.optString("storeCd"));
        skuData.setKindType(data.optString("kindType"));
        skuData.setSource(data.optString("source"));
        if (data.has("worldId")) {
            skuData.setWorldId(data.optString("worldId"));
        }

        return skuData;
    }
}
