/*
 * Requests channel reward status: getStatus turns a Status holder into GET parameters for baseUrl
 * plus /channelreward/status and runs an HttpAsyncTask, whose outcome reaches the caller only
 * through the given listener.
 */
package com.zalvovan.channelconnect;

import android.support.annotation.NonNull;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class ChannelConnectNetwork {
    private static final String TAG = ChannelConnectNetwork.class.getName();

    public static class Status {
        public String gameCode;
        public String playerId;
        public String characterId;
        public String localeCode;
        public String channels;
    }

    public static void getStatus(@NonNull String baseUrl,
                                 @NonNull Status status,
                                 @NonNull HttpAsyncTask.HttpAsyncTaskListener taskListener) {

        Log.d(TAG, "Request /channelreward/status");

        // Locale.US keeps the formatting independent of the device locale; baseUrl "b" gives
        // "b/channelreward/status".
        String url = String.format(Locale.US, "%s/channelreward/status", baseUrl);
        Map<String, String> params = new HashMap<>();

        params.put("gameCode", status.gameCode);
        params.put("playerId", status.playerId);
        // characterId and channels are optional and left out when null, while gameCode, playerId
        // and localeCode are always put, even if null.
        if (status.characterId != null)
            params.put("characterId", status.characterId);
        params.put("os", "AOS");
        params.put("localeCode", status.localeCode);
        if (status.channels != null)
            params.put("channels", status.channels);

        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        task.addHeader("Accept", "application/json");
        task.execute(params, taskListener);
    }

}
