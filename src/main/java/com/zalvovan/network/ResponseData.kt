package com.zalvovan.network

/**
 * Body as text plus response headers; headers is null when none were supplied.
 */
data class ResponseData(val response: String = "", val headers: Map<String, String>? = null)
