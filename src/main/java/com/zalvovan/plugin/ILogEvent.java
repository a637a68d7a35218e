package com.zalvovan.plugin;

import java.util.Map;

/**
 * Receives each game log before it is sent.
 */
public interface ILogEvent {
    /**
     * Called once per log with its ids and the value map sent with it.
     */
    void onLog(int logId, int logDetailId, Map<String, Object> logDes);
}
