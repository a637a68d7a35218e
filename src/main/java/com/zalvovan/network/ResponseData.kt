package com.zalvovan.network

/**
 * Body as text plus response headers; headers is null when none were supplied. data holds the
 * body's bytes as received (inflated when deflated).
 */
data class ResponseData(val response: String = "", val headers: Map<String, String>? = null,
                        val data: ByteArray = ByteArray(0))
