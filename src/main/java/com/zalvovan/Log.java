package com.zalvovan;

import com.zalvovan.core.LogImpl;

import java.util.Map;

/**
 * Log of the SDK. Lines are printed through android.util.Log only while Configuration.getUseLog()
 * is set. API calls and HTTP requests also go to the trace log (LogImpl) while useTraceLog is set.
 */
public class Log {
    private static final String TAG = "ZalvovanS";

    /**
     * Set from the custom configuration (key useTraceLog).
     */
    public static boolean useTraceLog = false;

    private static boolean isLoggable() {
        return Configuration.getUseLog();
    }

    public static void v(String tag, String msg) {
        if (isLoggable()) {
            // String.valueOf prints a null msg as "null" instead of passing null on to
            // android.util.Log.
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isLoggable()) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isLoggable()) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isLoggable()) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isLoggable()) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * A public API was called. msg holds its parameters (or null).
     */
    public static void APICalled(String api, String msg) {
        // A null msg adds no second line. APIReturn and APICallback use the same format.
        i(TAG, "[API Called] " + api + (msg != null ? "\n" + msg : ""));
        // The title and msg go separately so that trace joins them itself.
        trace("[API Called] " + api, msg);
    }

    /**
     * A public API returned. msg holds the returned value.
     */
    public static void APIReturn(String api, String msg) {
        i(TAG, "[API Return] " + api + (msg != null ? "\n" + msg : ""));
        trace("[API Return] " + api, msg);
    }

    /**
     * A public API called its listener. msg holds the result handed on.
     */
    public static void APICallback(String api, String msg) {
        i(TAG, "[API Callback] " + api + (msg != null ? "\n" + msg : ""));
        trace("[API Callback] " + api, msg);
    }

    public static void HttpStart(int id, String method, String url, Map<String, String> headers, String payload) {
        String msg = "[HTTP Start] (" + id + ") " + method + " " + url
                + "\nheaders : " + headers + "\npayload : " + payload;
        // Null headers or payload print as "null" through string concatenation.
        d(TAG, msg);
        trace(msg, null);
    }

    public static void HttpEndSuccess(int id, String method, String url, String body) {
        String msg = "[HTTP Success] (" + id + ") " + method + " " + url + "\nbody : " + body;
        d(TAG, msg);
        trace(msg, null);
    }

    public static void HttpEndFail(int id, String method, String url, String body) {
        String msg = "[HTTP Fail] (" + id + ") " + method + " " + url + "\nbody : " + body;
        // Failures log at warn level; starts and successes log at debug.
        w(TAG, msg);
        trace(msg, null);
    }

    /**
     * Sends a game log (logId, logDetailId) with its description map.
     */
    public static void sendGameLog(int logId, int logDetailId, String pcSeq, Map<String, Object> logDes) {
        // Logged before the send, so the parameters show even when sendGameLog throws.
        APICalled("void Log.sendGameLog()", "Parameters\nlogId : " + logId + ", logDetailId : " + logDetailId
                + ", pcSeq : " + pcSeq + ", logDes : " + logDes);
        LogImpl.getInstance().sendGameLog(logId, logDetailId, pcSeq, logDes);
    }

    private static void trace(String title, String msg) {
        // Independent of Configuration.getUseLog(): either log can be on without the other.
        if (!useTraceLog) {
            return;
        }
        LogImpl logImpl = LogImpl.getInstance();
        // The calling-class info follows msg directly, with no separator added here.
        logImpl.addTraceLog(title + (msg != null ? "\n" + msg : "") + logImpl.getCallingClassInfo());
    }
}
