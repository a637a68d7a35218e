/*
 * Connects native game code to an account, billing, web-view, push and Play Games SDK stack on
 * Android. Native code calls the public methods, and results return through the private native
 * methods, mostly from asynchronous listeners. init stores the activity, configures the SDK,
 * creates the session, publishes the instance in a static field and registers the session, TCP,
 * deep-link, reward and terms listeners. Purchases flow from itemPurchase or getRemainTransactions
 * to native code, which answers with itemConsume; mVerifyType records which path produced the
 * data. Audio is recorded to a raw PCM file on one worker thread and posted to the speech
 * recognition REST endpoint from another.
 */
package com.evbenix.netmarblesdk;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.cloud.speech.v1.RecognitionAudio;
import com.google.protobuf.ByteString;
import com.zalvovan.AppEvents;
import com.zalvovan.Configuration;
import com.zalvovan.EmailAuth;
import com.zalvovan.Log;
import com.zalvovan.PGS;
import com.zalvovan.Profile;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.TCPSession;
import com.zalvovan.UIView;
import com.zalvovan.emailauth.Callback;
import com.zalvovan.emailauth.Request;
import com.zalvovan.emailauth.Response;
import com.zalvovan.log.CommonLog;
import com.zalvovan.pushnotification.PushNotification;
import com.zalvovan.uiview.Exit;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewViewConfiguration;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.TermsListener;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.TermsOfServiceEventListener;
import com.zalvovan.uiview.TermsOfServiceState;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.WebViewConfig;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.contents.ChannelConnect;
import com.zalvovan.uiview.contents.Contents;
import com.zalvovan.uiview.contents.Coupon;
import com.zalvovan.uiview.contents.CustomerSupport;
import com.zalvovan.uiview.contents.Forum;
import com.zalvovan.uiview.contents.GameGuide;
import com.zalvovan.uiview.contents.Notice;
import com.zalvovan.uiview.contents.Promotion;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.RemainData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanUE4Plugin {

    /**
     * Assigned by init only after Session.createSession succeeds. The static helpers reach the
     * instance through it: callGetRemainTransactions checks it for null and does nothing before
     * that point, while GoogleAPILogout uses it inside its success callback without a check.
     */
    public static ZalvovanUE4Plugin zalvovanUE4Plugin;
    /**
     * Package name of the activity given to init. It is static but written through this, so the
     * latest init decides it for every instance. ProcessSTT reads it to choose the recognition
     * language, and when it is still null that choice falls back to ko-KR.
     */
    public static String packegeName;
    /**
     * Tag for the CommonLog debug lines. showLog passes its own literal tag, which has the same
     * value.
     */
    private final String TAG = "UE4";
    /**
     * Copied from the init argument. While it is false, showLog prints nothing. init also hands
     * the same flag to Configuration.setUseLog, so the plugin and SDK logs switch on and off
     * together.
     */
    private boolean showLogcat = false;

    /**
     * Written by init and read back through getIsZalvovanSecurity. It is static, so the last init
     * call decides the value for every caller.
     */
    public static boolean isZalvovanSecurity;
    /**
     * Activity stored by init and refreshed by signIn. Methods that take no activity parameter use
     * it: startRecord, the remain listener, setViewForPopups, the forum views and the failure
     * toasts. Each of these passes it through checkActivity before touching it.
     */
    private Activity _activity;

    /** Prevents opening the game review view again while it is showing. */
    private boolean isShowGameReview = true;

    /** Where the purchase being consumed came from. */
    private VerifyType mVerifyType;

    /** Maximum number of remaining transactions passed to the native side. */
    private int MaxRemainDataSize = 15;

    /**
     * Tags the data most recently handed to native code for verification. purchaseListener sets
     * Purchase and remainListener sets Remain just before they call native code, and itemConsume
     * turns it into the boolean for ConsumeData. The last listener to run wins, so a verified
     * batch should be consumed before another purchase or remain query reports.
     */
    private enum VerifyType {
        Purchase,
        Remain,
    }

    private final static String PLATFORMCODE = "zalvovan";
    private final static String STORETYPE = "googleplay";
    /**
     * Game code used by the four-argument init overload. The five-argument overload sends its own
     * code to Configuration instead.
     */
    private static String GAMECODE = "bnsmkr"; // game code bnsmkr bnsmjp

    // Voice recognition variables
    private AudioRecord mAudioRecord;
    /**
     * Worker thread running ProcessVoice, next to mAudioRecord, the record it reads. stopRecord
     * interrupts the thread and clears both fields. startRecord replaces both on each call.
     */
    private Thread mThread;
    private final static int ENCODING = AudioFormat.ENCODING_PCM_16BIT;   // PCM format
    private final static int CHANNEL = AudioFormat.CHANNEL_IN_MONO;       // Set as monophonic
    /**
     * With a single candidate, createAudioRecord either succeeds at 48000 Hz or returns null. The
     * rate that succeeds is later sent as sampleRateHertz, so the request always names the rate
     * the file was captured at.
     */
    private final static int[] SAMPLE_RATE_CANDIDATES = new int[]{48000};  // Preferred sampling frequency
    /**
     * curSampleRate and curSizeInBytes are written only when createAudioRecord gets an initialized
     * record, so they describe the last successful record. Both stay 0 if no record was ever
     * created.
     */
    private int curSampleRate;  // Recording sampling frequency
    private int curSizeInBytes; // Bytes required to record once
    /**
     * Volatile because startRecord and stopRecord write it on the caller's thread while
     * ProcessVoice polls it on the worker. Without volatile, the worker is not guaranteed to see
     * the stop.
     */
    private volatile boolean isRecording;
    /**
     * Only startRecord sets this, after its permission check. startSTT returns without any native
     * callback while it is false, so a recording must have started with the microphone permission
     * granted before recognition can run.
     */
    private boolean isRecordPermission = false;
    /**
     * Path of the raw PCM file. startRecord sets it, ProcessVoice creates or truncates it and
     * appends to it, and ProcessSTT reads it back whole.
     */
    private String recordFilepath;
    /**
     * Thread running ProcessSTT. ProcessSTT clears this field itself after a normal finish.
     */
    private Thread sttThread;
    /**
     * Key passed to startSTT and placed, URL-encoded, in the request query by ProcessSTT. It is
     * only ever logged masked.
     */
    private String strSAKey;
    // Voice recognition variables

    // Log for common elements
    CommonLog.CommonLogEventListener commonLogEventListener;

    /**
     * Static web-view configurations shared by all instances. Each one is created on the first
     * call to its set...Configuration method and later calls overwrite its options. The show
     * methods apply a configuration only when it is non-null, so a view shown before configuration
     * is shown without a config call.
     */
    public static WebViewConfig PromotionConfig;
    public static WebViewConfig NoticeConfig;
    public static WebViewConfig CouponConfig;
    public static WebViewConfig CustomerSupportConfig;
    public static WebViewConfig ForumConfig;
    public static WebViewConfig GuideConfig;
    public static WebViewConfig ChannelConnectConfig;
    public static WebViewConfig CommonWebviewConfig;
    /**
     * Options from the most recent connectToChannel conflict, kept for selectChannelConnectOption.
     * Only the next conflict replaces it, so an older list stays available after it has been used.
     */
    public List<Session.ChannelConnectOption> saveChannelConnectOptionList;

    /**
     * Writes through the SDK's Log class rather than android.util.Log, and only while showLogcat
     * is true. Messages from calls made before init sets the flag are dropped.
     */
    private void showLog(String message) {
        if(showLogcat) {
            Log.i("UE4", message);
        }
    }
    
    /**
     * Returns true when the activity exists and is not finishing.
     * */
    private boolean checkActivity(Activity context) {
        showLog("ZalvovanUE4Plugin.java activity check");
        // Every UI or context access in this class passes through this check. A finishing activity
        // is treated like null, so no view, toast or notification is attached to an activity that
        // is being torn down.
        if(context == null || context.isFinishing()) {
            showLog("result : activity is null or finishing");
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Create a new Audio Record.
     * Tries each candidate sampling frequency and returns the first record that initializes.
     */
    private AudioRecord createAudioRecord() {
        // For each candidate rate, getMinBufferSize returns ERROR_BAD_VALUE when the rate, channel
        // or encoding is unsupported. A record built with valid parameters can still fail to
        // initialize, so both checks are needed before the record is accepted.
        for (int sampleRate : SAMPLE_RATE_CANDIDATES) {
            // Check if sampling frequency is supported
            final int sizeInBytes = AudioRecord.getMinBufferSize(sampleRate, CHANNEL, ENCODING);
            // An unsupported rate is skipped without building a record, so nothing needs to be
            // released for it.
            if (sizeInBytes == AudioRecord.ERROR_BAD_VALUE) {
                continue;
            }

            // The minimum buffer size serves as the record's internal buffer here, and
            // ProcessVoice later uses the same size for each read.
            final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate, CHANNEL, ENCODING, sizeInBytes);

            // A record that failed to initialize must be released, or it keeps holding native
            // resources. Only an initialized record is returned and stored.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                // if state is STATE_INITIALIZED, the frequency is supported.
                curSizeInBytes = sizeInBytes;
                // These fields are set as a side effect of returning a record. startRecord and
                // ProcessSTT rely on them instead of on a return value.
                curSampleRate = sampleRate;
                return audioRecord;
            } else {
                // If not initialized, release the object.
                audioRecord.release();
            }
        }
        // Reached when no candidate works. startRecord treats this null as fatal: it reports the
        // failure to native code and then throws.
        return null;
    }


    /**
     * Processing for recording.
     */
    private class ProcessVoice implements Runnable {
        // The record this thread was started for; stopRecord may drop the field during a read.
        private final AudioRecord audioRecord = mAudioRecord;

        /**
         * Runs on mThread. It opens recordFilepath, then repeatedly reads one buffer of
         * curSizeInBytes bytes of 16-bit mono PCM and appends it, until stopRecord clears
         * isRecording or interrupts the thread. The file gets no header, so it holds bare samples,
         * which is what ProcessSTT declares as LINEAR16.
         */
        @Override
        public void run() {
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(recordFilepath);
                // Both conditions are checked because stopRecord both clears the volatile flag and
                // interrupts the thread. Either one ends the loop after the current read and
                // write.
                while (isRecording && !Thread.currentThread().isInterrupted()) {
                    // A fresh buffer is allocated on each pass. The three-argument read blocks
                    // until audio is available, so the microphone sets the pace of the loop rather
                    // than the loop spinning.
                    byte[] buffer = new byte[curSizeInBytes];
                    audioRecord.read(buffer, 0, curSizeInBytes);
                    try {
                        // A write error is printed and the loop carries on, so one failed chunk
                        // does not end the recording.
                        os.write(buffer, 0, curSizeInBytes);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // Reached when the loop exits. The catch blocks below handle the file failing to
                // open and a failing close, printing the error without reporting to native code.
                os.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters. Permission is checked first, then any earlier recording is stopped, then a
     * new AudioRecord is created and started, and only then is the worker constructed and started.
     * ProcessVoice captures mAudioRecord when it is constructed, so the record must exist by then.
     * Each outcome is reported through startRecordResult.
     */
    public void startRecord(String str) {
        if (checkActivity(_activity) == false) {
            return;
        }
        
        int checkPermission = ContextCompat.checkSelfPermission(_activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        // Without permission the system dialog is requested and PERMISSION_CHECK failure is
        // reported at once. The call does not wait for the user's answer, so native code has to
        // call startRecord again once permission is granted.
        if (checkPermission == PackageManager.PERMISSION_DENIED) {
            isRecordPermission = false;
            showLog("RECORD_AUDIO permission denied. call requestPermissions");
            // The third argument is the request code that comes back with the activity's
            // permission result.
            ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1213);
            startRecordResult(false, "PERMISSION_CHECK");
            return;
        }
        
        showLog("RECORD_AUDIO permission already Accepted");
        // Recorded so that startSTT can refuse to run when no permitted recording was made.
        isRecordPermission = true;

        // The path is logged and stored before stopRecord runs. stopRecord's own log line
        // therefore already shows the new path.
        showLog("startRecord filePath = " + str);
        recordFilepath = str;

        // Stopping first means only one worker writes the file, and the previous AudioRecord stops
        // before a new one claims the microphone.
        stopRecord();

        mAudioRecord = createAudioRecord();
        if (mAudioRecord == null) {
            // The failure reaches native code before the exception, so native code gets a result
            // even though this call then throws to its caller.
            startRecordResult(false, "NOT_INSTANTIATE_VOICE_RECORDER");
            throw new RuntimeException("Cannot instantiate VoiceRecorder");
        }

        // Capture starts before the worker exists, so the first reads find audio already buffered.
        mAudioRecord.startRecording();

        // Start processing of voice processing
        mThread = new Thread(new ProcessVoice());
        // The flag is set before start so the worker's first loop check passes. If it were set
        // after start, the new thread could find it false and exit at once.
        isRecording = true;
        mThread.start();

        // Success means only that capture began. No audio has necessarily reached the file yet.
        startRecordResult(true, "START_RECORD");
    }

    /**
     * Does nothing unless a recording is running, which lets startRecord and startSTT call it
     * unconditionally. The flag is cleared before the interrupt so the worker leaves its loop. The
     * record is stopped and released, and its field cleared, only while it reports the recording
     * state.
     */
    public void stopRecord() {
        showLog("stopRecord filePath = " + recordFilepath);
        if (isRecording) {
            isRecording = false;
            // The reference is dropped after the interrupt. The worker keeps its own copy of the
            // record, captured at construction, so it can finish its current read.
            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }

            if (mAudioRecord != null) {
                if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
            }
        }
    }

    /**
     * Stops recording so the file stops growing, stores the key, and runs ProcessSTT on its own
     * thread. This keeps the blocking HTTPS exchange off the caller's thread. The outcome arrives
     * later through startSTTResult. Without the permission flag the call returns with no callback
     * at all.
     */
    public void startSTT(String sak) throws IOException {

        if (isRecordPermission == false) {
            return;
        }

        stopRecord();
        strSAKey = sak;
        // Only whether the key is empty is logged. The key itself is replaced by asterisks.
        showLog("SAKEY : " + (TextUtils.isEmpty(strSAKey) ? "empty" : "****"));
        sttThread = new Thread(new ProcessSTT());
        sttThread.start();
    }

    // Convert InputStream to String
    private String getStringFromInputStream(InputStreamReader is) {
        // Reads every line and joins them without separators. JSON does not depend on line breaks
        // between tokens, so the parse below is unaffected. On an IOException the text read so far
        // is returned, and the finally block closes the reader along with the stream beneath it.
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(is);
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    // Send the recorded audio to the Cloud Speech API for speech-to-text
    private class ProcessSTT implements Runnable {
        /**
         * Builds a recognize request from the recorded file, posts it and reports exactly one
         * result to native code. That is the transcript on success, the error body for an HTTP
         * error, or the simple name of the exception class when anything throws first. resultSent
         * stops the catch block from adding a failure after a result has already gone out.
         */
        @Override
        public void run() {
            boolean resultSent = false;
            try {
                showLog("ProcessSTT");
                String apiKey = strSAKey;
                // An empty key is only logged. The request is still built and sent with an empty
                // key parameter. Because the key is URL-encoded into the query, keys containing
                // reserved characters still form a valid URL.
                if (apiKey.isEmpty() == true) {
                   showLog("get sak failed : sak is null");
                }

                //Setup the API URL
                String url = "https://speech.googleapis.com/v1/speech:recognize" +
                        "?key=" + URLEncoder.encode(apiKey, "UTF-8");

                //Setup the Connection to the API
                URL obj = new URL(url);
                // Opening the connection sends nothing yet. The request goes out only when the
                // output stream is used below, so the method and headers set next still apply.
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();

                //Setup HTTP Method
                con.setDoOutput(true);
                // Output is enabled for the JSON body and input for the response, which is read
                // after the body is written.
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Accept", "application/json");
                // The body is JSON encoded as UTF-8, and the writer below uses the same charset.
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                //Setup Payload
                JSONObject config = new JSONObject();
                JSONObject audio = new JSONObject();
                JSONObject requestJson = new JSONObject();
                // The body has the shape {config: {encoding, languageCode, maxAlternatives,
                // sampleRateHertz}, audio: {content}}, where content is the Base64 form of the raw
                // PCM file.
                config.put("encoding", "LINEAR16");

                // The language comes from packegeName. A name containing bnsmjp gives ja-JP. A
                // name containing bnsmkr, any other non-empty name, and a null or empty name
                // (recognition before init) all give ko-KR. For example, a package ending in
                // .bnsmjp selects ja-JP.
                if (packegeName != null && packegeName.length() > 0) {
                    if(packegeName.contains("bnsmkr")){
                        config.put("languageCode", "ko-KR");
                    }else if(packegeName.contains("bnsmjp")){
                        config.put("languageCode", "ja-JP");
                    }else{
                        config.put("languageCode", "ko-KR");
                    }
                } else {
                    config.put("languageCode", "ko-KR"); 
                }

                // Only the top alternative is requested, which matches the parse below that reads
                // alternatives[0].
                config.put("maxAlternatives", 1);
                // The rate must match the one the file was recorded at. It is 0 if
                // createAudioRecord never succeeded.
                config.put("sampleRateHertz",curSampleRate);
                // The file is read through getRecognitionAudio, and the bytes are taken back out
                // of that message before Base64 encoding. A read failure in fileToBinary surfaces
                // here as an exception, which the catch block reports.
                String strContent = Base64.encodeToString(getRecognitionAudio(recordFilepath).getContent().toByteArray(), Base64.DEFAULT);
                // Base64.DEFAULT breaks its output into lines. Removing the newlines and carriage
                // returns leaves one continuous Base64 string for the content field.
                strContent = strContent.replace("\n", "");
                strContent = strContent.replace("\r", "");

                audio.put("content", strContent);
                requestJson.put("config", config);
                requestJson.put("audio", audio);
                // The logged payload contains the whole Base64 audio, so with showLogcat on this
                // line can be very long.
                showLog("ProcessSTT Payload=" + requestJson.toString());

                //Send the request and write the response
                OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
                // Writing the body and closing the writer sends the request. getResponseCode then
                // blocks until the reply status arrives.
                writer.write(requestJson.toString());
                writer.close();

                int iResponseCode = con.getResponseCode();

                InputStreamReader isrStream = null;
                // For status codes of 400 and above, HttpURLConnection's getInputStream throws.
                // The error stream is read instead, and its body is passed to native code whole.
                if (iResponseCode >= 400) {
                    isrStream = new InputStreamReader(con.getErrorStream(), "UTF-8");
                    showLog("ProcessSTT iResponseCode=" + iResponseCode);
                } else {
                    showLog("ProcessSTT success");
                    isrStream = new InputStreamReader(con.getInputStream(), "UTF-8");
                }

                String strJsonData = getStringFromInputStream(isrStream);
                // A body that is not JSON throws here and is reported from the catch block as
                // JSONException.
                JSONObject json = new JSONObject(strJsonData);

                if (iResponseCode >= 400) {
                    // The failure message is the complete error JSON, re-serialized, so native
                    // code can read the service's fields itself.
                    startSTTResult(false,json.toString());
                    resultSent = true;
                } else {
                    // A successful response with no speech may have no "results" key. getJSONArray
                    // then throws, and the failure is reported from the catch block below.
                    JSONArray arrResults = json.getJSONArray("results");
                    // The path read is results[0].alternatives[0].transcript. An empty results
                    // array or a missing key throws JSONException, which is also reported as a
                    // failure named after that class.
                    JSONObject jItem = arrResults.getJSONObject(0);

                    JSONArray arrAlternatives = jItem.getJSONArray("alternatives");

                    JSONObject jItem2 = arrAlternatives.getJSONObject(0);

                    String strResult = jItem2.getString("transcript");

                    startSTTResult(true,strResult);
                    // The flag is set right after the callback so that an exception in the cleanup
                    // below cannot produce a second report.
                    resultSent = true;
                    showLog("ProcessSTT result=" + json.toString());
                }

                isrStream.close();
                con.disconnect();

                sttThread.interrupt();
                // The field is cleared only on this normal path. After an exception it keeps the
                // finished thread until the next startSTT replaces it.
                sttThread = null;

            } catch (Exception e) {
                e.printStackTrace();
                if (!resultSent) {
                    // Only the exception's simple class name goes to native code. For example,
                    // UnknownHostException when the device is offline, or JSONException when a
                    // successful reply has no results.
                    startSTTResult(false, e.getClass().getSimpleName());
                }
            }
        }
    }

    private RecognitionAudio getRecognitionAudio(String audioFile) throws IOException {
        if (audioFile.startsWith("gs://")) {
            return RecognitionAudio.newBuilder().setUri(audioFile).build();
        } else {
            ByteString audioBytes = ByteString.copyFrom(fileToBinary(new File(audioFile)));
            return RecognitionAudio.newBuilder().setContent(audioBytes).build();
        }
    }

    /**
     * Copies the file into a byte array through a 1024-byte buffer. An IOException while reading
     * prints a position message and returns null.
     */
    private byte[] fileToBinary(File file) {
        byte[] data = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        FileInputStream fi = null;

        int read = 0;
        try {
            fi = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            System.out.println("Exception position : FileUtil - fileToString(File file)");
        }
        byte[] buffer = new byte[1024];

        try {
            // read returns -1 at end of file. Each pass writes only the bytes actually read, so
            // the last partial buffer is not padded.
            while ((read = fi.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            data = outputStream.toByteArray();
            fi.close();
            outputStream.close();
        } catch (IOException e) {
            System.out.println("Exception position : FileUtil - fileToString(File file)");
        }
        return data;
    }

    /**
     * startRecordResult carries one of START_RECORD, PERMISSION_CHECK or
     * NOT_INSTANTIATE_VOICE_RECORDER. startSTTResult carries a transcript, an error body or an
     * exception class name, with the boolean telling which kind it is.
     */
    private native void startRecordResult(boolean bResult, String strMsg);
    private native void startSTTResult(boolean bResult, String strMsg);

    /**
     * Public so that the static GoogleAPILogout can call it on the published instance. The
     * argument is the name of the channel that was disconnected.
     */
    public native void nativeLogoutComplete(String channelName);

    // Purchase result
    private OnPurchaseListener purchaseListener = new OnPurchaseListener() {
        // Runs when the store purchase flow ends. A success with non-empty purchase data marks the
        // next consume as a purchase and sends a one-element JSON array. That is the same array
        // shape remainListener sends, so native code can verify both alike. A success with empty
        // purchase data falls into the failure branch below.
        @Override
        public void onPurchase(IAPResult result, Purchase purchase) {
            showLog("OnPurchaseListener In purchaseListener");
            if (result.isSuccess() == true && purchase.getPurchaseData().isEmpty() != true) {
                showLog("OnPurchaseListener result.isSuccess()");

                // Set before native code is notified, because native code answers with
                // itemConsume, which reads this value.
                mVerifyType = VerifyType.Purchase;

                try {
                    final JSONArray list = new JSONArray();
                    // A purchase whose JSON fails to parse is only printed. Native code then gets
                    // neither a success nor a failure for it.
                    list.put(new JSONObject(purchase.toJSONString()));
                    nativePurchaseSuccessResult(list.toString());
                    showLog("OnPurchaseListener onPurchase: " + list.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // This code and every other failure except the cancel case are reported the same
                // way. The separate branch changes only the log line.
                if (result.getResponse() == -8610120)
                {
                    showLog("OnPurchaseListener nativePurchaseFailedResult result.getResponse() == -8610120");
                    nativePurchaseFailedResult(result.getResponse(), result.getMessage());
                }
                // user cancelled: nothing is reported to the native side
                else if(result.getResponse() == 3 && result.getDetailCode() == 1){
                    showLog("OnPurchaseListener nativePurchaseFailedResult user cancel");
                }
                else {
                    showLog("OnPurchaseListener nativePurchaseFailedResult");
                    nativePurchaseFailedResult(result.getResponse(), result.getMessage());
                }
            }
        }
    };

    private native void nativePurchaseSuccessResult(String strPurchaseJson);
    private native void nativePurchaseFailedResult(int nResponse, String strMsg);

    // Consume result
    private OnConsumeItemsListener consumeListener = new OnConsumeItemsListener() {
        // Result of the IAP.consumeItems call made by itemConsume. The response code and message
        // go to native code unchanged, whether the consume succeeded or not.
        @Override
        public void onConsumeItems(IAPResult result) {
            showLog("onConsumeItems: " + result.getResponse());
            showLog("message: " + result.getMessage());

            nativeConsumeResult(result.getResponse(), result.getMessage());
        }
    };

    private native void nativeConsumeResult(int nResponse, String strMsg);


    /**
     * Remaining (undelivered) transactions
     */
    private OnGetRemainTransactionsListener remainListener = new OnGetRemainTransactionsListener() {
        // Answers getRemainTransactions. At most MaxRemainDataSize purchases are sent as one JSON
        // array. For example, with 20 pending purchases the first 15 are sent and the other 5 are
        // not included in this call.
        @Override
        public void onGetRemainTransactions(IAPResult result, List<Purchase> list) {
            showLog("onGetRemainTransactions: " + result.getResponse());
            showLog("message: " + result.getMessage());

            // A successful reply with a null or empty list, or one that arrives while the activity
            // is gone or finishing, falls through to nativeNoUndeliveredItem below. Native code
            // cannot tell these cases apart.
            if (result.isSuccess() == true && list != null) {
                if (checkActivity(_activity) && list.size() > 0) {
                    mVerifyType = VerifyType.Remain;
                    // RemainData is built from the application context and the raw list, and its
                    // getRemainData list is the one indexed below. The cap therefore applies to
                    // that list's size, not to the size of list.
                    RemainData remain = new RemainData(_activity.getApplicationContext(), list);

                    int remainDataSize = remain.getRemainData().size();

                    if (remainDataSize > MaxRemainDataSize) {
                        remainDataSize = MaxRemainDataSize;
                    }

                    final JSONArray jsonList = new JSONArray();

                    for (int i = 0; i < remainDataSize; i++) {
                        try {
                            // Indexed put: if one purchase's JSON fails to parse, later items
                            // still go to their own indices and the skipped slot is serialized as
                            // null.
                            jsonList.put(i, new JSONObject(
                                    ((Purchase) remain.getRemainData().get(i)).toJSONString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Printed through System.out, so it appears whatever showLogcat is set to.
                    System.out.println("OnGetRemainTransactions list : " + jsonList.toString());
                    nativeRemainTransactionsResult(jsonList.toString());
                    // Returning here keeps the status checks below from reporting a second time.
                    return;
                }
            }

            // Failures send the store code and message. Successes that were not handled above
            // count as having nothing to deliver.
            if (result.isSuccess() == false) {
                nativeRemainTransactionsFailedResult(result.getResponse(), result.getMessage());
            }
            else {  // nothing left to deliver
                nativeNoUndeliveredItem();
            }
        }
    };

    private native void nativeRemainTransactionsResult(String strPurchaseJson);
    private native void nativeRemainTransactionsFailedResult(int nResponse, String strMsg);
    private native void nativeNoUndeliveredItem();

    // Store SKU list with localized prices
    private OnSkuListener skuListener = new OnSkuListener() {
        // Answers getLocalBillingSkuData. A failed query or a null list produces no native
        // callback at all. A successful one sends every SKU's JSON, with CURRENCY_SYMBOL and
        // DISP_AMOUNT replaced by the typed getters' values and the other fields left as the SDK
        // produced them.
        @Override
        public void onSkuList(IAPResult result, List<IAPSku> list) {
            showLog("onSkuList: " + result.getResponse());
            showLog("message: " + result.getMessage());

            if (result.isSuccess() == true && list != null) {
                showLog("skuList size: " + list.size());

                JSONArray localSKUList = new JSONArray();

                for (int i = 0; i < list.size(); i++) {
                    IAPSku sku = list.get(i);
                    try {
                        JSONObject item = sku.getJSONObject();

                        // replace the price fields with the decoded values
                        item.remove("CURRENCY_SYMBOL");
                        item.remove("DISP_AMOUNT");

                        // The keys are removed above and then put again, so each ends up holding
                        // exactly the getter's value in place of the original field.
                        item.put("CURRENCY_SYMBOL", sku.getCurrencySymbol());
                        item.put("DISP_AMOUNT", sku.getDispAmount());

                        // Indexed put, so a SKU that throws leaves a null slot at its position
                        // instead of shifting the later SKUs down.
                        localSKUList.put(i, item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                showLog("skuList : " + localSKUList.toString());

                nativeGetSkuListResult(localSKUList.toString());
            }
        }
    };

    private native void nativeGetSkuListResult(String strSkuList);


    /**
     * Anti-fraud result
     */
    private OnFraudListener fraudListener = new OnFraudListener() {
        // Result of IAP.antiFraud. The response code and message go to native code exactly as
        // received.
        @Override
        public void onFraud(IAPResult result) {
            showLog("onFraud: " + result.getResponse());
            showLog("message: " + result.getMessage());

            nativeAntiFraud(result.getResponse(), result.getMessage());
        }
    };

    private native void nativeAntiFraud(int nResponse, String strMsg);


    /**
     * Starts the store flow for one SKU. The outcome arrives later on purchaseListener, not as a
     * return value.
     */
    public void itemPurchase(String sku) {
        showLog("itemPurchase : " + sku);
        IAP.purchase(new PurchaseData(sku), purchaseListener);
    }

    /**
     * Consumes the verified purchase; code -999 means the verification request failed.
     */
    public void itemConsume(final int code, String response) {
        // A code of -999 ends the call before ConsumeData is built. Nothing is consumed and native
        // code gets no consume callback for this call.
        if (code == -999) {
            showLog("IAP Consume Failed : network error");
            return;
        }

        showLog("itemConsume(code=" + code + ") response : " + response);

        // The boolean is true only when mVerifyType is Purchase. Remain gives false, and so does a
        // null mVerifyType when neither listener has run yet.
        final ConsumeData consumeData = new ConsumeData((mVerifyType == VerifyType.Purchase) ? true : false, response);
        // Posting with zero delay runs the consume on the main thread after the work already
        // queued there, whatever thread native code called from.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                IAP.consumeItems(consumeData, consumeListener);
            }
        }, 0);
    }

    /**
     * Like itemConsume, the query is posted to the main looper. Its result arrives on
     * remainListener.
     */
    public void getRemainTransactions() {
        showLog("call getRemainTransactions");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                IAP.getRemainTransactions(remainListener);
            }
        }, 0);
    }

    /**
     * Runs on the caller's thread, unlike getRemainTransactions and itemConsume, which post to the
     * main looper. The result arrives on skuListener.
     */
    public void getLocalBillingSkuData() {
        showLog("call getLocalBillingSkuData");
        IAP.skuList(skuListener);
    }

    /**
     * The result arrives on fraudListener and goes to native code through nativeAntiFraud.
     */
    public void antiFraud() {
        showLog("call antiFraud");
        IAP.antiFraud(fraudListener);
    }

    /**
     * Creates the shared PromotionConfig on first use, then overwrites its options on every call.
     * All four promotion show methods read it, so a change affects whichever promotion view opens
     * next.
     */
    public void setPromotionViewConfiguration(boolean isUseDim, boolean isUseTitle, String strokeColor,boolean isUseFloatBack,boolean isUseController,boolean isUseProgressBar,boolean isUseNotshow,boolean isUseRotaition){
        if(PromotionConfig == null){
            PromotionConfig = new WebViewConfig();
        }
        PromotionConfig.useDim(isUseDim);
        PromotionConfig.useTitleBar(isUseTitle);
        PromotionConfig.strokeColor(strokeColor);
        PromotionConfig.useFloatingBackButton(isUseFloatBack);
        PromotionConfig.useControllerBar(isUseController);
        PromotionConfig.useProgressBar(isUseProgressBar);
        PromotionConfig.useNotShowToday(isUseNotshow);

        showLog("setPromotionViewConfiguration");
    }

    /**
     * NoticeConfig is shared by showIntroNotice and showInGameNotice, using the same create-once,
     * overwrite-later pattern as the promotion configuration.
     */
    public void setNoticeViewConfiguration(boolean isUseDim, boolean isUseTitle, String strokeColor,boolean isUseFloatBack,boolean isUseController,boolean isUseProgressBar,boolean isUseNotshow,boolean isUseRotaition){
        if(NoticeConfig == null){
            NoticeConfig = new WebViewConfig();
        }
        NoticeConfig.useDim(isUseDim);
        NoticeConfig.useTitleBar(isUseTitle);
        NoticeConfig.strokeColor(strokeColor);
        NoticeConfig.useFloatingBackButton(isUseFloatBack);
        NoticeConfig.useControllerBar(isUseController);
        NoticeConfig.useProgressBar(isUseProgressBar);
        NoticeConfig.useNotShowToday(isUseNotshow);
        showLog("setNoticeViewConfiguration");
    }

    /**
     * CouponConfig is read only by showCouponView.
     */
    public void setCouponViewConfiguration(boolean isUseDim, boolean isUseTitle, String strokeColor,boolean isUseFloatBack,boolean isUseController,boolean isUseProgressBar,boolean isUseNotshow,boolean isUseRotaition){
        if(CouponConfig == null){
            CouponConfig = new WebViewConfig();
        }
        CouponConfig.useDim(isUseDim);
        CouponConfig.useTitleBar(isUseTitle);
        CouponConfig.strokeColor(strokeColor);
        CouponConfig.useFloatingBackButton(isUseFloatBack);
        CouponConfig.useControllerBar(isUseController);
        CouponConfig.useProgressBar(isUseProgressBar);
        CouponConfig.useNotShowToday(isUseNotshow);
        showLog("setCouponViewConfiguration");
    }

    /**
     * One configuration serves all five customer support views, so their options cannot differ
     * from each other.
     */
    public void setCustomerSupportViewConfiguration(boolean isUseDim, boolean isUseTitle, String strokeColor,boolean isUseFloatBack,boolean isUseController,boolean isUseProgressBar,boolean isUseNotshow,boolean isUseRotaition){
        if(CustomerSupportConfig == null){
            CustomerSupportConfig = new WebViewConfig();
        }
        CustomerSupportConfig.useDim(isUseDim);
        CustomerSupportConfig.useTitleBar(isUseTitle);
        CustomerSupportConfig.strokeColor(strokeColor);
        CustomerSupportConfig.useFloatingBackButton(isUseFloatBack);
        CustomerSupportConfig.useControllerBar(isUseController);
        CustomerSupportConfig.useProgressBar(isUseProgressBar);
        CustomerSupportConfig.useNotShowToday(isUseNotshow);
        showLog("setCustomerSupportViewConfiguration");
    }

    /**
     * Builds a new configuration and hands it straight to GameReview instead of storing it in a
     * field, so showGameReviewView has nothing to apply itself. This is the only configuration
     * method that passes its rotation flag on.
     */
    public void setGameReviewViewConfiguration(boolean isUseDim, boolean isUseTitle,boolean isUseDetailTitle, String strokeColor,boolean isUseController,boolean isUseProgressBar,boolean isUseNotshow,boolean isUseRotaition){
        GameReviewViewConfiguration config = new GameReviewViewConfiguration.Builder()
                .setUseDim(isUseDim)
                .setUseTitleBar(isUseTitle)
                .setUseDetailTitleBar(isUseDetailTitle)
                .setStrokeColor(strokeColor)
                .setUseControllerBar(isUseController)
                .setUseProgressBar(isUseProgressBar)
                .setUseNotShowToday(isUseNotshow)
                .setUseRotation(isUseRotaition)
                .build();
        GameReview.setViewConfiguration(config);
        showLog("setGameReviewViewConfiguration");
    }

    /**
     * Read by showCommonWebView. Unlike the other configuration methods it writes no log line.
     */
    public void setCommonWebViewConfiguration(boolean isUseDim, boolean isUseTitle, String strokeColor,boolean isUseFloatBack,boolean isUseController,boolean isUseProgressBar,boolean isUseNotshow,boolean isUseRotaition){
        if(CommonWebviewConfig == null){
            CommonWebviewConfig = new WebViewConfig();
        }
        CommonWebviewConfig.useDim(isUseDim);
        CommonWebviewConfig.useTitleBar(isUseTitle);
        CommonWebviewConfig.strokeColor(strokeColor);
        CommonWebviewConfig.useFloatingBackButton(isUseFloatBack);
        CommonWebviewConfig.useControllerBar(isUseController);
        CommonWebviewConfig.useProgressBar(isUseProgressBar);
        CommonWebviewConfig.useNotShowToday(isUseNotshow);
    }

    /**
     * Shared by showGameGuide and showGameGuideMenu.
     */
    public void setGameGuideViewConfiguration(boolean isUseDim, boolean isUseTitle, String strokeColor,boolean isUseFloatBack,boolean isUseController,boolean isUseProgressBar,boolean isUseNotshow,boolean isUseRotaition){
        if(GuideConfig == null){
            GuideConfig = new WebViewConfig();
        }
        GuideConfig.useDim(isUseDim);
        GuideConfig.useTitleBar(isUseTitle);
        GuideConfig.strokeColor(strokeColor);
        GuideConfig.useFloatingBackButton(isUseFloatBack);
        GuideConfig.useControllerBar(isUseController);
        GuideConfig.useProgressBar(isUseProgressBar);
        GuideConfig.useNotShowToday(isUseNotshow);
        showLog("setGameGuideViewConfiguration");
    }

    /**
     * Shared by the official and guild forum views.
     */
    public void setForumViewConfiguration(boolean isUseDim, boolean isUseTitle, String strokeColor,boolean isUseFloatBack,boolean isUseController,boolean isUseProgressBar,boolean isUseNotshow,boolean isUseRotaition){
        if(ForumConfig == null){
            ForumConfig = new WebViewConfig();
        }
        ForumConfig.useDim(isUseDim);
        ForumConfig.useTitleBar(isUseTitle);
        ForumConfig.strokeColor(strokeColor);
        ForumConfig.useFloatingBackButton(isUseFloatBack);
        ForumConfig.useControllerBar(isUseController);
        ForumConfig.useProgressBar(isUseProgressBar);
        ForumConfig.useNotShowToday(isUseNotshow);
        showLog("setForumViewConfiguration");
    }

    /**
     * Shared by the default, guest and link channel-connect views.
     */
    public void setChannelConnectConfiguration(boolean isUseDim, boolean isUseTitle, String strokeColor,boolean isUseFloatBack,boolean isUseController,boolean isUseProgressBar,boolean isUseNotshow,boolean isUseRotaition){
        if(ChannelConnectConfig == null){
            ChannelConnectConfig = new WebViewConfig();
        }
        ChannelConnectConfig.useDim(isUseDim);
        ChannelConnectConfig.useTitleBar(isUseTitle);
        ChannelConnectConfig.strokeColor(strokeColor);
        ChannelConnectConfig.useFloatingBackButton(isUseFloatBack);
        ChannelConnectConfig.useControllerBar(isUseController);
        ChannelConnectConfig.useProgressBar(isUseProgressBar);
        ChannelConnectConfig.useNotShowToday(isUseNotshow);
        showLog("setChannelConnectConfiguration");
    }

    /**
     * Static, so it can run before init. When the Facebook SDK is already initialized, it
     * activates app event logging for the application. Otherwise it only initializes the SDK, and
     * activation happens on a later call.
     */
    public static void facebookAppEventsLogger(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (FacebookSdk.isInitialized()) {
                Log.i("UE4", "facebookAppEventsLogger start");
                AppEventsLogger.activateApp(activity.getApplication(), "YOUR_FACEBOOK_APP_ID");
                Log.i("UE4", "facebookAppEventsLogger end");
            } else {
                FacebookSdk.sdkInitialize(activity.getBaseContext());
            }
        }
    }

    public static boolean getIsZalvovanSecurity() {
        return isZalvovanSecurity;
    }

    /**
     * Static route into getRemainTransactions for callers that do not hold the instance. It stays
     * silent until a successful init has published zalvovanUE4Plugin.
     */
    public static void callGetRemainTransactions() {
        if(zalvovanUE4Plugin != null) {
            zalvovanUE4Plugin.showLog("callGetRemainTransactions");
            zalvovanUE4Plugin.getRemainTransactions();
        }
    }

    /**
     * Shows the default channel-connect page on the UI thread, with ChannelConnectConfig when it
     * is set. Only a reward reaches native code; opened, closed and failed states are just logged.
     * An invalid activity is also only logged, with no native report.
     */
    public void showChannelConnectDefault(Activity activity) {
        showLog("call showChannelConnectDefault");

        if (checkActivity(activity) == true) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            WebView webView = WebView.contents(new ChannelConnect.Default());

                            // The configuration is read when the posted runnable runs, not when
                            // this method is called.
                            if(ChannelConnectConfig != null) {
                                webView.config(ChannelConnectConfig);
                            }
                            webView.listener(new OnWebViewEventListener() {
                                @Override
                                public void onEvent(WebViewState state, WebViewResult result) {
                                    switch (state) {
                                        case OPENED:
                                            showLog("onOpened ChannelConnectGuest");
                                            break;
                                        case CLOSED:
                                            showLog("onClosed ChannelConnectGuest");
                                            break;
                                        case FAILED:
                                            showLog("onFailed ChannelConnectGuest");
                                            break;
                                        case REWARDED:
                                            nativeRewardResult();
                                            break;
                                    }
                                }
                            });
                            webView.show();
                        }
                    }
            );
        }
        else {
                showLog("onFailed ChannelConnectDefault");
            }
    }

    /**
     * Same flow as showChannelConnectDefault for the guest page. Only the REWARDED state calls
     * native code.
     */
    public void showChannelConnectGuest(Activity activity) {
        showLog("call showChannelConnectGuest");

        if (checkActivity(activity) == true) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            WebView webView = WebView.contents(new ChannelConnect.Guest());

                            if(ChannelConnectConfig != null) {
                                webView.config(ChannelConnectConfig);
                            }
                            webView.listener(new OnWebViewEventListener() {
                                @Override
                                public void onEvent(WebViewState state, WebViewResult result) {
                                    switch (state) {
                                        case OPENED:
                                            showLog("onOpened ChannelConnectGuest");
                                            break;
                                        case CLOSED:
                                            showLog("onClosed ChannelConnectGuest");
                                            break;
                                        case FAILED:
                                            showLog("onFailed ChannelConnectGuest");
                                            break;
                                        case REWARDED:
                                            nativeRewardResult();
                                            break;
                                    }
                                }
                            });
                            webView.show();
                        }
                    }
            );
        }
        else {
            showLog("onFailed ChannelConnectGuest");
        }
    }

    /**
     * Same flow as showChannelConnectDefault for the link page. Only the REWARDED state calls
     * native code.
     */
    public void showChannelConnectLink(Activity activity) {
        showLog("call showChannelConnectLink");

        if (checkActivity(activity) == true) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            WebView webView = WebView.contents(new ChannelConnect.Link());

                            if(ChannelConnectConfig != null) {
                                webView.config(ChannelConnectConfig);
                            }
                            webView.listener(new OnWebViewEventListener() {
                                @Override
                                public void onEvent(WebViewState state, WebViewResult result) {
                                    switch (state) {
                                        case OPENED:
                                            showLog("onOpened ChannelConnectGuest");
                                            break;
                                        case CLOSED:
                                            showLog("onClosed ChannelConnectGuest");
                                            break;
                                        case FAILED:
                                            showLog("onFailed ChannelConnectGuest");
                                            break;
                                        case REWARDED:
                                            nativeRewardResult();
                                            break;
                                    }
                                }
                            });
                            webView.show();
                        }
                    }
            );
        }
        else {
            showLog("onFailed ChannelConnectLink");
        }
    }

    /**
     * Configures the SDK and creates the Zalvovan session.
     */
    public void init(Activity activity, String strGameCode, String strZone, boolean showLogcat, boolean isNetSecurity) {	
        // With an invalid activity nothing is configured and native code receives false. Each init
        // call therefore produces exactly one nativeInitResult, true only when the session was
        // created.
        if (checkActivity(activity) == true) {
            _activity = activity;
            // packegeName is static and written through this, so the latest init sets it for every
            // instance.
            this.packegeName = activity.getPackageName();
            this.isZalvovanSecurity = isNetSecurity;
            this.showLogcat = showLogcat;
			
			// Configuration is filled in before Session.createSession runs, so the session sees
			// this call's game code, zone and logging setting.
			Configuration.setGameCode(strGameCode);
            Configuration.setZone(strZone);

            // Zalvovan SDK logging follows showLogcat
            Configuration.setUseLog(showLogcat);

            showLog("activity.getPackageName() : " + packegeName);

            // initialize GPGS Play games sdk
            PlayGamesSdk.initialize(_activity.getApplicationContext());
    
            // PlayGamesSdk.initialize, just above, has to come before any PlayGames client use,
            // such as getPlayerProfile and the achievement and leaderboard methods.
            boolean isSuccess = Session.createSession(_activity);

            if (isSuccess == true) {
                // Published only on success, so after a failed init the static helpers still see
                // null or an earlier instance.
                zalvovanUE4Plugin = ZalvovanUE4Plugin.this;
                showLog("createSession Success : " + Configuration.getGameCode());

                // Listeners are registered only once a session exists. After a failed session
                // creation, none of these callbacks are wired.
                setChannelSignInListener();
                setTCPSessionListener();
                setDeepLinkListener();
                setRewardListener();
                setTermsOfServiceListener();

                final Handler handler = new Handler(Looper.getMainLooper());
                // Posted to the main looper, so PGS authentication runs on the main thread after
                // init has returned and sent its result.
                handler.post(() -> setViewForPopups());
            } else {
                showLog("createSession failed");
            }

            nativeInitResult(isSuccess);

        } else {
            showLog("createSession activity is null or finishing");
            nativeInitResult(false);
        }
    }

    public void init(Activity activity, String strZone, boolean showLogcat, boolean isNetSecurity) {
        // The four-argument form differs only in taking the game code from GAMECODE.
        init(activity, GAMECODE, strZone, showLogcat, isNetSecurity);
    }

    private native void nativeInitResult(boolean isSuccess);

    /**
     * Routes TCP session events by number. 1 goes to connected, 2 to disconnected, 3 to reconnect
     * causes, 6, 7 and 8 to the set, removed and fetched property handlers, and 9 and 10 to
     * maintenance start and end. Other numbers are ignored. The registration result is only
     * logged.
     */
    public void setTCPSessionListener() {
        boolean isSuccess = TCPSession.setTCPSessionExecuteListener(new TCPSession.TCPSessionExecuteListener() {
            @Override
            public void onReceived(int eventType, Map<String, Object> map) {
                switch (eventType) {
                    case 1:
                        tcpSessionConnected(map);
                        break;
                    case 2:
                        tcpSessionDisconnected(map);
                        break;
                    case 3:
                        tcpSessionReconnect(map);
                        break;
                    case 6:
                        tcpSessionSetProperties(map);
                        break;
                    case 7:
                        tcpSessionRemovedProperties(map);
                        break;
                    case 8:
                        tcpSessionGetProperties(map);
                        break;
                    case 9:
                        startMaintenance(map);
                        break;
                    case 10:
                        endMaintenance(map);
                        break;
                }
            }
        });

        if (isSuccess == true) {
            showLog("setTCPSessionListener regist complete");
        } else {
            showLog("Faile : input value is null");
        }
    }

    /**
     * Only the fact of the connection reaches native code. No data from the map is forwarded.
     */
    private void tcpSessionConnected(Map<String, Object> map) {
        String sessionID = (String)map.get("sessionID");

        showLog("TCPSession Connect Complete");
        nativeConnectWithUserDataSuccess();
    }
    private native void nativeConnectWithUserDataSuccess();

    /**
     * Native code learns of the disconnect through a callback with no arguments.
     */
    private void tcpSessionDisconnected(Map<String, Object> map) {
        showLog("TCPSession Disconnected");
        nativeTCPSessionDisConnectSuccess();
    }
    private native void nativeTCPSessionDisConnectSuccess();

    /**
     * Causes 1 to 9 and any other value each select only a log line. Native code is not called
     * here, so a failed connection reaches native code only as a missing
     * nativeConnectWithUserDataSuccess.
     */
    private void tcpSessionReconnect(Map<String, Object> map) {
        int cause = (int)map.get("cause");

        switch (cause) {
            case 1:
                showLog("Socket Connect Fail.");
                break;
            case 2:
                showLog("SIGN_IN Fail.");
                break;
            case 3:
                showLog("Faile : network offline.");
                break;
            case 4:
                showLog("Faile : need game configurations.");
                break;
            case 5:
                showLog("Faile : network error.");
                break;
            case 6:
                showLog("Faile : session manager value not include host or port information.");
                break;
            case 7:
                showLog("Faile : JSON_EXCEPTION");
                break;
            case 8:
                showLog("Faile : soket disconnected. network or session problem");
                break;
            case 9:
                showLog("Faile : try reconnect");
                break;
            default:
                showLog("Faile : unkown error");
                break;
        }
    }

    /**
     * On success, sends native code a JSON array of the reported properties under
     * SET_PROPERTIES_SUCCESS. Null entries and entries with a null or empty key are skipped: for
     * example, properties keyed a, empty and b give a two-element array. Failures send nothing;
     * code 65538 only adds the detail code to the log.
     */
    private void tcpSessionSetProperties(Map<String, Object> map) {
        Result result = (Result)map.get("result");

        if (result.isSuccess() == true) {
            int propertyCount = (int)map.get("propertyCount");
            List<TCPSession.Property> propertyList = (List<TCPSession.Property>)map.get("propertyList");

            JSONArray list = new JSONArray();

            for (int i = 0; i < propertyList.size(); i++) {
                TCPSession.Property property = propertyList.get(i);

                if (property == null || property.getKey() == null || property.getKey().length() <= 0) {
                    continue;
                }
                
                JSONObject item = property.toJSONObject();
                list.put(item);
            }

            nativePropertyResult("SET_PROPERTIES_SUCCESS", list.toString());
        } else {
            if (result.getCode() == 65538) {
                showLog("set properties failed(detailCode) : " + result.getDetailCode());
            }
        }
    }

    /**
     * Same filtering and failure handling as tcpSessionSetProperties, reported under
     * REMOVE_PROPERTIES_SUCCESS.
     */
    private void tcpSessionRemovedProperties(Map<String, Object> map) {
        Result result = (Result)map.get("result");

        if (result.isSuccess() == true) {
            int propertyCount = (int)map.get("propertyCount");
            List<TCPSession.Property> propertyList = (List<TCPSession.Property>)map.get("propertyList");

            JSONArray list = new JSONArray();

            for (int i = 0; i < propertyList.size(); i++) {
                TCPSession.Property property = propertyList.get(i);

                if (property == null || property.getKey() == null || property.getKey().length() <= 0) {
                    continue;
                }
                
                JSONObject item = property.toJSONObject();
                list.put(item);
            }

            nativePropertyResult("REMOVE_PROPERTIES_SUCCESS", list.toString());
        } else {
            if (result.getCode() == 65538) {
                showLog("remove properties failed(detailCode) : " + result.getDetailCode());
            }
        }
    }

    /**
     * Same filtering and failure handling, reported under GET_PROPERTIES_SUCCESS.
     */
    private void tcpSessionGetProperties(Map<String, Object> map) {
        Result result = (Result)map.get("result");

        if (result.isSuccess()) {
            List<TCPSession.Property> propertyList = (List<TCPSession.Property>)map.get("propertyList");

            JSONArray list = new JSONArray();

            for (int i = 0; i < propertyList.size(); i++) {
                TCPSession.Property property = propertyList.get(i);

                if (property == null || property.getKey() == null || property.getKey().length() <= 0) {
                    continue;
                }
                
                JSONObject item = property.toJSONObject();
                list.put(item);
            }

            nativePropertyResult("GET_PROPERTIES_SUCCESS", list.toString());
        } else {
            if (result.getCode() == 65538) {
                showLog("get properties failed(detailCode) : " + result.getDetailCode());
            }
        }
    }

    /**
     * One native entry point carries both property results and maintenance notices. The first
     * argument names the event; the second is a JSON array for property events or a service code
     * for maintenance.
     */
    private native void nativePropertyResult(String strKey, String strPropertiesJson);

    /**
     * Maintenance start and end reuse nativePropertyResult with the keys START_MAINTENANCE and
     * END_MAINTENANCE, and pass only serviceCode.
     */
    private void startMaintenance(Map<String, Object> map) {
        int maintenanceType = (int)map.get("maintenanceType");
        String serviceCode = (String)map.get("serviceCode");
        String message = (String)map.get("message");

        nativePropertyResult("START_MAINTENANCE", serviceCode);
    }

    /**
     * The service code is cast inline. A missing entry sends null as the second argument.
     */
    private void endMaintenance(Map<String, Object> map) {
        int maintenanceType = (int)map.get("maintenanceType");

        nativePropertyResult("END_MAINTENANCE", (String)map.get("serviceCode"));
    }

    /**
     * Asks TCPSession to connect with the given character and world, leaving out any ID that is
     * null or empty. The returned code is only logged. Native code hears of a connection only when
     * the listener's event 1 calls nativeConnectWithUserDataSuccess.
     */
    public void connectWithUserData(String strCharID, String strWorldID) {
        showLog("connectWithUserData(characterID) : " + strCharID);
        showLog("connectWithUserData(worldID) : " + strWorldID);

        Map<String, Object> parameter = new HashMap<>();
        if (TextUtils.isEmpty(strWorldID) == false) {
            parameter.put("worldID", strWorldID);
        }

        if (TextUtils.isEmpty(strCharID) == false) {
            parameter.put("characterID", strCharID);
        }

        int errorCode = TCPSession.execute(1, parameter);

        showLog("connectWithUserData : " + errorCode);

        // Per the log texts, negative codes are token or parameter problems, and 1 to 3 mean
        // accepted, already connected or already connecting. Any other value shows only in the raw
        // log line above.
        if (errorCode == -1) {
            showLog("connectWithUserData : gameToken not found");
        } else if (errorCode == -2) {
            showLog("connectWithUserData : worldID is invalid");
        } else if (errorCode == -3) {
            showLog("connectWithUserData : characterID is invalid");
        } else if (errorCode == 1) {
            showLog("connectWithUserData : Succes");
        } else if (errorCode == 2) {
            showLog("connectWithUserData : already connected");
        } else if (errorCode == 3) {
            showLog("connectWithUserData : already try to connect");
        }
    }


    /**
     * Requests a disconnect with an empty parameter map. Only codes 1 and 2 get their own log
     * line, and native code hears of the disconnect through the listener's event 2.
     */
    public void TCPSessionDisConnect() {
        int errorCode = TCPSession.execute(4, new HashMap<String, Object>());

        if (errorCode == 1) {
            showLog("TCPSessionDisConnect : execute success. will disconnect");
        } else if (errorCode == 2) {
            showLog("TCPSessionDisConnect : already disconnected");
        }
    }

    /**
     * Sends one key-only property. The return code only tells whether the request was accepted,
     * per the log texts; property results reach native code only through the TCP session listener.
     */
    public void setProperties(String strKey) {
        List<TCPSession.Property> propertyList = new ArrayList<>();
        propertyList.add(new TCPSession.KeyOnlyProperty(strKey));

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("propertyList", propertyList);

        int errorCode = TCPSession.execute(6, parameter);

        if (errorCode == -1) {
            showLog("setProperties : please call Session.signIn(): void");
        } else if (errorCode == -2) {
            showLog("setProperties : propertyList not found");
        } else if (errorCode == -3) {
            showLog("setProperties : valid propertyList not found");
        } else if (errorCode == 1) {
            showLog("setProperties : execute success");
        }
    }

    /**
     * Same request shape as setProperties, sent as a removal. The return code is handled the same
     * way.
     */
    public void removeProperties(String strKey) {
        List<TCPSession.Property> propertyList = new ArrayList<>();
        propertyList.add(new TCPSession.KeyOnlyProperty(strKey));

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("propertyList", propertyList);

        int errorCode = TCPSession.execute(7, parameter);

        if (errorCode == -1) {
            showLog("removeProperties : please call Session.signIn(): void");
        } else if (errorCode == -2) {
            showLog("removeProperties : propertyList not found");
        } else if (errorCode == -3) {
            showLog("removeProperties : valid propertyList not found");
        } else if (errorCode == 1) {
            showLog("removeProperties : execute success");
        }
    }

    /**
     * Requests all properties with an empty parameter map. Only codes -1 and 1 get their own log
     * line.
     */
    public void getProperties() {
        int errorCode = TCPSession.execute(8, new HashMap<String, Object>());

        if (errorCode == -1) {
            showLog("getProperties : please call Session.signIn(): void");
        } else if (errorCode == 1) {
            showLog("getProperties : execute success");
        }
    }

    /**
     * Picks a language by case-sensitive substring tests in a fixed order, and the first match
     * wins. en-US gives ENGLISH. zh-CN gives SIMPLIFIED_CHINESE, while zh-TW or zh gives
     * TRADITIONAL_CHINESE. es-ar gives ARABIC because ar is tested before es, whereas es-AR gives
     * SPANISH. An unmatched string such as xx gives KOREAN.
     */
    public void setLanguage(String strLanguage) {
        Configuration.Language language;

        if (strLanguage.contains("ko")) {
            language = Configuration.Language.KOREAN;
        } else if (strLanguage.contains("ja") || strLanguage.contains("jp")) {
            language = Configuration.Language.JAPANESE;
        } else if (strLanguage.contains("en")) {
            language = Configuration.Language.ENGLISH;
        } else if (strLanguage.contains("th")) {
            language = Configuration.Language.THAI;
        } else if (strLanguage.contains("zh")) {
            if (strLanguage.contains("CN")) {
                language = Configuration.Language.SIMPLIFIED_CHINESE;
            } else {
                language = Configuration.Language.TRADITIONAL_CHINESE;
            }
        } else if (strLanguage.contains("tr")) {
            language = Configuration.Language.TURKISH;
        } else if (strLanguage.contains("ar")) {
            language = Configuration.Language.ARABIC;
        } else if (strLanguage.contains("fr")) {
            language = Configuration.Language.FRENCH;
        } else if (strLanguage.contains("it")) {
            language = Configuration.Language.ITALIAN;
        } else if (strLanguage.contains("de")) {
            language = Configuration.Language.GERMAN;
        } else if (strLanguage.contains("es")) {
            language = Configuration.Language.SPANISH;
        } else if (strLanguage.contains("pt")) {
            language = Configuration.Language.PORTUGUESE;
        } else if (strLanguage.contains("id")){
            language = Configuration.Language.INDONESIAN;
        }
        else if (strLanguage.contains("ru")){
            language = Configuration.Language.RUSSIAN;
        }
        else {
            language = Configuration.Language.KOREAN;
        }
        // The chosen language's value and its locale's country are logged before the language is
        // applied.
        showLog("setLanguage : " + language.getValue());
        showLog("setLanguage : " + language.getLocale().getCountry());

        Configuration.setLanguage(language);
    }

    /**
     * Shows the terms dialog on the UI thread and reports opened, closed or failed through
     * nativeViewTermResult. An invalid activity reports failed at once. Closing with result code 0
     * and no agreement map returns early, so native code never receives closed in that case.
     */
    public void openTerm(Activity activity) {
        showLog("Called openTerm");
        if (checkActivity(activity) == true) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            TermsOfService.show(new TermsListener() {
                                @Override
                                public void onOpened() {
                                    String EventState = "opened";
                                    nativeViewTermResult(EventState);
                                    showLog("openTerm : opened");
                                }

                                @Override
                                public void onClosed(int resultCode, String resultMessage, Map<String, Boolean> agreementMap) {
                                    showLog("openTerm : closed - resultCode:" + resultCode);
                                    String EventState = "closed";

                                    /* apply the push notification agreement */
                                    if(resultCode == 0 && agreementMap != null) {
                                        // Only this key is read. A map without it leaves the push
                                        // setting untouched. A true or false value becomes the
                                        // initial push allowance, with the other two arguments
                                        // passed as null.
                                        Boolean isPushTermsAgreed = agreementMap.get("game_news_and_offers_ko");

                                        if(isPushTermsAgreed == null) {
                                            showLog("openTerm : closed - isPushTermsAgreed == null");
                                        }
                                        else {
                                            showLog("openTerm : closed - isPushTermsAgreed != null");
                                            TermsOfService.setInitialPushAllow(isPushTermsAgreed, null, null);
                                        }
                                    }
                                    else if(resultCode == 0 && agreementMap == null) {
                                        showLog("openTerm : closed - agreementMap == null");
                                        return;
                                    }

                                    // The Facebook SDK is fully initialized and its event
                                    // collection enabled only here, after the terms close. A
                                    // non-zero result code skips the agreement step but still
                                    // reaches this block.
                                    FacebookSdk.setAutoInitEnabled(true);
                                    FacebookSdk.fullyInitialize();
                                    FacebookSdk.setAutoLogAppEventsEnabled(true);
                                    FacebookSdk.setAdvertiserIDCollectionEnabled(true);

                                    nativeViewTermResult(EventState);
                                    showLog("openTerm : closed");
                                }

                                @Override
                                public void onFailed(int resultCode, String description, Object obj) {
                                    String EventState = "failed";
                                    nativeViewTermResult(EventState);
                                    showLog("openTerm : failed");
                                }
                            });
                        }
                    }
            );
        } else {
            String EventState = "failed";
            nativeViewTermResult(EventState);

            showLog("openTerm : failed");
        }
    }
    private native void nativeViewTermResult(String status);

    /**
     * Shows the COPPA terms on the UI thread. On close, getCoppaStatus sends the status before the
     * closed event, so native code already has the status when it handles closed. An invalid
     * activity reports nothing.
     */
    public void openTermCOPPA(Activity activity) {
        showLog("Called openTermCOPPA");
        if(checkActivity(activity) == true) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TermsOfService.show(TermsOfService.COPPA, new TermsOfServiceEventListener() {
                        @Override
                        public void onEvent(TermsOfServiceState state) {
                            switch (state) {
                                case OPENED:
                                    showLog("openTermCOPPA : OPENED");
                                    nativeopenTermCOPPA("opened");
                                    break;
                                case CLOSED:
                                    showLog("openTermCOPPA : CLOSED");
                                    getCoppaStatus();
                                    nativeopenTermCOPPA("closed");
                                    break;
                                case FAILED:
                                    showLog("openTermCOPPA : FAILED");
                                    nativeopenTermCOPPA("failed");
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }
    private native void nativeopenTermCOPPA(String status);

    /**
     * Reads the current status synchronously from TermsOfService and forwards the integer
     * unchanged.
     */
    private void getCoppaStatus() {
        int coppaStatus = TermsOfService.getCoppaStatus();
        showLog("getCoppaStatus : coppaStatus" + coppaStatus);
        nativeGetCoppaStatus(coppaStatus);
    }
    private native void nativeGetCoppaStatus(int status);

    /**
     * Stores the activity and signs in the current session. Success sends the SDK message. Most
     * failure codes report the SDK message and return at once. The codes that fall through reach
     * the detail-code check, which sends either a fixed text or the SDK message. An invalid
     * activity reports nothing.
     */
    public void signIn(Activity activity) {
        if (checkActivity(activity) == true) {
            _activity = activity;
            Session.getInstance().signIn(new Session.SignInListener() {
                @Override
                public void onSignIn(Result result) {
                    if (result.isSuccess()) {
                        showLog("SignIn success : " + result.getMessage());
                        nativeSignInResult(true, result.getMessage());
                    }
                    else {
                        showLog( "signIn failure." );
                        // only 65538 and JSON parsing failures go on to the detail code check below
                        switch (result.getCode()) {
                            case 65538: {
                                break;
                            }

                            case 65539: {
                                showLog( "SignIn fail : NETWORK_UNAVAILABLE" );
                                nativeSignInResult(false, result.getMessage());
                                return;
                            }

                            case 65540: {
                                showLog( "SignIn fail : TIMEOUT" );
                                nativeSignInResult(false, result.getMessage());
                                return;
                            }

                            case 196614: {
                                showLog( "SignIn fail : IN_PROGRESS" );
                                nativeSignInResult(false, result.getMessage());
                                return;
                            }

                            case 196613: {
                                showLog( "SignIn fail : JSON_PARSING_FAIL" );
                                nativeSignInResult(false, result.getMessage());
                                break;
                            }

                            case -101104: {
                                showLog( "SignIn fail : DETAIL_PLAYERID_MOVED" );
                                nativeSignInResult(false, result.getMessage());
                                return;
                            }

                            default: {
                                showLog( "SignIn fail : default" );
                                nativeSignInResult(false, result.getMessage());
                                return;
                            }

                        }

                        if (result.getDetailCode() == 1009)        // sign-in blocked: account deletion pending
                        {
                            showLog("SignIn fail : SIGNIN_BLOCK_ACCOUNT_DELETE");
                            nativeSignInResult(false, "SIGNIN_BLOCK_ACCOUNT_DELETE");
                        }
                        else {
                            showLog("SignIn fail : SERVICE");
                            nativeSignInResult(false, result.getMessage());
                        }
                    }
                }
            });
        }
    }
    private native void nativeSignInResult(boolean isSuccess, String msg);

    /**
     * Registered by init. Forwards every channel sign-in outcome with its channel name, including
     * ones this class did not start.
     */
    private void setChannelSignInListener() {
        Session.getInstance().setChannelSignInListener(new Session.ChannelSignInListener() {
            @Override
            public void onChannelSignIn(Result result, String channelName) {
                if (result.isSuccess()) {
                    showLog("channelSignIn Success");
                    nativeChannelSignInResult(true, channelName);
                }
                else
                {
                    showLog("channelSignIn Fail");
                    nativeChannelSignInResult(false, channelName);
                }
            }
        });
    }

    private native void nativeChannelSignInResult(boolean isSuccess, String channelName);

    /**
     * Loads the current Play Games player.
     */
    public void getPlayerProfile(Activity activity) {
        // Loads the current player asynchronously, without an activity check. The result is only
        // logged and nothing reaches native code.
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(
                new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if( task.isSuccessful()) {
                            Player player = task.getResult();
                            showLog( "call getPlayerProfile success");
                        }
                        else {
                            showLog( "call getPlayerProfile failed");
                        }
                    }
                });
    }

    // PGS authentication
    private void pgsAuthenticate() {
        showLog("call pgsAuthenticate");

        // Runs once per successful init through setViewForPopups. Success and failure are only
        // logged.
        PGS.authenticate(new PGS.AuthenticateListener() {
            @Override
            public void onAuthenticated(Result result) {
                if (result.isSuccess()) {
                    showLog("call pgsAuthenticate success");
                }
                else {
                    showLog("call pgsAuthenticate failed:" + result.toString());
                }
            }
        });
    }

    private void setViewForPopups() {
        // Runs from the main-looper post in init. The stored activity is checked again because it
        // may have started finishing in the meantime.
        if(checkActivity(_activity) == true) {
            showLog("call setViewForPopups");
            pgsAuthenticate();
        }
    }

    /**
     * Connects the session to a login channel; on a conflict the options are passed to the native side.
     * */
    public void connectToChannel(String channelName) {
        showLog("call connectToChannel : " + channelName);

        // On success, an empty message is reported and signIn runs at once with the stored
        // activity, so a new channel connection is followed by a fresh nativeSignInResult. For
        // codes 327683 and 327682, the options are kept and sent as a JSON array of {type, pid}
        // objects with an empty channel name. Any other code reports the result text as a failure.
        Session.getInstance().connectToChannel(channelName, new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
                // The list size is logged before the result is checked.
                showLog("channelConnectOptionList count : " + channelConnectOptionList.size());

                if( result.isSuccess() ) {
                    showLog("connectToChannel success");
                    nativeConnectToChannelResult(true, "");
                    signIn(_activity);
                } else if( (327683 == result.getCode() ) || (327682 == result.getCode() ) ){
                    // keep the options until the user picks one
                    saveChannelConnectOptionList = channelConnectOptionList;

                    JSONArray list = new JSONArray();
                    for (int i = 0; i < channelConnectOptionList.size(); i++)
                    {
                        try
                        {
                            JSONObject item = new JSONObject();
                            // type is the option type's numeric value and pid its player ID.
                            // Native code later answers with one of these type numbers through
                            // selectChannelConnectOption.
                            item.put("type", (channelConnectOptionList.get(i).getType().getValue()));
                            item.put("pid", (channelConnectOptionList.get(i).getPlayerID()));
                            list.put(item);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    nativeSelectChannelConnectOptionException(list.toString(), "");

                } else {
                    showLog("failed : " + result.toString());
                    nativeConnectToChannelResult(false, result.toString());
                }
            }
        });
    }

    private native void nativeSelectChannelConnectOptionException(String strChannelList, String strChannelName);

    /**
     * Applies the option the user chose: 0 cancel, 2 load the channel's player, 3 create a new connection.
     * */
    public void selectChannelConnectOption(final int _type) {
        // With no saved options, reports failure at once. If several options share the requested
        // type, the last one wins. Any other number, or a type missing from the list, leaves the
        // option null, and that null is what goes to the SDK.
        showLog("call selectChannelConnectOption");

        Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener = new Session.SelectChannelConnectOptionListener() {
            @Override
            public void onSelect(Result result) {
                if(result.isSuccess()) {
                    showLog("selectChannelConnectOption success");
                    nativeSelectChannelConnectOptionResult(true, _type);

                } else {
                    showLog("selectChannelConnectOption fail");

                    if(checkActivity(_activity) == true) {
                        // On failure the SDK result text is also shown as a short toast when the
                        // stored activity is still valid.
                        Toast.makeText(_activity.getApplicationContext(), result.toString(), Toast.LENGTH_SHORT).show();
                    }

                    nativeSelectChannelConnectOptionResult(false, _type);
                }
            }
        };

        Session.ChannelConnectOption channelConnectOption = null;

        if(saveChannelConnectOptionList == null  || saveChannelConnectOptionList.size() <= 0)
        {
            showLog("saveChannelConnectOptionList is null or saveChannelConnectOptionList size 0");
            nativeSelectChannelConnectOptionResult(false, _type);
            return;

        }

        switch ( _type)
        {
            case 0:
            {
                for ( int i = 0 ; i < saveChannelConnectOptionList.size() ; ++i )
                {
                    if( saveChannelConnectOptionList.get(i).getType() == Session.ChannelConnectOptionType.Cancel )
                    {
                        channelConnectOption = saveChannelConnectOptionList.get(i);
                    }
                }
                break;
            }
            case 3:
            {
                for ( int i = 0 ; i < saveChannelConnectOptionList.size() ; ++i )
                {
                    if( saveChannelConnectOptionList.get(i).getType() == Session.ChannelConnectOptionType.CreateChannelConnection )
                    {
                        channelConnectOption = saveChannelConnectOptionList.get(i);
                    }
                }
                break;
            }
            case 2:
            {
                for ( int i = 0 ; i < saveChannelConnectOptionList.size() ; ++i )
                {
                    if( saveChannelConnectOptionList.get(i).getType() == Session.ChannelConnectOptionType.LoadChannelConnection )
                    {
                        channelConnectOption = saveChannelConnectOptionList.get(i);
                    }
                }
                break;
            }

        }

        Session.getInstance().selectChannelConnectOption(channelConnectOption, selectChannelConnectOptionListener);
    }

    private native void nativeSelectChannelConnectOptionResult(boolean isSuccess, int type);
    private native void nativeConnectToChannelResult(boolean isSuccess, String strMsg);

    /**
     * Static disconnect of the GooglePlus channel. Success is reported through the published
     * instance's nativeLogoutComplete; failure is only logged.
     */
    public static void GoogleAPILogout() {
        Log.i("UE4", "GoogleAPILogout");
        Session.getInstance().disconnectFromChannel("GooglePlus", new Session.DisconnectFromChannelListener() {
                @Override
                 public void onDisconnect(Result result) {
                     if (result.isSuccess()) {
                         zalvovanUE4Plugin.nativeLogoutComplete("GooglePlus");
                     }
                    else {
                         Log.i("UE4", "Disconnect From channel fail : " + result);
                     }
                 }
             }
        );
    }

    public void logOut(final String strLinked) {

        showLog("DisconnectFromChannel : " + strLinked);
        // The given channel name is passed through unchanged and echoed back to native code on
        // success.
        DisconnectFromChannel(strLinked);
    }

    private void DisconnectFromChannel(final String strLinked) {
        // Same pattern as GoogleAPILogout for any channel. Failures send nothing to native code.
        Session.getInstance().disconnectFromChannel(strLinked, new Session.DisconnectFromChannelListener() {
                    @Override
                    public void onDisconnect(Result result) {
                        if(result.isSuccess()) {
                            nativeLogoutComplete(strLinked);
                        }
                        else {
                            showLog("Disconnect From channel fail : " + result);
                        }
                    }
                }
        );
    }

    /**
     * Game review
     */
    public void showGameReviewView(Activity activity) {
        showLog("call showGameReviewView");

        // isShowGameReview is cleared before posting and restored by whichever callback comes
        // first, including onOpened. It therefore blocks a second request only until the view
        // reports opening. A blocked request, or one with an invalid activity, reports failed.
        if (checkActivity(activity) == true && isShowGameReview) {
            isShowGameReview = false;

            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            UIView.show(GameReview.GAME_REVIEW, new UIView.UIViewListener() {
                                @Override
                                public void onOpened() {
                                    showLog("onOpened GameReviewView");
                                    isShowGameReview = true;
                                    nativeShowGameReviewView("opened");
                                }
                                @Override
                                public void onClosed() {
                                    showLog("onClosed GameReviewView");
                                    isShowGameReview = true;
                                    nativeShowGameReviewView("closed");
                                }
                                @Override
                                public void onFailed() {
                                    showLog("onFailed GameReviewView");
                                    isShowGameReview = true;
                                    nativeShowGameReviewView("failed");
                                }
                                @Override
                                public void onRewarded() {
                                    showLog("onRewarded GameReviewView");
                                    isShowGameReview = true;
                                    nativeShowGameReviewView("rewarded");
                                    // A reward reports rewarded for this view and also fires the
                                    // shared nativeRewardResult.
                                    nativeRewardResult();
                                }
                            });
                        }
                    }
            );
        }
        else {
            showLog("onFailed GameReviewView");
            nativeShowGameReviewView("failed");
        }
    }

    private native void nativeShowGameReviewView(String status);

    /**
     * Exit popup
     */
    public void showExit(Activity activity) {
        // Only closing the exit popup reaches native code, through nativeExitGameCallback. Opening
        // and failure are logged, and a reward goes to nativeRewardResult.
        showLog("call showExit");

        if (checkActivity(activity) == true) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            UIView.show(Exit.EXIT, new UIView.UIViewListener() {
                                @Override
                                public void onOpened() {
                                    showLog("onOpened Exit");
                                }
                                @Override
                                public void onClosed() {
                                    showLog("onClosed Exit");
                                    nativeExitGameCallback();
                                }
                                @Override
                                public void onFailed() {
                                    showLog("onFailed Exit");
                                }
                                @Override
                                public void onRewarded() {
                                    showLog("onRewarded Exit");
                                    nativeRewardResult();
                                }
                            });
                        }
                    }
            );
        }
        else {
            showLog("onFailed Exit");
        }
    }

    private native void nativeExitGameCallback();

    /**
     * Reads the token synchronously and sends it to native code. With a null session it shows a
     * toast instead and sends nothing.
     */
    public void getGameToken() {
        showLog("call getGameToken");

        Session netSession = Session.getInstance();
        if(netSession != null) {
          String testToken = netSession.getGameToken();
          showLog("getGameToken Test : "+testToken);
          String gameToken = netSession.getGameToken();
      
          nativeGetGameToekn(gameToken);
        }
        else {
            if(checkActivity(_activity) == true) {
                Toast.makeText(_activity.getApplicationContext(), "zalvovan sdk session is null", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private native void nativeGetGameToekn(String gameToken);

    /**
     * Same pattern as getGameToken, for the country code.
     */
    public void getCountryCode() {
        showLog("call getCountryCode");

        Session netSession = Session.getInstance();
        if(netSession != null) {
           String countryCode = netSession.getCountryCode();
           nativeGetCountryCode(countryCode);
            showLog("countryCode : " + countryCode);
        } else {
            if(checkActivity(_activity) == true) {
                Toast.makeText(_activity.getApplicationContext(), "zalvovan sdk session is null", Toast.LENGTH_SHORT).show();
            }
        }

    }
    private native void nativeGetCountryCode(String countryCode);
    /**
     * Same lookup pattern, but a null session is only logged, with no toast.
     */
    public void getPlayerID() {
        showLog("call getPlayerID");

        Session netSession = Session.getInstance();
        if(netSession != null) {
            String playerID = netSession.getPlayerID();
            nativeGetPlayerId(playerID);
            showLog("playerID : " + playerID);
        } else {
            showLog("Session is null");
        }
    }
    private native void nativeGetPlayerId(String pid);

    /**
     * Same lookup as getPlayerID, reported through its own native entry point so native code can
     * tell this query apart from getPlayerID.
     */
    public void InitGetPlayerID() {
        showLog("call InitGetPlayerID");

        Session netSession = Session.getInstance();
        if(netSession != null) {
            String playerID = netSession.getPlayerID();
            nativeInitGetPlayerId(playerID);
            showLog("InitplayerID : " + playerID);
        } else {
            showLog("Session is null");
        }
    }
    private native void nativeInitGetPlayerId(String pid);    
    
    /**
     * Forwards to native code whatever the session returns for the given linked type.
     */
    public void getChannelID(final String strLinkedType) {
        showLog("call getChannelID");
        String channelID = Session.getInstance().getChannelID(strLinkedType);
        showLog("channelID : "+channelID);

        nativeGetChannelID(channelID);
    }
    private native void nativeGetChannelID(String channelID);

    /**
     * Reads the region synchronously and forwards it.
     */
    public void getRegion() {
        showLog("call getRegion");

        String region = Session.getInstance().getRegion();
        showLog("Region : "+region);

        nativeGetRegion(region);
    }
    private native void nativeGetRegion(String region);

    public void getJoinedCountryCode()
    {
        // Reads the joined country code synchronously and forwards it.
        showLog("call getJoinedCountryCode");

        String  joinedCountryCode = Session.getInstance().getJoinedCountryCode();
        showLog("JoinedCountryCode : " + joinedCountryCode);

        nativeGetJoinedCountryCode(joinedCountryCode);
    }
    
    private native void nativeGetJoinedCountryCode(String joinedCountryCode);

    public void ResetSession() {
        showLog("call ResetSession");

        // Delegates to the session. No result is reported to native code.
        Session.getInstance().resetSession();
    }

    /**
     * Parses the session's channel JSON and makes one native call per linked channel, in the order
     * Facebook, GooglePlus, PGS, Twitter, Email. The keys google and mailUser become GooglePlus
     * and Email. If facebook, google and twitter are all empty, a single guest call with two empty
     * strings is made and nothing else; for example, a JSON with only a PGS entry gives just the
     * guest call.
     */
    public void getConnectedChannelsByAuthServer() {
        showLog("call getConnectedChannelsByAuthServer");

        String LinkedChannles = Session.getInstance().getConnectedChannelsByAuthServer();

        JSONObject json;
        try {
            json = new JSONObject(LinkedChannles);

            // optString returns an empty string for a missing key, so the length checks below
            // treat absent channels as unlinked.
            String strFacebookID = json.optString("facebook");
            String strGoogleID = json.optString("google");
            String strTwitterID = json.optString("twitter");
            String strPGSID = json.optString("PGS");
            String strEmailID = json.optString("mailUser");


            showLog("facebookChannelID : "+strFacebookID);
            showLog("googleChannelID : "+strGoogleID);
            showLog("twitterChannelID : "+strTwitterID);
            showLog("PGSChannelID : "+strPGSID);
            showLog("emailChannelID : "+strEmailID);

            if ( strFacebookID.length() < 1 && strGoogleID.length() < 1 && strTwitterID.length() < 1 ) {
                showLog("getConnectedChannelsByAuthServer Guest");
                nativeGetConnectedChannelsByAuthServer("","");
            }
            else {
                if (strFacebookID != null && strFacebookID.length() > 0 ) {
                    showLog("getConnectedChannelsByAuthServer Facebook");
                    nativeGetConnectedChannelsByAuthServer("Facebook",strFacebookID);
                }

                if (strGoogleID != null && strGoogleID.length() > 0 ) {
                    showLog("getConnectedChannelsByAuthServer GooglePlus");
                    nativeGetConnectedChannelsByAuthServer("GooglePlus",strGoogleID);
                }

                if(strPGSID != null && strPGSID.length() > 0 ) {
                    showLog("getConnectedChannelsByAuthServer PGS");
                    nativeGetConnectedChannelsByAuthServer("PGS",strPGSID);
                }

                if (strTwitterID != null && strTwitterID.length() > 0 ) {
                    showLog("getConnectedChannelsByAuthServer Twitter");
                    nativeGetConnectedChannelsByAuthServer("Twitter",strTwitterID);
                }

                if (strEmailID != null && strEmailID.length() > 0 ) {
                    showLog("getConnectedChannelsByAuthServer Email");
                    nativeGetConnectedChannelsByAuthServer("Email",strEmailID);
                }
            }
        } catch (JSONException e) {
            // A parse failure is printed and no native call is made.
            e.printStackTrace();
        }

    }
    private native void nativeGetConnectedChannelsByAuthServer(String strOAuthChannel, String strOAuthID);

    /**
     * Flattens the JSON into string values with getString, so numbers and nested objects arrive as
     * text. It then adds Now with the device's local time in yyyy-MM-dd HH:mm:ss, replacing any
     * Now key from the input. Invalid JSON throws JSONException to the caller before anything is
     * sent; null or empty JSON sends only Now.
     */
    public void sendGameLog(int id, int subID, String type, String strJson) throws JSONException {
        showLog("call sendGameLog : logId(" + id + ") / logDetailId(" + subID + ") / pcSeq(" + type + ") / valueString(" + strJson + ")");

        Map<String, Object> value = new HashMap<>();

        if (strJson != null && strJson.length() > 0) {
            JSONObject json = new JSONObject(strJson);
            Iterator<String> iterator = json.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                value.put(key, json.getString(key));
            }
        }

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = dateformat.format(Calendar.getInstance().getTime());
        value.put("Now", now);

        // This is the SDK's Log class, not android.util.Log, and it sends the log rather than
        // printing it.
        Log.sendGameLog(id, subID, type, value);
    }

    /**
     * Every update notification triggers a fresh element fetch whose result goes to
     * nativeGetChangeCommonLogResult. This keeps pushed updates on a different native callback
     * from explicit getElements requests.
     */
    public void setCommonLogEventListener() {
        showLog("call setCommonLogEventListener");

        commonLogEventListener = new CommonLog.CommonLogEventListener() {
            @Override
            public void onUpdated() {
                Log.d(TAG, "Updated Elements");
                getChangeElements();
            }
        };

        CommonLog.setCommonLogEventListener(commonLogEventListener);
    }

    /**
     * Called only from the update listener. The elements string is forwarded as received.
     */
    private void getChangeElements() {
        showLog("call getChangeElements");
        CommonLog.getElements(new CommonLog.ElementListener() {
            @Override
            public void onGetElements(String elements) {
                Log.d(TAG, "elements: " + elements);

                nativeGetChangeCommonLogResult(elements);
            }
        });
    }
    private native void nativeGetChangeCommonLogResult(String elements);

    /**
     * Explicit fetch, answered through nativeGetCommonLogResult rather than the change callback.
     */
    public void getElements() {
        showLog("call getElements");

        CommonLog.getElements(new CommonLog.ElementListener() {
            @Override
            public void onGetElements(String elements) {
                Log.d(TAG, "elements: " + elements);

                nativeGetCommonLogResult(elements);
            }
        });
    }
    private native void nativeGetCommonLogResult(String elements);

    /**
     * The four public promotion entry points only choose the Contents. The views are built and
     * shown on the calling thread rather than posted with runOnUiThread like most views here.
     */
    public void showPromotionMain(Activity activity) {
        showPromotionViewMain(new Promotion.Main());
    }
    public void showPromotionEvent(Activity activity) {
        showPromotionViewEvent(new Promotion.Event());
    }
    public void showPromotionETC(Activity activity) {
        showPromotionViewEtc(new Promotion.Etc());
    }
    /**
     * LocationType goes straight to the Promotion constructor.
     */
    public void showPromotionWithLocation(Activity activity, int LocationType) {
        showPromotionViewWithLocation(new Promotion(LocationType));
    }
    /**
     * Builds the same content as showPromotionWithLocation, so its events arrive on
     * nativeShowPromotionWithLocation.
     */
    public void showFakeAD(Activity activity, int LocationType) {
        showPromotionViewWithLocation(new Promotion(LocationType));
    }
    /**
     * Applies PromotionConfig when set and maps each state to a status string for
     * nativeShowPromotionMain. Rewarded also fires nativeRewardResult. A failure with result code
     * -6509005 adds only a log line; native code sees plain failed either way.
     */
    private void showPromotionViewMain(final Contents contents) {
        WebView webView = WebView.contents(contents);

        if(PromotionConfig != null) {
            webView.config(PromotionConfig);
        }

        webView.listener(new OnWebViewEventListener() {
            @Override
            public void onEvent(WebViewState state, WebViewResult result) {
                final int nResultCode = result.getResultCode();

                switch (state) {
                    case OPENED:
                        showLog("onOpened PromotionViewMain");
                        nativeShowPromotionMain("opened");
                        break;
                    case CLOSED:
                        showLog("onClosed PromotionViewMain");
                        nativeShowPromotionMain("closed");
                        break;
                    case REWARDED:
                        showLog("onRewarded PromotionViewMain");
                        nativeShowPromotionMain("rewarded");
                        nativeRewardResult();
                        break;
                    case FAILED:
                        showLog("onFailed PromotionViewMain");
                        nativeShowPromotionMain("failed");
                        if(nResultCode == -6509005) {
                            showLog("onFailed PromotionViewMain resultCode == -6509005");
                        }
                        break;
                }
            }
        }).show();
    }
    private native void nativeShowPromotionMain(String status);

    /**
     * Same flow as showPromotionViewMain, reporting through nativeShowPromotionEvent.
     */
    private void showPromotionViewEvent(final Contents contents) {
        WebView webView = WebView.contents(contents);

        if(PromotionConfig != null) {
            webView.config(PromotionConfig);
        }

        webView.listener(new OnWebViewEventListener() {
            @Override
            public void onEvent(WebViewState state, WebViewResult result) {
                final int nResultCode = result.getResultCode();

                switch (state) {
                    case OPENED:
                        showLog("onOpened PromotionViewEvent");
                        nativeShowPromotionEvent("opened");
                        break;
                    case CLOSED:
                        showLog("onClosed PromotionViewEvent");
                        nativeShowPromotionEvent("closed");
                        break;
                    case REWARDED:
                        showLog("onRewarded PromotionViewEvent");
                        nativeShowPromotionEvent("rewarded");
                        nativeRewardResult();
                        break;
                    case FAILED:
                        showLog("onFailed PromotionViewEvent");
                        nativeShowPromotionEvent("failed");
                        if(nResultCode == -6509005) {
                            showLog("onFailed PromotionViewEvent resultCode == -6509005");
                        }
                        break;
                }
            }
        }).show();
    }
    private native void nativeShowPromotionEvent(String status);

    /**
     * Same flow as showPromotionViewMain, reporting through nativeShowPromotionETC.
     */
    private void showPromotionViewEtc(final Contents contents) {
        WebView webView = WebView.contents(contents);

        if(PromotionConfig != null) {
            webView.config(PromotionConfig);
        }

        webView.listener(new OnWebViewEventListener() {
            @Override
            public void onEvent(WebViewState state, WebViewResult result) {
                final int nResultCode = result.getResultCode();

                switch (state) {
                    case OPENED:
                        showLog("onOpened PromotionViewEtc");
                        nativeShowPromotionETC("opened");
                        break;
                    case CLOSED:
                        showLog("onClosed PromotionViewEtc");
                        nativeShowPromotionETC("closed");
                        break;
                    case REWARDED:
                        showLog("onRewarded PromotionViewEtc");
                        nativeShowPromotionETC("rewarded");
                        nativeRewardResult();
                        break;
                    case FAILED:
                        showLog("onFailed PromotionViewEtc");
                        nativeShowPromotionETC("failed");
                        if(nResultCode == -6509005) {
                            showLog("onFailed PromotionViewEtc resultCode == -6509005");
                        }
                        break;
                }
            }
        }).show();
    }
    private native void nativeShowPromotionETC(String status);

    /**
     * Same flow as showPromotionViewMain, reporting through nativeShowPromotionWithLocation for
     * both the location and the FakeAD entry points.
     */
    private void showPromotionViewWithLocation(final Contents contents) {
        WebView webView = WebView.contents(contents);

        if(PromotionConfig != null) {
            webView.config(PromotionConfig);
        }

        webView.listener(new OnWebViewEventListener() {
            @Override
            public void onEvent(WebViewState state, WebViewResult result) {
                final int nResultCode = result.getResultCode();

                switch (state) {
                    case OPENED:
                        showLog("onOpened PromotionViewWithLocation");
                        nativeShowPromotionWithLocation("opened");
                        break;
                    case CLOSED:
                        showLog("onClosed PromotionViewWithLocation");
                        nativeShowPromotionWithLocation("closed");
                        break;
                    case REWARDED:
                        showLog("onRewarded PromotionViewWithLocation");
                        nativeShowPromotionWithLocation("rewarded");
                        nativeRewardResult();
                        break;
                    case FAILED:
                        showLog("onFailed PromotionViewWithLocation");
                        nativeShowPromotionWithLocation("failed");
                        if(nResultCode == -6509005) {
                            showLog("onFailed PromotionViewWithLocation resultCode == -6509005");
                        }
                        break;
                }
            }
        }).show();
    }
    private native void nativeShowPromotionWithLocation(String status);

    public void setCharacterID(String characterID) {
        showLog("call setCharacterID("+characterID+")");
        // Sets the character on the SDK profile. No result is reported back.
        Profile.setCharacterID(characterID);
    }

    public void setWorldID(String worldID) {
        showLog("call setWorldID("+worldID+")");
        // Skipped silently when no session exists.
        Session session = Session.getInstance();
        if(session != null){
            session.setWorld(worldID);
        }
    }

    public void setTag(String tag) {
        showLog("call setTag("+tag+")");
        // Both setTag overloads report only success or failure, through the same
        // nativeSetTagResult.
        Profile.setTag(tag, new Profile.SetTagListener() {
            @Override
            public void onReceived(Result result) {
                if(result.isSuccess()){
                    nativeSetTagResult(true);
                }else{
                    nativeSetTagResult(false);
                }
            }
        });
    }

    public void setTag(String groupId, String tag) {
        showLog("call setTag("+groupId+" / "+ tag +")");
        // The SDK call takes the tag before the group ID, the reverse of this method's parameter
        // order.
        Profile.setTag(tag, groupId,new Profile.SetTagListener() {
            @Override
            public void onReceived(Result result) {
                if(result.isSuccess()){
                    nativeSetTagResult(true);
                }else{
                    nativeSetTagResult(false);
                }
            }
        });
    }

    private native void nativeSetTagResult(boolean result);

    public void requestMyTag() {
        showLog("call requestMyTag");
        // On success the tags are sent as an array of {tag} objects, for example two tags a and b
        // give [{tag: a}, {tag: b}], and an empty list gives []. Failure calls
        // nativeRequestMyTagFail.
        Profile.requestMyTag(new Profile.RequestMyTagListener() {
            @Override
            public void onReceived(Result result, List<String> list) {
                if(result.isSuccess()){

                    JSONArray jsonArray = new JSONArray();
                    for(int i = 0; i < list.size(); i++){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("tag", list.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                    nativeRequestMyTag(jsonArray.toString());
                }else{
                    nativeRequestMyTagFail();
                }
            }
        });
    }

    public void requestMyTag(String groupID) {
        showLog("call requestMyTag("+groupID+")");
        // Same result handling as the overload without a group, with the query limited to groupID.
        Profile.requestMyTag(groupID,new Profile.RequestMyTagListener() {
            @Override
            public void onReceived(Result result, List<String> list) {
                if(result.isSuccess()){

                    JSONArray jsonArray = new JSONArray();
                    for(int i = 0; i < list.size(); i++){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("tag", list.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                    nativeRequestMyTag(jsonArray.toString());
                }else{
                    nativeRequestMyTagFail();
                }
            }
        });
    }

    private native void nativeRequestMyTag(String result);
    private native void nativeRequestMyTagFail();

    /**
     * Official forum
     */
    public void showForumWebView() {
        // Uses the stored activity, not a parameter. When that activity is invalid, nothing is
        // shown and native code gets no status.
        showLog("call showForumWebView");

        if (checkActivity(_activity) == true) {
            _activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            WebView webView = WebView.contents(new Forum.Official());

                            if(ForumConfig != null) {
                                webView.config(ForumConfig);
                            }
                            webView.listener(new OnWebViewEventListener() {
                                @Override
                                public void onEvent(WebViewState state, WebViewResult result) {
                                    switch (state) {
                                        case OPENED:
                                            showLog("onOpened ForumWebView");
                                            nativeShowForumWebViewResult("opened");
                                            break;
                                        case CLOSED:
                                            showLog("onClosed ForumWebView");
                                            nativeShowForumWebViewResult("closed");
                                            break;
                                        case FAILED:
                                            showLog("onFailed ForumWebView");
                                            nativeShowForumWebViewResult("failed");
                                            break;
                                        case REWARDED:
                                            showLog("onRewarded ForumWebView");
                                            nativeShowForumWebViewResult("rewarded");
                                            nativeRewardResult();
                                            break;
                                    }
                                }
                            });
                            webView.show();
                        }
                    }
            );
        }
    }

    public void showForumWebView(final String iGuildID) {
        // Same as the official forum view, but it opens the guild page for iGuildID.
        showLog("call showForumWebView");

        if (checkActivity(_activity) == true) {
            _activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            WebView webView = WebView.contents(new Forum.Guild(iGuildID));

                            if(ForumConfig != null) {
                                webView.config(ForumConfig);
                            }
                            webView.listener(new OnWebViewEventListener() {
                                @Override
                                public void onEvent(WebViewState state, WebViewResult result) {
                                    switch (state) {
                                        case OPENED:
                                            showLog("onOpened ForumWebView");
                                            nativeShowForumWebViewResult("opened");
                                            break;
                                        case CLOSED:
                                            showLog("onClosed ForumWebView");
                                            nativeShowForumWebViewResult("closed");
                                            break;
                                        case FAILED:
                                            showLog("onFailed ForumWebView");
                                            nativeShowForumWebViewResult("failed");
                                            break;
                                        case REWARDED:
                                            showLog("onRewarded ForumWebView");
                                            nativeShowForumWebViewResult("rewarded");
                                            nativeRewardResult();
                                            break;
                                    }
                                }
                            });
                            webView.show();
                        }
                    }
            );
        }
    }
    private native void nativeShowForumWebViewResult(String status);

    /**
     * Intro notice
     */
    public void showIntroNotice(Activity activity) {
        // Posts to the given activity without checkActivity. Rewarded is reported as a status but
        // does not call nativeRewardResult, unlike most views here.
        showLog("call showIntroNotice");

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebView.contents(new Notice.Intro());

                        if(NoticeConfig != null) {
                            webView.config(NoticeConfig);
                        }
                        webView.listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                switch (state) {
                                    case OPENED:
                                        showLog("onOpened NoticeView");
                                        nativeShowNoticeViewResult("opened");
                                        break;
                                    case CLOSED:
                                        showLog("onClosed NoticeView");
                                        nativeShowNoticeViewResult("closed");
                                        break;
                                    case FAILED:
                                        showLog("onFailed NoticeView");
                                        nativeShowNoticeViewResult("failed");
                                        break;
                                    case REWARDED:
                                        showLog("onRewarded NoticeView");
                                        nativeShowNoticeViewResult("rewarded");
                                        break;
                                }
                            }
                        });
                        webView.show();
                    }
                }
        );
    }

    /**
     * In-game notice
     */
    public void showInGameNotice(Activity activity) {
        // Same callbacks and native entry point as the intro notice, so native code cannot tell
        // which notice produced an event.
        showLog("call showInGameNotice");

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebView.contents(new Notice.InGame());

                        if(NoticeConfig != null) {
                            webView.config(NoticeConfig);
                        }
                        webView.listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                switch (state) {
                                    case OPENED:
                                        showLog("onOpened NoticeView");
                                        nativeShowNoticeViewResult("opened");
                                        break;
                                    case CLOSED:
                                        showLog("onClosed NoticeView");
                                        nativeShowNoticeViewResult("closed");
                                        break;
                                    case FAILED:
                                        showLog("onFailed NoticeView");
                                        nativeShowNoticeViewResult("failed");
                                        break;
                                    case REWARDED:
                                        showLog("onRewarded NoticeView");
                                        nativeShowNoticeViewResult("rewarded");
                                        break;
                                }
                            }
                        });
                        webView.show();
                    }
                }
        );
    }
    private native void nativeShowNoticeViewResult(String status);

    /**
     * Customer support home
     */
    public void showCustomerSupportHome(Activity activity) {
        // All five customer support views share CustomerSupportConfig and
        // nativeShowCustomerSupportResult, and none of them checks the activity first. Only the
        // Contents differs.
        showLog("call showCustomerSupportHome");

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebView.contents(new CustomerSupport.Home());

                        if(CustomerSupportConfig != null) {
                            webView.config(CustomerSupportConfig);
                        }

                        webView.listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                switch (state) {
                                    case OPENED:
                                        showLog("onOpened CustomerSupport");
                                        nativeShowCustomerSupportResult("opened");
                                        break;
                                    case CLOSED:
                                        showLog("onClosed CustomerSupport");
                                        nativeShowCustomerSupportResult("closed");
                                        break;
                                    case FAILED:
                                        showLog("onFailed CustomerSupport");
                                        nativeShowCustomerSupportResult("failed");
                                        break;
                                    case REWARDED:
                                        showLog("onRewarded CustomerSupport");
                                        nativeShowCustomerSupportResult("rewarded");
                                        nativeRewardResult();
                                        break;
                                }
                            }
                        });
                        webView.show();
                    }
                }
        );
    }

    /**
     * Customer support FAQ
     */
    public void showCustomerSupportFAQ(Activity activity) {
        // FAQ page, otherwise the same as showCustomerSupportHome.
        showLog("call showCustomerSupportFAQ");

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebView.contents(new CustomerSupport.Faq());

                        if(CustomerSupportConfig != null) {
                            webView.config(CustomerSupportConfig);
                        }

                        webView.listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                switch (state) {
                                    case OPENED:
                                        showLog("onOpened CustomerSupport");
                                        nativeShowCustomerSupportResult("opened");
                                        break;
                                    case CLOSED:
                                        showLog("onClosed CustomerSupport");
                                        nativeShowCustomerSupportResult("closed");
                                        break;
                                    case FAILED:
                                        showLog("onFailed CustomerSupport");
                                        nativeShowCustomerSupportResult("failed");
                                        break;
                                    case REWARDED:
                                        showLog("onRewarded CustomerSupport");
                                        nativeShowCustomerSupportResult("rewarded");
                                        nativeRewardResult();
                                        break;
                                }
                            }
                        });
                        webView.show();
                    }
                }
        );
    }

    /**
     * Customer support inquiry
     */
    public void showCustomerSupportInquiry(Activity activity) {
        // Inquiry page, otherwise the same as showCustomerSupportHome.
        showLog("call showCustomerSupportInquiry");

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebView.contents(new CustomerSupport.Inquiry());

                        if(CustomerSupportConfig != null) {
                            webView.config(CustomerSupportConfig);
                        }

                        webView.listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                switch (state) {
                                    case OPENED:
                                        showLog("onOpened CustomerSupport");
                                        nativeShowCustomerSupportResult("opened");
                                        break;
                                    case CLOSED:
                                        showLog("onClosed CustomerSupport");
                                        nativeShowCustomerSupportResult("closed");
                                        break;
                                    case FAILED:
                                        showLog("onFailed CustomerSupport");
                                        nativeShowCustomerSupportResult("failed");
                                        break;
                                    case REWARDED:
                                        showLog("onRewarded CustomerSupport");
                                        nativeShowCustomerSupportResult("rewarded");
                                        nativeRewardResult();
                                        break;
                                }
                            }
                        });
                        webView.show();
                    }
                }
        );
    }

    /**
     * Customer support guide
     */
    public void showCustomerSupportGuide(Activity activity) {
        // Guide page, otherwise the same as showCustomerSupportHome.
        showLog("call showCustomerSupportGuide");

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebView.contents(new CustomerSupport.Guide());

                        if(CustomerSupportConfig != null) {
                            webView.config(CustomerSupportConfig);
                        }

                        webView.listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                switch (state) {
                                    case OPENED:
                                        showLog("onOpened CustomerSupport");
                                        nativeShowCustomerSupportResult("opened");
                                        break;
                                    case CLOSED:
                                        showLog("onClosed CustomerSupport");
                                        nativeShowCustomerSupportResult("closed");
                                        break;
                                    case FAILED:
                                        showLog("onFailed CustomerSupport");
                                        nativeShowCustomerSupportResult("failed");
                                        break;
                                    case REWARDED:
                                        showLog("onRewarded CustomerSupport");
                                        nativeShowCustomerSupportResult("rewarded");
                                        nativeRewardResult();
                                        break;
                                }
                            }
                        });
                        webView.show();
                    }
                }
        );
    }

    /**
     * Customer support inquiry history
     */
    public void showCustomerSupportInquiryHistory(Activity activity) {
        // Inquiry history page, otherwise the same as showCustomerSupportHome.
        showLog("call showCustomerSupportInquiryHistory");

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebView.contents(new CustomerSupport.InquiryHistory());

                        if(CustomerSupportConfig != null) {
                            webView.config(CustomerSupportConfig);
                        }

                        webView.listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                switch (state) {
                                    case OPENED:
                                        showLog("onOpened CustomerSupport");
                                        nativeShowCustomerSupportResult("opened");
                                        break;
                                    case CLOSED:
                                        showLog("onClosed CustomerSupport");
                                        nativeShowCustomerSupportResult("closed");
                                        break;
                                    case FAILED:
                                        showLog("onFailed CustomerSupport");
                                        nativeShowCustomerSupportResult("failed");
                                        break;
                                    case REWARDED:
                                        showLog("onRewarded CustomerSupport");
                                        nativeShowCustomerSupportResult("rewarded");
                                        nativeRewardResult();
                                        break;
                                }
                            }
                        });
                        webView.show();
                    }
                }
        );
    }
    private native void nativeShowCustomerSupportResult(String status);

    /**
     * This method and the four local push methods after it only write a log line. None of them
     * calls its native result method.
     */
    public void sendPushNotification(String strCode, String strMSG) {
        showLog("call sendPushNotification(" + strCode + " / " + strMSG + ") - Not Support");
    }
    private native void nativeSendPushNotificationResult(boolean isSuccess, String message);

    public void setLocalNotification(int pushId, String strSecond, int pushType, String strCode) {
        showLog("call setLocalNotification(" + pushId + " / " + strSecond + " / " + pushType + " / " + strCode + ") - Not Support");
    }
    private native void nativeSetLocalNotificationResult(int id);

    public void cancelPushNotification(int id) {
        showLog("call cancelPushNotification(" + id + ") - Not Support");
    }
    private native void nativeCancelPushNotificationResult(boolean isSuccess);

    public void getUseLocalPushNotificationList() {
        showLog("call getUseLocalPushNotificationList - Not Support");
    }
    private native void nativeGetUseLocalPushListResult(boolean isUseLocalPush, String useLocalPushListJson);

    public void setUseLocalNotification(boolean isUseLocalPush, int notificationTypeID) {
        showLog("call setUseLocalNotification(" + isUseLocalPush+" / "+ notificationTypeID +") - Not Support");
    }
    private native void nativeSetUseLocalNotificationResult(boolean isUseLocalPush, String errorMsg);

    public void getAllowPushNotification(Activity activity) {
        showLog("call getAllowPushNotification");

        PushNotification pushNotification = PushNotification.INSTANCE;

        // Asks the push service for the three allowances. Each is sent as true only when it is ON.
        // On failure, the result code and detail code are sent instead.
        pushNotification.getAllowPushNotification(activity.getApplicationContext(), new Function2<Result, PushNotification.AllowTypes, Unit>() {
            @Override
            public Unit invoke(Result result, PushNotification.AllowTypes allowTypes) {
                if(result.isSuccess()){
                    showLog("getAllowPushNotification success. \nnotice : " +
                            allowTypes.getNotice() + "\n" +
                            "Game : " + allowTypes.getGame() + "\n" +
                            "nightNotice : " + allowTypes.getNightNotice() );
                    nativeGetAllowPushNotificationResult(
                            (allowTypes.getNotice() == PushNotification.AllowType.ON),
                            (allowTypes.getGame() == PushNotification.AllowType.ON),
                            (allowTypes.getNightNotice() == PushNotification.AllowType.ON)
                            );
                }else {
                    showLog("getAllowPushNotification fail : " + result);
                    nativeGetAllowPushNotificationFailed(result.getCode(), result.getDetailCode());
                }
                return null;
            }
        });
    }
    private native void nativeGetAllowPushNotificationResult(boolean noticeOn, boolean gameOn, boolean nightNoticeOn);
    private native void nativeGetAllowPushNotificationFailed(int code, int detailCode);

    /**
     * Converts each boolean to ON or OFF and sends all three in one request. For example, (true,
     * false, true) sets notice ON, game OFF and night notice ON. Only success or failure returns
     * to native code.
     */
    public void setAllowPushNotification(Activity activity, boolean isNotice, boolean isGame, boolean isNightNotice) {
        showLog("call setAllowPushNotification("+isNotice+" / "+ isGame+" / "+isNightNotice+")");

        PushNotification.AllowType setNoticeAllow = isNotice ? PushNotification.AllowType.ON : PushNotification.AllowType.OFF;
        PushNotification.AllowType setGameAllow = isGame ? PushNotification.AllowType.ON : PushNotification.AllowType.OFF;
        PushNotification.AllowType setNightNoticeAllow = isNightNotice ? PushNotification.AllowType.ON : PushNotification.AllowType.OFF;

        PushNotification.AllowTypes setAllowTypes = new PushNotification.AllowTypes(setNoticeAllow, setGameAllow, setNightNoticeAllow);

        PushNotification pushNotification = PushNotification.INSTANCE;

        pushNotification.setAllowPushNotification(activity.getApplicationContext(), setAllowTypes, new Function1<Result, Unit>() {
            @Override
            public Unit invoke(Result result) {
                if(result.isSuccess()){
                    showLog("setAllowPushNotification success");
                    nativeSetAllowPushNotificationResult(true);
                }else {
                    showLog("setAllowPushNotification fail");
                    nativeSetAllowPushNotificationResult(false);
                }
                return null;
            }
        });
    }
    private native void nativeSetAllowPushNotificationResult(boolean result);

    public void getWorldsAllowPushNotification() {
        showLog("call getWorldsAllowPushNotification - Not Supported");
    }
    private native void nativeGetWorldsAllowPushNotification(String getWorldsPushNotifications);

    public void setWorldsAllowPushNotification(String strWorldId, boolean isNotice, boolean isGame, boolean isTrade) {
        showLog("call setWorldsAllowPushNotification(" + strWorldId+" / "+isNotice+" / "+isGame+" / "+isTrade +") - Not Supported");
    }
    private native void nativeSetWorldsAllowPushNotification(boolean isSuccess);

    /** 
    * Coupon UI view
    */
    public void showCouponView(Activity activity) {
        // Reports failed at once when the activity is invalid. Otherwise it shows the coupon page
        // with CouponConfig and maps every state to nativeShowCouponViewResult; rewarded also
        // fires nativeRewardResult.
        showLog("call showCouponView");

        if(checkActivity(activity) == false) {
            showLog("activity in not running");
            nativeShowCouponViewResult("failed");
            return;
        }

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebView.contents(new Coupon());

                        if(CouponConfig != null) {
                            webView.config(CouponConfig);
                        }

                        webView.listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {

                                switch (state) {
                                    case OPENED:
                                        showLog("onOpened CouponUIView");
                                        nativeShowCouponViewResult("opened");
                                        break;
                                    case CLOSED:
                                        showLog("onClosed CouponUIView");
                                        nativeShowCouponViewResult("closed");
                                        break;
                                    case FAILED:
                                        showLog("onFailed CouponUIView");
                                        nativeShowCouponViewResult("failed");
                                        break;
                                    case REWARDED:
                                        showLog("onRewarded CouponUIView");
                                        nativeShowCouponViewResult("rewarded");
                                        nativeRewardResult();
                                        break;
                                }
                            }
                        });
                        webView.show();
                    }
                }
        );
    }
    private native void nativeShowCouponViewResult(String status);

    /**
     * Same flow as showCouponView for any URL string, using CommonWebviewConfig.
     */
    public void showCommonWebView(Activity activity, final String strURL) {
        showLog("call showCommonWebView URL(" + strURL + ")");

        if(checkActivity(activity) == false) {
            showLog("activity in not running");
            nativeShowCommonWebViewResult("failed");
            return;
        }

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebView.contents(strURL);

                        if(CommonWebviewConfig != null) {
                            webView.config(CommonWebviewConfig);
                        }

                        webView.listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {

                                switch (state) {
                                    case OPENED:
                                        showLog("onOpened CommonWebView");
                                        nativeShowCommonWebViewResult("opened");
                                        break;
                                    case CLOSED:
                                        showLog("onClosed CommonWebView");
                                        nativeShowCommonWebViewResult("closed");
                                        break;
                                    case FAILED:
                                        showLog("onFailed CommonWebView");
                                        nativeShowCommonWebViewResult("failed");
                                        break;
                                    case REWARDED:
                                        showLog("onRewarded CommonWebView");
                                        nativeShowCommonWebViewResult("rewarded");
                                        nativeRewardResult();
                                        break;
                                }
                            }
                        });
                        webView.show();
                    }
                }
        );
    }
    private native void nativeShowCommonWebViewResult(String status);

    /**
     * Passes deep links to the native side.
     */
    private void setDeepLinkListener() {
        showLog("call setDeepLinkListener");
        
        AppEvents.setDeepLinkListener(new AppEvents.DeepLinkListener() {
            @Override
            public void onDeepLink(Uri uri) {
                showLog("onDeepLink: " + uri.toString());
                nativeDeepLinkResult(uri.getPath(), uri.getQuery());
            }
        });
    }
    private native void nativeDeepLinkResult(String path, String query);

    /**
     * Passes reward events to the native side.
     */
    private void setRewardListener() {
        // Rewards from AppEvents and from the view listeners all end in the same
        // nativeRewardResult, which does not say where the reward came from.
        showLog("call setRewardListener");

        AppEvents.setRewardListener(new AppEvents.RewardListener() {
            @Override
            public void onRewarded() {
                showLog("AppEvents onRewarded");
                nativeRewardResult();
            }
        });
    }
    private native void nativeRewardResult();

    private void setTermsOfServiceListener() {
        // Only event type 1 is handled, and its buyLimitLevel integer goes to native code. Other
        // event types are ignored.
        TermsOfService.setTermsOfServiceListener(new TermsOfService.TermsOfServiceListener() {
            @Override
            public void onReceived(int eventTypeInt, Map<String, Object> map) {
                if(eventTypeInt == 1) {
                    // The value is unboxed from the map, so the event is expected to carry an
                    // integer under buyLimitLevel.
                    int buyLimitLevel = (int)map.get("buyLimitLevel");
                    showLog("buyLimitLevel" + buyLimitLevel);

                    nativebuyLimitLevelResult(buyLimitLevel);
                }
            }
        });
    }
    private native void nativebuyLimitLevelResult(int buyLimitLevel);

    /**
     * nativebuyLimitLevelResult is called only from the listener registered by
     * setTermsOfServiceListener. The level reaches native code from there; this call only logs
     * whether the request was accepted.
     */
    public void buyLimitLevel() {
        Map<String, Object> parameter = new HashMap<>();

        int result = TermsOfService.execute(1, parameter);

        if (result == -1) {
            showLog("buyLimitLevel : Session.signIn call");
        }
        else if (result == 1) {
            showLog("buyLimitLevel : execute success");
        }
    }

    /**
     * Shows the purchase-limit view on the UI thread and forwards its four events as status
     * strings, plus nativeRewardResult on a reward. These log lines go straight to Log.i,
     * bypassing showLog and the showLogcat flag.
     */
    public void showBuyLimit(Activity activity) {
        showLog("call showBuyLimit");

        if(checkActivity(activity) == false) {
            showLog("activity in not running");
            nativeshowBuyLimitResult("failed");
            return;
        }

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        UIView.show(TermsOfService.BUY_LIMIT, new UIView.UIViewListener() {
                            @Override
                            public void onRewarded() {
                                Log.i("UE4", "showUIView onRewarded");
                                nativeshowBuyLimitResult("rewarded");
                                nativeRewardResult();
                            }
                            @Override
                            public void onOpened() {
                                Log.i("UE4", "showUIView onOpened");
                                nativeshowBuyLimitResult("opened");
                            }
                            @Override
                            public void onFailed() {
                                Log.i("UE4", "showUIView onFailed");
                                nativeshowBuyLimitResult("failed");
                            }
                            @Override
                            public void onClosed() {
                                Log.i("UE4", "showUIView onClosed");
                                nativeshowBuyLimitResult("closed");
                            }
                        });
                    }
                }
        );
    }
    private native void nativeshowBuyLimitResult(String status);

    /**
     * Game guide
     */
    public void showGameGuide(Activity activity) {
        // Only a reward reaches native code. Opened, closed and failed states are logged, and an
        // invalid activity is only logged.
        showLog("call showGameGuide");

        if(checkActivity(activity) == false) {
            showLog("onFailed GameGuideView");
            return;
        }

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebView.contents(new GameGuide());

                        if(GuideConfig != null) {
                            webView.config(GuideConfig);
                        }

                        webView.listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {

                                switch (state) {
                                    case OPENED:
                                        showLog("onOpened GameGuideView");
                                        break;
                                    case CLOSED:
                                        showLog("onClosed GameGuideView");
                                        break;
                                    case FAILED:
                                        showLog("onFailed GameGuideView");
                                        break;
                                    case REWARDED:
                                        showLog("onRewarded GameGuideView");
                                        nativeRewardResult();
                                        break;
                                }
                            }
                        });

                        webView.show();
                    }
                }
        );
    }

    /**
     * Game guide opened at a menu
     */
    public void showGameGuideMenu(Activity activity, final String strMenuCode) {
        // Opens the guide at strMenuCode. Otherwise identical to showGameGuide.
        showLog("call showGameGuideMenu(" + strMenuCode + ")");

        if(checkActivity(activity) == false) {
            showLog("onFailed GameGuideMenu");
            return;
        }

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebView.contents(new GameGuide(strMenuCode));

                        if(GuideConfig != null) {
                            webView.config(GuideConfig);
                        }

                        webView.listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState state, WebViewResult result) {
                                switch (state) {
                                    case OPENED:
                                        showLog("onOpened GameGuideView");
                                        break;
                                    case CLOSED:
                                        showLog("onClosed GameGuideView");
                                        break;
                                    case FAILED:
                                        showLog("onFailed GameGuideView");
                                        break;
                                    case REWARDED:
                                        showLog("onRewarded GameGuideView");
                                        nativeRewardResult();
                                        break;
                                }
                            }
                        });

                        webView.show();
                    }
                }
        );
    }

    public void ShowAchievements(final Activity activity) {

        // Asks Play Games for the achievements screen intent and starts it for a result with
        // request code 9003. A failure only logs the exception message, and nothing reaches native
        // code.
        if (checkActivity(activity) == true) {
            showLog( "call ShowAchievements" );

            Session instance = Session.getInstance();

            PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {

                    showLog( "ShowAchievements => onSuccess" );

                    activity.startActivityForResult(intent, 9003);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    String str = e.getMessage();
                    showLog( "ShowAchievements => onFailure(" + str + ")" );
                }
            });
        }
        else {
            showLog("ShowAchievements => onFailure");
        }
    }

    public void ShowLeaderboard(final Activity activity) {
        showLog( "call ShowLeaderboard" );

        // Same flow as ShowAchievements for all leaderboards, with request code 9004.
        if (checkActivity(activity) == true) {
            Session instance = Session.getInstance();

            PlayGames.getLeaderboardsClient(activity).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {

                    showLog( "ShowLeaderboard => onSuccess" );

                    activity.startActivityForResult(intent, 9004);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    String str = e.getMessage();
                    showLog( "ShowLeaderboard => onFailure(" + str + ")" );
                }
            });
        }
        else {
            showLog("ShowLeaderboard => onFailure");
        }
    }

    // Unlocks an achievement
    public void SendAchievementWithIdentifier(final Activity activity, final String achievementID, int nAmount) {
        // This three-argument form unlocks the achievement outright. The four-argument overload
        // increments it by nAmount instead.
        showLog( "call SendAchievementWithIdentifier(" + achievementID + " / " + nAmount + ")" );

        if (checkActivity(activity) == true) {
            PlayGames.getAchievementsClient(activity).unlock(achievementID);
        }
        else {
            showLog("SendAchievementWithIdentifier => onFailure");
        }
    }

    public void SendLeaderboardScore(final Activity activity, final String leaderboardID, int nScore) {
        showLog( "call SendLeaderboardScore(" + leaderboardID + " / " + nScore + ")" );

        if (checkActivity(activity) == true) {
            // submitScore takes a long, so the int score widens without change. No completion
            // listener is attached, so the outcome is not observed.
            PlayGames.getLeaderboardsClient(activity).submitScore(leaderboardID, nScore);
        }
        else {
            showLog("SendLeaderboardScore => onFailure");
        }
    }

    // Increments an incremental achievement
    public void SendAchievementWithIdentifier(final Activity activity, final String achievementID, int nAmount, int nPercentcomplete) {
        showLog( "call SendAchievementWithIdentifier(" + achievementID + " / " + nAmount + " / " + nPercentcomplete + ")" );

        if (checkActivity(activity) == true) {
            // The increment is nAmount steps. nPercentcomplete appears only in the log line above.
            PlayGames.getAchievementsClient(activity).increment(achievementID, nAmount);
        }
        else {
            showLog("SendAchievementWithIdentifier => onFailure");
        }
    }

    // Copies text to the clipboard
    public void clipboardCopy(final Activity activity, final String strCopy) {
        // Posted to the UI thread. The clip's label is the fixed text label, and the copied text
        // replaces the current primary clip. Nothing is reported back.
        if (checkActivity(activity) == true) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", strCopy);
                            clipboard.setPrimaryClip(clip);
                    }
                });
        }
    }

    /**
     * With no default type, strName must include its own type, as in drawable/ic_notice, while the
     * package defaults to the app's. The method returns 0 when the context is null or no resource
     * matches, and that 0 is passed on to setSmallIcon as it is.
     */
    private int getIconIdentifier(Context con, String strName) {	
        if (con == null)	
        {	
            return 0;	
        }	
        int id = con.getResources().getIdentifier(strName.toString(), null, con.getPackageName());	
        return id;	
    }

    /**
     * Falls back to a fixed label when the application info lookup fails. It is used only for
     * notification titles before Android O.
     */
    private String getAppLable(Context con) {	
        // getApplicationLabel	
        PackageManager pm = con.getPackageManager();	
        ApplicationInfo ai = null;	
        try {
            ai = pm.getApplicationInfo(con.getApplicationInfo().packageName, 0);
        } catch (final Exception e) { 
            ai = null; 
            showLog("Fail getAppLable - " + e.toString());	
        }	

        final String strAppLabel = (String) ((ai != null) ? pm.getApplicationLabel(ai) : "B&S");	
        return strAppLabel;	
    }

    /**
     * Shows a local notification with a progress bar.
     */
    public void setLocalNotificationProgressBar(int itemID, String strIconName, String strChannel, String strBody, int nTime, int nUnlimitedTime, Activity activity) {
        // Each prerequisite is checked in turn: activity, NotificationManager, context, launch
        // intent and PendingIntent. A missing one ends the call with a log line and no
        // notification.
        if (checkActivity(activity) == false) {
            showLog("activity is NULL or Finishing");
            return;
        }

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            showLog("notificationManager is NULL ");
            return;
        }

        Context con = activity.getApplicationContext();
        if (con == null) {
            showLog("context is NULL ");
            return;
        }

        Intent notifyintent = activity.getIntent();
        if (notifyintent == null) {
            showLog("intent is NULL ");
            return;
        }

        // Tapping the notification relaunches the activity's current intent. FLAG_IMMUTABLE is
        // required for PendingIntents on recent Android versions. With request code 0 and an equal
        // intent, the system hands back the same PendingIntent each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(con, 0, notifyintent, PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent == null) {
            showLog("pendingIntent is NULL ");
            return;
        }

        Notification.Builder builder = null;

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Android O and later need a notification channel
            String strChannelId = strChannel;

            // silent channel: no vibration, lights or sound
            NotificationChannel notificationChannel = new NotificationChannel(strChannelId, strChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            // The channel's ID and visible name are both strChannel. Re-creating a channel whose
            // ID already exists keeps its earlier sound, vibration and light settings, so these
            // silent settings apply only to a channel first created here.
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(con, strChannelId);
        } else {
            builder = new Notification.Builder(con);

            // older versions show the app label as the title
            String strLabel = getAppLable(con);
            if (TextUtils.isEmpty(strLabel) == false) {
                builder.setContentTitle(strLabel);
            }
        }

        int nIcon = getIconIdentifier(con, strIconName);
        // The icon must resolve to a real resource. A 0 from getIconIdentifier is not checked
        // here.
        builder.setSmallIcon(nIcon);

        long when = System.currentTimeMillis();
        builder.setWhen(when);

        if (TextUtils.isEmpty(strBody) == false) {
            builder.setContentText(strBody);
        }
        if (TextUtils.isEmpty(strChannel) == false) {
            builder.setTicker(strChannel);
        }

        // The arguments are the maximum and the current value. nTime is the maximum and
        // nUnlimitedTime the current value, so (100, 40) draws a bar 40 percent full. The bar is
        // never indeterminate.
        builder.setProgress(nTime, nUnlimitedTime, false); // Progress Bar Setting

        builder.setContentIntent(pendingIntent);
        builder.setOngoing(false);//Swiping to cancel.

        // Posting again with the same itemID replaces the earlier notification, so repeated calls
        // with rising progress update a single bar. cancelNotification removes it.
        notificationManager.notify(itemID, builder.build());
    }

    /**
     * Shows a local notification with the default notification sound.
     */
    public void setCustomLocalNotification(int itemID, String strIconName, String strChannel, String strBody, Activity activity) {
        // Built the same way as the progress-bar notification, without a bar. Its channel keeps
        // the default sound, and the builder is given the default notification sound.
        showLog("call setCustomLocalNotification(" + itemID + " / " + strIconName + " / " + strChannel + " / " + strBody + ")");

        if (checkActivity(activity) == false) {
            showLog("activity is NULL or Finishing");
            return;
        }

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            showLog("notificationManager is NULL ");
            return;
        }

        Context con = activity.getApplicationContext();
        if (con == null) {
            showLog("context is NULL ");
            return;
        }

        Intent notifyintent = activity.getIntent();
        if (notifyintent == null) {
            showLog("intent is NULL ");
            return;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(con, 0, notifyintent, PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent == null) {
            showLog("pendingIntent is NULL ");
            return;
        }

        Notification.Builder builder = null;

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Android O and later need a notification channel
            String strChannelId = strChannel;

            // Unlike the progress-bar channel, no setSound(null) call is made, so a channel first
            // created here keeps the system default sound.
            NotificationChannel notificationChannel = new NotificationChannel(strChannelId, strChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);

            notificationManager.createNotificationChannel(notificationChannel);

            builder = new Notification.Builder(con, strChannelId);
        }
        else {
            builder = new Notification.Builder(con);

            // older versions show the app label as the title
            String strLabel = getAppLable(con);
            if(TextUtils.isEmpty(strLabel)== false){
                builder.setContentTitle(strLabel);
            }
        }

        int nIcon = getIconIdentifier(con, strIconName);
        builder.setSmallIcon(nIcon);

        long when = System.currentTimeMillis();
        builder.setWhen(when);
 
        if (TextUtils.isEmpty(strBody) == false) {
            builder.setContentText(strBody);
        }
        if (TextUtils.isEmpty(strChannel) == false) {
            builder.setTicker(strChannel);
        }

        // The builder's sound takes effect only before Android O. From O on, the channel decides
        // the sound.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(soundUri);        

        builder.setContentIntent(pendingIntent);
        builder.setOngoing(false);//Swiping to cancel.

        notificationManager.notify(itemID, builder.build());
    }

    /**
     * Removes the notification posted under the same itemID by either method above. An unknown ID
     * has no effect.
     */
    public void cancelNotification(int itemID, Activity activity) {
        showLog("call cancelNotification()");
    
        if (checkActivity(activity) == false ){
            showLog("activity is NULL or Finishing");
            return;
        }
    
        Context con = activity.getApplicationContext();
        if (con == null) {
            showLog("context is NULL ");
            return;
        }
    
        NotificationManager notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            showLog("notificationManager is NULL ");
            return;
        }

        notificationManager.cancel(itemID);
    }
    
    // Email auth - sign-in popup
    public void ShowAuthenticateView(final Activity activity) {
        // Runs the email-auth request with action 21. A success that carries result data connects
        // the EmailAuth channel and then reports success. Any non-zero code reports the SDK
        // message. A null response, or a success without data, reports nothing.
        if (checkActivity(activity) == false) {
            showLog("activity is NULL or Finishing");
            return;
        }

        showLog("call ShowAuthenticateView");

        Request req = new Request();
        req.action = 21;
        req.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response != null) {
                    if (response.resultCode == 0){
                        if (response.resultData != null) {
                            String strAccessToken = (String)response.resultData.get("accessToken");
                            String strUserKey = (String)response.resultData.get("userKey");

                            showLog("Authenticate EMailAuth Success ");

                            // connectToChannel reports its own outcome through its listener,
                            // including the sign-in that follows success. This view's success is
                            // sent right after the call, not after that outcome.
                            connectToChannel("EmailAuth");

                            nativeAuthenticateViewResult(true, "");
                        }
                    }
                    else{
                        nativeAuthenticateViewResult(false, response.resultMessage);
                    }
                }
            }
        };

        EmailAuth.execute(req);
    }
    private native void nativeAuthenticateViewResult(boolean isSuccess, String strMSG);

    // Email auth - account settings popup
    public void ShowAcountSettingView(final Activity activity) {
        // Opens account settings only when the session's channel JSON has a non-empty mailUser
        // entry. Otherwise it shows a toast and reports failure with the text eamil_Disconnected.
        // A null session returns without reporting, and JSON that fails to parse counts as not
        // linked.
        if (checkActivity(activity) == false) {
            showLog("activity is NULL or Finishing");
            return;
        }

        showLog("call ShowAcountSettingView");

        // Check IsConnectedEmailAuth
        showLog("Check IsConnectedEmailAuth");
        Session instance = Session.getInstance();
        if (instance == null) {
            return;
        }

        String linkedChannlesJson = instance.getConnectedChannelsByAuthServer();
        boolean isLinkedByEamil = false;
        try {
            JSONObject json = new JSONObject(linkedChannlesJson);
            String strEmail = json.optString("mailUser");

            if (TextUtils.isEmpty(strEmail) == false) {
                isLinkedByEamil = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(isLinkedByEamil){
            showLog("ShowAcountSettingView : IsConnectedEmailAuth == true");
            Request req = new Request();
            // The request uses action 22. Result code 0 reports success with an empty message, any
            // other code reports the SDK message, and a null response reports nothing.
            req.action = 22;
            req.callback = new Callback() {
                @Override
                public void onReceived(Response response) {
                    if (response != null) {
                        if (response.resultCode == 0) {
                            nativeAcountSettingViewResult(true, "");

                        } else {
                            nativeAcountSettingViewResult(false, response.resultMessage);
                        }
                    }
                }
            };

            EmailAuth.execute(req);
        }
        else{
            Toast.makeText(activity, "eamil_Disconnected",Toast.LENGTH_SHORT).show();
            nativeAcountSettingViewResult(false, "eamil_Disconnected");
        }
    }
    private native void nativeAcountSettingViewResult(boolean isSuccess, String strMSG);

    // Email auth - recovery email popup
    public void ShowSetRecoveryEmailView(final Activity activity) {
        // Runs the request with action 23. Result code 0 reports success with an empty message,
        // any other code logs and reports the SDK message, and a null response reports nothing.
        if (checkActivity(activity) == false) {
            showLog("activity is NULL or Finishing");
            return;
        }

        showLog("call ShowSetRecoveryEmailView");

        Request req = new Request();
        req.action = 23;
        req.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response != null) {
                    if (response.resultCode == 0){
                        showLog("setRecoveryEmail close");
                        nativeSetRecoveryEmailViewResult(true, "");
                    }
                    else{
                        showLog("setRecoveryEmail - resultCode: " + response.resultCode);
                        showLog("setRecoveryEmail - resultMessage: " + response.resultMessage);
                        nativeSetRecoveryEmailViewResult(false, response.resultMessage);
                    }
                }
            }
        };

        EmailAuth.execute(req);
    }
    private native void nativeSetRecoveryEmailViewResult(boolean isSuccess, String strMSG);

    // Native callbacks for guild, article and game character features
    private native void nativeCheckGuildExistenceFailed(String message);
    private native void nativeCheckGuildExistenceResult(boolean exists);
    private native void nativeCloseGuild(boolean isSuccess);
    private native void nativeCreateArticleFailed(String message);
    private native void nativeCreateArticleResult(long guildNo, long articleNo);
    private native void nativeCreateGameCharacterResult(boolean isSuccess);
    private native void nativeCreateGamePlayerResult(boolean isSuccess);
    private native void nativeCreateGuild(boolean isSuccess);
    private native void nativeCreateGuildMember(boolean isSuccess);
    private native void nativeDeleteGameCharacter(boolean isSuccess);
    private native void nativeGetGameCharacterFailed(String message);
    private native void nativeGetGamePlayerResult(boolean isSuccess, String gamePlayerJson);
    private native void nativeGetNewsFailed(String message);
    private native void nativeGetNewsResult(boolean isSuccess, int count);
    private native void nativeOfficialCafeId(boolean isSuccess, String cafeId);
    private native void nativeUpdateGameCharacter(boolean isSuccess);
    private native void nativeUpdateGamePlayerResult(boolean isSuccess);
    private native void nativeUpdateGuild(boolean isSuccess);
    private native void nativeWithdrawGuildMember(boolean isSuccess);
    private native void natvieGetGameCharacterResult(String gameCharacterJson);

    // Guild, article and game character entry points are kept for the native caller and do nothing
    public void checkGuildExistence(String guildId) {}

    public void closeGuild(String guildId, String characterId) {}

    public void createCustomArticle(String guildId, String title, String content) {}

    public void createGameCharacter(String characterId, String characterName, String serverId, String imageUrl) {}

    public void createGamePlayer(String gamePlayerId, String nickname, String imageUrl, String info, String statusCode) {}

    public void createGuild(String guildName, String description, String markImageUrl) {}

    public void createGuildMember(String guildId, String characterId, String characterName, String memberInfo, int memberLevel) {}

    public void createMemberJoinArticle(String guildId, String characterId) {}

    public void createMemberLevelChangeArticle(String guildId, String characterId, String oldLevel, String newLevel) {}

    public void createNoticeArticle(String guildId, String content) {}

    public void deleteGameCharacter(String characterId) {}

    public void getGameCharacter(String characterId) {}

    public void getGamePlayer() {}

    public void getGuildNews(String guildId) {}

    public void getOfficialNews(String newsType) {}

    public void officialCafeId() {}

    public void updateGameCharacterImgUrl(String characterId, String imgUrl) {}

    public void updateGameCharacterInfo(String characterId, String info) {}

    public void updateGameCharacterName(String characterId, String name) {}

    public void updateGameCharacterServerId(String characterId, String serverId) {}

    public void updateGameCharacterServerName(String characterId, String serverName) {}

    public void updateGameCharacterStatusCd(String characterId, String statusCd) {}

    public void updateGamePlayer(String gamePlayerId, String nickname, String imageUrl, String info, String statusCode) {}

    public void updateGuildDescription(String guildId, String characterId, String description) {}

    public void updateGuildInfo(String guildId, String characterId, String info) {}

    public void updateGuildMarkImgUrl(String guildId, String characterId, String markImgUrl) {}

    public void updateGuildMaster(String guildId, String characterId, String newMasterId) {}

    public void updateGuildName(String guildId, String characterId, String name) {}

    public void updateMemberCount(String guildId, String characterId, int memberCount) {}

    public void withdrawGuildMember(String guildId, String characterId, int reason) {}

}
