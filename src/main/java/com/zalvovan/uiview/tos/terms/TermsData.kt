/*
 * Holds one terms-of-service entry, converts it to and from the JSON shape that TermsDataManager
 * stores, and builds display text for it. The display helpers read the current activity and
 * application context from ActivityManager, and a locale-aware context from WebViewUtil. They
 * therefore depend on an activity existing at call time: without one, the title loses its label
 * and the date uses a fixed pattern.
 */
package com.zalvovan.uiview.tos.terms

import android.app.Activity
import android.content.Context
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.core.ActivityManager
import com.zalvovan.termsofservice.R
import com.zalvovan.uiview.internal.util.WebViewUtil
import com.zalvovan.util.Utils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

/**
 * 개별 약관 데이터
 *
 * @constructor
 * @param termsCode 약관 코드
 * @param title 약관 제목
 * @param url 약관 내용 웹 페이지 URL
 * @param isRequired 필수 약관 여부
 * @param useAlert 경고 문구 사용 여부
 * @param originAgreedMessage 동의 했을 때 보여지는 경고 문구
 * @param originDisagreeMessage 동의 거부 했을 때 보여지는 경고 문구
 * @param isFooter 동의 버튼을 하단에 배치할지 여부
 */
data class TermsData(
    val termsCode: String = "",
    val title: String = "",
    val url: String = "",
    val isRequired: Boolean = false,
    val isExistContent: Boolean = false,
    val useAgree: Boolean = false,
    val useAlert: Boolean = false,
    val originAgreedMessage: String = "",
    val originDisagreeMessage: String = "",
    val isFooter: Boolean = false
) {
    /**
     * UI selection state, declared outside the primary constructor. It is excluded from equals,
     * hashCode, copy and toString, and it is never serialized.
     */
    var checked: Boolean = false

    /**
     * Each flag is true only for the text "Y" in any case, so "y" counts as true while "N", a
     * missing key or any other value gives false. isFooter is not read here and keeps its default.
     */
    constructor(json: JSONObject) : this(
        json.optStringNonNull("termsCode"),
        json.optStringNonNull("title"),
        json.optStringNonNull("url"),
        (json.optString("required") ?: "").equals("Y", true),
        (json.optString("contentExists") ?: "").equals("Y", true),
        (json.optString("useAgree") ?: "").equals("Y", true),
        (json.optString("useNotice") ?: "").equals("Y", true),
        json.optStringNonNull("agreeNotice"),
        json.optStringNonNull("disagreeNotice")
    )

    /**
     * Returns "title (label)", where the label is the localized required or optional string. With
     * no current activity it returns the bare title.
     */
    val titleAndRequired: String
        get() {
            val requiredId =
                if (isRequired) R.string.nm_terms_of_service_required else R.string.nm_terms_of_service_optional
            val lastActivity: Activity? = ActivityManager.getInstance().activity
            if (lastActivity == null) {
                Log.w(TAG, "[titleAndRequired] activity is null")
                return title
            }
            val localeContext: Context = WebViewUtil.getLocaleContext(lastActivity)
            val required: String = localeContext.getString(requiredId)
            return "$title ($required)"
        }

    val agreedMessage: String
        get() = formatForTerms(originAgreedMessage)

    val disagreedMessage: String
        get() = formatForTerms(originDisagreeMessage)

    /**
     * Replaces {gameName} with the application name and {agreeDate} with the formatted current
     * date. A message without placeholders comes back unchanged.
     */
    private fun formatForTerms(message: String): String {
        val game: String =
            Utils.getApplicationName(ActivityManager.getInstance().applicationContext)
        val currentTime: String =
            getCurrentTime(ActivityManager.getInstance().activity)
        val sb = StringBuilder(message)
        val replace: String = sb.toString().replace("{gameName}", game)
        sb.setLength(0)
        sb.append(replace)
        val str: String = sb.toString().replace("{agreeDate}", currentTime)
        sb.setLength(0)
        sb.append(str)
        return sb.toString()
    }

    /**
     * Uses the configured language's locale, or English when it has none, and adds 543 to the year
     * for Thai. The pattern comes from a localized string resource, or "MM/dd/yyyy" when there is
     * no activity.
     */
    private fun getCurrentTime(activity: Activity?): String {
        val value = Configuration.getLanguage()
        var locale = value.locale
        if (locale == null) {
            locale = Locale.ENGLISH
        }
        val calendar = Calendar.getInstance(locale)
        if (locale!!.language == Configuration.Language.THAI.locale!!.language) {
            calendar.add(Calendar.YEAR, 543)
        }
        val dateFormatString = activity?.let {
            val localeContext = WebViewUtil.getLocaleContext(it)
            localeContext.getString(R.string.nm_terms_of_service_date_format)
        } ?: "MM/dd/yyyy"
        val sdf = SimpleDateFormat(dateFormatString, locale)
        return sdf.format(calendar.time)
    }

    /**
     * An entry needs both a code and a title; TermsDataManager skips or removes entries that fail
     * this check.
     */
    val isValid: Boolean
        get() = 0 < termsCode.length && 0 < title.length

    /**
     * Writes the same keys and "Y"/"N" encoding that the JSON constructor reads, so a stored entry
     * round-trips. isFooter and checked are not written.
     */
    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put("termsCode", termsCode)
        json.put("title", title)
        json.put("url", url)
        json.put("required", if (isRequired) "Y" else "N")
        json.put("contentExists", if (isExistContent) "Y" else "N")
        json.put("useAgree", if (useAgree) "Y" else "N")
        json.put("useNotice", if (useAlert) "Y" else "N")
        json.put("agreeNotice", originAgreedMessage)
        json.put("disagreeNotice", originDisagreeMessage)
        return json
    }

    companion object {
        private val TAG: String = TermsData::class.java.getName()

        /**
         * Maps a value reading as the literal text "null" to an empty string, so a missing field
         * and a null field both become "".
         */
        private fun JSONObject.optStringNonNull(name: String): String {
            val string = this.optString(name) ?: ""
            return if (string == "null") "" else string
        }
    }
}
