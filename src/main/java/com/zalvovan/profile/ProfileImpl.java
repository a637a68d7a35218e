/*
 * Reads and writes the signed-in player's tags on the auth gateway, and records the character ID
 * in the auth data store and two extension caches. setTag and requestMyTag both check the
 * session's game token first, then send a request built by makeTask to the player's tags path.
 * toResult turns the HTTP outcome and the JSON body into a Result before the listener is called.
 * requestMyTag also reads the tag list from the body. A single instance is shared through
 * getInstance.
 */
package com.zalvovan.profile;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Profile;
import com.zalvovan.Result;
import com.zalvovan.auth.AuthDataManager;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileImpl {
    private static final String TAG = ProfileImpl.class.getName();
    /**
     * makeTask replaces {playerID} with the session's player ID, then appends each path segment
     * separately so that Uri.Builder encodes it.
     */
    private static final String PATH_TAGS = "/mobileauth/v2/players/{playerID}/tags";

    private static ProfileImpl instance;

    /**
     * Creates the instance on first use; synchronized so that concurrent first calls get the same
     * object.
     */
    public static synchronized ProfileImpl getInstance() {
        if (instance == null) {
            instance = new ProfileImpl();
        }
        return instance;
    }

    private ProfileImpl() {
    }

    public void setTag(String tag, Profile.SetTagListener listener) {
        setTag(tag, null, listener);
    }

    public void setTag(String tag, String characterID, final Profile.SetTagListener listener) {
        String gameToken = SessionImpl.getInstance().getGameToken();
        // Without a game token no request is sent, and the listener is called before this method
        // returns.
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            listener.onReceived(new Result(196609, "Not authenticated"));
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("tag", tag);
        // characterId is sent only when non-empty, so both null and "" leave it out of the params.
        if (!TextUtils.isEmpty(characterID)) {
            params.put("characterId", characterID);
        }

        // The listener gets toResult's verdict, so an HTTP success whose body has a non-zero
        // errorCode still arrives as a failure.
        makeTask("POST", gameToken).execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                listener.onReceived(toResult(result, body));
            }
        });
    }

    public void requestMyTag(Profile.RequestMyTagListener listener) {
        requestMyTag(null, listener);
    }

    public void requestMyTag(String characterID, final Profile.RequestMyTagListener listener) {
        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            // The failure path passes an empty list rather than null, so the listener can always
            // iterate the tags.
            listener.onReceived(new Result(196609, "Not authenticated"), new ArrayList<String>());
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(characterID)) {
            params.put("characterId", characterID);
        }

        makeTask("GET", gameToken).execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                result = toResult(result, body);
                List<String> tagList = new ArrayList<String>();
                // Tags are read only when the body's errorCode is 0.
                if (result.isSuccess()) {
                    try {
                        // Expects {"errorCode":0,"resultData":{"tags":[...]}}; a missing
                        // resultData or tags throws JSONException.
                        JSONArray tags = new JSONObject(body).getJSONObject("resultData").getJSONArray("tags");
                        for (int i = 0; i < tags.length(); i++) {
                            tagList.add(tags.getString(i));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                        // The listener still gets tagList, holding whatever was added before the
                        // exception, together with the failure Result.
                        result = new Result(196613, "JSONException : " + e.getMessage());
                    }
                }
                listener.onReceived(result, tagList);
            }
        });
    }

    public void setCharacterID(String characterID) {
        // The persistent store is written only when an application context exists, but both caches
        // are updated either way.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            AuthDataManager.INSTANCE.setCharacterID(context, characterID);
        }
        NetworkExtensionCache.getInstance().put("NMCharacterID", characterID);
        LogExtensionCache.getInstance().put("I_NMCharacterID", characterID);
    }

    private HttpAsyncTask makeTask(String method, String gameToken) {
        // The session must have a player ID, because String.replace throws NullPointerException on
        // a null replacement.
        String playerID = SessionImpl.getInstance().getPlayerID();
        Uri.Builder builder = Uri.parse(PlatformDetails.INSTANCE.getGatewayUrlAuth()).buildUpon();
        // Example: with player ID "p1" the segments mobileauth, v2, players, p1 and tags follow
        // the gateway's own path; the empty segment before the leading slash is skipped.
        for (String segment : PATH_TAGS.replace("{playerID}", playerID).split("/")) {
            if (!segment.isEmpty()) {
                builder.appendPath(segment);
            }
        }

        HttpAsyncTask task = new HttpAsyncTask(builder.build().toString(), method);
        // The game token travels in the AccessToken header, while params carry only tag and
        // characterId.
        task.addHeader("Accept", "application/json");
        task.addHeader("AccessToken", gameToken);
        task.addHeader("GameCode", Configuration.getGameCode());
        return task;
    }

    /**
     * The auth server answers errorCode 0 on success; any other errorCode fails with it as the detail
     * code.
     */
    private static Result toResult(Result result, String body) {
        // A failure with no body keeps the HTTP Result; a failed response that has a body is
        // judged by its errorCode instead.
        if (!result.isSuccess() && TextUtils.isEmpty(body)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(body);
            // A body without errorCode gives -1 and so counts as a failure.
            int errorCode = json.optInt("errorCode", -1);
            if (errorCode != 0) {
                // Example: {"errorCode":1234,"errorMessage":"x"} gives Result(65538, 1234, "x"),
                // keeping the server's code as the detail.
                return new Result(65538, errorCode, json.optString("errorMessage"));
            }
            return new Result(0, "Success");
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            // An empty or non-JSON body ends here, because new JSONObject throws on it, even when
            // the HTTP result succeeded.
            return new Result(196613, "JSONException : " + e.getMessage());
        }
    }
}
