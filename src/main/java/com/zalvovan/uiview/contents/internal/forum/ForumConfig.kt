/*
 * Reads forum endpoints and the intro flag from session values. Each URL passes through verify,
 * which turns null, empty or URLUtil-invalid values into "", so callers only need an isEmpty
 * check. The intro flag is true only for a case-insensitive "true", and false when there is no
 * session or no value.
 */
package com.zalvovan.uiview.contents.internal.forum

import android.webkit.URLUtil
import com.zalvovan.core.SessionImpl

internal object ForumConfig {
    fun getForumServerUrl(): String {
        return verify(SessionImpl.getInstance()?.getUrl("forumServerUrl"))
    }

    fun getForumApiUrl(): String {
        return verify(SessionImpl.getInstance()?.getUrl("forumApiUrl"))
    }

    fun getForumWebViewUrl(): String {
        return verify(SessionImpl.getInstance()?.getUrl("forumWebViewUrl"))
    }

    fun getForumIntroEnable(): Boolean {
        val isEnable = SessionImpl.getInstance()?.getUrl("forumIntroEnable")

        return isEnable?.equals("true", true) ?: false
    }

    private fun verify(url: String?): String {
        return when {
            url == null -> ""
            url.isEmpty() -> ""
            else -> if (URLUtil.isValidUrl(url)) url else ""
        }
    }
}
