package com.zalvovan.logger

/**
 * The kit that writes a monitoring log entry, and its version.
 */
data class LogContext(val kitTag: String, val version: String)
