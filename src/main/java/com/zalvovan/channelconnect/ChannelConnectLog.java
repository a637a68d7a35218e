/*
 * Sends ChannelConnect analytics through LogImpl.sendPlatformLog: each method packs its arguments
 * into a map under fixed key names and passes a fixed pair of codes that identifies the event.
 */
package com.zalvovan.channelconnect;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class ChannelConnectLog {

    /**
     * Used as the first code only by sendNewVersion; the other two methods pass 102 instead.
     */
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String actionChannelType, String platformVersion, String gameCode) {
        Map<String, Object> args = new HashMap<>();

        args.put("kitName", actionChannelType);
        args.put("version", platformVersion);
        args.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, args);
    }

    public static void showPopup(String gameCode, int location) {
        Map<String, Object> args = new HashMap<>();

        // Keys here are capitalized, unlike the lower-camel keys in sendNewVersion, so receivers
        // must match each event's exact spelling.
        args.put("GameCode", gameCode);
        args.put("Location", location);

        LogImpl.getInstance().sendPlatformLog(102, 30, args);
    }

    public static void connectToChannelAtChannelConnect(String gameCode, String actionChannelType, String actionChannelUserId) {
        Map<String, Object> args = new HashMap<>();

        args.put("GameCode", gameCode);
        args.put("ActionChannelType", actionChannelType);
        args.put("ActionChannelUserId", actionChannelUserId);

        LogImpl.getInstance().sendPlatformLog(102, 31, args);
    }
}
