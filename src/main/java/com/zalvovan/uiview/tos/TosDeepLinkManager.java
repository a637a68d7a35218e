/*
 * Builds and opens the terms kit's deep links. The scheme is "nm" followed by the configured game
 * code. startDeepLink sends a URI with that scheme to ActivityManager as a new intent. Any other
 * URI is started as a system VIEW intent from the application context.
 */
package com.zalvovan.uiview.tos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

/**
 * Deep links of the terms kit (scheme nm<gameCode>); the game's own scheme goes to the SDK's
 * deep-link handlers, any other scheme to the system.
 */
public class TosDeepLinkManager {
    private final static String TAG = TosDeepLinkManager.class.getName();

    public static Uri getParentCanceledUri() {
        Uri uri = new Uri.Builder().scheme(getScheme()).authority("termsofservice").path("parentcanceled").build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the system path starts the activity from the application
        // context rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        // The scheme comparison is case-sensitive, so a link with scheme NM123 goes to the system.
        if (getScheme().equals(uri.getScheme())) {
            ActivityManager.getInstance().onNewIntent(intent);
        } else {
            Context context = ActivityManager.getInstance().getApplicationContext();
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no app can handle the URI, the error is only printed and nothing opens.
                e.printStackTrace();
            }
        }
    }

    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }
}
