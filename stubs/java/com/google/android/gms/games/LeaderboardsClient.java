// Stand-in for Play Games services v2 (play-services-games-v2 is not served): leaderboards of the
// signed-in player, keeping the best score sent for each leaderboard in PlayGamesState.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public static final String ACTION_SHOW = "com.google.android.gms.games.standin.SHOW_LEADERBOARDS";

    private final String packageName;

    LeaderboardsClient(String packageName) {
        this.packageName = packageName;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        synchronized (PlayGamesState.class) {
            ApiException e = PlayGames.notSignedIn();
            if (e != null) {
                return Tasks.forException(e);
            }
            // Carries only the game and a count of the leaderboards scored, whereas the library's
            // intent opens the Play Games leaderboards screen.
            Intent intent = new Intent(ACTION_SHOW);
            intent.putExtra("game", packageName);
            intent.putExtra("leaderboards", PlayGamesState.scores.size());
            return Tasks.forResult(intent);
        }
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (PlayGamesState.class) {
            if (PlayGames.notSignedIn() != null || leaderboardId == null) {
                return;
            }
            Long best = PlayGamesState.scores.get(leaderboardId);
            if (best == null || score > best) {
                PlayGamesState.scores.put(leaderboardId, score);
            }
        }
    }
}
