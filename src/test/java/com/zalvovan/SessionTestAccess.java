package com.zalvovan;

import java.util.concurrent.atomic.AtomicReference;

/** SessionTest's session helpers for the tests of other packages. */
public final class SessionTestAccess {
    /**
     * Public, so tests outside com.zalvovan can reach SessionTest's package-private helpers.
     */
    public static Session signedIn() {
        return SessionTest.signedIn();
    }

    public static <T> T await(AtomicReference<T> ref) {
        return SessionTest.await(ref);
    }
}
