/*
 * Volley retry policy that retries only when the response status is in retryHttpStatusCode, which
 * is 502 by default. Other statuses rethrow at once, while errors with no response, such as
 * timeouts, follow the default backoff.
 */
package com.zalvovan.network

import com.android.volley.DefaultRetryPolicy
import com.android.volley.VolleyError
import com.zalvovan.Log

class ZalvovanRetryPolicy(
    initialTimeoutMs: Int,
    maxNumRetries: Int,
    backoffMultiplier: Float,
    private val retryHttpStatusCode: Set<Int> = setOf(502)
): DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier) {

    override fun retry(error: VolleyError) {
        Log.w(ZalvovanRetryPolicy::class.java.name, "retry : ${error.networkResponse?.statusCode}")
        error.networkResponse?.let {
            if (it.statusCode !in retryHttpStatusCode) {
                throw error
            } else {
                super.retry(error)
            }
        } ?: super.retry(error)
    }
}
