/*
 * Singleton hub for the host activity's lifecycle. setActivity records the activity and takes from
 * it the application context that other components read. Intents from onCreated and onNewIntent go
 * first to the app-data event handler. When an intent carries a data Uri, it then goes to the
 * deep-link app-event manager and to each registered IDeepLink. Each other lifecycle call is
 * passed to every registered IRequest, then to every channel that ChannelManager holds at that
 * moment. Lists are copied under the lock, and the callbacks run on those copies.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.plugin.IChannel;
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

    /**
     * Duplicate-free lists kept in registration order, so plugins are called in the order they
     * were added.
     */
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
            // Keeps the application context, which stays valid after the activity is cleared or
            // destroyed.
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

    /**
     * Returns a snapshot, so a plugin callback that registers another IRequest does not change the
     * list being iterated.
     */
    private synchronized List<IRequest> getRequests() {
        return new ArrayList<IRequest>(requests);
    }

    private synchronized List<IDeepLink> getDeepLinks() {
        return new ArrayList<IDeepLink>(deepLinks);
    }

    /**
     * Built fresh on each call from ChannelManager's names. A name whose lookup returns null is
     * skipped.
     */
    private List<IChannel> getChannels() {
        ChannelManager channelManager = ChannelManager.getInstance();
        List<IChannel> channels = new ArrayList<IChannel>();
        for (String name : channelManager.getChannelKeys()) {
            IChannel channel = channelManager.getChannel(name);
            if (channel != null) {
                channels.add(channel);
            }
        }
        return channels;
    }

    public void onCreated(Intent intent) {
        handleIntent(intent);
    }

    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * An intent with data (a deep link) goes to the app-data event, to AppEvents and to every
     * IDeepLink.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Runs for every non-null intent, including one without data, before the Uri check.
        DeepLinkAppDataEvent.INSTANCE.onAppDataEventReceived(intent);

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        Log.d(TAG, "deep link : " + uri);
        DeepLinkAppEventManager.INSTANCE.onDeepLink(uri);
        for (IDeepLink deepLink : getDeepLinks()) {
            deepLink.onDeepLink(uri);
        }
    }

    /**
     * Requests are told before channels, here and in each of the fan-out methods below.
     */
    public void onResume() {
        for (IRequest request : getRequests()) {
            request.onResume();
        }
        for (IChannel channel : getChannels()) {
            channel.onResume();
        }
    }

    public void onPause() {
        for (IRequest request : getRequests()) {
            request.onPause();
        }
        for (IChannel channel : getChannels()) {
            channel.onPause();
        }
    }

    public void onStop() {
        for (IRequest request : getRequests()) {
            request.onStop();
        }
        for (IChannel channel : getChannels()) {
            channel.onStop();
        }
    }

    public void onDestroy() {
        for (IRequest request : getRequests()) {
            request.onDestroy();
        }
        for (IChannel channel : getChannels()) {
            channel.onDestroy();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IRequest request : getRequests()) {
            request.onConfigurationChanged(newConfig);
        }
        for (IChannel channel : getChannels()) {
            channel.onConfigurationChanged(newConfig);
        }
    }

    /**
     * After the SDK changed the app's locale: hands on the current configuration.
     */
    public void onConfigurationChanged() {
        Context context = getApplicationContext();
        // Before any activity has been set there is no context, so the call does nothing.
        if (context == null) {
            return;
        }
        onConfigurationChanged(context.getResources().getConfiguration());
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IRequest request : getRequests()) {
            request.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        for (IChannel channel : getChannels()) {
            channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IRequest request : getRequests()) {
            request.onActivityResult(requestCode, resultCode, data);
        }
        for (IChannel channel : getChannels()) {
            channel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();
    }
}
