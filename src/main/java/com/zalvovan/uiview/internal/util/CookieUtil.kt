package com.zalvovan.uiview.internal.util

import android.content.Context
import android.content.res.Resources
import android.webkit.CookieManager
import com.zalvovan.Log
import com.zalvovan.util.Utils
import java.net.URLEncoder
import java.util.Locale

internal object CookieUtil {
    private const val KEY_DOMAIN                = "zalvovan.custom.domain"
    private val TAG: String = CookieUtil::class.java.name

    /**
     * 넷마블 도메인과 메타데이터에 지정된 커스텀 도메인에 쿠키를 설정한다.
     *
     * @param context
     * @param values mapping the key/value relation list of cookies
     */
    fun setZalvovanCookies(context: Context, values: Map<String, String>) {
        // Each domain is set both with and without a leading dot, and every call also writes
        // NS_Lang and flushes.
        setCookie("zalvovan.net", values)
        setCookie(".zalvovan.net", values)
        setCookie("zalvovan.com", values)
        setCookie(".zalvovan.com", values)
        setCookie("zalvovan.com.cn", values)
        setCookie(".zalvovan.com.cn", values)

        var customDomains: Array<String>? = null
        val metaDataResId = Utils.getMetaDataInteger(context, KEY_DOMAIN)
        try {
            // A missing or invalid resource id from the metadata throws NotFoundException, which
            // leaves only the fixed domains.
            customDomains = context.resources.getStringArray(metaDataResId)
        } catch (e: Resources.NotFoundException) {
            // Do nothing
        }

        if (null == customDomains) {
            customDomains = emptyArray()
        }

        for (customDomain in customDomains) {
            setCookie(customDomain, values)
        }
    }

    /**
     * Sets the cookies and the NS_Lang cookie on the domain, then syncs.
     *
     * @param domain
     * @param values mapping the key/value relation list of cookies
     */
    fun setCookie(domain: String, values: Map<String, String>) {
        for (entry in values.entries) {
            setCookie(domain, entry.key, entry.value)
        }
        // NS_Lang is written after the caller's values, so it replaces any NS_Lang entry passed
        // in.
        setCookie(domain, "NS_Lang", Locale.getDefault().toString())
        sync()
    }

    /**
     * 쿠키를 도메인에 설정한다.
     * @param values mapping the key/value relation list of cookies
     */
    fun setCookie(domain: String, vararg values: Pair<String, String>) {
        setCookie(domain, hashMapOf(*values))
    }

    /**
     * put the cookie to the CookieManager.
     *
     *
     * In cases where the value of cookie is null, remove the cookie.
     *
     * @param domain
     * @param key   the key of cookie
     * @param value the value of cookie
     */
    private fun setCookie(domain: String, key: String, value: String?) {
        val normalizedDomain = WebViewUtil.normalizeUrl(domain)
        val domainOnly       = normalizedDomain.substringAfter("://").substringBefore("/")
        var cookieString     : String? = null

        try {
            cookieString = when (value) {
                null -> {
                    Log.d(TAG, "$key | value is null, remove cookie in $domainOnly")
                    // A null value writes an empty cookie with an expiry in the past, which makes
                    // CookieManager drop it.
                    String.format("%s=; path=/; domain=%s; expires=Sat, 1 Jan 2000 00:00:01 UTC", key, domainOnly)
                }
                else -> {
                    // The value is URL-encoded as UTF-8 so separators like ';' or '=' cannot split
                    // the cookie string.
                    String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, URLEncoder.encode(value, "UTF-8"), domainOnly)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, e.message + "\nkey : " + key + ", value : " + value + ", domain: " + domainOnly)
        }

        // If formatting or encoding failed, nothing is written for this key.
        if (null != cookieString) {
            CookieManager.getInstance().setCookie(domainOnly, cookieString)
        }
    }

    /**
     * Flush to disk any new cookies delivered to a CookieManager.
     */
    fun sync() {
        try {
            // flush persists cookies to storage; failures are only printed so setting cookies
            // never throws here.
            CookieManager.getInstance().flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
