package com.zalvovan.uiview

interface TermsListener {
    /**
     * UI가 열렸을 경우 불립니다.
     */
    fun onOpened()

    /**
     * UI가 닫혔을 경우 불립니다.
     *
     * @param resultCode 결과 코드입니다.
     *  - {@value WebViewResultCode.SUCCESS} - 성공
     *  - {@value WebViewResultCode.ALREADY_AGREED} - 이미 약관 동의가 되어 UI를 출력하지 않고 종료
     *  - {@value WebViewResultCode.CANCELED_OPTIONAL} - 약관 동의 UI를 보여주는 도중 UI를 닫음(선택약관에서만)
     *  - {@value WebViewResultCode.TERMS_EMPTY} - 존재하지 않는 약관
     *  - 음수 (-) - 에러 코드
     * @param resultMessage 결과 메시지입니다.
     * @param agreementMap 여러 약관 중 선택되어 동의한 약관 정보 키 값은 약관 ID입니다.
     */
    fun onClosed(resultCode: Int, resultMessage: String, agreementMap: Map<String, Boolean>)

    /**
     * UI가 예외사항으로 닫혔을 경우 불립니다.
     *
     * @param resultCode 결과 코드입니다.
     *  - {@value WebViewMessageCode.TERMS_CANCELED} - 약관 UI와 관련하여 취소
     *  - {@value WebViewMessageCode.TERMS_ALREADY_SHOWING} - 이미 약관 UI가 열려 있어서 UI실패
     *  - {@value WebViewMessageCode.TERMS_API_ALREADY_CALLED} - 이미 약관 API 가 호출되어 실패(initialize 기다려야 함)
     *  - 음수 (-) - 에러 코드
     * @param resultMessage 결과 메시지입니다.
     * @param resultData 결과에 대한 추가 정보를 담고 있는 객체입니다.
     */
    fun onFailed(resultCode: Int, resultMessage: String, resultData: Any?)

    companion object {
        // Offsets passed to from(); they are added to the base error code, so each API reports its
        // own error number.
        const val API_CODE_MULTIPLE_TERMS = -1000
        const val API_CODE_SINGLE_TERMS = -2000
        const val API_CODE_GET_SINGLE_TERMS_STATUS = -5000

        const val RESULT_SUCCESS = 0
        const val RESULT_ALREADY_AGREED = 1
        const val RESULT_OPTIONAL_CANCELED = 2
        const val RESULT_TERMS_EMPTY = 3

        // These match the first elements of the RESULT_FAILED_ pairs below and must stay equal to
        // them.
        const val RESULT_CANCELED = -1
        const val RESULT_ALREADY_SHOWING = -8
        const val RESULT_API_ALREADY_CALLED = -9

        val RESULT_CLOSED_SUCCESS = 0 to "Success"
        val RESULT_CLOSED_ALREADY_AGREED = 1 to "Already agreed"
        val RESULT_CLOSED_CANCELED_OPTIONAL = 2 to "Canceled"
        val RESULT_CLOSED_TERMS_EMPTY = 3 to "terms is empty"

        val RESULT_FAILED_CANCELED = -1 to "TermsOfService canceled"
        val RESULT_FAILED_ALREADY_SHOWING = -8 to "TermsOfService is already showing"
        val RESULT_FAILED_API_ALREADY_CALLED = -9 to "API already called. Wait for initialize"

        val RESULT_FAILED_UNKNOWN_ERROR = -5100000 to "Unknown error"
        val RESULT_FAILED_EMPTY_URL = -5100002 to "URL is empty or null"
        val RESULT_FAILED_NOT_CRATE_SESSION = -5100003 to "Activity is null. Please call Session.createSession"
        val RESULT_FAILED_ACTIVITY_FINISHING = -5100010 to "Activity is finishing"
        val RESULT_FAILED_NETWORK_ERROR = -5100013 to "network error"
        val RESULT_FAILED_SERVER_FAILED = -5100014 to "server failed"
        val RESULT_FAILED_GMC2_FAILED = -5100017 to "Fail to get GMC2"
        val RESULT_FAILED_TERMS_CODE_EMPTY = -5100101 to "TermsCode is null or empty"

        @JvmName("fromResult")
        fun from(result: Pair<Int, String>, apiCode: Int): Pair<Int, String> = result.from(apiCode)

        fun Pair<Int, String>.from(apiCode: Int): Pair<Int, String> {
            // Only codes at or below -5100000 are error codes; adding the API code keeps them
            // distinct per API. Example: RESULT_FAILED_NETWORK_ERROR.from(API_CODE_SINGLE_TERMS)
            // gives -5100013 + -2000 = -5102013.
            return if (this.first <= -5100000) {
                this.first + apiCode to this.second
            } else {
                // Result codes from -9 to 3 pass through unchanged, so a listener can compare them
                // directly against the RESULT_ constants.
                this
            }
        }
    }
}
