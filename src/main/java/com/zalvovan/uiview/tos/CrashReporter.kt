/*
 * Forwards platform logs and handled exceptions to a crash-reporting class that is looked up by
 * name through reflection, so this code runs whether or not that class is present. Any failure is
 * swallowed.
 */
package com.zalvovan.uiview.tos

/**
 * Helper class to be able to call the Crash Report SDK API through reflection.
 */
internal object CrashReporter {
    /**
     * Once a platform-log call fails, this stays false and later platform logs return at once.
     */
    @Volatile
    private var containsCrashReportSDK = true

    fun reportPlatformLog(message: String?, detailCode: Int) {
        if (!containsCrashReportSDK) return
        // A null or empty message, or a zero detail code, is not reported.
        if (message.isNullOrEmpty() || detailCode == 0) {
            return
        }
        try {
            val crashReporterClass = Class.forName("net.zalvovan.crash.CrashReporter")
            val reportPlatformLogMethod = crashReporterClass.getDeclaredMethod(
                "reportPlatformLog", String::class.java, String::class.java,
                Int::class.javaPrimitiveType, String::class.java
            )
            reportPlatformLogMethod.invoke(
                null, "show", "NETMARBLES_DOMAIN", detailCode, message
            )
        } catch (ignored: Exception) {
            containsCrashReportSDK = false
        }
    }

    /**
     * This is not guarded by the flag, so each call tries the lookup again.
     */
    fun reportException(e: Exception) {
        try {
            val crashReporterClass = Class.forName("net.zalvovan.crash.CrashReporter")
            val logHandledExceptionMethod =
                crashReporterClass.getDeclaredMethod("logHandledException", Throwable::class.java)
            logHandledExceptionMethod.invoke(null, e)
        } catch (ignored: Exception) {
        }
    }
}
