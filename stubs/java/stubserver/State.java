// Stand-in for the platform server (stubserver): the server's own state, shared by every route
// class: the players it created (playerId, deviceKey, access token, region, joined country, channel
// keys, cipher keys), found by playerId or by access token, the email auth tokens and the GC2
// constants. Thread-safe.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class State {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One player account of the server. */
    public static final class Player {
        public final String playerId;
        public final long createdAt = System.currentTimeMillis();
        /** The device key it was created with. */
        public volatile String deviceKey;
        /** Every device key allowed to sign in as this player (its own, and those an OTP copy added). */
        public final Set<String> deviceKeys = ConcurrentHashMap.newKeySet();
        public volatile String nmDeviceKey;
        public volatile String gameCode;
        /** The access token issued last (to any of its devices). */
        public volatile String accessToken;
        /** Device key -> that device's access token. */
        public final Map<String, String> tokens = new ConcurrentHashMap<>();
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
    private final Map<String, String> constants = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> secretConstants = Collections.synchronizedMap(new LinkedHashMap<>());
    /** An access token the email auth server issued -> {the account's user key, the playerId it was issued for}. */
    public final Map<String, String[]> emailTokens = new ConcurrentHashMap<>();

    /**
     * A GC2 game constant (handed out in encConstants). Route classes put theirs in register();
     * a later put replaces an earlier one.
     */
    public void putConstant(String key, String value) {
        constants.put(key, value);
    }

    /** A GC2 secret constant (handed out RSA-encrypted in encSecretConstants). */
    public void putSecretConstant(String key, String value) {
        secretConstants.put(key, value);
    }

    public String constant(String key) {
        String value = constants.get(key);
        return value != null ? value : secretConstants.get(key);
    }

    public Map<String, String> constants() {
        synchronized (constants) {
            return new LinkedHashMap<>(constants);
        }
    }

    public Map<String, String> secretConstants() {
        synchronized (secretConstants) {
            return new LinkedHashMap<>(secretConstants);
        }
    }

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

    public Collection<Player> players() {
        return new ArrayList<>(players.values());
    }

    /** Gives the player's device a fresh access token; the device's old one stops working. */
    public synchronized String issueToken(Player player, String deviceKey) {
        String token = randomHex(32);
        String old = player.tokens.put(deviceKey, token);
        if (old != null) byToken.remove(old);
        byToken.put(token, player);
        player.accessToken = token;
        return token;
    }

    /** True when this is the access token of this player's device. */
    public boolean isToken(Player player, String deviceKey, String accessToken) {
        return player != null && deviceKey != null && accessToken != null
                && accessToken.equals(player.tokens.get(deviceKey));
    }

    /** Takes all the player's access tokens away. */
    public synchronized void revokeTokens(Player player) {
        for (String token : player.tokens.values()) byToken.remove(token);
        player.tokens.clear();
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
