package net.zalvovan.m.billing.raven.logger

/**
 * The billing logger used by the Java classes through Logger.INSTANCE.
 */
object Logger : GooglePlayLogger()
