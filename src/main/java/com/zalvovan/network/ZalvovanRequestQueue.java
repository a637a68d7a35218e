/*
 * Keeps one process-wide instance that maps tag strings to Volley RequestQueues. The first time a
 * tag is used, it creates a queue from the application context, and it then routes each added
 * request to that tag's queue. The singleton is built lazily through a holder class, and its
 * constructor turns Volley debug logging on or off from the configuration. Requests added without
 * a tag share the queue named "Default".
 */
package com.zalvovan.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

import java.util.concurrent.ConcurrentHashMap;

public class ZalvovanRequestQueue {

    private static final String TAG = ZalvovanRequestQueue.class.getCanonicalName();

    public static ZalvovanRequestQueue getInstance() {
        return RequestQueueHolder.instance;
    }

    /** @brief ZalvovanRequestQueue 를 lazy loading 하기 위한 holder */
    public static class RequestQueueHolder {
        /** @brief 싱글톤 객체 */
        static final ZalvovanRequestQueue instance = new ZalvovanRequestQueue();
    }

    /** @brief tag 별 RequestQueue */
    private final ConcurrentHashMap<String, RequestQueue> requestQueues;

    private ZalvovanRequestQueue() {
        // The configuration is read once, when the singleton is first created.
        VolleyLog.DEBUG = ConfigurationImpl.getInstance().getUseLog();
        requestQueues = new ConcurrentHashMap<String, RequestQueue>();
    }

    public <T> void add(Request<T> request) {
        add(request, null);
    }

    /**
     * synchronized so that two threads adding under a new tag cannot both create a queue for it,
     * because the check and the put run under one lock.
     */
    public synchronized <T> void add(Request<T> request, String tag) {
        if (tag == null) tag = "Default";
        if (requestQueues.get(tag) == null) {
            Context context = ActivityManager.getInstance().getApplicationContext();
            // newRequestQueue starts the queue's dispatcher threads, so each distinct tag adds its
            // own set of threads, and this class never removes a queue.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueues.put(tag, requestQueue);
        }
        requestQueues.get(tag).add(request);
    }

}
