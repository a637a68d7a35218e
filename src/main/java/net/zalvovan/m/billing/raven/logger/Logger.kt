package net.zalvovan.m.billing.raven.logger

/**
 * The billing logger used by the Java classes through Logger.INSTANCE.
 */
object Logger : GooglePlayLogger() {
    /**
     * For the Java callers, whose extra parameters are Map<String, String> or Map<String, Object>.
     */
    fun e(message: String, errorCode: String, extra: Map<String, *>?) {
        // Copying into HashMap<String, Any?> lets either Java map type reach the base e(); null
        // stays null.
        e(message, errorCode, extra?.let { HashMap<String, Any?>(it) })
    }
}
