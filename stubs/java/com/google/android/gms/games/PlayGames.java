// Stand-in for Play Games services v2 (play-services-games-v2 is not served): the client
// factory. Every client answers from PlayGamesState.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class PlayGames {
    /** Status code of a call made without a signed-in player. */
    static final int SIGN_IN_REQUIRED = 4;
    /** Status code of a call made before PlayGamesSdk.initialize. */
    static final int API_NOT_CONNECTED = 17;

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static RecallClient getRecallClient(Activity activity) {
        return new RecallClient(activity.getPackageName());
    }

    public static PlayerStatsClient getPlayerStatsClient(Activity activity) {
        return new PlayerStatsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity.getPackageName());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(activity.getPackageName());
    }

    /** The failure of a call that needs a signed-in player, or null when it may go on. */
    static ApiException notSignedIn() {
        if (!PlayGamesSdk.initialized) {
            return new ApiException(new Status(API_NOT_CONNECTED, "PlayGamesSdk.initialize not called"));
        }
        if (!PlayGamesState.signedIn) {
            return new ApiException(new Status(SIGN_IN_REQUIRED, "no player signed in"));
        }
        return null;
    }
}
