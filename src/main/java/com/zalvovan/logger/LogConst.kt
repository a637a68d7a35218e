package com.zalvovan.logger

/**
 * Names shared by Logger and SendLogWorker: the worker's input keys, the entry fields and the
 * preferences that keep the last send time.
 */
object LogConst {
    const val KEY_URL = "url"
    const val KEY_AUTHENTICATE = "authenticate"
    const val KEY_VALIDATEDAY = "validateDay"

    const val LOGTIME = "logTime"
    const val LEVEL = "level"
    const val MESSAGE = "message"
    const val ERROR_CODE = "errorCode"
    const val TAG = "tag"

    /** Stands for a line break inside an entry until the worker writes it as \n. */
    const val TEMP_NEWLINE = "#NL#"

    /**
     * Also the source of the AES256 key; changing it makes saved entries undecodable.
     */
    const val PREF_NAME = "ZalvovanS.Logger"
    const val PREF_KEY_LASTTIME = "lastSendTime"

    /**
     * Prefixes context fields: "kit" becomes "context.kit".
     */
    @JvmStatic
    fun contextKey(name: String): String = "context.$name"
}
