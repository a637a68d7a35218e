/*
 * Builds the URIs ChannelConnect uses to reach the game and the purchase flow, and launches them.
 * The scheme of each URI comes from the configured game code, through getScheme for in-game links
 * and getIAPScheme for purchases. startDeepLink uses that difference to route a URI either back
 * into the app through ActivityManager or out to another activity. The callbackUri in the purchase
 * URI names the same authority and path that getRewardedUri produces.
 */
package com.zalvovan.channelconnect;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.Set;

public class ChannelConnectDeepLinkManager {
    private static final String TAG = ChannelConnectDeepLinkManager.class.getName();

    public static Uri getRewardedUri() {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(getScheme());
        // With game code "abc" the result has scheme nmabc, authority app.event.manager, path
        // purchase and query resultCode=0.
        builder.authority("app.event.manager");
        builder.path("purchase");
        builder.appendQueryParameter("resultCode", "0");

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());

        return uri;
    }

    /**
     * Reads the market, game code and player ID from the configuration and session singletons at
     * call time, so these must be set before a purchase URI is built.
     */
    public static Uri getPurchaseUri(String trackingId, String productCode) {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(getIAPScheme());
        builder.authority("purchase");
        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("productCode", productCode);
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("trackingId", trackingId);
        builder.appendQueryParameter("pMode", "WV");
        builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");

        // NetworkExtensionCache 의 Key & Value 를 추가 시킨다.
        Set<String> keys = NetworkExtensionCache.getInstance().keySet();
        if (keys != null) {
            for(String key : keys) {
                String value = NetworkExtensionCache.getInstance().get(key);
                builder.appendQueryParameter(key, value);
            }
        }

        String worldId = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(worldId))
            builder.appendQueryParameter("worldId", worldId);

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri getCallbackUri(String kitName) {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(getScheme());
        builder.authority(kitName);
        builder.path("callback");

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri getCloseUri(String kitName) {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(getScheme());
        builder.authority(kitName);
        builder.path("close");

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri appendClose(@NonNull String uriString) {
        Uri uri = Uri.parse(uriString);
        Uri.Builder builder = uri.buildUpon();

        builder.appendQueryParameter("close", "channelconnect");
        uri = builder.build();

        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri appendCallback(@NonNull String uriString, String kitName) {
        Uri uri = Uri.parse(uriString);
        Uri.Builder builder = uri.buildUpon();

        builder.appendQueryParameter("callback", kitName);
        uri = builder.build();

        Log.i(TAG, uri.toString());

        return uri;
    }

    public static void startDeepLink(@NonNull Uri uri) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        // The flag is needed because the external launch below starts from the application context
        // rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        // The URI must carry a scheme, since getScheme() is dereferenced directly; only links in
        // the game's own nm scheme go to ActivityManager, so IAP-scheme purchase URIs go to an
        // external activity.
        if (uri.getScheme().equals(getScheme())) {
            ActivityManager.getInstance().onNewIntent(intent);
        } else {
            Context context = ActivityManager.getInstance().getApplicationContext();

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }
}
