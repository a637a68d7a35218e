/*
 * Checks that ZalvovanUE4Plugin's Play Games calls reach PlayGamesState. Init reports success to
 * the game at once and signs the player in once the main looper runs. Achievements, leaderboard
 * scores and the two overview screens are then checked through the client state and the activities
 * started for a result.
 */
package com.evbenix.netmarblesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesState;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge's Play Games calls reach the Play Games stand-in: sign-in at init, achievements
 * unlocked and incremented, a leaderboard score, the achievements and leaderboards screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayGamesBridgeTest.ShadowGame.class, instrumentedPackages = "com.evbenix")
public class PlayGamesBridgeTest {

    /** The game's side of the bridge's natives. */
    @Implements(ZalvovanUE4Plugin.class)
    public static class ShadowGame {
        /**
         * Only one test uses it, so it is never cleared.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void nativeInitResult(boolean isSuccess) {
            calls.add("nativeInitResult(" + isSuccess + ")");
        }
    }

    @Test
    public void playGamesCallsReachTheStandIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the normal permissions the system grants at install
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        // A fresh id each run, so the current-player check cannot pass on an account left over
        // from earlier.
        String googleId = "g" + System.nanoTime();
        PlayGamesState.useAccount(googleId, "Player One");

        ZalvovanUE4Plugin plugin = new ZalvovanUE4Plugin();
        plugin.init(activity, "channelsgame", "dev", false, false);
        // Checked before the looper runs, so the init callback is made synchronously inside init.
        assertEquals("nativeInitResult(true)", ShadowGame.calls.get(0));
        // Lets the queued sign-in task finish before the player id is read.
        shadowOf(Looper.getMainLooper()).idle();

        // init signed the player in to Play Games (PGS.authenticate).
        Task<String> current = PlayGames.getPlayersClient(activity).getCurrentPlayerId();
        assertTrue(current.isSuccessful());
        assertEquals(googleId, current.getResult());

        plugin.SendAchievementWithIdentifier(activity, "ach_first_win", 1);
        plugin.SendAchievementWithIdentifier(activity, "ach_hundred_wins", 3, 3);
        // After (3, 3) and then (2, 5), the achievement is expected to stand at 5 steps.
        plugin.SendAchievementWithIdentifier(activity, "ach_hundred_wins", 2, 5);
        plugin.SendLeaderboardScore(activity, "lb_high_score", 1200);
        // The lower 900 must not replace 1200, as the score assertion below shows.
        plugin.SendLeaderboardScore(activity, "lb_high_score", 900);
        assertTrue(PlayGamesState.isUnlocked("ach_first_win"));
        assertEquals(5, PlayGamesState.getSteps("ach_hundred_wins"));
        assertEquals(Long.valueOf(1200), PlayGamesState.getScore("lb_high_score"));

        plugin.ShowAchievements(activity);
        plugin.ShowLeaderboard(activity);
        // Both screens are started from tasks, so the looper must run before the started
        // activities can be read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult first = shadow.getNextStartedActivityForResult();
        ShadowActivity.IntentForResult second = shadow.getNextStartedActivityForResult();
        // each client answers on its own task: the two screens may start in either order
        ShadowActivity.IntentForResult achievements = first.requestCode == 9003 ? first : second;
        ShadowActivity.IntentForResult leaderboards = first.requestCode == 9003 ? second : first;
        assertEquals(9003, achievements.requestCode);
        assertEquals(AchievementsClient.ACTION_SHOW, achievements.intent.getAction());
        // The screen's intent carries the unlocked ids, which shows the unlock above was recorded.
        assertTrue(achievements.intent.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED).contains("ach_first_win"));
        assertEquals(9004, leaderboards.requestCode);
        assertEquals(LeaderboardsClient.ACTION_SHOW, leaderboards.intent.getAction());
    }
}
