/*
 * Groups the three immutable payloads for issuing, querying and verifying a one-time password;
 * OTPData holds no state of its own. Every payload carries the same player, device, game and token
 * identifiers. The issue payload adds the OTP length and lifetime, and the issue and request
 * payloads carry a period.
 */
package com.zalvovan.core

/**
 * What the OTP requests send (SessionNetwork.otpIssue, requestOTPInfo, otpVerify).
 */
class OTPData {
    data class OTPIssueInfo(
        val playerId: String?,
        val deviceKey: String?,
        val gameCode: String?,
        val gameToken: String?,
        val otpLength: Int,
        val otpLifeCycle: Int,
        val period: Int,
        val nmDeviceKey: String?
    )

    data class OTPRequestInfo(
        val playerId: String?,
        val deviceKey: String?,
        val gameCode: String?,
        val gameToken: String?,
        val otpCode: String?,
        val period: Int,
        val nmDeviceKey: String?
    )

    data class OTPVerifyInfo(
        val playerId: String?,
        val deviceKey: String?,
        val gameCode: String?,
        val gameToken: String?,
        val otpCode: String?,
        val nmDeviceKey: String?
    )
}
