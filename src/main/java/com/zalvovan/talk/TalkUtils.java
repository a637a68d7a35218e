/*
 * Small shared helpers: reading a whole stream into a byte array, checking for a file in the app's
 * private files directory, and running tasks on one shared background thread.
 */
package com.zalvovan.talk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TalkUtils {
    private static String TAG = TalkUtils.class.getSimpleName();
    /**
     * One worker thread serves the whole class, so tasks passed to run execute one at a time, in
     * the order they were submitted.
     */
    private static ExecutorService receiveExecutor = Executors.newSingleThreadExecutor();

    /**
     * Returns null for a null stream, and also when available() or read() throws; otherwise
     * returns every byte up to the end of the stream.
     */
    static byte[] getByteArrayFromInputStream(InputStream inputStream) {
        if (inputStream == null) {
            Log.e(TAG, "inputStream is null");
            return null;
        }

        byte[] buffer = null;
        try {
            // available() only sets the starting buffer size, with a floor of 32 bytes. The loop
            // below reads until read returns -1, so the result never depends on that estimate.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(inputStream.available(), 32));
            byte[] chunk = new byte[4096];
            int count;
            while ((count = inputStream.read(chunk)) != -1) {
                out.write(chunk, 0, count);
            }
            buffer = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    static boolean fileExists(Context context, String fileName) {
        if (context == null) {
            return false;
        }

        return new File(context.getFilesDir(), fileName).exists();
    }

    public static void run(Runnable task) {
        receiveExecutor.execute(task);
    }
}
