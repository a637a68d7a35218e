// Stand-in for the platform server (stubserver): the auth server's channel endpoints (which player a
// channel key belongs to, linking a channel key to a player, profiles by channel keys), the Play
// Games Recall endpoints and the channel connect view's reward status. Every answer is computed
// from the shared State: a player's channel keys live in State.Player.channelKeys under the SDK's
// idKey ("googleKey" for channel code 5), which the sign-in answer hands back to the SDK; the email
// channel's link needs an emailAccessToken the email auth stand-in issued for that key and player.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelRoutes implements Routes {
    /** Channel code -> the key name of the player object and the link request's channel user id field. */
    private static final Map<String, String[]> CHANNELS = Map.of(
            "5", new String[] {"googleKey", "googleUserId", "googleAuthCode"},
            "9", new String[] {"mailUserKey", "mailUserKey", "emailAccessToken"});

    /** Recall session id -> the playerId recalled with it. */
    private final Map<String, String> recall = new ConcurrentHashMap<>();

    private State state;

    @Override
    public void register(PlatformServer server) {
        state = server.state();
        server.route("GET", "/mobileauth/v2/channels/{channelCode}/channelKeys/{channelKey}", this::getChannel);
        server.route("POST", "/mobileauth/v2/players/{playerId}/channels/{channelCode}", this::setChannel);
        server.route("POST", "/mobileauth-rest/profiles", this::profiles);
        server.route("GET", "/mobileauth/v2/players/google/recall/deviceKey/{deviceKey}", this::getRecall);
        server.route("POST", "/mobileauth/v2/players/google/recall/{playerId}", this::setRecall);
        server.route("GET", "/webview/channelconnect/channelreward/status", this::channelRewards);
    }

    private static void error(Exchange ex, int status, int errorCode, String message) throws Exception {
        ex.replyJson(status, Json.obj("errorCode", errorCode, "errorMessage", message));
    }

    /** The player whose access token came with the request, when it is the given player. */
    private State.Player authorized(Exchange ex, String playerId) {
        State.Player player = state.playerByToken(ex.header("AccessToken"));
        return player != null && player.playerId.equals(playerId) ? player : null;
    }

    private void getChannel(Exchange ex) throws Exception {
        String[] channel = CHANNELS.get(ex.param("channelCode"));
        if (ex.header("GameCode") == null || ex.header("GameCode").isEmpty()) {
            error(ex, 400, 400, "GameCode header is missing");
        } else if (authorized(ex, ex.query("playerId")) == null) {
            error(ex, 401, 401, "invalid access token for player " + ex.query("playerId"));
        } else if (channel == null) {
            error(ex, 400, 400, "unknown channel code " + ex.param("channelCode"));
        } else {
            State.Player owner = state.playerByChannelKey(channel[0], ex.param("channelKey"));
            if (owner == null) {
                ex.replyJson(Json.obj("errorCode", 404, "errorMessage", "channel key is not connected to any player"));
            } else {
                ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "success", "resultData",
                        Json.obj("playerId", owner.playerId, "gameRegion", owner.region,
                                "joinedCountryCode", owner.joinedCountryCode == null ? "" : owner.joinedCountryCode)));
            }
        }
    }

    /**
     * Links the channel key of the body to targetPlayerId (a new player when the server has none
     * under that id); the device of the body moves to that player, so it can sign in as it.
     */
    private void setChannel(Exchange ex) throws Exception {
        String[] channel = CHANNELS.get(ex.param("channelCode"));
        State.Player caller = authorized(ex, ex.param("playerId"));
        Map<String, Object> body = ex.json();
        String target = (String) body.get("targetPlayerId");
        String deviceKey = (String) body.get("deviceKey");
        if (ex.header("GameCode") == null || ex.header("GameCode").isEmpty()) {
            error(ex, 400, 400, "GameCode header is missing");
            return;
        }
        if (caller == null) {
            error(ex, 401, 401, "invalid access token for player " + ex.param("playerId"));
            return;
        }
        if (channel == null) {
            error(ex, 400, 400, "unknown channel code " + ex.param("channelCode"));
            return;
        }
        String key = (String) body.get(channel[1]);
        String proof = (String) body.get(channel[2]);
        if (target == null || target.isEmpty() || key == null || key.isEmpty() || proof == null || proof.isEmpty()) {
            error(ex, 400, 400, "targetPlayerId, " + channel[1] + " and " + channel[2] + " are required");
            return;
        }
        String[] issued = state.emailTokens.get(proof);
        if (channel[2].equals("emailAccessToken") && (issued == null || !issued[0].equals(key) || !issued[1].equals(caller.playerId))) {
            error(ex, 401, 401, "emailAccessToken was not issued for " + key + " and player " + caller.playerId);
            return;
        }

        synchronized (state) {
            State.Player owner = state.playerByChannelKey(channel[0], key);
            if (owner != null && !owner.playerId.equals(target)) {
                error(ex, 409, 409, "channel key is connected to player " + owner.playerId);
                return;
            }
            State.Player player = state.player(target);
            if (player != null && player.channelKeys.containsKey(channel[0]) && !key.equals(player.channelKeys.get(channel[0]))) {
                error(ex, 409, 409, "player " + target + " is connected to another " + channel[0]);
                return;
            }
            if (player == null) {
                player = state.playerOrCreate(target);
                player.gameCode = caller.gameCode;
                player.region = caller.region;
                player.joinedCountryCode = caller.joinedCountryCode;
            }
            player.channelKeys.put(channel[0], key);
            if (deviceKey != null && !deviceKey.isEmpty() && player != caller) {
                player.deviceKey = deviceKey;
                player.deviceKeys.add(deviceKey);
                player.nmDeviceKey = (String) body.get("nmDeviceKey");
            }
            ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "success",
                    "resultData", Json.obj("playerId", player.playerId, "gameRegion", player.region)));
        }
    }

    /** The players holding the listed keys of one channel (or of any channel without channelCode). */
    private void profiles(Exchange ex) throws Exception {
        State.Player caller = state.player(ex.field("playerId"));
        if (caller == null || caller.accessToken == null || !caller.accessToken.equals(ex.field("gameToken"))) {
            error(ex, 401, 401, "invalid gameToken for player " + ex.field("playerId"));
            return;
        }
        String code = ex.field("channelCode");
        String keys = ex.field("channelKeys");
        List<Object> profiles = new ArrayList<>();
        for (String key : keys == null ? new String[0] : keys.split(",")) {
            for (Map.Entry<String, String[]> c : CHANNELS.entrySet()) {
                if (key.isEmpty() || (code != null && !code.equals(c.getKey()))) continue;
                State.Player p = state.playerByChannelKey(c.getValue()[0], key);
                if (p != null) {
                    profiles.add(Json.obj("channelCode", c.getKey(), "channelKey", key,
                            "playerId", p.playerId, "gameRegion", p.region));
                }
            }
        }
        ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "success", "resultData", Json.obj("profiles", profiles)));
    }

    /** Each channel's connect reward for the player: received ("R") once it linked the channel, else not yet ("N"). */
    private void channelRewards(Exchange ex) throws Exception {
        State.Player player = state.player(ex.query("playerId"));
        if (player == null) {
            error(ex, 404, 404, "unknown player " + ex.query("playerId"));
            return;
        }
        List<Object> rewards = new ArrayList<>();
        for (Map.Entry<String, String[]> c : CHANNELS.entrySet()) {
            rewards.add(Json.obj("channelCode", c.getKey(), "status", player.channelKeys.containsKey(c.getValue()[0]) ? "R" : "N"));
        }
        ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "success", "resultData", Json.obj("channelRewards", rewards)));
    }

    private void getRecall(Exchange ex) throws Exception {
        String session = ex.header("RecallSessionId");
        if (ex.header("GameCode") == null || session == null || session.isEmpty()) {
            error(ex, 400, 400, "GameCode and RecallSessionId headers are required");
            return;
        }
        String playerId = recall.get(session);
        if (playerId == null) {
            ex.replyJson(Json.obj("errorCode", 404, "errorMessage", "no player recalled for this session"));
        } else {
            ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "success", "resultData", Json.obj("playerId", playerId)));
        }
    }

    private void setRecall(Exchange ex) throws Exception {
        String session = ex.header("RecallSessionId");
        if (ex.header("GameCode") == null || session == null || session.isEmpty()) {
            error(ex, 400, 400, "GameCode and RecallSessionId headers are required");
        } else if (state.player(ex.param("playerId")) == null) {
            error(ex, 404, 404, "unknown player " + ex.param("playerId"));
        } else {
            recall.put(session, ex.param("playerId"));
            ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "success"));
        }
    }
}
