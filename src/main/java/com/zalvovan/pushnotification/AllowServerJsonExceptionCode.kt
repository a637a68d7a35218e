package com.zalvovan.pushnotification

// Zalvovan push 서버로 부터 받은 json 응답이 예상과 달라서 json 파싱 에러 발생
internal object AllowServerJsonExceptionCode: () -> Int {
    /**
     * Offset added to the allow base code, giving -8902201.
     */
    override fun invoke(): Int = -201
}
