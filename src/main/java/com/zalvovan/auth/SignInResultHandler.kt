/*
 * Turns a transport Result and its JSON response body into a sign-in outcome. The listener gets a
 * Result, a game token, a player object and an optional cipher key array. Every failure path
 * passes an empty token, a new empty JSONObject and null, so listeners should check the Result
 * before using the other values.
 */
package com.zalvovan.auth

import com.zalvovan.Result
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class SignInResultHandler(
    private val path: String,
    private val listener: (Result, String, JSONObject, JSONArray?) -> Unit
) : (Result, JSONObject?) -> Unit {
    override fun invoke(result: Result, response: JSONObject?) {
        // A null body always fails. A failed transport result is still parsed when its code is
        // 65538. The failure message adds the HTTP status and path.
        if (response == null || (!result.isSuccess && result.code != 65538)) {
            listener(Result(
                1048580,
                result.detailCode,
                "${result.message} : ${result.httpStatusCode} ($path)"
            ), "", JSONObject(), null)
        } else {
            try {
                // A missing errorCode gives -1 and falls to the else branch, which reports the
                // transport detail code. A body whose errorCode is -1 takes the same branch.
                val resultCode: Int = response.optInt("errorCode", -1)

                if (resultCode != -1) {
                    when(resultCode) {
                        0 -> { // API SUCCESS
                            // getJSONObject and getString throw JSONException when a key is
                            // missing, and the catch below reports that as detail -201.
                            // cipherKeyList is optional and may be null.
                            val resultData = response.getJSONObject("resultData")
                            val player = resultData.getJSONObject("player")
                            val gameToken = resultData.getString("accessToken")
                            val cipherKeys = resultData.optJSONArray("cipherKeyList")

                            listener(
                                Result(0, "Success"),
                                gameToken,
                                player,
                                cipherKeys
                            )
                        }
                        410 -> { // API GONE
                            // Status 410 is reported with detail -205 and the server's
                            // errorMessage.
                            val errorMessage = response.optString("errorMessage")
                            listener(Result(
                                1048577,
                                -205,
                                "errorCode : $resultCode, " +
                                        "errorMessage : $errorMessage ($path)"
                            ), "", JSONObject(), null)
                        }
                        403 -> { // API FORBIDDEN
                            // Status 403 is reported with detail -206, and its message is only
                            // errorCause, without the path.
                            val errorCause = response.optString("errorCause")
                            listener(Result(
                                1048577,
                                -206,
                                errorCause
                            ), "", JSONObject(), null)
                        }
                        else -> {
                            // Any other server code becomes the detail code itself. For example,
                            // errorCode 500 gives Result(1048579, 500, "resultCode : 500,
                            // errorMessage : ... (path)").
                            val errorMessage = response.optString("errorMessage")
                            listener(Result(
                                1048579,
                                resultCode,
                                "resultCode : $resultCode, " +
                                        "errorMessage : $errorMessage ($path)"
                            ), "", JSONObject(), null)
                        }
                    }
                } else {
                    listener(Result(
                        1048579,
                        result.detailCode,
                        "${result.message} : ${result.httpStatusCode} ($path)"
                    ), "", JSONObject(), null)
                }
            } catch (e: JSONException) {
                // Parsing failures are reported as detail -201 with the exception message and
                // path.
                e.printStackTrace()
                listener(Result(
                    1048579,
                    -201,
                    "${e.message} ($path)"
                ), "", JSONObject(), null)
            }
        }
    }
}
