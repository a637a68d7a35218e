/*
 * Builds log records as JSON and hands them to a separate log module through Transfer. When
 * Transfer.send returns a nonzero result, it adds a game code to the record and passes it to
 * LogManager instead. Registered ILogEvent listeners see each game log before it is built, while
 * the platform logs skip them. The class also keeps a plain-text trace log file in the app's files
 * directory and can report the class, method and line of a caller from the stack trace. One shared
 * instance comes from getInstance.
 */
package com.zalvovan.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.log.LogManager;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogImpl {
    private static final String TAG = LogImpl.class.getSimpleName();

    /**
     * A file in getFilesDir shared by all three trace methods: addTraceLog appends to it,
     * readTraceLog returns it whole, and writeTraceLog with an empty string deletes it.
     */
    private final String TRACE_LOG_FILE_NAME = "traceLog";

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized addTraceLog.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Listeners are called in registration order; nothing prevents duplicates, so a listener added
     * twice receives each game log twice.
     */
    private List<ILogEvent> logEvents = new ArrayList<ILogEvent>();

    public static LogImpl getInstance() {
        return LogImplHolder.instance;
    }

    private LogImpl() {}

    public void addLogEvent(ILogEvent logEvent) {
        logEvents.add(logEvent);
    }

    /**
     * A null map becomes an empty one and an empty pcSeq becomes "0" before the listeners run, so
     * the listeners never see either null.
     */
    public void sendGameLog(int logId, int logDetailId, String pcSeq, Map<String, Object> logDes) {
        if (logDes == null) {
            logDes = new HashMap<String, Object>();
        }

        if (TextUtils.isEmpty(pcSeq)) {
            Log.w(TAG, "pcSeq is null or empty string. set '0'");
            pcSeq = "0";
        }

        for (ILogEvent logEvent : logEvents) {
            logEvent.onLog(logId, logDetailId, logDes);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("I_LogId", logId);
            jsonObject.put("I_LogDetailId", logDetailId);
            jsonObject.put("I_PCSeq", pcSeq);
            jsonObject.put("I_LogDes", Utils.toJSON(logDes));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle logParam = new Bundle();
        // The bundle carries a string snapshot of the JSON, so the I_GameCode added on failure
        // reaches only the LogManager fallback and never the log module.
        logParam.putString("logDataJSON", jsonObject.toString());

        Transfer.TransferMessage transferMessage = new Transfer.TransferMessage();
        transferMessage.sender = "Core";
        transferMessage.receiver = "Log";
        transferMessage.action = "log/send/game";
        transferMessage.requestParams = logParam;

        int result = Transfer.send(transferMessage);

        // Log 모듈로 전달하지 못한 경우.
        if(result != 0) {
            try {
                jsonObject.put("I_GameCode", ConfigurationImpl.getInstance().getGameCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogManager.getInstance().addGameLogData(jsonObject);
        }
    }

    /**
     * Builds the same record as sendGameLog except that I_PCSeq is fixed at "0", no listeners are
     * notified, the action is the platform path, and the fallback attaches a fixed game code
     * string.
     */
    public void sendPlatformLog(int logId, int logDetailId, Map<String, Object> logDes) {
        if (logDes == null) {
            logDes = new HashMap<String, Object>();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("I_LogId", logId);
            jsonObject.put("I_LogDetailId", logDetailId);
            jsonObject.put("I_PCSeq", "0");
            jsonObject.put("I_LogDes", Utils.toJSON(logDes));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle logParam = new Bundle();
        logParam.putString("logDataJSON", jsonObject.toString());

        Transfer.TransferMessage transferMessage = new Transfer.TransferMessage();
        transferMessage.sender = "Core";
        transferMessage.receiver = "Log";
        transferMessage.action = "log/send/platform";
        transferMessage.requestParams = logParam;

        int result = Transfer.send(transferMessage);

        // Log 모듈로 전달하지 못한 경우.
        if(result != 0) {
            try {
                jsonObject.put("I_GameCode", "netmarbles");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogManager.getInstance().addGameLogData(jsonObject);
        }
    }

    /**
     * Matches sendPlatformLog, except that the fallback goes through saveGameLogData with the
     * caller's context instead of addGameLogData.
     */
    public void savePlatformLog(Context context, int logId, int logDetailId, Map<String, Object> logDes) {
        if (logDes == null) {
            logDes = new HashMap<String, Object>();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("I_LogId", logId);
            jsonObject.put("I_LogDetailId", logDetailId);
            jsonObject.put("I_PCSeq", "0");
            jsonObject.put("I_LogDes", Utils.toJSON(logDes));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle logParam = new Bundle();
        logParam.putString("logDataJSON", jsonObject.toString());

        Transfer.TransferMessage transferMessage = new Transfer.TransferMessage();
        transferMessage.sender = "Core";
        transferMessage.receiver = "Log";
        transferMessage.action = "log/send/platform";
        transferMessage.requestParams = logParam;

        int result = Transfer.send(transferMessage);

        // Log 모듈로 전달하지 못한 경우.
        if(result != 0) {
            try {
                jsonObject.put("I_GameCode", "netmarbles");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogManager.getInstance().saveGameLogData(context, jsonObject);
        }
    }


    /**
     * Each entry is two newlines, the time and the text; for example, "login ok" at 14:03:07 is
     * appended as "\n\n14:03:07 login ok". Without an application context the entry is dropped
     * with a warning.
     */
    public synchronized void addTraceLog(String traceInfo) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context == null) {
            android.util.Log.w("TraceLog", "context is null");
            return;
        }

        Date currDate = new Date();
        writeTraceLog(context, "\n\n" + simpleDateFormat.format(currDate) + " " + traceInfo);
    }

    public void writeTraceLog(Context context, String stringLog) {
        File file = new File(context.getFilesDir(), TRACE_LOG_FILE_NAME);
        // An empty or null string clears the trace log by deleting the file, and nothing is
        // written.
        if(TextUtils.isEmpty(stringLog)) {
            if(file.exists()) {
                file.delete();
            }
            return;
        }
        try {
            // 이어 쓰기
            FileOutputStream fileOutput = new FileOutputStream(file, true);
            fileOutput.write(stringLog.getBytes("UTF-8"));
            fileOutput.flush();
            fileOutput.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file does not exist or reading fails. Otherwise it reads the whole
     * file in one call into a buffer sized to its length and decodes it as UTF-8.
     */
    public String readTraceLog(Context context) {
        String stringData = null;
        File file = new File(context.getFilesDir(), TRACE_LOG_FILE_NAME);
        if(!file.exists()) {
            Log.v("traceLog", "traceLog is not exits");
            return stringData;
        }

        try {
            FileInputStream fileInput = new FileInputStream(file);
            byte[] readBuffer = new byte[(int) file.length()];
            fileInput.read(readBuffer);
            fileInput.close();
            stringData = new String(readBuffer, "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        }

        return stringData;
    }

    public String getCallingClassInfo(){
        StackTraceElement[] stackTraceElements = (new Throwable()).fillInStackTrace().getStackTrace();
        // Frame 0 is this method, frame 1 its caller, and frame 2 the code that called that
        // caller. With fewer than three frames the result is " [unknown]".
        if (3 > stackTraceElements.length) {
            return " [unknown]";
        }
        String className = stackTraceElements[2].getClassName();
        // Removes the package prefix, so "com.zalvovan.Foo" becomes "Foo".
        className = className.substring(className.lastIndexOf('.') + 1);

        return " [" + className + "." + stackTraceElements[2].getMethodName() + "() : " + stackTraceElements[2].getLineNumber() + "]";
    }

    private static class LogImplHolder {
        static final LogImpl instance = new LogImpl();
    }
}
