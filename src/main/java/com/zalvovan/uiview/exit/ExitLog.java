package com.zalvovan.uiview.exit;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform logs of the exit view: shown, clicked (-3 close, -1 cancel, or the seq of the promoted
 * game) and exit (-2).
 */
class ExitLog {

    /**
     * Log id 102 is also used by NoticeLog.
     */
    private static final int LOG_ID = 102;
    private static final int DETAIL_ID_SHOW = 40;
    private static final int DETAIL_ID_CLICK = 41;

    static void showExitView(int seq) {
        Map<String, Object> args = new HashMap<>();
        args.put("Seq", seq);
        LogImpl.getInstance().sendPlatformLog(LOG_ID, DETAIL_ID_SHOW, args);
    }

    static void clickExitView(int code) {
        Map<String, Object> args = new HashMap<>();
        args.put("Code", code);
        LogImpl.getInstance().sendPlatformLog(LOG_ID, DETAIL_ID_CLICK, args);
    }

    /**
     * Sends the same click log, with detail id 41, so an exit (-2) is told apart only by its Code.
     */
    static void exitGame(int code) {
        clickExitView(code);
    }
}
