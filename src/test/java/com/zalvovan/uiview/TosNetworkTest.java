/*
 * Checks TosNetwork's COPPA-status and buy-limit requests against the servers StubServers starts,
 * under Robolectric. Each request's listener puts its (Result, body) pair into a one-slot
 * ArrayBlockingQueue. poll pumps the main looper until a pair arrives, and await also asserts
 * success and parses the body as JSON. Each answer is taken before the next request is sent,
 * because add on the full one-slot queue would throw IllegalStateException.
 */
package com.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.tos.TosNetwork;

import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class TosNetworkTest {
    private static final String COPPA_URL = "https://apis.zalvovan.com/webview/coppa";
    private static final String BUY_LIMIT_URL = "https://apis.zalvovan.com/webview/buylimit";

    @BeforeClass
    public static void startServer() {
        StubServers.start();
    }

    /** Runs the main looper (where HttpAsyncTask answers) until the listener has been called. */
    private static Object[] poll(BlockingQueue<Object[]> queue) throws Exception {
        // 600 rounds of up to 50 ms each give about 30 s of waiting before the test fails with "no
        // answer". Idling first runs any listener call already queued on the main looper.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] answer = queue.poll(50, TimeUnit.MILLISECONDS);
            if (answer != null) return answer;
        }
        throw new AssertionError("no answer");
    }

    private static JSONObject await(BlockingQueue<Object[]> queue) throws Exception {
        Object[] answer = poll(queue);
        // Success is checked before parsing, so a failed request fails here on the assertion
        // rather than on the JSON.
        assertTrue(((Result) answer[0]).isSuccess());
        return new JSONObject((String) answer[1]);
    }

    @Test
    public void registeredCoppaStatusIsWhatALaterStatusReturns() throws Exception {
        // Each test uses a fresh random id, so the server holds no status for this player and the
        // first request sees state 1.
        String playerId = UUID.randomUUID().toString();
        BlockingQueue<Object[]> queue = new ArrayBlockingQueue<>(1);

        TosNetwork.requestCoppaStatus(COPPA_URL, playerId, "game", (result, body) -> {
            queue.add(new Object[]{result, body});
            return null;
        });
        assertEquals(1, await(queue).getJSONObject("resultData").getInt("state"));

        TosNetwork.registerCoppaStatus(COPPA_URL, playerId, "game", 4, (result, body) -> {
            queue.add(new Object[]{result, body});
            return null;
        });
        assertEquals(200, await(queue).getInt("resultCode"));

        TosNetwork.requestCoppaStatus(COPPA_URL, playerId, "game", (result, body) -> {
            queue.add(new Object[]{result, body});
            return null;
        });
        // The same player id now reads 4, so the register call stored the value.
        assertEquals(4, await(queue).getJSONObject("resultData").getInt("state"));
    }

    @Test
    public void unknownBuyLimitLevelAsksForTheAgeConfirmPage() throws Exception {
        BlockingQueue<Object[]> queue = new ArrayBlockingQueue<>(1);
        HttpAsyncTask.HttpAsyncTaskListener listener = (result, body) -> queue.add(new Object[]{result, body});

        TosNetwork.requestBuyLimitLevel(BUY_LIMIT_URL, UUID.randomUUID().toString(), "game", listener);
        assertEquals(1000, await(queue).getInt("resultCode"));

        // With a null URL the listener is still answered. poll is used instead of await, which
        // would assert success, and the code 65538 is read directly from the Result.
        TosNetwork.requestBuyLimitLevel(null, "player", "game", listener);
        Object[] answer = poll(queue);
        assertEquals(65538, ((Result) answer[0]).getCode());
    }
}
