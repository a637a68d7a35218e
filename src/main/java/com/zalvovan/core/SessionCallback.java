package com.zalvovan.core;

/**
 * Session events handed to the plugins and kits.
 */
public interface SessionCallback {
    void onCreatedSession();

    /**
     * Can fire again for the same session, as through PGSLogUpdateHelper.
     */
    void onInitializedSession();

    void onSignedSession();

    /**
     * @param updateType 1 setWorld, 2 removeWorld, 3 a new player was created, 4 a player was
     *                   loaded, 5 a channel was connected
     */
    void onUpdatedSession(int updateType);
}
