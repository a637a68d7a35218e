/*
 * Sends the platform log for a new notification kit version through LogImpl, with the same log id
 * 6 and detail id 1 as ZalvovanLog.sendNewVersion.
 */
package com.zalvovan.notification;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class NotificationLog {

    private static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> args = new HashMap<>();

        args.put("kitName", kitName);
        args.put("version", version);
        args.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, args);
    }
}
