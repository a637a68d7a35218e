// Stand-in for Play Games services v2 (play-services-games-v2 is not served): Recall access. The
// session id is derived from the signed-in player and the game, so the same player gets the same
// id on every device.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.recall.RecallAccess;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class RecallClient {
    private final String packageName;

    RecallClient(String packageName) {
        this.packageName = packageName;
    }

    public Task<RecallAccess> requestRecallAccess() {
        synchronized (PlayGamesState.class) {
            ApiException e = PlayGames.notSignedIn();
            if (e != null) {
                return Tasks.forException(e);
            }
            String seed = "recall:" + packageName + ":" + PlayGamesState.playerId;
            String sessionId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
            return Tasks.forResult(new RecallAccess(sessionId));
        }
    }
}
