// Stand-in for Play Games services v2 (play-services-games-v2 is not served): achievements of the
// signed-in player, kept in PlayGamesState. The achievements screen is an intent carrying the
// unlocked ids.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class AchievementsClient {
    public static final String ACTION_SHOW = "com.google.android.gms.games.standin.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "unlocked";

    private final String packageName;

    AchievementsClient(String packageName) {
        this.packageName = packageName;
    }

    public Task<Intent> getAchievementsIntent() {
        synchronized (PlayGamesState.class) {
            ApiException e = PlayGames.notSignedIn();
            if (e != null) {
                return Tasks.forException(e);
            }
            Intent intent = new Intent(ACTION_SHOW);
            intent.putExtra("game", packageName);
            intent.putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(PlayGamesState.unlocked));
            return Tasks.forResult(intent);
        }
    }

    public void unlock(String id) {
        synchronized (PlayGamesState.class) {
            if (PlayGames.notSignedIn() == null && id != null) {
                PlayGamesState.unlocked.add(id);
            }
        }
    }

    public void increment(String id, int numSteps) {
        synchronized (PlayGamesState.class) {
            if (PlayGames.notSignedIn() == null && id != null && numSteps > 0) {
                // Steps here never unlock the achievement and have no cap. Play Games unlocks it
                // at its total.
                PlayGamesState.steps.put(id, PlayGamesState.getSteps(id) + numSteps);
            }
        }
    }
}
