package com.zalvovan.auth

/**
 * Player credential structure
 */
data class Credential(
    val channelCode: Int,
    val channelKey: String,
    val userID: String,
    val authParams: Map<String, Any>
)
