/*
 * Shows short text messages in a floating window attached to an activity, one at a time, through a
 * process-wide queue. makeText builds a ToastView and bottom-centered window parameters. show
 * hands a runnable to the singleton ToastQueue, whose background HandlerThread runs each runnable
 * in turn. Each runnable posts the add to the main thread, sleeps for the duration on the queue
 * thread and then posts the removal, so the next toast starts only after the previous one's sleep
 * ends. cancel drops a still-pending entry, or interrupts the sleep and removes the view if it is
 * showing.
 */
package com.zalvovan.uiview.tos.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class NMToast {
    private static final String TAG = NMToast.class.getCanonicalName();
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    private static final int TOAST_Y_OFFSET_DP = 64;
    private static final long SHORT_DURATION_TIMEOUT = 4000;
    private static final long LONG_DURATION_TIMEOUT = 7000;

    private final Activity activity;
    private final View view;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final int duration;
    /**
     * Id of the most recent accepted show() call, used by cancel. It stays -1 until a show is
     * accepted, and message ids start at 1, so cancelling before that removes nothing from the
     * queue.
     */
    private int queueId = -1;
    /**
     * Window additions and removals are posted here so they run on the main thread even though the
     * queue thread triggers them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static NMToast makeText(Activity activity, int resId, int duration) {
        return makeText(activity, activity.getResources().getText(resId), duration);
    }

    public static NMToast makeText(Activity activity, CharSequence text, int duration) {
        return new NMToast(activity, text, duration);
    }

    private NMToast(Activity activity, CharSequence text, int duration) {
        this.activity = activity;
        this.duration = duration;

        this.windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        this.view = createToastView(activity, text);
        this.params = createLayoutParams();
    }

    private View createToastView(Context context, CharSequence text) {
        ToastView view = new ToastView(context);
        view.setText(text);
        return view;
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Bottom plus horizontal center, resolved against the current layout direction into
        // absolute gravity.
        params.gravity = Gravity.getAbsoluteGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                activity.getResources().getConfiguration().getLayoutDirection());
        // With bottom gravity, y is the distance up from the bottom edge: 64 dp at density 2.75
        // rounds to 176 px.
        params.y = dpToPx(activity, TOAST_Y_OFFSET_DP);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            params.setFitInsetsIgnoringVisibility(true);
        }
        // Keeps the screen on while visible. Not touchable and not focusable, so taps and key
        // events pass to the activity underneath.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        return params;
    }

    public void show() {
        // Maps the constants to 4000 or 7000 ms and treats any other value as milliseconds, so
        // 2500 shows for 2.5 s. Because 0 and 1 are the constants, they can't be used as raw
        // millisecond values.
        long fDelay = duration == LENGTH_SHORT ? SHORT_DURATION_TIMEOUT : duration == LENGTH_LONG ? LONG_DURATION_TIMEOUT : duration;
        int enqueue = ToastQueue.get().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears an interrupt left over from an earlier cancel, so this toast's sleep
                    // isn't cut short as soon as it starts.
                    Thread.interrupted();
                    addToastView();
                    // Blocks the queue thread for the whole display time, which is what holds back
                    // later toasts.
                    Thread.sleep(fDelay);
                    removeToastView();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // A rejected enqueue returns -1 and keeps the previous id, so cancel still targets the
        // last accepted show.
        if (enqueue != -1)
            queueId = enqueue;
    }

    /**
     * Both steps are needed: dequeue covers a toast still waiting in the queue, and the interrupt
     * covers one currently sleeping while shown.
     */
    public void cancel() {
        ToastQueue.get().dequeue(queueId);

        if (this.view.getParent() != null) {
            ToastQueue.get().interrupt();
            removeToastView();
        }
    }

    private void addToastView() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Detaching first lets the same view be added again, since adding an already
                // attached view would throw.
                if (view.getParent() != null) {
                    windowManager.removeView(view);
                }

                try {
                    windowManager.addView(view, params);
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void removeToastView() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // The parent check makes removal harmless to repeat, since cancel and the queued
                // runnable may both post one.
                if (view.getParent() != null) {
                    windowManager.removeViewImmediate(view);
                }
            }
        });
    }

    private int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Process-wide FIFO of toast runnables with a cap on how many may wait; accepted entries run
     * one after another on its HandlerThread.
     */
    private static class ToastQueue {
        private static final int MAX_QUEUE_COUNT = 5;

        private final HandlerThread thread = new HandlerThread("ToastHandlerThread");
        private final Handler handler;
        private int autoId = 1;
        private final Object lock = new Object();
        private int queueCount = 0;

        /**
         * Holder idiom: the queue, and with it its thread, is created on the first get() call, and
         * class initialization makes that happen once.
         */
        private static class ToastQueueHolder {
            static final ToastQueue instance = new ToastQueue();
        }

        private ToastQueue() {
            this.thread.start();
            this.handler = new Handler(this.thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Decremented before running, so queueCount counts only entries still waiting,
                    // not the one being shown.
                    subQueueCount();
                    ((Runnable) msg.obj).run();
                }
            };
        }

        public static ToastQueue get() {
            return ToastQueueHolder.instance;
        }

        /**
         * Accepts at most five waiting entries; a sixth while five wait returns -1 and logs. Each
         * message's what field carries the returned id, which dequeue uses to find it.
         */
        public int enqueue(Runnable runnable) {
            if (queueCount >= MAX_QUEUE_COUNT) {
                Log.w(TAG, "Already queued " + queueCount + " toasts. Not showing more.");
                return -1;
            }

            Message message = this.handler.obtainMessage();
            message.what = this.autoId;
            message.obj = runnable;
            this.handler.sendMessage(message);
            addQueueCount();
            return this.autoId++;
        }

        public void dequeue(int id) {
            // Only decrements when a matching message was actually removed, so cancelling a toast
            // that is already running, or cancelling twice, leaves the count alone.
            if (handler.hasMessages(id)) {
                handler.removeMessages(id);
                subQueueCount();
            }
        }

        public void interrupt() {
            this.thread.interrupt();
        }

        private void addQueueCount() {
            synchronized (this.lock) {
                this.queueCount++;
            }
        }

        private void subQueueCount() {
            synchronized (this.lock) {
                this.queueCount--;
            }
        }
    }
}
