/*
 * Builds HTTP requests for one URL and method, adds them to ZalvovanRequestQueue, and reports each
 * outcome to a callback as a Result plus the body converted to T. Headers, content type, timeout
 * and retry settings are stored through the setters and addHeader. They are read only when execute
 * or executeBitmap builds the request, so they must be set before that call. The public execute
 * overloads choose a default content type and body encoding. They then pass through a private
 * execute that checks the URL and method, and on to executeRequest, which connects the Volley
 * success and error listeners. startTime is a single field per instance, so latency is always
 * measured from the most recent httpStart.
 */
package com.zalvovan.network

import android.net.Uri
import android.text.TextUtils
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Request.Priority
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.zalvovan.Log
import com.zalvovan.Result
import org.json.JSONObject

open class NetworkHelper<T>(private val url: String, private val method: String,
                            private val converter: (ByteArray) -> T) {
    private var latency: Long = 0
    private var startTime: Long = 0
    /**
     * Stays empty until a Content-Type header or the first execute overload sets it. After that,
     * later overloads keep the value, so the first one called on an instance decides it unless a
     * header already set it.
     */
    private var contentType = ""
    /**
     * Sent with every request from this instance; a later addHeader with the same key replaces the
     * earlier value.
     */
    private var headers: MutableMap<String, String> = HashMap()
    /**
     * Stays 0 unless set, which is handed unchanged to ZalvovanRetryPolicy for non-image
     * requests.
     */
    private var retryMultiplier: Float = 0.toFloat()

    /**
     * Passed with each request to ZalvovanRequestQueue.add, and null unless set.
     */
    var requestQueueTag: String? = null
    /**
     * Seconds; multiplied by 1000 for the retry policy, so 15 gives 15000 ms.
     */
    private var timeOutSec = 15
    /**
     * Used only for non-image requests; executeBitmap uses IMAGE_MAX_RETRIES_DEFAULT instead.
     */
    private var retryCount = 1
    /**
     * When true, the HttpStart, HttpEndSuccess and HttpEndFail logging is skipped, but the latency
     * line is still logged.
     */
    private var ignoreLog = false

    fun setTimeoutSecond(timeoutSecond: Int) {
        timeOutSec = timeoutSecond
    }

    fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    fun setRetryMultiplier(retryMultiplier: Float) {
        this.retryMultiplier = retryMultiplier
    }

    fun addHeader(name: String, value: String) {
        // An empty name is dropped with a warning. A value is dropped without any log if a
        // character falls outside codes 32 to 126, such as a tab (9), a newline (10) or any
        // non-ASCII letter. An empty value passes.
        if (name.isEmpty()) {
            Log.w(tag, "Header key is null.")
            return
        }

        // Reject header values that contain control or non-ASCII characters
        for (i in 0 until value.length) {
            val char = value[i]
            if (char.code > 31 && char.code < 127) continue
            return
        }

        // The name is matched without regard to case and the value is also copied into
        // contentType, which executeRequest passes to setBodyContentType; the header is still kept
        // in headers as well.
        if (name.equals("Content-Type", true)) contentType = value
        headers[name] = value
    }

    fun addHeaders(headers: Map<String, String>) {
        // Each entry goes through addHeader, so invalid entries are skipped one at a time while
        // the others are added.
        for ((key, value) in headers) {
            addHeader(key, value)
        }
    }

    // 역할 : 응답 데이터를 Bitmap 형태로 받아 결과와 함께 callback 호출
    // 사용처 : 이미지 파일을 NetworkHelper를 통해 다운로드 요청시, ZalvovanImageRequest 통해서 응답 처리.
    fun executeBitmap(listener: (Result, T?) -> Unit) {
        if (TextUtils.isEmpty(url)) {
            listener(Result(65538, "url is null or empty"), null)
            return
        }

        // The decoded bitmap is cast to T, so the converter is not used on this path.
        val request = ZalvovanImageRequest(
            url,
            headers,
            { bitmap ->
                httpEndSuccess("bitmap")
                // Bitmap으로 변환 성공을 콜백
                listener(Result(0, "Success"), bitmap as T?)
            },
            { e: VolleyError? ->
                e?.let {
                    val builder = StringBuilder()

                    builder.append(e::class.java.simpleName)
                    if (!TextUtils.isEmpty(e.message)) builder.append(" [Error Message] ")
                        .append(e.message)

                    // Stays 0 when the error carries no networkResponse.
                    var statusCode = 0

                    if (null != e.networkResponse) {
                        statusCode = e.networkResponse.statusCode

                        if (null != e.networkResponse.data && e.networkResponse.data.isNotEmpty())
                            builder.append(" [Response Data] ")
                                .append(String(e.networkResponse.data, charset = Charsets.UTF_8))
                    }

                    httpEndFail(builder.toString())

                    // On this path every non-timeout failure gets 65539, including a server error
                    // with a status code; only a TimeoutError gets 65540.
                    var result = Result(65539, builder.toString(), statusCode)

                    if (e is TimeoutError)
                        result = Result(65540, builder.toString(), statusCode)

                    listener(result, null)
                } ?: run {
                    httpEndFail(null)
                    listener(Result(65539, "Unknown Error"), null)
                }
            }
        )

        // Only the timeout comes from the instance; for example, timeOutSec 15 gives 15000 ms with
        // 2 retries and multiplier 2, whatever retryCount and retryMultiplier hold.
        request.retryPolicy =
            ZalvovanRetryPolicy(
                timeOutSec * 1000,
                IMAGE_MAX_RETRIES_DEFAULT,
                IMAGE_MAX_MULT_DEFAULT
            )
        // Image responses may be cached, while the execute path defaults shouldCache to false.
        request.setShouldCache(IMAGE_SHOULD_CACHE_DEFAULT)

        httpStart(null)
        ZalvovanRequestQueue.getInstance().add(request, requestQueueTag)
    }

    /**
     * Final step of every non-image execute. It wraps the converter and listener into Volley
     * listeners, builds a ZalvovanRequest with this instance's headers and contentType, and queues
     * it.
     */
    private fun executeRequest(url: String, requestMethod: Int, priority: Priority, shouldCache: Boolean,
                               retryPolicy: RetryPolicy, content: ByteArray?, listener: (Result, T?, Map<String, String>?) -> Unit) {

        val responseListener = Response.Listener<ResponseData> { responseData ->
            httpEndSuccess(responseData.response)
            val result = Result(0, "Success")
            // The body arrives as a String and is encoded back to UTF-8 bytes before conversion;
            // CONVERTER_BYTE_ARRAY gets the bytes as received, which a String would corrupt.
            val data = converter(if (converter === CONVERTER_BYTE_ARRAY) responseData.data
                                 else responseData.response.toByteArray(Charsets.UTF_8))
            listener(result, data, responseData.headers)
        }
        val errorListener = Response.ErrorListener { e ->
            e?.let {
                val builder = StringBuilder()
                builder.append(e::class.java.simpleName)
                if (!TextUtils.isEmpty(e.message))
                    builder.append(" [Error Message] ").append(e.message)

                var statusCode = 0
                var responseData: String? = null
                if (null != e.networkResponse) {
                    statusCode = e.networkResponse.statusCode
                    if (null != e.networkResponse.data && e.networkResponse.data.isNotEmpty()) {
                        responseData = String(e.networkResponse.data, Charsets.UTF_8)
                        builder.append(" Response $responseData")
                    }
                }

                httpEndFail(builder.toString())

                // 65538 is the default for any other VolleyError; for example, a server error with
                // status 500 keeps 65538 and statusCode 500. A TimeoutError becomes 65540, and a
                // NoConnectionError or NetworkError becomes 65539.
                var result = Result(65538, builder.toString(), statusCode)
                if (e is TimeoutError) {
                    result = Result(65540, builder.toString(), statusCode)
                } else if (e is NoConnectionError || e is NetworkError) {
                    result = Result(65539, builder.toString(), statusCode)
                }

                // The converter still runs on failure, on the error body if there is one or on
                // empty bytes; a body it cannot convert (an empty or an HTML one) is passed as null.
                if (null == responseData)
                    listener(result, convertOrNull(ByteArray(0)), null)
                else
                    listener(result, convertOrNull(e.networkResponse.data), null)
            } ?: run {
                // A null error gets 65539 and no status code.
                httpEndFail(null)
                listener(Result(65539, "Unknown Error"), convertOrNull(ByteArray(0)), null)
            }
        }

        val request = ZalvovanRequest(requestMethod, url, priority, headers, responseListener, errorListener)
        request.setShouldCache(shouldCache)
        // Server errors are retried as well, up to what retryPolicy allows.
        request.setShouldRetryServerErrors(true)
        request.retryPolicy = retryPolicy
        // contentType is read here, when the request is built, so it must already be set at this
        // point.
        request.setBodyContentType(contentType, ENCODING)
        request.setBody(content)

        // The body bytes are decoded as UTF-8 only for the log; for a GET they are an empty array.
        httpStart(content)
        ZalvovanRequestQueue.getInstance().add(request, requestQueueTag)
    }

    fun execute(jsonObject: JSONObject, listener: (Result, T?) -> Unit) {
        // application/json is set only when no content type exists yet. The object is sent as
        // UTF-8 text with the default IMMEDIATE priority.
        if (TextUtils.isEmpty(contentType)) contentType = "application/json"
        execute(url, method, jsonObject.toString().toByteArray(Charsets.UTF_8), listener)
    }

    fun execute(contents: ByteArray, listener: (Result, T?) -> Unit) {
        if (TextUtils.isEmpty(contentType)) contentType = "application/octet-stream"
        // Raw bytes go out with NORMAL priority, while the other overloads keep the IMMEDIATE
        // default.
        execute(url, method, contents, listener, priority = Priority.NORMAL)
    }

    /**
     * Both no-argument forms send an empty parameter map, so a GET uses the bare URL and other
     * methods send an empty body.
     */
    fun execute(listener: (Result, T?) -> Unit) = execute(emptyMap(), listener)

    fun execute(listener: (Result, T?, Map<String, String>?) -> Unit) = execute(emptyMap(), listener)

    fun execute(params: Map<String, String?>, listener: (Result, T?) -> Unit) =
        execute(params, listener, null)

    fun execute(
        params: Map<String, String?>,
        listenerWithHeaders: (Result, T?, Map<String, String>?) -> Unit
    ) =
        execute(params, null, listenerWithHeaders)

    /**
     * When called from the public overloads above, exactly one of the two listeners is non-null.
     */
    private fun execute(
        params: Map<String, String?>, listener: ((Result, T?) -> Unit)? = null,
        listenerWithResponseHeaders: ((Result, T?, Map<String, String>?) -> Unit)? = null
    ) {
        if (TextUtils.isEmpty(contentType)) contentType = "application/x-www-form-urlencoded"

        // The method is compared with "GET" with case mattering, so "get" takes the body path and
        // is then rejected by convertRequestMethod.
        if (GET == method) {
            execute(makeGetUrl(url, params), method, ByteArray(0), listener, listenerWithResponseHeaders)
        } else {
            execute(url, method, encodeParameters(params), listener, listenerWithResponseHeaders)
        }
    }

    private fun execute(
        url: String, method: String, content: ByteArray,
        listener: ((Result, T?) -> Unit)? = null,
        listenerWithResponseHeaders: ((Result, T?, Map<String, String>?) -> Unit)? = null,
        priority: Priority = Priority.IMMEDIATE,
        shouldCache: Boolean = false
    ) {
        // Failures found before queueing call back synchronously on the caller's thread, with code
        // 65538 and the converter's result for empty bytes, or null if the converter throws.
        if (TextUtils.isEmpty(url)) {
            val result = Result(65538, "url is null or empty")
            val data = convertOrNull(ByteArray(0))
            listener?.let { call -> call(result, data) }
            listenerWithResponseHeaders?.let { call -> call(result, data, null) }
            return
        }

        val requestMethod = convertRequestMethod(method)
        // -1 means the name matched none of the eight method constants.
        if (requestMethod < 0) {
            val errorMsg = "wrong method :  $method"
            Log.e(tag, errorMsg)
            val result = Result(65538, errorMsg)
            val data = convertOrNull(ByteArray(0))
            listener?.let { call -> call(result, data) }
            listenerWithResponseHeaders?.let { call -> call(result, data, null) }
            return
        }

        // 재시도를 할 수 있도록 timeout, 재시도 횟수, multiplier를 포함한 RetryPolicy 생성
        val retryPolicy = ZalvovanRetryPolicy(timeOutSec * 1000, retryCount, retryMultiplier)

        // Both callers' listeners are served from one callback, so executeRequest needs only the
        // three-argument form; the two-argument listener simply does not receive the headers.
        val localListener: (Result, T?, Map<String, String>?) -> Unit = { result, data, responseHeaders ->
            listener?.let { call -> call(result, data) }
            listenerWithResponseHeaders?.let { call -> call(result, data, responseHeaders) }
        }

        executeRequest(url, requestMethod, priority, shouldCache, retryPolicy, content, localListener)
    }

    /**
     * Any Exception from the converter becomes null, so conversion errors do not escape the
     * failure callbacks. The success listener calls converter directly and is not wrapped this
     * way.
     */
    private fun convertOrNull(data: ByteArray): T? = try {
        converter(data)
    } catch (e: Exception) {
        null
    }

    private fun httpStart(params: ByteArray?) {
        startTime = System.nanoTime()
        if (!ignoreLog) {
            val payload = params?.let { String(it, Charsets.UTF_8) }
            Log.HttpStart(hashCode(), method, url, headers, payload)
        }
    }

    private fun httpEndSuccess(responseData: String?) {
        // Nanoseconds divided by 1000000 give whole milliseconds, truncated; for example,
        // 12,700,000 ns logs 12ms.
        latency = (System.nanoTime() - startTime) / 1000000
        Log.v(tag, "$url : ${latency}ms")
        if (!ignoreLog) Log.HttpEndSuccess(hashCode(), method, url, responseData)
    }

    private fun httpEndFail(responseData: String?) {
        if (!ignoreLog)
            Log.HttpEndFail(hashCode(), method, url, responseData)
    }

    @Suppress("PrivatePropertyName")
    companion object {
        const val POST = "POST"
        const val PUT = "PUT"
        const val PATCH = "PATCH"
        const val DELETE = "DELETE"
        const val GET = "GET"
        const val HEAD = "HEAD"
        const val OPTIONS = "OPTIONS"
        const val TRACE = "TRACE"

        private const val tag = "NetworkHelper"
        private const val ENCODING = "UTF-8"

        const val IMAGE_MAX_RETRIES_DEFAULT = 2
        const val IMAGE_MAX_MULT_DEFAULT = 2f
        const val IMAGE_SHOULD_CACHE_DEFAULT = true

        @JvmStatic
        val CONVERTER_JSON_OBJECT: (ByteArray) -> JSONObject = { data -> JSONObject(String(data)) }

        @JvmStatic
        val CONVERTER_STRING: (ByteArray) -> String = { data -> String(data) }

        @JvmStatic
        val CONVERTER_BYTE_ARRAY: (ByteArray) -> ByteArray = { data -> data }
    }

    /**
     * Maps the string constants onto Volley's Request.Method ints with exact case; a null or
     * unknown name returns -1.
     */
    private fun convertRequestMethod(method: String?): Int {
        var requestMethod = -1

        if (null != method) {
            when (method) {
                GET -> requestMethod = Request.Method.GET
                POST -> requestMethod = Request.Method.POST
                PUT -> requestMethod = Request.Method.PUT
                DELETE -> requestMethod = Request.Method.DELETE
                HEAD -> requestMethod = Request.Method.HEAD
                OPTIONS -> requestMethod = Request.Method.OPTIONS
                TRACE -> requestMethod = Request.Method.TRACE
                PATCH -> requestMethod = Request.Method.PATCH
            }
        }

        return requestMethod
    }

    /**
     * Keeps any query already present in url and appends the new pairs, dropping null values. For
     * example, {a=1, b=null} on /p gives /p?a=1. Unlike encodeParameters, an empty key is not
     * skipped.
     */
    private fun makeGetUrl(url: String, params: Map<String, String?>): String {
        val builtUrl = Uri.parse(url).buildUpon()

        for ((k, v) in params) {
            if (v != null) builtUrl.appendQueryParameter(k, v)
        }

        return builtUrl.toString()
    }

    /**
     * Builds a form-urlencoded body using Uri.Builder's query encoding, skipping empty keys and
     * null values. For example, {a=x y, b=null} gives a=x%20y.
     */
    private fun encodeParameters(params: Map<String, String?>): ByteArray {
        if (params.isEmpty()) return ByteArray(0)

        val uriBuilder = Uri.Builder()
        for ((k, v) in params) {
            if (k.isEmpty()) continue
            if (v != null) uriBuilder.appendQueryParameter(k, v)
        }

        // encodedQuery is null when every entry was skipped, which results in an empty body.
        return uriBuilder.build().encodedQuery?.toByteArray(Charsets.UTF_8) ?: ByteArray(0)
    }
}
