/*
 * Runs the plugin's voice recording and speech-to-text against the stub servers, then checks
 * clipboard copying and Facebook app-events start-up. Natives the game would implement put their
 * results on a blocking queue, which the test polls with timeouts because results come from worker
 * threads. A made-up microphone feeds known bytes and keeps a copy of them, so the text the speech
 * service returns can be compared with a CRC32 and a count of those bytes.
 */
package com.evbenix.netmarblesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.appevents.internal.ActivityLifecycleTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechClipboardFacebookTest.ShadowGame.class, instrumentedPackages = "com.evbenix")
public class SpeechClipboardFacebookTest {

    /** The game's side of the bridge's natives used here. */
    @Implements(ZalvovanUE4Plugin.class)
    public static class ShadowGame {
        /**
         * A thread-safe queue: callbacks arrive on recording and network threads, and poll returns
         * null on timeout instead of hanging.
         */
        static final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Implementation
        protected void nativeInitResult(boolean isSuccess) {
            results.add("init:" + isSuccess);
        }

        @Implementation
        protected void startRecordResult(boolean bResult, String strMsg) {
            results.add("record:" + bResult + ":" + strMsg);
        }

        @Implementation
        protected void startSTTResult(boolean bResult, String strMsg) {
            results.add("stt:" + bResult + ":" + strMsg);
        }
    }

    /** A microphone of made-up samples: it gives `buffers` reads of them, then waits until let go. */
    private static final class MadeUpMicrophone implements ShadowAudioRecord.AudioRecordSource {
        final ByteArrayOutputStream given = new ByteArrayOutputStream();
        final CountDownLatch exhausted = new CountDownLatch(1);
        final CountDownLatch letGo = new CountDownLatch(1);
        private final int buffers;
        /**
         * Counts calls, including the one that blocks.
         */
        private int reads;

        MadeUpMicrophone(int buffers) {
            this.buffers = buffers;
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            // With buffers = 4, calls 0 to 3 fill data and the fifth blocks; with 0, the first
            // call blocks, so nothing is ever recorded.
            if (reads++ == buffers) {
                exhausted.countDown();
                // The loop re-awaits after each interrupt, so the reader only returns once letGo
                // is released.
                while (true) {
                    try {
                        letGo.await();
                        return 0;
                    } catch (InterruptedException e) {
                        // the bridge interrupts its writer on stop; the microphone still waits
                    }
                }
            }
            for (int i = 0; i < sizeInBytes; i++) {
                // reads has already been incremented, so the first buffer uses 1: its bytes are
                // 31, 38, 45 and so on, wrapping past 255.
                audioData[offsetInBytes + i] = (byte) (reads * 31 + i * 7);
            }
            // The recording thread writes here while the test thread later copies the bytes out.
            synchronized (given) {
                given.write(audioData, offsetInBytes, sizeInBytes);
            }
            return sizeInBytes;
        }
    }

    @Test
    public void recordedSamplesReachTheSpeechServiceAndItsTextComesBack() throws Exception {
        StubServers.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        MadeUpMicrophone microphone = new MadeUpMicrophone(4);
        MadeUpMicrophone silent = new MadeUpMicrophone(0);
        ShadowAudioRecord.setSource(microphone);
        ShadowGame.results.clear();
        ZalvovanUE4Plugin plugin = new ZalvovanUE4Plugin();
        plugin.init(activity, "DEV", false, false);
        // A 60-second poll: a null result fails the assertion instead of blocking the test.
        assertEquals("init:true", ShadowGame.results.poll(60, TimeUnit.SECONDS));
        try {
            plugin.startRecord(new File(activity.getFilesDir(), "voice.pcm").getPath());
            assertEquals("record:true:START_RECORD", ShadowGame.results.poll(60, TimeUnit.SECONDS));
            // Waiting until the fifth read blocks means all four buffers were taken, so the bytes
            // copied below are exactly what was recorded.
            assertTrue(microphone.exhausted.await(30, TimeUnit.SECONDS));

            plugin.startSTT("api-key");

            byte[] samples = microphone.given.toByteArray();
            CRC32 crc = new CRC32();
            crc.update(samples);
            // Two bytes per sample at 48000 Hz. For example, 15360 bytes would give 7680 samples
            // and 7680 * 1000 / 48000 = 160 ms, with the CRC as eight hex digits.
            String expected = String.format(Locale.ROOT, "stt:true:%d samples at 48000 Hz (%d ms), crc32 %08x",
                    samples.length / 2, samples.length / 2 * 1000 / 48000, crc.getValue());
            assertEquals(expected, ShadowGame.results.poll(60, TimeUnit.SECONDS));

            // Nothing heard: the service answers without results, and the game hears of the failure.
            ShadowAudioRecord.setSource(silent);
            plugin.startRecord(new File(activity.getFilesDir(), "silence.pcm").getPath());
            assertEquals("record:true:START_RECORD", ShadowGame.results.poll(60, TimeUnit.SECONDS));
            assertTrue(silent.exhausted.await(30, TimeUnit.SECONDS));
            plugin.startSTT("api-key");
            // A silent recording gets an answer without results, reported as a failure named
            // JSONException.
            assertEquals("stt:false:JSONException", ShadowGame.results.poll(60, TimeUnit.SECONDS));

            // Without the permission, startSTT sends nothing, not even the earlier recording.
            shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
            plugin.startRecord(new File(activity.getFilesDir(), "voice.pcm").getPath());
            assertEquals("record:false:PERMISSION_CHECK", ShadowGame.results.poll(60, TimeUnit.SECONDS));
            plugin.startSTT("api-key");
            // A 3-second poll that finds nothing shows no upload and no callback, even though
            // voice.pcm still holds the first recording.
            assertNull(ShadowGame.results.poll(3, TimeUnit.SECONDS));
        } finally {
            // Releases any reader thread still blocked in readInByteArray, even when an assertion
            // failed.
            microphone.letGo.countDown();
            silent.letGo.countDown();
        }
    }

    @Test
    public void clipboardCopyPutsTheTextOnTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ZalvovanUE4Plugin().clipboardCopy(activity, "invite code 42");
        // The copy takes effect only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void facebookAppEventsLoggerInitialisesTheSdkThenActivatesTheLogger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first call only has to initialize the SDK; logging is expected to be active after
        // the second call.
        ZalvovanUE4Plugin.facebookAppEventsLogger(activity);
        assertTrue(FacebookSdk.isInitialized());
        ZalvovanUE4Plugin.facebookAppEventsLogger(activity);
        assertTrue(ActivityLifecycleTracker.isTracking());
    }
}
