/*
 * Builds the maps for platform logs of session events and new SDK versions, then hands each map to
 * LogImpl.sendPlatformLog with a log id and a detail id. The session logs share the GameCode and
 * PlayerID that makeSessionLog reads from the configuration and the session, and the world logs
 * add the world name. The version log carries only what its caller passes.
 */
package com.zalvovan.log;

import android.content.Context;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform logs of the core session: game start, sign-in, world set and removed, new SDK version.
 */
public class ZalvovanLog {
    /**
     * All four session events share this log id and differ only in the detail ids below.
     */
    private static final int LOG_ID_SESSION = 1;
    private static final int DETAIL_ID_GAME_START = 1;
    private static final int DETAIL_ID_SIGN_IN = 2;
    private static final int DETAIL_ID_SET_WORLD = 3;
    private static final int DETAIL_ID_REMOVE_WORLD = 4;

    private static final int LOG_ID_SDK_VERSION = 6;
    private static final int DETAIL_ID_NEW_VERSION = 1;

    public static void gameStart() {
        LogImpl.getInstance().sendPlatformLog(LOG_ID_SESSION, DETAIL_ID_GAME_START, makeSessionLog());
    }

    public static void signIn(Context context) {
        // A null context sends nothing; otherwise the context is not used.
        if (context == null) {
            return;
        }
        LogImpl.getInstance().sendPlatformLog(LOG_ID_SESSION, DETAIL_ID_SIGN_IN, makeSessionLog());
    }

    public static void sendSetWorldLog(String world) {
        Map<String, Object> logDes = makeSessionLog();
        logDes.put("World", world);
        LogImpl.getInstance().sendPlatformLog(LOG_ID_SESSION, DETAIL_ID_SET_WORLD, logDes);
    }

    public static void sendRemoveWorldLog(String world) {
        Map<String, Object> logDes = makeSessionLog();
        logDes.put("World", world);
        LogImpl.getInstance().sendPlatformLog(LOG_ID_SESSION, DETAIL_ID_REMOVE_WORLD, logDes);
    }

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> logDes = new HashMap<String, Object>();
        logDes.put("kitName", kitName);
        logDes.put("version", version);
        logDes.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(LOG_ID_SDK_VERSION, DETAIL_ID_NEW_VERSION, logDes);
    }

    /**
     * A new map is built on each call, so the World key a caller adds goes into that one log only.
     */
    private static Map<String, Object> makeSessionLog() {
        Map<String, Object> logDes = new HashMap<String, Object>();
        logDes.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        logDes.put("PlayerID", SessionImpl.getInstance().getPlayerID());
        return logDes;
    }
}
