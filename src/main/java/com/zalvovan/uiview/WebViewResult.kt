package com.zalvovan.uiview

import android.util.SparseArray
import com.zalvovan.uiview.contents.ChannelConnectGlobal
import com.zalvovan.uiview.contents.ForumGlobal
import com.zalvovan.uiview.contents.NoticeGlobal
import com.zalvovan.uiview.contents.PromotionGlobal
import com.zalvovan.uiview.contents.SelfCertificationGlobal

/**
 * Result object.
 *
 * @property resultCode If result is successful, it's result code is 0 or positive number. otherwise it's negative error code.
 * @property message Result message.
 * @property data The result data. The type may vary depending on the results.
 * @property isSuccess [boolean] the result success
 */
class WebViewResult(
    val resultCode: Int,
    val message: String,
    val data: Any? = null
) {
    /**
     * Every code made by makeResultCode with a positive kit and contents number is negative, so
     * only codes of 0 or above, like RESULT_CODE_OK, count as success.
     */
    val isSuccess = resultCode >= 0

    /**
     * Data is appended on its own line only when it is not null.
     */
    override fun toString(): String {
        var msg = "[$resultCode] $message"
        data?.also {
            msg += "\n$data"
        }
        return msg
    }

    /**
     * Result 팩토리 클래스입니다.
     */
    class Factory(val contentsCode: Int, val prefix: String = "") { //기능 번호
        /**
         * errorMessage, or the table text for the code, is used as a format string with format as
         * its single argument. A template without %s ignores it, and a literal percent sign in a
         * custom message must be written as %%. No separator is added after the prefix. Example:
         * fromDeepLink = true, prefix "[Notice] ", code suffix ERROR_CODE_EMPTY_URL gives
         * "Deeplink | [Notice] Url is null or empty".
         */
        fun create(errorCode: Int,
                   kitCode: Int? = null,
                   fromDeepLink: Boolean = false,
                   data: Any? = null,
                   format: String = "",
                   prefix: String = "",
                   errorMessage: String? = null
        ): WebViewResult {
            val code = makeResultCode(errorCode, contentsCode, kitCode)
            val msg = StringBuilder().apply {
                append(if (fromDeepLink) "Deeplink" + " | " else "")
                // A non-empty per-call prefix replaces the factory's own prefix instead of being
                // added to it.
                append(if (prefix.isNotEmpty()) prefix else this@Factory.prefix)
                append(String.format(errorMessage ?: getErrorMessage(code), format))
            }.toString()
            return WebViewResult(code, msg, data)
        }
    }

    /**
     * Generic error codes are small suffixes. ALREADY_CALLED_SHOW = 3 + 6 = 9, and each following
     * code adds 1, up to EMPTY_GAME_CODE = 16. They must stay within three digits, because
     * getErrorMessage decodes them from the last three digits. They must also stay clear of the
     * content-specific suffixes, which start at 101.
     */
    companion object {
        /**
         * 알 수 없는 오류가 발생했습니다.
         */
        const val ERROR_CODE_UNKNOWN = 0
        /**
         * 사용자 인증이 되지 않았습니다. Session.getInstance().signIn() 을 호출하세요.
         */
        const val ERROR_CODE_NOT_SIGN_IN = 1
        /**
         * 파라미터로 전달한 URL이 없습니다.
         */
        const val ERROR_CODE_EMPTY_URL = 2
        /**
         * Activity 가 현재 표시된 상태가 아닙니다.
         */
        const val ERROR_CODE_NOT_CREATE_SESSION = 3
        /**
         * JSon 파싱이 실패했습니다.
         */
        const val ERROR_CODE_JSON_PARSING_FAILED = 4
        /**
         * 오늘 표시하지 않는 트리거입니다.
         */
        const val ERROR_CODE_IS_NOT_SHOW_TODAY  = 5
        /**
         * WebView 표시를 건너뛰었습니다.
         */
        const val ERROR_CODE_SKIP = 6
        /**
         * 파라미터로 설정된 location 값이 유효하지 않습니다.
         */
        const val ERROR_CODE_INVALID_LOCATION = 7
        /**
         * WebView 가 이미 표시된 상태입니다.
         */
        const val ERROR_CODE_ALREADY_SHOWING = 8
        /**
         * WebView.contents().show() 가 이미 호출되었습니다. createSession 을 기다리는 중입니다.
         */
        const val ERROR_CODE_ALREADY_CALLED_SHOW = ERROR_CODE_NOT_CREATE_SESSION + 6
        /**
         * Activity 가 종료 중입니다.
         */
        const val ERROR_CODE_ACTIVITY_IS_FINISHING = ERROR_CODE_ALREADY_CALLED_SHOW + 1

        /**
         * Deeplink path 정보가 비어있습니다.
         */
        const val ERROR_CODE_EMPTY_DEEPLINK_PATH = ERROR_CODE_ACTIVITY_IS_FINISHING + 1
        /**
         * 알 수 없는 Deeplink path 정보입니다.
         */
        const val ERROR_CODE_UNDEFINED_DEEPLINK_PATH = ERROR_CODE_EMPTY_DEEPLINK_PATH + 1

        /**
         * network error 가 발생했습니다.
         */
        const val ERROR_CODE_NETWORK_ERROR = ERROR_CODE_UNDEFINED_DEEPLINK_PATH + 1
        /**
         * failed response 가 발생했습니다.
         */
        const val ERROR_CODE_FAILED_RESPONSE = ERROR_CODE_NETWORK_ERROR + 1

        /**
         * pid 정보가 Empty 입니다.
         */
        const val ERROR_CODE_EMPTY_PID = ERROR_CODE_FAILED_RESPONSE + 1
        /**
         * gameCode 정보가 Empty 입니다.
         */
        const val ERROR_CODE_EMPTY_GAME_CODE = ERROR_CODE_EMPTY_PID + 1

        /**
         * 정상적으로 실행했습니다.
         */
        const val RESULT_CODE_OK = 0
        /**
         * One shared success result with code 0 and an empty message.
         */
        @JvmField
        val RESULT_OK = WebViewResult(RESULT_CODE_OK, "", null)


        /**
         * [NOTICE] 공지 카운트가 0 입니다.
         */
        @JvmField
        val RESULT_CODE_NOTICE_EMPTY = makeResultCode(101, NoticeGlobal.contentsCode)

        /**
         * [FORUM] Cafe 정보가 존재하지 않습니다.
         */
        @JvmField
        val RESULT_CODE_FORUM_CAFE_NOT_EXIST = makeResultCode(101, ForumGlobal.contentsCode)
        /**
         * [FORUM] 유효하지 않은 forumType 입니다.
         */
        @JvmField
        val RESULT_CODE_FORUM_INVALID_FORUM_TYPE = makeResultCode(103, ForumGlobal.contentsCode)
        /**
         * [FORUM] guildId 가 비어있습니다.
         */
        @JvmField
        val RESULT_CODE_FORUM_EMPTY_GUILD_ID = makeResultCode(104, ForumGlobal.contentsCode)
        /**
         * [FORUM] forumIntroEnable 가 비활성화 되어있습니다.
         */
        @JvmField
        val RESULT_CODE_FORUM_INTRO_DISABLE = makeResultCode(106, ForumGlobal.contentsCode)
        /**
         * [FORUM] 포럼 공지 카운트가 0 입니다.
         */
        @JvmField
        val RESULT_CODE_FORUM_NOTICE_EMPTY = makeResultCode(107, ForumGlobal.contentsCode)

        /**
         * [CHANNEL_CONNECT] 디폴트 팝업 설정이 비활성화 상태 입니다.
         */
        @JvmField
        val RESULT_CODE_CHANNEL_CONNECT_DEFAULT_LOCATION_DISABLED = makeResultCode(101, ChannelConnectGlobal.contentsCode)
        /**
         * [CHANNEL_CONNECT] 최대 표출 제한 갯수가 초과되었습니다.
         */
        @JvmField
        val RESULT_CODE_CHANNEL_CONNECT_IMPRESSION_EXCEED = makeResultCode(102, ChannelConnectGlobal.contentsCode)
        /**
         * [CHANNEL_CONNECT] 오늘 이미 노출했습니다.
         */
        @JvmField
        val RESULT_CODE_CHANNEL_CONNECT_ALREADY_SHOWN_TODAY = makeResultCode(103, ChannelConnectGlobal.contentsCode)
        /**
         * [CHANNEL_CONNECT] 이미 모든 보상을 받은 상태입니다.
         */
        @JvmField
        val RESULT_CODE_CHANNEL_CONNECT_ALREADY_GET_ALL_REWARD = makeResultCode(104, ChannelConnectGlobal.contentsCode)
        /**
         * [CHANNEL_CONNECT] 게스트 계정이 아닙니다.
         */
        @JvmField
        val RESULT_CODE_CHANNEL_CONNECT_NOT_GUEST = makeResultCode(105, ChannelConnectGlobal.contentsCode)
        /**
         * [CHANNEL_CONNECT] 게스트 계정의 팝업 설정이 비활성화 상태 입니다.
         */
        @JvmField
        val RESULT_CODE_CHANNEL_CONNECT_GUEST_LOCATION_DISABLED = makeResultCode(106, ChannelConnectGlobal.contentsCode)

        /**
         * [SELF_CERTIFICATION] 본인 인증을 취소했습니다.
         */
        @JvmField
        val RESULT_CODE_SELF_CERTIFICATION_CANCELED = makeResultCode(101, SelfCertificationGlobal.contentsCode)
        /**
         * [SELF_CERTIFICATION] 본인 인증을 실패했습니다.
         */
        @JvmField
        val RESULT_CODE_SELF_CERTIFICATION_FAILED = makeResultCode(102, SelfCertificationGlobal.contentsCode)

        /**
         * [PROMOTION] 프로모션 정보가 없습니다.
         */
        @JvmField
        val RESULT_CODE_PROMOTION_EMPTY_PROMOTION = makeResultCode(101, PromotionGlobal.contentsCode)

        // 킷코드
        private const val KIT_CODE = 65

        /**
         * One Factory per contents number, created on first use with an empty prefix.
         */
        private val factories = SparseArray<Factory>()

        /**
         * result 객체를 생성합니다.
         *
         * @param errorCode 결과 코드
         * @param contentsNum 기능 번호
         * @param kitCode 킷 번호
         * @param fromDeepLink deep Link 이면 true
         * @param data result 내 포함 될 데이터
         * @param format 에러 메시지 포맷에 들어갈 인자
         * @param prefix 결과 메시지 프리픽스. 비어있으면 Factory 의 프리픽스를 사용합니다.
         * @param errorMessage 에러 메시지 포맷. null 이면 결과 코드에 해당하는 메시지를 사용합니다.
         * @return [WebViewResult] 결과 객체
         */
        @JvmStatic
        fun create(errorCode: Int,
                   contentsNum: Int,
                   kitCode: Int? = null,
                   fromDeepLink: Boolean = false,
                   data: Any? = null,
                   format: String = "",
                   prefix: String = "",
                   errorMessage: String? = null) : WebViewResult {
            // append stores the new Factory, and the lookup is repeated so factory refers to the
            // stored instance.
            var factory = factories[contentsNum]
            if (factory == null) {
                factories.append(contentsNum, Factory(contentsNum))
                factory = factories[contentsNum]
            }
            return factory.create(errorCode, kitCode, fromDeepLink, data, format, prefix, errorMessage)
        }

        /**
         * result 코드를 생성합니다.
         *
         * @param errorCode 결과 코드
         * @param contentsNum 기능 번호
         * @param kitCode 킷 번호
         */
        @JvmStatic
        fun makeResultCode(errorCode: Int, contentsNum: Int, kitCode: Int? = null): Int {
            // Worked example with the default kit 65, contents number 3 and errorCode 2: k =
            // 6,500,000, r = 3,000, sum = -6,503,000, result -6,503,002. A code already below sum,
            // such as -6,503,002 itself, is returned unchanged, so passing a finished code again
            // does not compound it. errorCode is expected in 0..999 so it fits the last three
            // digits. A kitCode above 21,474 overflows Int in the multiplication.
            val k = (kitCode?:KIT_CODE) * 100_000
            val r = contentsNum * 1_000
            val sum = (k + r) * -1
            return if(errorCode >= sum) sum - errorCode else errorCode
        }

        /**
         * 결과 코드에 해당하는 메세지를 반환합니다.
         *
         * @param resultCode 결과 코드
         * @return [String] 결과 코드에 해당하는 메세지
         */
        @JvmStatic
        fun getErrorMessage(resultCode: Int): String {
            // Positive codes carry no message. Content-specific codes are matched on their full
            // value first, because the same suffix, such as 101, means different things for
            // different contents.
            if(resultCode > 0) return ""
            return when(resultCode) {
                RESULT_CODE_NOTICE_EMPTY ->
                    "Notice count is 0"
                RESULT_CODE_FORUM_CAFE_NOT_EXIST ->
                    "Cafe not exist :\n%s"
                RESULT_CODE_FORUM_INVALID_FORUM_TYPE ->
                    "Invalid forum type (%s)"
                RESULT_CODE_FORUM_EMPTY_GUILD_ID ->
                    "guildId is null or empty"
                RESULT_CODE_FORUM_INTRO_DISABLE ->
                    "forumIntroEnable is disabled"
                RESULT_CODE_FORUM_NOTICE_EMPTY ->
                    "Forum notice count is 0"
                RESULT_CODE_CHANNEL_CONNECT_DEFAULT_LOCATION_DISABLED ->
                    "Default popup disabled"
                RESULT_CODE_CHANNEL_CONNECT_IMPRESSION_EXCEED ->
                    "Max impressions exceeded (%s)"
                RESULT_CODE_CHANNEL_CONNECT_ALREADY_SHOWN_TODAY ->
                    "Already shown today"
                RESULT_CODE_CHANNEL_CONNECT_ALREADY_GET_ALL_REWARD ->
                    "Already got all reward"
                RESULT_CODE_CHANNEL_CONNECT_NOT_GUEST ->
                    "Not guest"
                RESULT_CODE_CHANNEL_CONNECT_GUEST_LOCATION_DISABLED ->
                    "Guest popup disabled"
                RESULT_CODE_SELF_CERTIFICATION_CANCELED ->
                    "Canceled self certification"
                RESULT_CODE_SELF_CERTIFICATION_FAILED ->
                    "Failed self certification"
                RESULT_CODE_PROMOTION_EMPTY_PROMOTION ->
                    "promotionList is null or empty"
                else -> {
                    // Generic codes are decoded from the last three characters of the code.
                    // -6,503,002 gives "002", i.e. 2, ERROR_CODE_EMPTY_URL. A short code keeps its
                    // sign: -5 stays -5 and ends in "Unknown message". A code of 0 maps to the
                    // unknown-error text.
                    when (resultCode.toString().takeLast(3).toIntOrNull() ?: 0) {
                        ERROR_CODE_UNKNOWN ->
                            "Unknown error occurred"
                        ERROR_CODE_NOT_SIGN_IN ->
                            "Not authorized. Please call Session.getInstance().signIn()"
                        ERROR_CODE_EMPTY_URL ->
                            "Url is null or empty"
                        ERROR_CODE_NOT_CREATE_SESSION ->
                            "Can't find activity. Please call Session.createSession"
                        ERROR_CODE_JSON_PARSING_FAILED ->
                            "Json parsing failed, : \n%s"
                        ERROR_CODE_IS_NOT_SHOW_TODAY ->
                            "Not show today"
                        ERROR_CODE_SKIP ->
                            "Skipped WebView. (%s)"
                        ERROR_CODE_INVALID_LOCATION ->
                            "Invalid location. (%s)"
                        ERROR_CODE_ALREADY_SHOWING ->
                            "WebView already showing"
                        ERROR_CODE_ALREADY_CALLED_SHOW ->
                            "Already called show(). Waiting for createSession..."
                        ERROR_CODE_ACTIVITY_IS_FINISHING ->
                            "Activity is finishing"
                        ERROR_CODE_EMPTY_DEEPLINK_PATH ->
                            "Deeplink path is null or empty"
                        ERROR_CODE_UNDEFINED_DEEPLINK_PATH ->
                            "Undefined deeplink path"
                        ERROR_CODE_NETWORK_ERROR ->
                            "Occurred network error"
                        ERROR_CODE_FAILED_RESPONSE ->
                            "Received failed response : %s"
                        ERROR_CODE_EMPTY_PID ->
                            "pid is null or empty"
                        ERROR_CODE_EMPTY_GAME_CODE ->
                            "gameCode is null or empty"
                        else -> "Unknown message"
                    }
                }
            }
        }
    }

}
