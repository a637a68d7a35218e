// Stand-in for Play Games services v2 (play-services-games-v2 is not served): the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<String> getCurrentPlayerId() {
        synchronized (PlayGamesState.class) {
            ApiException e = PlayGames.notSignedIn();
            return e != null ? Tasks.<String>forException(e) : Tasks.forResult(PlayGamesState.playerId);
        }
    }

    public Task<Player> getCurrentPlayer() {
        synchronized (PlayGamesState.class) {
            ApiException e = PlayGames.notSignedIn();
            return e != null ? Tasks.<Player>forException(e)
                    : Tasks.forResult(new Player(PlayGamesState.playerId, PlayGamesState.displayName));
        }
    }
}
