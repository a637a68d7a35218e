package com.zalvovan.uiview.gameguide;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.Set;

public class GameGuideDeepLinkManager {
    private final static String TAG = GameGuideDeepLinkManager.class.getName();

    public static Uri getRewardedUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        // Authority plus path matches the callbackUri value that getPurchaseUri sends, which gives
        // the purchase flow a return URI on this scheme.
        builder.authority("app.event.manager");
        builder.path("purchase");

        builder.appendQueryParameter("resultCode", "0");
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri getPurchaseUri(String trackingId, String productCode) {
        Uri.Builder builder = new Uri.Builder();
        String scheme = getIAPScheme();
        builder.scheme(scheme);

        builder.authority("purchase");
        // Each parameter comes from the current configuration and session when the URI is built,
        // so these must be set up before calling.
        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("productCode", productCode);
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("trackingId", trackingId);

        builder.appendQueryParameter("pMode", "WV");
        // Carries no scheme; only authority and path are passed.
        builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");

        // Every cached network-extension pair is appended after the fixed parameters, so a key
        // repeating a fixed name adds a second value rather than replacing it.
        Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
        if (keySet != null) {
            for (String key : keySet) {
                String value = NetworkExtensionCache.getInstance().get(key);
                builder.appendQueryParameter(key, value);
            }
        }

        String worldId = SessionImpl.getInstance().getWorld();
        // worldId is added only when the session has a non-empty world.
        if (!TextUtils.isEmpty(worldId)) {
            builder.appendQueryParameter("worldId", worldId);
        }

        Uri uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getCallbackUri(String kitName) {
        String scheme = getScheme();
        Uri uri = new Uri.Builder().scheme(scheme).authority(kitName).path("callback").build();
        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri getCloseUri(String kitName) {
        String scheme = getScheme();
        Uri uri = new Uri.Builder().scheme(scheme).authority(kitName).path("close").build();
        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri appendClose(String uriStr) {
        Uri uri = Uri.parse(uriStr);
        Uri.Builder builder = uri.buildUpon();

        // appendQueryParameter adds a value without removing existing ones, so calling this twice
        // yields two "close" parameters.
        builder.appendQueryParameter("close", "gameguide");
        uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri appendCallback(String uriStr, String callback) {
        Uri uri = Uri.parse(uriStr);
        Uri.Builder builder = uri.buildUpon();

        // The callback value is URL-encoded by the builder, so it may itself be a full URI.
        builder.appendQueryParameter("callback", callback);
        uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity run from the application context, which has no activity task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        String scheme = uri.getScheme();

        // An exact match with the app scheme is handled in-process, while the "nmiap" purchase
        // scheme goes to an external activity.
        if (scheme.equals(getScheme())) {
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
        String scheme = "nm" + ConfigurationImpl.getInstance().getGameCode();
        return scheme;
    }

    public static String getIAPScheme() {
        String scheme = "nmiap" + ConfigurationImpl.getInstance().getGameCode();
        return scheme;
    }
}
