/*
 * Writes and clears WebView cookies through the shared CookieManager, either for one domain or for
 * a fixed list of domains plus optional ones named in app metadata. Each call first makes sure the
 * isStart flag is on. Writes go out as session-only strings scoped to path / and the given domain,
 * then are flushed to storage. Clearing reads the current cookie header for a domain, takes each
 * cookie's name and rewrites it with an empty value and a past expiry date. The start flags are
 * static and shared by all callers.
 */
package com.zalvovan.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 쿠키를 생성, 관리하는데 도움을 주는 클래스입니다.
 */
public class CookieHelper {
    private static final String TAG = "CookieHelper";
    /**
     * Separate flags: isStartSync guards the deprecated CookieSyncManager start, and isStart is
     * toggled by startSync and stop.
     */
    private static boolean isStartSync = false;
    private static boolean isStart = false;

    public CookieHelper() {
    }

    @Deprecated
    public static void start(Context context) {
        if (isStartSync) {
            return;
        }

        // Runs at most once per process because of the isStartSync guard.
        CookieSyncManager.createInstance(context).startSync();
        isStartSync = true;
    }

    /**
     * Only sets the isStart flag; the methods that check isStart call this when it is off.
     */
    public static void startSync(Context context) {
        if (isStart) {
            return;
        }

        isStart = true;
    }

    public static void stop() {
        if (!isStart) {
            return;
        }

        isStart = false;
    }

    public static void setCookie(Context context, String domain, String key, String value) {

        if (null == context) {
            Log.e("CookieHelper", "context is null");
            return;
        }

        if (!isStart) {
            startSync(context);
        }

        try {

            CookieManager cookieManager = CookieManager.getInstance();
            // The value is URL-encoded as UTF-8, so key sid with value "a b" becomes "sid=a+b;
            // path=/; domain=<domain>; sessionOnly=TRUE;". Encoding or storage exceptions are
            // printed and the cookie is skipped.
            String ret = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, URLEncoder.encode(value, "UTF-8"), domain);
            cookieManager.setCookie(domain, ret);

            CookieManager.getInstance().flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same map to three hosts in both bare and leading-dot form, so the cookies cover
     * each host and its subdomains, then to any custom domains. Each setCookies call also adds the
     * NS_Lang entry to the map.
     */
    public static void setZalvovanCookies(Context context, Map<String, String> cookieMap) {

        setCookies(context, "game-portal.example", cookieMap);
        setCookies(context, ".game-portal.example", cookieMap);
        setCookies(context, "game-main.example", cookieMap);
        setCookies(context, ".game-main.example", cookieMap);
        setCookies(context, "game-cn.example", cookieMap);
        setCookies(context, ".game-cn.example", cookieMap);

        // A nonzero value is used as the id of a string-array resource listing extra domains; zero
        // means none are configured.
        int resId = Utils.getMetaDataInteger(context, "zalvovan.custom.domain");
        if (resId != 0) {
            String[] customDomains = context.getResources().getStringArray(resId);
            for (String customDomain : customDomains) {
                setCookies(context, customDomain, cookieMap);
            }
        }
    }

    public static void clearZalvovanCookies(Context context) {

        clearCookiesForDomain(context, "game-portal.example");
        clearCookiesForDomain(context, ".game-portal.example");
        clearCookiesForDomain(context, "game-main.example");
        clearCookiesForDomain(context, ".game-main.example");
        clearCookiesForDomain(context, "game-cn.example");
        clearCookiesForDomain(context, ".game-cn.example");

        int resId = Utils.getMetaDataInteger(context, "zalvovan.custom.domain");
        if (resId != 0) {
            String[] customDomains = context.getResources().getStringArray(resId);
            for (String customDomain : customDomains) {
                clearCookiesForDomain(context, customDomain);
            }
        }
    }

    public static void clearZalvovanCookie(Context context, String name) {

        clearCookieForDomain(context, "game-portal.example", name);
        clearCookieForDomain(context, ".game-portal.example", name);
        clearCookieForDomain(context, "game-main.example", name);
        clearCookieForDomain(context, ".game-main.example", name);
        clearCookieForDomain(context, "game-cn.example", name);
        clearCookieForDomain(context, ".game-cn.example", name);

        int resId = Utils.getMetaDataInteger(context, "zalvovan.custom.domain");
        if (resId != 0) {
            String[] customDomains = context.getResources().getStringArray(resId);
            for (String customDomain : customDomains) {
                clearCookieForDomain(context, customDomain, name);
            }
        }
    }

    public static void setCookies(Context context, String domain, Map<String, String> cookieMap) {

        if (null == context) {
            Log.e("CookieHelper", "context is null");
            return;
        }

        if (!isStart) {
            startSync(context);
        }

        // A null map becomes empty so the language cookie is still written. A non-null map is
        // changed in place: it gains NS_Lang with the default locale, such as en_US, replacing any
        // NS_Lang value the caller set.
        if (null == cookieMap) {
            cookieMap = new HashMap<>();
        }

        // 언어 쿠키 설정
        cookieMap.put("NS_Lang", Locale.getDefault().toString());

        CookieManager cookieManager = CookieManager.getInstance();
        // Turns cookie acceptance on for the shared manager before writing.
        cookieManager.setAcceptCookie(true);

        Set<String> keys = cookieMap.keySet();
        for (String key : keys) {
            String value = cookieMap.get(key);
            // Null and empty values both become an empty string, so URLEncoder always gets a
            // non-null string and the cookie is written with no value.
            if (TextUtils.isEmpty(value)) {
                value = new String();
            }

            try {
                String cookie = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, URLEncoder.encode(value, "UTF-8"), domain);
                cookieManager.setCookie(domain, cookie);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // One flush after the loop persists all cookies from this call.
        CookieManager.getInstance().flush();
    }

    public static void clearCookiesForDomain(Context context, String domain) {

        if (null == context) {
            Log.e("CookieHelper", "context is null");
            return;
        }

        if (!isStart) {
            startSync(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);
        if (cookies == null) {
            return;
        }

        // A header like "a=1; b=2" splits into "a=1" and " b=2". The text before the first '=' is
        // trimmed to a and b, and each is overwritten with an empty value and an expiry in the
        // past so it is dropped.
        String[] cookiePairs = cookies.split(";");
        for (String cookiePair : cookiePairs) {
            String[] nameAndValue = cookiePair.split("=");
            if (nameAndValue.length > 0) {
                cookieManager.setCookie(domain, nameAndValue[0].trim() + "=; path=/; domain=" + domain + ";expires=Sat, 1 Jan 2000 00:00:01 UTC;");
            }
        }

        CookieManager.getInstance().flush();
    }

    public static void clearCookieForDomain(Context context, String domain, String name) {

        if (null == context) {
            Log.e("CookieHelper", "context is null");
            return;
        }

        if (!isStart) {
            startSync(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);
        if (cookies == null) {
            return;
        }

        String[] cookiePairs = cookies.split(";");
        for (String cookiePair : cookiePairs) {
            String[] nameAndValue = cookiePair.split("=");
            // Stops at the first cookie with exactly that case-sensitive name. If none matches
            // nothing is rewritten, though the flush still runs.
            if (nameAndValue.length > 0 && nameAndValue[0].trim().equals(name)) {
                cookieManager.setCookie(domain, nameAndValue[0].trim() + "=; path=/; domain=" + domain + ";expires=Sat, 1 Jan 2000 00:00:01 UTC;");
                break;
            }
        }

        CookieManager.getInstance().flush();
    }
}
