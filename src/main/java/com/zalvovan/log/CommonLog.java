package com.zalvovan.log;

import com.zalvovan.Log;

/**
 * Public face of RequiredLog: the fields attached to every log (the I_* common fields) as JSON, and
 * an event when they change.
 */
public class CommonLog {
    private static final String TAG = CommonLog.class.getSimpleName();

    public interface CommonLogEventListener {
        void onUpdated();
    }

    public interface ElementListener {
        void onGetElements(String elements);
    }

    public static void setCommonLogEventListener(final CommonLogEventListener listener) {
        Log.APICalled("void CommonLog.setCommonLogEventListener()", "listener : " + listener);

        // A null listener clears it; any other is wrapped, since RequiredLog takes its own
        // listener type.
        RequiredLog.getInstance().setRequiredLogEventListener(listener == null ? null : new RequiredLog.RequiredLogEventListener() {
            @Override
            public void onUpdated() {
                listener.onUpdated();
            }
        });
    }

    /**
     * Read on the log thread, after the field changes already queued there.
     */
    public static void getElements(final ElementListener listener) {
        Log.APICalled("void CommonLog.getElements()", "listener : " + listener);

        // Queued behind the field changes already on the log thread, so the elements read include
        // them; the listener is called on that thread, not the caller's.
        LogManager.LogThread.getInstance().put(new Runnable() {
            @Override
            public void run() {
                String elements = RequiredLog.getInstance().getRequiredLogElements();
                Log.APICallback("void CommonLog.getElements()", elements);
                listener.onGetElements(elements);
            }
        });
    }
}
