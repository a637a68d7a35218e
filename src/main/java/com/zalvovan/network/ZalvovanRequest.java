/*
 * Wraps a Volley request so that the caller supplies the headers, priority, body and body content
 * type, and the listener receives a ResponseData holding the decoded text, the headers and the raw
 * bytes. Volley runs parseNetworkResponse first. It turns the network bytes into a String and
 * stores the bytes and headers in fields. deliverResponse then reads those fields to build the
 * ResponseData, so it depends on parsing having run before it. A body whose Content-Encoding is
 * deflate is inflated; any other body is decoded with the charset named in the headers.
 */
package com.zalvovan.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZalvovanRequest extends Request<String> {

    private static final String TAG = ZalvovanRequest.class.getCanonicalName();
    /**
     * Raw bytes returned by getBody; null until setBody is called.
     */
    private byte[] body;
    /**
     * A null value makes getPriority fall back to Volley's default priority.
     */
    private Priority priority;
    /**
     * Returned unchanged by getHeaders; it is null if the caller passed null.
     */
    private Map<String, String> headers;
    private Response.Listener<ResponseData> listener;
    /**
     * Filled only by the non-deflate branch of parseNetworkResponse, so a deflated response hands
     * the listener an empty header map.
     */
    private final Map<String, String> responseHeaders = new HashMap<>();
    /**
     * Starts as an empty array, so an empty response delivers zero bytes rather than null; parsing
     * replaces it with the inflated or raw bytes.
     */
    private byte[] responseData = new byte[0];

    /**
     * getBodyContentType uses this only when it and charSet are both non-empty.
     */
    private String contentType;
    private String charSet;

    public ZalvovanRequest(int method, String url, Priority priority,
                            Map<String, String> headers, Response.Listener<ResponseData> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.priority = priority;
        this.headers = headers;
        this.listener = listener;
    }

    /**
     * Parses the raw network response. A "deflate" encoded body is inflated, any other body is
     * decoded with the charset from the headers.
     *
     * @param response Response from the network
     * @return The parsed response, or a ParseError response in the case of an error
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Without a header map the encoding and charset can't be read, so a missing response or
        // missing headers is a parse error.
        if (response == null || response.headers == null) {
            return Response.error(new ParseError(response));
        }

        if (response.data != null && response.data.length > 0) {
            // The header is looked up with this exact casing and compared with equals, so a value
            // such as "Deflate" or "gzip" takes the charset branch.
            String responseEncoding = response.headers.get("Content-Encoding");
            if (!TextUtils.isEmpty(responseEncoding) && responseEncoding.equals("deflate")) {
                try {
                    ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
                    // nowrap 인 상태로 받아야함
                    Inflater decompresser = new Inflater(true);
                    decompresser.setInput(response.data);
                    byte[] buf = new byte[1024]; //1k
                    // Loops until the stream end marker; truncated data or a required preset
                    // dictionary ends the loop with a parse error.
                    while (!decompresser.finished()) {
                        int count = decompresser.inflate(buf);
                        if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                            return Response.error(new ParseError(response));
                        }
                        responseStream.write(buf, 0, count);
                    }
                    responseData = responseStream.toByteArray();
                    // The String constructor here uses the platform default charset, not the
                    // header charset that the other branch uses.
                    return Response.success(new String(responseData), HttpHeaderParser.parseCacheHeaders(response));
                } catch (DataFormatException zde) {
                    zde.printStackTrace();
                    return Response.error(new ParseError(response));
                }
            } else {
                try {
                    // parseCharset reads the charset parameter of Content-Type and falls back to
                    // UTF-8. For example, "text/html; charset=EUC-KR" decodes as EUC-KR, and plain
                    // "text/html" decodes as UTF-8.
                    String isoString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    // The headers and bytes are stored only after decoding succeeds, so a failed
                    // decode leaves both fields as they were.
                    responseHeaders.putAll(response.headers);
                    responseData = response.data;
                    return Response.success(isoString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return Response.error(new ParseError(response));
                }
            }
        } else {
            // A null or zero-length body succeeds with an empty string and leaves responseData as
            // the empty array.
            return Response.success("", HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * @see com.android.volley.Request#deliverResponse(Object)
     */
    @Override
    protected void deliverResponse(String response) {
        // A null listener drops the result without notice; the ResponseData reads the fields that
        // parseNetworkResponse set.
        if (listener != null) {
            listener.onResponse(new ResponseData(response, responseHeaders, responseData));
        }
    }

    /**
     * @see com.android.volley.Request#getHeaders()
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the constructor's map as it stands; this class adds no headers of its own.
        return headers;
    }

    /**
     * @see com.android.volley.Request#getPriority()
     */
    @Override
    public Priority getPriority() {
        // priority 가 없으면 기본값 사용
        return this.priority == null ? super.getPriority() : this.priority;
    }

    /**
     * For example, contentType "application/json" with charSet "UTF-8" gives "application/json;
     * charset=UTF-8"; if either value is empty, Volley's default is used.
     */
    @Override
    public String getBodyContentType() {
        /** Set Content-Type and charset */
        if (!TextUtils.isEmpty(this.contentType) && !TextUtils.isEmpty(this.charSet)) {
            return this.contentType + "; charset=" + this.charSet;
        }
        /** default set */
        return super.getBodyContentType();
    }

    /**
     * Neither value is checked here; getBodyContentType decides whether they are used.
     */
    public void setBodyContentType(String contentType, String charSet) {
        this.contentType = contentType;
        this.charSet = charSet;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Returns whatever setBody last stored, which may be null.
        return body;
    }

    // PostBody 설정
    public void setBody(byte[] body) {
        this.body = body;
    }

}
