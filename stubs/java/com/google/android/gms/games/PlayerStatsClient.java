// Stand-in for Play Games services v2 (play-services-games-v2 is not served): player statistics
// counted from the sign-ins of this device. The stand-in sells nothing, so purchases stay 0 and
// the percentiles are unknown (-1).
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayerStatsClient {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    PlayerStatsClient() {
    }

    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload) {
        synchronized (PlayGamesState.class) {
            ApiException e = PlayGames.notSignedIn();
            if (e != null) {
                return Tasks.forException(e);
            }
            int days = (int) ((System.currentTimeMillis() - PlayGamesState.lastSignInMillis) / DAY_MILLIS);
            PlayerStats stats = new PlayerStats(-1f, days, 0, PlayGamesState.sessions, -1f, -1f);
            return Tasks.forResult(new AnnotatedData<>(stats, false));
        }
    }
}
