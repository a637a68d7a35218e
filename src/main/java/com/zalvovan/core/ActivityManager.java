package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current activity and the application context, and hands the activity's lifecycle and
 * intents on to the plugins (IRequest) and deep-link handlers (IDeepLink).
 */
public class ActivityManager {
    private static final String TAG = ActivityManager.class.getSimpleName();

    private Activity activity;
    private Context applicationContext;

    private final List<IRequest> requests = new ArrayList<IRequest>();
    private final List<IDeepLink> deepLinks = new ArrayList<IDeepLink>();

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.instance;
    }

    private ActivityManager() {}

    public synchronized Activity getActivity() {
        return activity;
    }

    /**
     * A null activity clears the activity only; the application context stays.
     */
    public synchronized void setActivity(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
    }

    public synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public synchronized void addRequest(IRequest request) {
        if (request != null && !requests.contains(request)) {
            requests.add(request);
        }
    }

    public synchronized void addDeepLink(IDeepLink deepLink) {
        if (deepLink != null && !deepLinks.contains(deepLink)) {
            deepLinks.add(deepLink);
        }
    }

    private synchronized List<IRequest> getRequests() {
        return new ArrayList<IRequest>(requests);
    }

    private synchronized List<IDeepLink> getDeepLinks() {
        return new ArrayList<IDeepLink>(deepLinks);
    }

    public void onCreated(Intent intent) {
        handleIntent(intent);
    }

    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * An intent with data (a deep link) goes to every IDeepLink.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        Log.d(TAG, "deep link : " + uri);
        for (IDeepLink deepLink : getDeepLinks()) {
            deepLink.onDeepLink(uri);
        }
    }

    public void onResume() {
        for (IRequest request : getRequests()) {
            request.onResume();
        }
    }

    public void onPause() {
        for (IRequest request : getRequests()) {
            request.onPause();
        }
    }

    public void onStop() {
        for (IRequest request : getRequests()) {
            request.onStop();
        }
    }

    public void onDestroy() {
        for (IRequest request : getRequests()) {
            request.onDestroy();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IRequest request : getRequests()) {
            request.onConfigurationChanged(newConfig);
        }
    }

    /**
     * After the SDK changed the app's locale: hands on the current configuration.
     */
    public void onConfigurationChanged() {
        Context context = getApplicationContext();
        if (context == null) {
            return;
        }
        onConfigurationChanged(context.getResources().getConfiguration());
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IRequest request : getRequests()) {
            request.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IRequest request : getRequests()) {
            request.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();
    }
}
