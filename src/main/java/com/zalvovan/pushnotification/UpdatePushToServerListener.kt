/*
 * Handles the server reply to a push-info update. On errorCode 0 it saves push info built from
 * pushData, logs the update and passes the original result on. Otherwise it builds an error Result
 * tagged with the request path. Every outcome reaches the listener through handler.post.
 */
package com.zalvovan.pushnotification

import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.pushnotification.PushNotification.handler
import com.zalvovan.pushnotification.PushNotification.makePushInfoWithPushData
import com.zalvovan.pushnotification.impl.PushNotificationLog
import org.json.JSONObject

/**
 * @internal
 * 푸시 정보 갱신 요청 결과를 처리하는 리스너.
 */
internal class UpdatePushToServerListener(
    private val pushData: PushNotification.PushData,
    private val listener: (Result) -> Unit,
    private val path: String
): (Result, JSONObject?) -> Unit {
    override fun invoke(result: Result, response: JSONObject?) {
        // A result code of 65538 is handled like success, so the response body is still inspected.
        if (result.isSuccess || result.code == 65538) {
            Log.d("PushNotification", "$result, $response")
            // A null response and a body without errorCode both yield -1, which later falls back
            // to the transport error.
            val errorCode = response?.optInt("errorCode", -1) ?: -1
            val errorMessage = response?.optString("errorMessage")
            if (errorCode == 0) {
                pushData.pushDM.savePushInfo(
                    makePushInfoWithPushData(pushData)
                )
                PushNotificationLog.updatePush(pushData.gameCode)
                handler.post { listener(result) }
            } else {
                handler.post {
                    // -1 means there is no usable server code, so the HTTP result's detail code
                    // and status are reported instead, as in the failure branch below.
                    if (errorCode == -1) {
                        listener(
                            Result(
                                1048580,
                                result.detailCode,
                                "${result.message} : ${result.httpStatusCode} ($path)"
                            )
                        )
                    } else {
                        listener(
                            Result(
                                1048579,
                                errorCode,
                                "errorCode : $errorCode, errorMessage : $errorMessage ($path)"
                            )
                        )
                    }
                }
            }
        } else {
            handler.post {
                listener(
                    Result(
                        1048580,
                        result.detailCode,
                        "${result.message} : ${result.httpStatusCode} ($path)"
                    )
                )
            }
        }
    }
}
