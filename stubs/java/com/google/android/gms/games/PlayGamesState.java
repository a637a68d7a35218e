// Stand-in for Play Games services v2 (play-services-games-v2 is not served): the state of the
// stand-in, not a class of the real library. It holds the account signed in on this "device" and
// what the game sent to Play Games (achievements, steps, scores), so the clients answer from it.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class PlayGamesState {
    /** Play Games player id of the device account; null means no account on the device. */
    static String playerId = newPlayerId();
    static String displayName = "Player " + playerId.substring(playerId.length() - 4);
    static boolean signedIn;
    static int sessions;
    static long lastSignInMillis;

    static final Set<String> unlocked = new LinkedHashSet<>();
    static final Map<String, Integer> steps = new LinkedHashMap<>();
    /** leaderboard id -> best score submitted */
    static final Map<String, Long> scores = new HashMap<>();
    /** server auth code -> player id it was issued for */
    static final Map<String, String> authCodes = new HashMap<>();

    private PlayGamesState() {
    }

    /** Puts another Google account on the device (null: none); the next sign-in uses it. */
    public static synchronized void useAccount(String id, String name) {
        playerId = id;
        displayName = name;
        signedIn = false;
    }

    public static synchronized String getPlayerId() {
        return playerId;
    }

    public static synchronized boolean isUnlocked(String achievementId) {
        return unlocked.contains(achievementId);
    }

    public static synchronized int getSteps(String achievementId) {
        Integer n = steps.get(achievementId);
        return n == null ? 0 : n;
    }

    public static synchronized Long getScore(String leaderboardId) {
        return scores.get(leaderboardId);
    }

    static String newPlayerId() {
        Random random = new Random();
        StringBuilder id = new StringBuilder("g");
        for (int i = 0; i < 20; i++) {
            id.append(random.nextInt(10));
        }
        return id.toString();
    }
}
