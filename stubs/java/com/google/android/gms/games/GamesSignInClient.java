// Stand-in for Play Games services v2 (play-services-games-v2 is not served): sign-in with the
// device account of PlayGamesState, and server auth codes issued for the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> signIn() {
        synchronized (PlayGamesState.class) {
            if (!PlayGamesSdk.initialized) {
                return Tasks.forException(PlayGames.notSignedIn());
            }
            // Without an account on the device the sign-in completes unauthenticated.
            if (PlayGamesState.playerId == null) {
                PlayGamesState.signedIn = false;
                return Tasks.forResult(new AuthenticationResult(false));
            }
            PlayGamesState.signedIn = true;
            PlayGamesState.sessions++;
            PlayGamesState.lastSignInMillis = System.currentTimeMillis();
            return Tasks.forResult(new AuthenticationResult(true));
        }
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        synchronized (PlayGamesState.class) {
            ApiException e = PlayGames.notSignedIn();
            if (e != null) {
                return Tasks.forException(e);
            }
            if (serverClientId == null || serverClientId.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("serverClientId is empty"));
            }
            // The code is made locally and kept only in authCodes. Google's servers issue the real
            // codes.
            String code = "4/" + UUID.randomUUID().toString().replace("-", "");
            PlayGamesState.authCodes.put(code, PlayGamesState.playerId);
            return Tasks.forResult(code);
        }
    }
}
