/*
 * Builds monitoring log entries as JSON, stores each one AES256-encoded as a file, and queues a
 * SendLogWorker run through WorkManager to post them. The companion object holds what all loggers
 * share: the config, the common parameters, and the context, URL and authentication from init and
 * setAuthenticateValue. Before init, log still builds and returns the entry, but save drops it.
 * Subclasses add fields to every entry by overriding makeDefaultContext.
 */
package com.zalvovan.logger

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.zalvovan.Log
import org.json.JSONObject
import java.io.File
import java.net.URL

/**
 * Monitoring log of a kit. Each entry carries the common parameters, the kit's context and the
 * values of makeDefaultContext(). Entries are made only while config.enable is set.
 */
open class Logger(val tag: String, val context: LogContext) {

    class Config {
        var enable: Boolean = false
        var debug: Boolean = false
        /**
         * Most files kept in _monitoringLog; save deletes the oldest beyond this count.
         */
        var loggerTotalSize: Int = 100
        /**
         * Only passed on to SendLogWorker as validateDay.
         */
        var validationDay: Int = 7
    }

    /**
     * Called for every entry; its keys go in without the context. prefix and can override common
     * parameters.
     */
    open fun makeDefaultContext(): HashMap<String, Any?> = hashMapOf()

    fun e(message: String, errorCode: String, extra: HashMap<String, Any?>? = null) {
        log(LogLevel.Error, message, errorCode, extra)
    }

    fun w(message: String, errorCode: String, extra: HashMap<String, Any?>? = null) {
        log(LogLevel.Warning, message, errorCode, extra)
    }

    fun d(message: String) {
        log(LogLevel.Debug, message, null, null)
    }

    fun i(message: String) {
        log(LogLevel.Info, message, null, null)
    }

    /**
     * Builds the entry. Returns null when the logger is disabled.
     */
    protected fun log(level: LogLevel, message: String, errorCode: String?, extra: HashMap<String, Any?>?): JSONObject? {
        // The debug echo goes out even when entries are disabled.
        if (config.debug) {
            Log.d(tag, "[${LoggerUtil.convertLogLevel(level)}] $message ${errorCode ?: ""}")
        }
        if (!config.enable) {
            return null
        }

        val entry = JSONObject()
        for ((key, value) in commonParams) {
            entry.put(key, value)
        }
        entry.put(LogConst.contextKey("kit"), context.kitTag)
        entry.put(LogConst.contextKey("version"), context.version)
        for ((key, value) in makeDefaultContext()) {
            entry.put(key, value)
        }
        // Extra keys get the context. prefix, so an extra "id" becomes "context.id".
        extra?.forEach { (key, value) -> entry.put(LogConst.contextKey(key), value) }
        // These fields go in last, so they override any same key from the maps above.
        entry.put(LogConst.TAG, tag)
        entry.put(LogConst.LEVEL, LoggerUtil.convertLogLevel(level))
        // A message "a\nb" is stored as "a#NL#b", keeping the entry on one line.
        entry.put(LogConst.MESSAGE, message.replace("\n", LogConst.TEMP_NEWLINE))
        errorCode?.let { entry.put(LogConst.ERROR_CODE, it) }
        entry.put(LogConst.LOGTIME, System.currentTimeMillis())
        save(entry)
        return entry
    }

    /**
     * Queues the entry as a file of filesDir/_monitoringLog (at most loggerTotalSize, the oldest
     * go first) and schedules SendLogWorker to post the queue to the logger URL.
     */
    private fun save(entry: JSONObject) {
        val context = appContext ?: return
        val url = url ?: return
        val encoded = AES256.encode(entry.toString()) ?: return
        // Locking on the companion covers the shared sequence counter and the directory across all
        // loggers.
        synchronized(Companion) {
            val baseFile = File(context.filesDir, "_monitoringLog").apply { mkdirs() }
            // The zero-padded 13-digit time and 6-digit sequence make name order follow creation
            // order: time 1234 and sequence 42 give 0000000001234-000042. The modulo wraps the
            // sequence after 999999.
            File(baseFile, String.format("%013d-%06d", entry.getLong(LogConst.LOGTIME), ++sequence % 1000000)).writeText(encoded)
            // Names sorted newest first, minus the first loggerTotalSize, leave only the older
            // files to delete: with 100 kept, the 101st file removes the oldest.
            baseFile.listFiles()?.sortedDescending()?.drop(config.loggerTotalSize)?.forEach { it.delete() }
        }
        val inputData = Data.Builder()
            .putString(LogConst.KEY_URL, url.toString())
            .putString(LogConst.KEY_AUTHENTICATE, authenticateValue ?: "")
            .putInt(LogConst.KEY_VALIDATEDAY, config.validationDay)
            .build()
        val request = OneTimeWorkRequest.Builder(SendLogWorker::class.java).setInputData(inputData).build()
        // APPEND_OR_REPLACE chains this request after pending unique work of the same name, or
        // replaces a chain that failed or was cancelled.
        WorkManager.getInstance(context).enqueueUniqueWork(SendLogWorker::class.java.name, ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }

    companion object {
        @JvmStatic
        val config = Config()

        private val commonParams = HashMap<String, Any?>()

        private var appContext: Context? = null
        private var url: URL? = null
        private var authenticateValue: String? = null
        /**
         * Read from the preferences in init and set by updateSendLogTime.
         */
        private var lastSendTime: Long = 0
        private var sequence = 0

        @JvmStatic
        fun init(context: Context, url: URL) {
            appContext = context.applicationContext
            this.url = url
            lastSendTime = context.getSharedPreferences(LogConst.PREF_NAME, Context.MODE_PRIVATE)
                .getLong(LogConst.PREF_KEY_LASTTIME, 0)
        }

        @JvmStatic
        fun setAuthenticateValue(value: String) {
            authenticateValue = value
        }

        @JvmStatic
        fun getCommonParams(): MutableMap<String, Any?> = commonParams

        @JvmStatic
        fun updateSendLogTime(time: Long) {
            lastSendTime = time
        }
    }
}
