/*
 * Sends one game log, then polls the log list served by StubServers until an entry with the sent
 * log id appears. It checks the fields that entry carries and the game code of a platform entry
 * seen on the way. It then checks that the common elements hold the signed-in session's player id.
 * StubServers is started once for the class, and the session is signed in before anything is sent.
 */
package com.zalvovan.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Session;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class CommonLogTest {
    @BeforeClass
    public static void startServer() {
        // Runs once before any test, so the URL read in serverLogs answers from the first poll on.
        StubServers.start();
    }

    /**
     * Each call fetches the whole list again, decodes the body as UTF-8 JSON and returns its
     * "logs" array; try-with-resources closes the stream.
     */
    private static JSONArray serverLogs() throws Exception {
        try (InputStream in = new URL("https://apis.zalvovan.com/stubserver/logs").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("logs");
        }
    }

    @Test
    public void gameLogReachesTheLogServerAndElementsCarryTheSession() throws Exception {
        Session session = com.zalvovan.SessionTestAccess.signedIn();

        Log.sendGameLog(101, 7, "3", Collections.<String, Object>singletonMap("stage", "boss"));
        JSONObject sent = null;
        JSONObject platform = null;
        // Polls for up to 60 seconds; if the entry never arrives, sent stays null and the
        // assertions below fail.
        long deadline = System.currentTimeMillis() + 60000;
        while (sent == null && System.currentTimeMillis() < deadline) {
            JSONArray logs = serverLogs();
            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.getJSONObject(i);
                // Entries are matched by I_LogId; any other entry whose I_PCSeq is "0" is kept as
                // the platform log, the last such entry seen winning.
                if (log.optInt("I_LogId") == 101) {
                    sent = log;
                } else if ("0".equals(log.optString("I_PCSeq"))) {
                    platform = log;
                }
            }
            Thread.sleep(200);
        }
        assertEquals(7, sent.getInt("I_LogDetailId"));
        assertEquals("3", sent.getString("I_PCSeq"));
        assertEquals(Configuration.getGameCode(), sent.getString("I_GameCode"));
        // I_LogDes holds the map passed to sendGameLog as a JSON string, so it is parsed again to
        // read "stage".
        assertEquals("boss", new JSONObject(sent.getString("I_LogDes")).getString("stage"));
        assertEquals(session.getPlayerID(), sent.getString("I_PID"));
        // a platform log keeps its own game code over the common fields' one
        assertEquals("netmarbles", platform.getString("I_GameCode"));

        // getElements answers through a callback; the value it sets is handed to
        // SessionTestAccess.await and the result is parsed as JSON.
        AtomicReference<String> elements = new AtomicReference<>();
        CommonLog.getElements(elements::set);
        JSONObject json = new JSONObject(com.zalvovan.SessionTestAccess.await(elements));
        assertEquals(session.getPlayerID(), json.getString("I_PID"));
        assertTrue(json.has("I_SDKVersion"));
    }
}
