package net.zalvovan.m.billing.raven.helper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a group of works and calls back once when all of them have finished.
 */
public class ConcurrentWorkHelper {
    /**
     * An empty list calls back at once.
     */
    public static void waitForAllDone(List<ConcurrentWork> works, Runnable onAllDone) {
        // A null list counts as empty.
        if (works == null || works.isEmpty()) {
            onAllDone.run();
            return;
        }

        // Each finished work counts down once. The one reaching zero calls onAllDone on its own
        // thread, and a work that never finishes holds the callback back for good.
        final AtomicInteger remaining = new AtomicInteger(works.size());
        for (ConcurrentWork work : works) {
            work.start(() -> {
                if (remaining.decrementAndGet() == 0) {
                    onAllDone.run();
                }
            });
        }
    }
}
