/*
 * Gathers game logs in an in-memory list and posts them in batches to the server at
 * PlatformDetails' loggerUrl. addGameLogData merges each log with the RequiredLog common fields on
 * the single LogThread, while saveGameLogData appends logs to a file in filesDir. Each run of the
 * timer from makeLogTimer first moves that file's lines into the list. It then posts a snapshot of
 * the list as newline-separated JSON and removes those entries only after a 2xx answer. The list
 * is shared by the log thread, the timer thread and callers, and every access to it goes through
 * the LogManager monitor.
 */
package com.zalvovan.log;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.base.PlatformDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps the game and platform logs that no Log kit received. Logs saved while there was no session
 * (saveGameLogData) are written to a file and taken back into the list by the log timer, which posts
 * the list to the log server (GC2 loggerUrl) as ndjson.
 */
public class LogManager {
    /**
     * saveGameLogData appends to this file; loadSavedGameLogData reads it and then deletes it.
     */
    private static final String SAVED_LOG_FILE_NAME = "savedGameLog";
    /**
     * Thirty seconds between timer runs; the first run starts at once.
     */
    private static final long LOG_TIMER_PERIOD_MS = 30 * 1000;

    /**
     * Only touched under the LogManager monitor, since the log thread, the timer thread and
     * callers all reach it.
     */
    private final List<JSONObject> gameLogDataList = new ArrayList<JSONObject>();
    private Timer logTimer;
    /**
     * Application context from the last saveGameLogData; until that call the timer cannot find the
     * saved-log file and skips loading.
     */
    private Context context;

    public static LogManager getInstance() {
        return LogManagerHolder.instance;
    }

    private LogManager() {}

    /**
     * Keeps the log with the common fields (RequiredLog) merged in, the log's own fields winning. On
     * the LogThread, so the common-field changes put there before it are in.
     */
    public void addGameLogData(final JSONObject logData) {
        if (logData != null) {
            LogThread.getInstance().put(new Runnable() {
                @Override
                public void run() {
                    // The common fields go in first so the loop below overwrites any that logData
                    // also has: common I_X=1 and logData I_X=2 leave I_X=2.
                    JSONObject log = RequiredLog.getInstance().getRequiredLogJSONCopy();
                    try {
                        for (Iterator<String> keys = logData.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            log.put(key, logData.get(key));
                        }
                    } catch (JSONException e) {
                        // A failing key stops the copy there, but the log is still kept with the
                        // fields put so far.
                        e.printStackTrace();
                    }
                    // The add takes the same monitor as getGameLogDataList and the removal after a
                    // send, because the list is shared with the timer thread.
                    synchronized (LogManager.this) {
                        gameLogDataList.add(log);
                    }
                }
            });
        }
    }

    public synchronized List<JSONObject> getGameLogDataList() {
        // Returns a snapshot, so the sender can iterate and post it while new logs keep arriving.
        return new ArrayList<JSONObject>(gameLogDataList);
    }

    /**
     * Appends one log to the saved-log file, one JSON object a line.
     */
    public synchronized void saveGameLogData(Context context, JSONObject logData) {
        if (context == null || logData == null) {
            return;
        }
        // Kept for the timer, which needs filesDir after this call has returned.
        this.context = context.getApplicationContext();
        try {
            // The true argument opens the file in append mode, so each call adds a line instead of
            // replacing the file.
            FileOutputStream outputStream = new FileOutputStream(new File(context.getFilesDir(), SAVED_LOG_FILE_NAME), true);
            outputStream.write((logData.toString() + "\n").getBytes("UTF-8"));
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts, once, the timer that takes the saved logs into the list.
     */
    public synchronized void makeLogTimer() {
        // Repeated calls keep the first timer.
        if (logTimer != null) {
            return;
        }
        // A daemon timer does not keep the process alive.
        logTimer = new Timer("LogManager", true);
        logTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Loading first lets logs saved since the last run go out in the same post.
                loadSavedGameLogData();
                sendGameLogData();
            }
        }, 0, LOG_TIMER_PERIOD_MS);
    }

    private synchronized void loadSavedGameLogData() {
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), SAVED_LOG_FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines, such as a trailing one, are skipped instead of failing the JSON
                // parse.
                if (!line.isEmpty()) {
                    gameLogDataList.add(new JSONObject(line));
                }
            }
            reader.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Deleting after the loop keeps the same lines from being added to the list again on the
        // next run.
        file.delete();
    }

    /**
     * Posts the kept logs; they leave the list only when the server took them.
     */
    private void sendGameLogData() {
        // Works on a snapshot outside the monitor, so other threads are not blocked during the
        // network call.
        List<JSONObject> logs = getGameLogDataList();
        String loggerUrl = PlatformDetails.INSTANCE.get("loggerUrl");
        // Nothing is sent while the list is empty or no loggerUrl is set; the logs stay for a
        // later run.
        if (logs.isEmpty() || TextUtils.isEmpty(loggerUrl)) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (JSONObject log : logs) {
            // One JSON object a line, the ndjson shape named in the Content-Type below.
            body.append(log.toString()).append('\n');
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(loggerUrl).openConnection();
            connection.setRequestMethod("POST");
            String authentication = PlatformDetails.INSTANCE.get("loggerAuthentication");
            // The Authorization header is sent only when loggerAuthentication is set.
            if (authentication != null) {
                connection.setRequestProperty("Authorization", authentication);
            }
            connection.setRequestProperty("Content-Type", "application/ndjson");
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.toString().getBytes("UTF-8"));
            outputStream.close();
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            // Integer division accepts any 2xx code: 204 / 100 is 2, while 302 / 100 is 3 and the
            // logs stay.
            if (responseCode / 100 == 2) {
                synchronized (this) {
                    // Removes only the snapshot's objects; logs added while the post ran were not
                    // in it and stay for the next run.
                    gameLogDataList.removeAll(logs);
                }
            }
        } catch (Exception e) {
            // A failed connection leaves the list untouched, so the same logs are posted again on
            // the next run.
            e.printStackTrace();
        }
    }

    /**
     * One worker thread that runs the log work in the order it was put.
     */
    public static class LogThread extends Thread {
        /**
         * The queue is unbounded, so offer never blocks or refuses a task.
         */
        private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

        public static LogThread getInstance() {
            return LogThreadHolder.instance;
        }

        /**
         * The thread starts when the holder creates the single instance on the first getInstance
         * call; as a daemon it does not keep the process alive.
         */
        private LogThread() {
            super("LogThread");
            setDaemon(true);
            start();
        }

        public void put(Runnable runnable) {
            if (runnable != null) {
                queue.offer(runnable);
            }
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // take blocks until a task arrives, so tasks run one at a time in the order
                    // they were put.
                    queue.take().run();
                } catch (InterruptedException e) {
                    // An interrupt is the only way out of the loop.
                    return;
                } catch (Exception e) {
                    // A failing task is printed and the thread goes on with the next one.
                    e.printStackTrace();
                }
            }
        }

        /**
         * The holder class makes the JVM create the instance once, on first use, with no lock in
         * getInstance.
         */
        private static class LogThreadHolder {
            static final LogThread instance = new LogThread();
        }
    }

    private static class LogManagerHolder {
        static final LogManager instance = new LogManager();
    }
}
