/*
 * Sends a player's push consent choices to the push server and reports the outcome to a wrapped
 * listener. It is invoked with a pair whose second element is the push key. It checks the key,
 * validates the push data, skips the request when no consent type is allowed, then POSTs the token
 * and consent flags as JSON. The HTTP listener turns the reply into a Result and saves an allow
 * code only on success. Every Result reaches the listener through handler.post.
 */
package com.zalvovan.pushnotification

import android.content.Context
import android.text.TextUtils
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.HttpAsyncTask
import com.zalvovan.pushnotification.PushNotification.generateAllowCode
import com.zalvovan.pushnotification.PushNotification.handler
import com.zalvovan.pushnotification.PushNotification.isAllNone
import com.zalvovan.pushnotification.PushNotification.makePushData
import com.zalvovan.pushnotification.PushNotification.setAllowPushNotificationAddParams as addAllowParams
import com.zalvovan.pushnotification.PushNotification.validate
import com.zalvovan.pushnotification.notification.NotificationUtils
import com.zalvovan.util.Utils
import org.json.JSONException
import org.json.JSONObject

/**
 * @internal
 * 전달받은 푸시키로 푸시 수신 동의 설정값을 서버에 전송하는 콜백.
 */
internal class AllowPushNotificationCallback(
    private val context: Context,
    private val allowTypes: PushNotification.AllowTypes,
    private val wrappedListener: (Result) -> Unit,
    private val detailCodeBase: Lazy<Int>,
    private val serverJSONException: Lazy<Int>
)  : (Pair<String, String?>) -> Unit {
    override fun invoke(pushInfo: Pair<String, String?>) {
        val pushKey = pushInfo.second
        // Without a push key nothing is sent. The pair's first element becomes the failure
        // message, with detail code -1.
        if (pushKey == null) {
            handler.post {
                wrappedListener(Result("GOOGLE_DOMAIN", 1048578, -1, pushInfo.first))
            }
            return
        }

        val pushData = makePushData(context, pushKey)
        val validationResult = validate(pushData)

        // A non-zero validation code is added to the detail base. With a base of -8902000 and a
        // code of -3, the listener gets -8902003 along with the validation message.
        if (validationResult.first != 0) {
            handler.post {
                wrappedListener(
                    Result(
                        "NETMARBLES_DOMAIN",
                        1048578,
                        detailCodeBase.value + validationResult.first,
                        validationResult.second
                    )
                )
            }
            return
        }

        // 모든 동의항목이 미동의 일때 서버 요청 없이 종료
        if (isAllNone(allowTypes)) {
            handler.post {
                wrappedListener(Result(0, 2, "Success"))
            }
            return
        }

        val jsonObject = JSONObject()
        try {
            jsonObject.put("serviceCode", pushData.gameCode)
            jsonObject.put("registrationId", pushKey)
            jsonObject.put("userKey", pushData.playerID)
            addAllowParams(jsonObject, "allowNoticePush", allowTypes.notice)
            addAllowParams(jsonObject, "allowGamePush", allowTypes.game)
            addAllowParams(jsonObject, "allowNightNoticePush", allowTypes.nightNotice)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val url = SessionImpl.getInstance().getUrl("pushAllowPath")
        // A configured path that is empty or missing falls back to the built-in allow path.
        val urlPath: String = if (TextUtils.isEmpty(url)) "/push/v1/push/allow" else url
        val completeUrl = NotificationUtils.getGatewayUrlWithPath(urlPath)
        Log.d("PushNotification", completeUrl)

        // zalvovan push 서버에 푸시 토큰과 동의항목 정보 갱신
        val listener = HttpAsyncTask.HttpAsyncTaskListener { result, response ->
            if (result.isSuccess) {
                try {
                    // A response that is not valid JSON throws here and is reported by the catch
                    // below.
                    JSONObject(response).let { jsonObject ->
                        val errorCode: Int
                        // optBoolean yields false when success is absent, so only an explicit true
                        // saves the allow flag.
                        if (jsonObject.optBoolean("success")) {
                            val allowCode = generateAllowCode(context, pushData.playerID, allowTypes)
                            pushData.pushDM.savePushAllowFlag(allowCode)
                            handler.post { wrappedListener(result) }
                        } else  {
                            // A missing errorCode is reported as -1.
                            errorCode = jsonObject.optInt("errorCode", -1)
                            val errorMessage = jsonObject.optString("errorMessage", "")
                            handler.post {
                                wrappedListener(
                                    Result(
                                        1048579,
                                        errorCode,
                                        "resultCode : ${errorCode}, resultMessage : $errorMessage ($urlPath)"
                                    )
                                )
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // With a base of -8902000 and an exception code of -201, the detail code would
                    // be -8902201.
                    handler.post {
                        wrappedListener(
                            Result(
                                1048579,
                                detailCodeBase.value + serverJSONException.value,
                                "${e.message} ($urlPath)"
                            )
                        )
                    }
                }
            } else {
                // http 통신에서 에러코드가 리턴된 경우
                handler.post {
                    wrappedListener(
                        Result(
                            1048580,
                            result.detailCode,
                            "${result.message} : ${result.httpStatusCode} ($urlPath)"
                        )
                    )
                }
            }
        }

        // The headers carry the session's game token and the app version. execute sends the JSON
        // body and hands the reply to the listener above.
        val task = HttpAsyncTask(completeUrl, "POST")
        task.addHeader("Content-Type","application/json")
        task.addHeader("gameToken", pushData.gameToken)
        task.addHeader("gameVersion", Utils.getAppVersion(context))
        task.execute(jsonObject, listener)
    }
}
