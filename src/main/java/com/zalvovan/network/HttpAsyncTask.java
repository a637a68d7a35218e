/*
 * Runs one HTTP request with HttpURLConnection on AsyncTask's thread pool and reports the outcome
 * to a listener. Each execute overload fixes the payload and the final URL, and start stores the
 * listener and launches the task. doInBackground sends the headers and payload and reads the
 * answer into responseBody. onPostExecute then hands the Result and that body to the listener.
 * Headers must be added before execute, because doInBackground reads the map on the worker thread.
 */
package com.zalvovan.network;

import android.net.Uri;
import android.os.AsyncTask;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request in the background. The listener gets the Result and the response body on the
 * main thread: code 0 for a 2xx answer, 65538 for an HTTP error (with its status code), 65539 when
 * there is no connection, 65540 on a timeout.
 */
public class HttpAsyncTask extends AsyncTask<String, Void, Result> {
    private static final String TAG = HttpAsyncTask.class.getSimpleName();

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String body);
    }

    private final String url;
    private final String method;
    /**
     * LinkedHashMap keeps the headers in the order added; a repeated name keeps its last value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String payload;
    private String responseBody;
    private HttpAsyncTaskListener listener;

    public HttpAsyncTask(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * GET sends the parameters in the query; other methods send them form-encoded in the body.
     */
    public void execute(Map<String, String> params, HttpAsyncTaskListener listener) {
        String query = null;
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = new Uri.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            // Uri.Builder percent-encodes keys and values, so a=x y becomes a=x%20y.
            query = builder.build().getEncodedQuery();
        }

        String requestUrl = url;
        if ("GET".equalsIgnoreCase(method)) {
            if (query != null) {
                // A URL that already has a query gets & instead of a second ?: p?x=1 with a=2
                // becomes p?x=1&a=2.
                requestUrl = url + (url.contains("?") ? "&" : "?") + query;
            }
        } else {
            payload = query;
            // A Content-Type the caller added wins over this default.
            if (!headers.containsKey("Content-Type")) {
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
        }
        start(requestUrl, listener);
    }

    /**
     * Sends the object as a JSON body.
     */
    public void execute(JSONObject body, HttpAsyncTaskListener listener) {
        if (body != null) {
            payload = body.toString();
            if (!headers.containsKey("Content-Type")) {
                headers.put("Content-Type", "application/json");
            }
        }
        start(url, listener);
    }

    public void execute(HttpAsyncTaskListener listener) {
        start(url, listener);
    }

    private void start(String requestUrl, HttpAsyncTaskListener listener) {
        this.listener = listener;
        // THREAD_POOL_EXECUTOR lets several requests run at once instead of queuing on AsyncTask's
        // serial executor; as with any AsyncTask, an instance can run only once.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestUrl);
    }

    @Override
    protected Result doInBackground(String... params) {
        // Falls back to the constructor URL when no usable URL is passed.
        String requestUrl = (params != null && params.length > 0 && params[0] != null) ? params[0] : url;
        // The same id goes to the start and end log calls so they can be matched.
        int id = hashCode();
        Log.HttpStart(id, method, requestUrl, headers, payload);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            // The timeout setting is in seconds and is turned into milliseconds: 10 gives 10000,
            // used for both connecting and reading.
            int timeout = Configuration.getHttpTimeOutSec() * 1000;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers with a null value are skipped.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (payload != null) {
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(payload.getBytes(StandardCharsets.UTF_8));
                outputStream.close();
            }

            int statusCode = connection.getResponseCode();
            boolean isSuccess = 200 <= statusCode && statusCode < 300;
            // Non-2xx bodies come from the error stream, which may be null; read then returns
            // null.
            responseBody = read(isSuccess ? connection.getInputStream() : connection.getErrorStream());

            if (isSuccess) {
                Log.HttpEndSuccess(id, method, requestUrl, responseBody);
                return new Result(0, "Success");
            }
            Log.HttpEndFail(id, method, requestUrl, responseBody);
            return new Result(65538, "HTTP " + statusCode + " " + connection.getResponseMessage(), statusCode);
        } catch (SocketTimeoutException e) {
            Log.HttpEndFail(id, method, requestUrl, e.toString());
            return new Result(65540, e.toString());
        } catch (Exception e) {
            Log.HttpEndFail(id, method, requestUrl, e.toString());
            return new Result(65539, e.toString());
        } finally {
            // Runs on every path, including the returns above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // Runs on the main thread after doInBackground; the body is null when nothing was read, as
        // after an exception.
        if (listener != null) {
            listener.onReceive(result, responseBody);
        }
    }

    private static String read(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        // All bytes are collected before decoding, so a UTF-8 character split across two reads is
        // decoded whole.
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        inputStream.close();
        return outputStream.toString("UTF-8");
    }
}
