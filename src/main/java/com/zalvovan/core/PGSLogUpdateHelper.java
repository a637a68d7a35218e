package com.zalvovan.core;

/**
 * Lets the Play Games kit tell the session that the player was replaced (its player ID came from
 * Recall), so the kits and logs read the new player: the session's initialized event runs again.
 */
public class PGSLogUpdateHelper {
    /**
     * Every call reruns the initialized handling; nothing here stops repeats.
     */
    public void onInitialized() {
        SessionImpl.getInstance().onInitialized();
    }
}
