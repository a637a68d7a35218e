package com.zalvovan.pushnotification

/**
 * 로컬 푸시 메시지의 페이로드.
 *
 * @param message 알림 내용 (필수)
 * @param title 알림 제목
 * @param type 알림 종류
 * @param executeUrl 알림을 눌렀을 때 열 URL
 * @param fileUrl 첨부 파일 URL
 * @param largeIconUrl 큰 아이콘 URL
 * @param bigTitle 펼친 알림의 제목
 * @param bigMessage 펼친 알림의 내용
 * @param customChannelID 앱이 만든 알림 채널 ID
 * @param extras 추가 값 (primitive, String 또는 그 배열)
 */
data class PushNotificationPayload @JvmOverloads constructor(
    val message: String,
    val title: String? = null,
    val type: Int = 0,
    val executeUrl: String? = null,
    val fileUrl: String? = null,
    val largeIconUrl: String? = null,
    val bigTitle: String? = null,
    val bigMessage: String? = null,
    val customChannelID: String? = null,
    val extras: Map<String, Any?>? = null
)
