// Stand-in for the platform server (stubserver): the server's own state, shared by every route
// class: the players it created (playerId, deviceKey, access token, region, joined country, channel
// keys, cipher keys), found by playerId or by access token. Thread-safe.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class State {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One player account of the server. */
    public static final class Player {
        public final String playerId;
        public final long createdAt = System.currentTimeMillis();
        public volatile String deviceKey;
        public volatile String nmDeviceKey;
        public volatile String gameCode;
        public volatile String accessToken;
        public volatile String region;
        public volatile String joinedCountryCode;
        /** Channel name as the server names it (e.g. "googlePlusKey", "emailKey") -> that channel's key. */
        public final Map<String, String> channelKeys = new ConcurrentHashMap<>();
        /** The cipher keys handed out at sign-in: {cipherType, secretKey, aesInitVec}. */
        public final List<Map<String, Object>> cipherKeys = new CopyOnWriteArrayList<>();

        Player(String playerId) {
            this.playerId = playerId;
        }
    }

    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, Player> byToken = new ConcurrentHashMap<>();

    public Player player(String playerId) {
        return playerId == null ? null : players.get(playerId);
    }

    /** The player holding this access token (the one issued last), or null. */
    public Player playerByToken(String accessToken) {
        return accessToken == null ? null : byToken.get(accessToken);
    }

    /** The player holding this key for this channel, or null. */
    public Player playerByChannelKey(String channel, String key) {
        for (Player p : players.values()) {
            if (key != null && key.equals(p.channelKeys.get(channel))) return p;
        }
        return null;
    }

    /** Finds the player or creates it with this playerId. */
    public Player playerOrCreate(String playerId) {
        return players.computeIfAbsent(playerId, Player::new);
    }

    /** A new player under a playerId the server makes up. */
    public Player createPlayer() {
        return playerOrCreate(newPlayerId());
    }

    public Collection<Player> players() {
        return new ArrayList<>(players.values());
    }

    /** Gives the player a fresh access token; the old one stops working. */
    public synchronized String issueToken(Player player) {
        if (player.accessToken != null) byToken.remove(player.accessToken);
        player.accessToken = randomHex(32);
        byToken.put(player.accessToken, player);
        return player.accessToken;
    }

    /** Takes the player's access token away. */
    public synchronized void revokeToken(Player player) {
        if (player.accessToken != null) byToken.remove(player.accessToken);
        player.accessToken = null;
    }

    public static String newPlayerId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public static SecureRandom random() {
        return RANDOM;
    }
}
