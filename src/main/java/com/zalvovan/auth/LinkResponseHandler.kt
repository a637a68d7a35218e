/*
 * Converts a server reply for a link request into one Result for the listener. A missing body or a
 * failed result becomes code 1048580. Otherwise errorCode in the JSON decides the outcome: 0 means
 * success, while -1 and every other value become 1048579.
 */
package com.zalvovan.auth

import com.zalvovan.Result

import org.json.JSONException
import org.json.JSONObject

internal class LinkResponseHandler(private val path: String, private val listener: (Result) -> Unit) : (Result, JSONObject?) -> Unit {
    override operator fun invoke(result: Result, response: JSONObject?) {
        // code 65538 still carries a response body to evaluate
        if (response != null && (result.isSuccess || result.code == 65538)) {
            var errorCode: Int
            try {
                // optInt without a fallback returns 0 when errorCode is missing or not numeric, so
                // an absent field counts as success here.
                errorCode = response.optInt("errorCode")
                when {
                    errorCode == 0 -> {
                        listener.invoke(Result(0, "Success"))
                    }
                    errorCode == -1 -> {
                        // A value of -1 reuses the transport result's detail code, with its
                        // message formatted as "message : status (path)".
                        listener.invoke(
                            Result(
                                1048579,
                                result.detailCode,
                                result.message.toString() + " : " + result.httpStatusCode + " (" + path + ")"
                            )
                        )
                    }
                    else -> {
                        // Other codes pass through as detailCode with the server's errorMessage,
                        // which is empty when the field is absent.
                        val errorMessage = response.optString("errorMessage")
                        listener.invoke(
                            Result(
                                1048579,
                                errorCode,
                                "errorCode : $errorCode, errorMessage : $errorMessage ($path)"
                            )
                        )
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // Parse failures use detail code -201.
                listener.invoke(
                    Result(
                        1048579,
                        -201,
                        e.message.toString() + " (" + path + ")"
                    )
                )
            }
        } else {
            // For example, message "m", status 500 and path "/p" give "m : 500 (/p)" under code
            // 1048580.
            listener.invoke(
                Result(
                    1048580,
                    result.detailCode,
                    result.message.toString() + " : " + result.httpStatusCode + " (" + path + ")"
                )
            )
        }
    }
}
