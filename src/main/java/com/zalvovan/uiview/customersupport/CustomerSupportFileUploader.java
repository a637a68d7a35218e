/*
 * Lets a page in a WebView pick an image from the device, upload it as a multipart POST and get
 * the result back in a JavaScript function it names. The page calls openFileChooser, which stores
 * the target URL, form fields, restrictions and callback name in fields and then launches a picker
 * under the request code given at construction. executeUpload takes the chosen Uri, reads its
 * name, size and MIME type into more fields, checks them against the restrictions, and runs
 * uploadImage on a pool thread or a new thread. The outcome goes back through callJSCallback,
 * which clears the shared fields, so a second openFileChooser before that point overwrites the
 * first request's settings.
 */
package com.zalvovan.uiview.customersupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.zalvovan.Log;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportFileUploader {

    private static final String TAG = "JavascriptInterface";

    private Activity activity;
    private CustomerSupportDialog dialog;

    private WebView webView;
    /**
     * Request code for startActivityForResult, letting the activity's result handler tell this
     * picker's result apart.
     */
    private int code;

    private String url;
    private Map<String, Object> parameters;
    private List<Object> extensions;
    /**
     * Byte limit compared with the provider's SIZE column; optInt yields 0 when the key is absent,
     * and a limit of 0 or less makes every file fail the size check.
     */
    private int maxSize;
    private int maxCount;
    /**
     * "N" in any case reports failures to the page callback with codes 210 or 310; any other
     * value, or none, shows a JavaScript alert.
     */
    private String restrictionsAlertYn;
    private String callback;

    private String displayName;
    private String mimeType;
    private int size;

    /**
     * Goes into the Content-Type header and opens every part, so all three uses must read the same
     * field.
     */
    private String boundary = "---BoundarygeZyfYwdYGqLKZ--";

    public CustomerSupportFileUploader(Activity activity, CustomerSupportDialog dialog, WebView webView, int code) {
        this.activity = activity;
        this.dialog = dialog;
        this.webView = webView;
        this.code = code;
    }

    /**
     * Called by page JavaScript through the bridge. getJSONArray throws when "extensions" is
     * missing, so the later restriction fields keep their old values; a JSON error is only logged
     * and the picker still opens.
     */
    @JavascriptInterface
    public void openFileChooser (String url, String params, String restrictions, String callback) {
        //For Android 4.4+
        Log.v(TAG, "openFileChooser For For Android 4.4+" );

        this.url = url;

        try {
            JSONObject jsonParams = new JSONObject(params);
            this.parameters = Utils.toMap(jsonParams);

            JSONObject jsonRestrictions = new JSONObject(restrictions);
            this.extensions = Utils.toList(jsonRestrictions.getJSONArray("extensions"));
            this.maxSize = jsonRestrictions.optInt("maxSize");
            this.maxCount = jsonRestrictions.optInt("maxCount");
            this.restrictionsAlertYn = jsonRestrictions.optString("restrictionsAlertYn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.callback = callback;

        openSelectImage();
    }

    /**
     * CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, which
     * uploadImage needs for openFileDescriptor; only images are offered.
     */
    public void openSelectImage() {
        if (activity == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        Intent i = new Intent();
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setType("image/*");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            i.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            i.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }

        activity.startActivityForResult(i, code);
    }

    /**
     * Metadata lookup and the restriction check run on the calling thread, and checkRestrictions
     * calls webView.loadUrl directly, which a WebView accepts only on its own thread; only the
     * network work moves off it.
     */
    public void executeUpload(final Uri uri) {
        if(uri == null) {
            Log.w(TAG, "uri is null");
            return;
        }

        setMetaData(uri);

        if(checkRestrictions()) {
            Runnable imageUpload = new Runnable() {
                @Override
                public void run() {
                    uploadImage(uri);
                }
            };

            // Falls back to a plain thread when the manager supplies no pool.
            ThreadPoolExecutor threadPool = ThreadPoolManager.getInstance().getThreadPool();
            if (threadPool == null) {
                Thread thread = new Thread(imageUpload);
                thread.start();
            } else {
                threadPool.execute(imageUpload);
            }
        }
    }

    /**
     * The body is all form-field parts, then the file part header, the raw file bytes, a CRLF and
     * the closing delimiter. Any exception caught here reports code -1 to the page.
     */
    public void uploadImage(Uri uri) {
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty");
            return;
        }

        try {
            URL connectUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));

            String param = getParamString();
            out.writeBytes(param);

            // When no descriptor is obtained, the file part is left out entirely and only the form
            // fields are sent.
            ParcelFileDescriptor parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = null;
            if (parcelFileDescriptor != null) {
                fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            }

            if (fileDescriptor != null) {
                String strFile = getFileString(uri);
                out.writeBytes(strFile);

                FileInputStream fileInputStream = new FileInputStream(fileDescriptor);

                // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
                int maxBufferSize = 1024;
                byte[] buffer = new byte[maxBufferSize];

                int byteRead = fileInputStream.read(buffer, 0, maxBufferSize);
                while (byteRead > 0) {
                    out.write(buffer, 0, byteRead);
                    byteRead = fileInputStream.read(buffer, 0, maxBufferSize);
                }

                out.writeBytes("\r\n");
                fileInputStream.close();

                // The closing delimiter is "--", the boundary and "--", marking the end of the
                // multipart body.
                out.writeBytes("--");
                out.writeBytes(boundary);
                out.writeBytes("--");
                out.writeBytes("\r\n");

            }

            // 전송 buffr flush
            out.flush();
            out.close();

            // Sends the request and blocks for the status. Only codes of 200 or more reach the
            // page; a 404, for example, reads the error body and calls back with "404".
            int resCode = conn.getResponseCode();
            if(resCode >= 200 ) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(getResponseStream(conn, resCode)));
                String line;
                StringBuilder response = new StringBuilder();
                while((line = reader.readLine())!=null) {
                    response.append(line);
                }

                reader.close();
                conn.getResponseMessage();
                callJSCallback(String.valueOf(resCode), response.toString());
            }

            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callJSCallback(String.valueOf(-1), "file upload error");
        } catch (IOException e) {
            e.printStackTrace();
            callJSCallback(String.valueOf(-1), "file upload error");
        }
    }

    /**
     * Below 400 the normal stream is read; otherwise the error stream, which can be null when the
     * server sent no body, so an empty stream is substituted and the callback gets an empty
     * string.
     */
    private InputStream getResponseStream(HttpURLConnection conn, int resCode) throws IOException {
        if (resCode < 400) {
            return conn.getInputStream();
        }
        InputStream errorStream = conn.getErrorStream();
        return errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Each entry becomes one part, e.g. {"id":7} gives "--" + boundary + CRLF, the
     * Content-Disposition line naming id, a blank line, then "7" and CRLF.
     */
    private String getParamString() {
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, Object>> set = parameters.entrySet();
        for(Map.Entry entry : set) {
            builder.append("--").append(boundary).append("\r\n");
            builder.append("Content-Disposition: form-data; name=\"")
                    .append(entry.getKey()).append("\"").append("\r\n\r\n");
            builder.append(entry.getValue()).append("\r\n");
        }

        return builder.toString();
    }

    /**
     * Field name "files" is fixed; filename and type come from the fields setMetaData filled.
     */
    private String getFileString(Uri uri) {
        StringBuilder builder = new StringBuilder();
        builder.append("--").append(boundary).append("\r\n");
        builder.append("Content-Disposition: form-data; name=\"files\"; filename=\"" + displayName + "\"\r\n");
        builder.append("Content-Type:" + mimeType + "\r\n");
        builder.append("\r\n");
        return builder.toString();
    }

    /**
     * Posts to the WebView thread because uploadImage calls this from a worker thread.
     * JSONObject.quote turns the body into a JavaScript string literal, e.g. cb('200', "ok"). The
     * fields are reset only after the call runs, and not at all when webView is null.
     */
    public void callJSCallback(final String responseCode, final String responseBody) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:"+ callback + "('" + responseCode + "', " + JSONObject.quote(responseBody) + ")");
                    resetMetaData();
                }
            });
        }
    }

    /**
     * Below Jelly Bean no query is made, so the fields keep whatever they held. The cursor is
     * closed in finally even if reading a column throws.
     */
    private void setMetaData(Uri uri) {
        Cursor c = null;
        String[] proj = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.Media.MIME_TYPE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            c = activity.getContentResolver().query(uri, proj, null, null, null, null);
        }

        try {
            if (c != null && c.moveToFirst()){
                displayName = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                size = c.getInt(c.getColumnIndex(OpenableColumns.SIZE));
                mimeType = c.getString(c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));

                Log.v(TAG, displayName + ":" + mimeType + ":" + size);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

 // 파일 업로드 제한 (확장자, 사이즈)
    private boolean checkRestrictions() {
        // An empty MIME type skips straight to the extension error below.
        if(!TextUtils.isEmpty(mimeType)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton() ;
            // MimeTypeMap maps the MIME type to an extension, e.g. "image/png" to "png", which
            // then matches "PNG" or "png" in the allowed list.
            String fileExtension = mime.getExtensionFromMimeType(mimeType);

            boolean checkAvaliable = false;

            if (extensions != null && extensions.size() > 0) {
                for (Object ext : extensions) {
                    if (String.valueOf(ext).equalsIgnoreCase(fileExtension)) {
                        checkAvaliable = true;
                        break;
                    }
                }
            }

            if (checkAvaliable) {
                // The size must be known (above 0) and at most the limit: with maxSize 5000000, a
                // 6000000-byte file fails, and so does a file whose size came back as 0.
                if(maxSize > 0 && size > 0 && maxSize >= size){
                    return true;
                } else {
                    // file size error (파일 사이즈 제한 경고창 띄우기)
                    if (!TextUtils.isEmpty(restrictionsAlertYn) && restrictionsAlertYn.equalsIgnoreCase("N")) {
                        callJSCallback(String.valueOf(210), "file size error");
                    } else {
                        // The app's own string is the default; the dialog's resource context
                        // overrides it when it holds a non-empty string under that name, and its
                        // NotFoundException keeps the default.
                        String errorMsg = activity.getResources().getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_upload_size_error"));
                        if (dialog != null) {
                            Context dialogContext = dialog.getResourceContext();
                            if (dialogContext != null) {
                                try {
                                    String cutomErrorMsg = dialogContext.getString(Utils.getStringId(dialogContext, "nm_customersupport_upload_size_error"));
                                    if (!TextUtils.isEmpty(cutomErrorMsg)) {
                                        errorMsg = cutomErrorMsg;
                                    }
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        webView.loadUrl("javascript:alert('" + errorMsg + "')");
                        // Reset here because callJSCallback, which normally clears the fields, is
                        // not used on this path.
                        resetMetaData();
                    }
                    return false;
                }
            }
        }

        // file mime type error (파일 확장자 제한 경고창 띄우기)
        if (!TextUtils.isEmpty(restrictionsAlertYn) && restrictionsAlertYn.equalsIgnoreCase("N")) {
            callJSCallback(String.valueOf(310), "file extension error");
        } else {
            String errorMsg = activity.getResources().getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_upload_extension_error"));
            if (dialog != null) {
                Context dialogContext = dialog.getResourceContext();
                if (dialogContext != null) {
                    try {
                        String cutomErrorMsg = dialogContext.getString(Utils.getStringId(dialogContext, "nm_customersupport_upload_extension_error"));
                        if (!TextUtils.isEmpty(cutomErrorMsg)) {
                            errorMsg = cutomErrorMsg;
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            webView.loadUrl("javascript:alert('" + errorMsg + "')");
            resetMetaData();
        }
        return false;
    }

    /**
     * Limits go to -1, so a later executeUpload without a new openFileChooser fails the size
     * check; the boundary is not touched.
     */
    private void resetMetaData() {
        this.url = null;
        this.parameters = null;
        this.extensions = null;
        this.maxSize = -1;
        this.maxCount = -1;
        this.callback = null;

        this.displayName = null;
        this.size = 0;
        this.mimeType = null;
    }
}
