package com.zalvovan.core;

/**
 * Steps of the session, in order: createSession starts INITIALIZING, GC2 makes it INITIALIZED and
 * signIn SIGNIN_COMPLETE.
 */
public enum SessionStatus {
    NONE,
    INITIALIZING,
    INITIALIZED,
    SIGNIN_COMPLETE;

    /**
     * Less than 0 when this status comes before the other, 0 when equal, greater than 0 after it.
     */
    public int compare(SessionStatus other) {
        // Ordinal difference, so reordering the constants changes every comparison:
        // SIGNIN_COMPLETE against INITIALIZING gives 3 - 1 = 2.
        return ordinal() - other.ordinal();
    }
}
