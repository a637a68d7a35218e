/*
 * Finds each class named in PLUGIN_CLASS_NAMES by reflection, gets its singleton and registers it
 * with every manager whose plugin interface it implements. loadPlugin walks the list once.
 * getPluginInstance turns a name into an instance or null. register passes that instance on to
 * ChannelManager, UIViewManager, ActivityManager, SessionImpl, TransferManager and TCPSession. The
 * isLoaded flag is read and set under the method's lock, so every call after the first returns at
 * once.
 */
package com.zalvovan.core;

import android.app.Activity;

import com.zalvovan.Log;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.plugin.TCPSession;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Loads the plugins the build holds, by name, and registers each by the plugin types it
 * implements. A plugin class that is not in the build is skipped.
 */
public class ClassLoader {
    private static final String TAG = ClassLoader.class.getSimpleName();

    /**
     * In loading order.
     */
    private static final String[] PLUGIN_CLASS_NAMES = {
            "com.zalvovan.pgs.PGSImpl",
            "com.zalvovan.emailauth.EmailAuthV2Impl",
            "com.zalvovan.uiview.WebViewPlugin",
            "com.zalvovan.uiview.TermsOfService",
            "com.zalvovan.uiview.GameReview",
            "com.zalvovan.uiview.Exit",
            "com.zalvovan.log.RequiredLog",
            "com.zalvovan.notification.NotificationManager",
            "com.zalvovan.pushnotification.PushNotification"
    };

    /**
     * Set before any plugin loads and never cleared, so even a first run that found no plugins is
     * not repeated.
     */
    private boolean isLoaded = false;

    public static ClassLoader getInstance() {
        return ClassLoaderHolder.instance;
    }

    private ClassLoader() {}

    public synchronized void loadPlugin(Activity activity) {
        if (isLoaded) {
            return;
        }
        isLoaded = true;

        // UIViewManager hands out location ranges in the order views are added. An IUIView
        // plugin's range therefore depends on how many IUIView plugins were found before it, and
        // an absent class moves the later ones down by one range.
        for (String className : PLUGIN_CLASS_NAMES) {
            Object plugin = getPluginInstance(className);
            if (plugin != null) {
                register(plugin);
            }
        }
    }

    private Object getPluginInstance(String className) {
        Class<?> pluginClass;
        try {
            pluginClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Plugin not found : " + className);
            return null;
        }

        try {
            // getMethod only finds public methods. A non-static getInstance invoked with a null
            // target throws, falls into the generic catch and yields null.
            Method getInstance = pluginClass.getMethod("getInstance");
            return getInstance.invoke(null);
        } catch (NoSuchMethodException e) {
            // Kotlin objects
        } catch (Exception e) {
            // Only a missing getInstance falls through to the INSTANCE lookup; a getInstance that
            // throws or can't be accessed ends the attempt with null.
            Log.w(TAG, "Plugin load fail : " + className + " " + e);
            return null;
        }

        try {
            // A Kotlin object declaration exposes its singleton as the public static field
            // INSTANCE, read here with a null target.
            Field instance = pluginClass.getField("INSTANCE");
            return instance.get(null);
        } catch (Exception e) {
            Log.w(TAG, "Plugin has no instance : " + className + " " + e);
            return null;
        }
    }

    /**
     * Independent checks rather than else-if, because one plugin may implement several interfaces
     * and is then registered with each matching manager.
     */
    private void register(Object plugin) {
        Log.i(TAG, "Plugin loaded : " + plugin.getClass().getName());

        if (plugin instanceof IChannel) {
            IChannel channel = (IChannel) plugin;
            ChannelManager channelManager = ChannelManager.getInstance();
            // A channel whose name is already registered is left alone, so the first plugin with a
            // given name wins.
            if (channelManager.getChannel(channel.getName()) == null) {
                channelManager.addChannel(channel);
            }
        }
        if (plugin instanceof IUIView) {
            UIViewManager.getInstance().addUIView((IUIView) plugin);
        }
        if (plugin instanceof IRequest) {
            ActivityManager.getInstance().addRequest((IRequest) plugin);
            SessionImpl.getInstance().addSessionCallback((IRequest) plugin);
        }
        if (plugin instanceof IDeepLink) {
            ActivityManager.getInstance().addDeepLink((IDeepLink) plugin);
        }
        if (plugin instanceof ITransfer) {
            TransferManager.getInstance().addTransfer((ITransfer) plugin);
        }
        if (plugin instanceof ITCPSession) {
            TCPSession.addTCPSession((ITCPSession) plugin);
        }
    }

    private static class ClassLoaderHolder {
        static final ClassLoader instance = new ClassLoader();
    }
}
