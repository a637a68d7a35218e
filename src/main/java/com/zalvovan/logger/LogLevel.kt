package com.zalvovan.logger

/**
 * Level of a monitoring log entry.
 */
enum class LogLevel {
    /**
     * e, w, d and i map to Error, Warning, Debug and Info.
     */
    Error, Warning, Debug, Verbose, Info
}
