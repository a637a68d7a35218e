/*
 * Turns a token lookup result into a query for the server's push-allow settings and reports the
 * outcome through the wrapped listener. A missing token or failed local validation ends early.
 * Otherwise the request goes to the gateway path, and the JSON reply is parsed into notice, game
 * and night-notice allow flags. Every outcome, success or failure, is posted to
 * PushNotification.handler, and every failure carries the default allow types.
 */
package com.zalvovan.pushnotification

import android.content.Context
import android.text.TextUtils
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.HttpAsyncTask
import com.zalvovan.pushnotification.notification.NotificationUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * defaultAllowTypes and detailCodeBase are Lazy, so each is computed only when a path first reads
 * it.
 */
internal class GetAllowPushNotificationCallback(
    private val context: Context,
    private val wrappedListener: (
        result: Result,
        allowTypes: PushNotification.AllowTypes
    ) -> Unit,
    private val defaultAllowTypes: Lazy<PushNotification.AllowTypes>,
    private val detailCodeBase: Lazy<Int>
) : ((Pair<String, String?>) -> Unit) {

    override fun invoke(pair: Pair<String, String?>) {
        val registrationID = pair.second;
        // A null token means the lookup failed; the first element carries the message reported in
        // the result.
        if (registrationID == null) {
            PushNotification.handler.post {
                wrappedListener(
                    Result(
                        "GOOGLE_DOMAIN",
                        1048578,
                        -1,
                        pair.first
                    ),
                    defaultAllowTypes.value
                )
            }
            return
        }

        val pushData = PushNotification.makePushData(context, registrationID)
        val resultPair = PushNotification.validate(pushData);
        // Validation codes 0 and -3 continue to the request; any other code is added to the detail
        // code base, so a base of -8903000 and code -2 give -8903002.
        if (resultPair.first != 0 && resultPair.first != -3) {
            PushNotification.handler.post {
                wrappedListener(
                    Result(
                        "NETMARBLES_DOMAIN",
                        1048578,
                        detailCodeBase.value + resultPair.first,
                        resultPair.second
                    ),
                    defaultAllowTypes.value
                )
            }
            return
        }
        val sessionImpl = SessionImpl.getInstance()
        // A null or empty configured path falls back to the built-in allow path.
        var path = sessionImpl.getUrl("pushAllowPath");
        if (TextUtils.isEmpty(path)) {
            path = "/push/v1/push/allow"
        }

        val url: String = NotificationUtils.getGatewayUrlWithPath(path)
        Log.d("PushNotification", url)

        val listener =
            HttpAsyncTask.HttpAsyncTaskListener { asyncResult, resultString ->
                if (asyncResult.isSuccess()) {
                    try {
                        val object1 = JSONObject(resultString)
                        // A missing or false success flag goes to the error branch; a missing
                        // resultData throws JSONException, which is caught below.
                        if (object1.optBoolean("success", false)) {
                            val resultObject = object1.getJSONObject("resultData")
                            val allowTypes = PushNotification.AllowTypes(
                                PushNotification.parseAllowPushNotification(
                                    resultObject,
                                    "allowNoticePush"
                                ),
                                PushNotification.parseAllowPushNotification(
                                    resultObject,
                                    "allowGamePush"
                                ),
                                PushNotification.parseAllowPushNotification(
                                    resultObject,
                                    "allowNightNoticePush"
                                )
                            )
                            PushNotification.handler.post {
                                wrappedListener(asyncResult, allowTypes)
                            }
                        } else {
                            // Without errorCode the detail code is -1; the message includes the
                            // request path for tracing.
                            val errorCode = object1.optInt("errorCode", -1)
                            val errorMessage = object1.optString("errorMessage", "")
                            PushNotification.handler.post {
                                wrappedListener(
                                    Result(
                                        1048579,
                                        errorCode,
                                        "resultCode : $errorCode, resultMessage : $errorMessage ($path)"
                                    ),
                                    defaultAllowTypes.value
                                )
                            }
                        }
                    } catch (e: JSONException) {
                        // Any parse error is reported with detail code -8903201 and the exception
                        // message.
                        e.printStackTrace()
                        PushNotification.handler.post {
                            wrappedListener(
                                Result(
                                    1048579,
                                    -8903201,
                                    "${e.message} ($path)"
                                ),
                                defaultAllowTypes.value
                            )
                        }
                    }
                } else {
                    // Transport failures keep the task's detail code and add the HTTP status to
                    // the message.
                    PushNotification.handler.post {
                        wrappedListener(
                            Result(
                                1048580,
                                asyncResult.detailCode,
                                "${asyncResult.message} : ${asyncResult.httpStatusCode} ($path)"
                            ),
                            defaultAllowTypes.value
                        )
                    }
                }
            }

        // Game code and player ID come from the same push data that passed validation, paired with
        // the new token.
        val params = mapOf<String, String>(
            "serviceCode" to pushData.gameCode,
            "registrationId" to registrationID,
            "userKey" to pushData.playerID
        )

        val httpAsyncTask = HttpAsyncTask(url, "GET")
        httpAsyncTask.addHeader("Accept", "application/json")
        httpAsyncTask.execute(params, listener)
    }
}
