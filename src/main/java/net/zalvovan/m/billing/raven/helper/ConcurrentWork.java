package net.zalvovan.m.billing.raven.helper;

/**
 * One asynchronous work of a group run by ConcurrentWorkHelper; run() must lead to finish() once
 * the work is done.
 */
public abstract class ConcurrentWork {
    private Runnable onFinished;
    private boolean finished = false;

    public abstract void run();

    /**
     * onFinished is set before run(), so a finish() called from inside run() still reports.
     */
    void start(Runnable onFinished) {
        this.onFinished = onFinished;
        run();
    }

    /**
     * Reports the work as done; calls after the first are ignored.
     */
    protected void finish() {
        // Only the check and set are locked, so concurrent calls report once and onFinished runs
        // outside the lock.
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        if (onFinished != null) {
            onFinished.run();
        }
    }
}
