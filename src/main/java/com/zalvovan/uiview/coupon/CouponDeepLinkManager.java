/*
 * Builds deep-link Uris and dispatches them. Two schemes come from
 * ConfigurationImpl.getGameCode(): getScheme for links the app handles itself and getIAPScheme for
 * purchase requests. getPurchaseUri puts together a request from configuration, session and cached
 * extension values. The other builders make own-scheme links or add one query parameter to an
 * existing URL. startDeepLink sends own-scheme links to ActivityManager and launches any other
 * link as an activity.
 */
package com.zalvovan.uiview.coupon;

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

public class CouponDeepLinkManager {
    private static final String TAG = CouponDeepLinkManager.class.getName();

    public static Uri getRewardedUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority("app.event.manager");
        builder.path("purchase");
        builder.appendQueryParameter("resultCode", "0");
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getPurchaseUri(String transactionID, String product_code) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getIAPScheme());
        builder.authority("purchase");

        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("productCode", product_code);
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("trackingId", transactionID);
        builder.appendQueryParameter("pMode", "WV");
        builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");

        // Each cached pair is appended after the fixed parameters. appendQueryParameter adds
        // rather than replaces, so a cached key that matches a fixed name appears twice. A null
        // key set adds nothing.
        Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
        if(keySet != null)
        {
            for(String key : keySet) {
                String value = NetworkExtensionCache.getInstance().get(key);
                builder.appendQueryParameter(key, value);
            }
        }

        String worldId = SessionImpl.getInstance().getWorld();
        // The world id is sent only when it is non-empty.
        if(!TextUtils.isEmpty(worldId)) {
            builder.appendQueryParameter("worldId", worldId);
        }

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getCallbackUri(String closeType) {
        Uri uri = new Uri.Builder().scheme(getScheme())
                .authority(closeType)
                .path("callback")
                .build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getCloseUri(String closeType) {
        Uri uri = new Uri.Builder().scheme(getScheme())
                .authority(closeType)
                .path("close")
                .build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * The parsed URL keeps its existing query and gains close=coupon at the end; a close parameter
     * that is already there stays, so the URL then has two.
     */
    public static Uri appendClose(String originUrl) {
        Uri uri = Uri.parse(originUrl);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("close", "coupon");

        uri = builder.build();

        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * Works like appendClose, but the value is the caller's scheme argument under the name
     * callback.
     */
    public static Uri appendCallback(String originUrl, String scheme) {
        Uri uri = Uri.parse(originUrl);
        Uri.Builder builder =uri.buildUpon();
        builder.appendQueryParameter("callback", scheme);

        uri = builder.build();
        Log.i(TAG, uri.toString());

        return uri;
    }

    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Needed because the intent may be started from the application context, which is not an
        // Activity and has no task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        // The uri must carry a scheme, since equals is called on it; the scheme it is compared
        // with is computed now from configuration.
        if(uri.getScheme().equals(getScheme())) {
            // own scheme: handled inside the app
            ActivityManager.getInstance().onNewIntent(intent);
        } else {
            Context appContext = ActivityManager.getInstance().getApplicationContext();
            try {
                appContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the link, the exception is only printed and the caller is
                // not told.
                e.printStackTrace();
            }
        }
    }

    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

    /**
     * No game code can make this equal to getScheme, so a purchase Uri passed to startDeepLink
     * always goes to startActivity.
     */
    public static String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }
}
