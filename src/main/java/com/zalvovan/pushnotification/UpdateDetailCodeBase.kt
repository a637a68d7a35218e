/*
 * Supplies a constant base value, -8901000, on each invocation.
 */
package com.zalvovan.pushnotification

internal object UpdateDetailCodeBase : () -> Int {
    override fun invoke(): Int = -8901000
}
