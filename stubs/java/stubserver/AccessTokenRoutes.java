// Stand-in for the platform server (stubserver): the sign-in access token of the auth server.
//   GET /mobileauth/v2/players/{playerId}/deviceKeys/{deviceKey}/accessToken?nmDeviceKey&countryCode&adId
//     header GameCode: signs the player in, creating it on its first sign-in (region and joined
//     country from countryCode, else from the caller's address); a known player signs in only from
//     one of its device keys.
//   PUT (same path), headers GameCode and AccessToken (the current token): refreshes the token.
// Both answer {errorCode, errorMessage, resultData{accessToken, player{playerId, deviceKey,
// gameRegion, joinedCountryCode, <channel>Key...}, cipherKeyList[{cipherType, secretKey, aesInitVec}]}}
// with a fresh token and fresh RC4 and AES keys.
// Stand-in control: POST /stubserver/players/{playerId}/sanction {errorCode: 403 (banned; errorCause
// is shown by the SDK) or 410 (gone), errorCause, errorMessage}: the player's next sign-ins get it.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccessTokenRoutes implements Routes {
    static final String PATH = "/mobileauth/v2/players/{playerId}/deviceKeys/{deviceKey}/accessToken";
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, Map<String, Object>> sanctions = new ConcurrentHashMap<>();
    private State state;

    @Override
    public void register(PlatformServer server) {
        state = server.state();
        server.route("GET", PATH, this::signIn);
        server.route("PUT", PATH, this::refresh);
        server.route("POST", "/stubserver/players/{playerId}/sanction", ex -> {
            Map<String, Object> body = ex.json();
            Object code = body.get("errorCode");
            if (!(code instanceof Long) || ((Long) code != 403 && (Long) code != 410)) {
                ex.replyJson(400, Json.obj("errorCode", 400, "errorMessage", "errorCode 403 or 410"));
                return;
            }
            sanctions.put(ex.param("playerId"), Json.obj("errorCode", code,
                    "errorMessage", body.getOrDefault("errorMessage", ""),
                    "errorCause", body.getOrDefault("errorCause", "")));
            ex.replyJson(Json.obj("errorCode", 0, "playerId", ex.param("playerId")));
        });
    }

    private void signIn(Exchange ex) throws Exception {
        String gameCode = ex.header("GameCode");
        if (gameCode == null || gameCode.isEmpty()) {
            ex.replyJson(400, Json.obj("errorCode", 400, "errorMessage", "GameCode header is missing"));
            return;
        }
        String playerId = ex.param("playerId");
        String deviceKey = ex.param("deviceKey");
        Map<String, Object> sanction = sanctions.get(playerId);
        if (sanction != null) {
            ex.replyJson(((Long) sanction.get("errorCode")).intValue(), sanction);
            return;
        }
        State.Player player;
        synchronized (state) {
            player = state.player(playerId);
            if (player == null) {
                player = state.playerOrCreate(playerId);
                String country = ex.query("countryCode");
                if (country == null || country.isEmpty()) country = Geo.of(ex.remoteAddress()).country;
                player.deviceKey = deviceKey;
                player.deviceKeys.add(deviceKey);
                player.gameCode = gameCode;
                player.joinedCountryCode = country.toUpperCase(Locale.ENGLISH);
                player.region = Geo.region(country);
            }
        }
        if (!player.deviceKeys.contains(deviceKey)) {
            ex.replyJson(401, Json.obj("errorCode", 401, "errorMessage",
                    "deviceKey is not registered for player " + playerId));
            return;
        }
        if (ex.query("nmDeviceKey") != null) player.nmDeviceKey = ex.query("nmDeviceKey");
        answer(ex, player);
    }

    private void refresh(Exchange ex) throws Exception {
        State.Player player = state.player(ex.param("playerId"));
        String token = ex.header("AccessToken");
        if (!state.isToken(player, ex.param("deviceKey"), token)) {
            ex.replyJson(401, Json.obj("errorCode", 401, "errorMessage", "access token is not valid"));
            return;
        }
        answer(ex, player);
    }

    private void answer(Exchange ex, State.Player player) throws Exception {
        String token = state.issueToken(player, ex.param("deviceKey"));
        player.cipherKeys.clear();
        player.cipherKeys.add(Json.obj("cipherType", "RC4_40", "secretKey", random(5), "aesInitVec", ""));
        player.cipherKeys.add(Json.obj("cipherType", "AES_128_CBC", "secretKey", random(16), "aesInitVec", random(16)));

        Map<String, Object> playerJson = Json.obj(
                "playerId", player.playerId,
                "deviceKey", ex.param("deviceKey"),
                "gameRegion", player.region,
                "joinedCountryCode", player.joinedCountryCode);
        playerJson.putAll(player.channelKeys);
        List<Object> cipherKeyList = new ArrayList<>(player.cipherKeys);
        ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "",
                "resultData", Json.obj(
                        "accessToken", token,
                        "player", playerJson,
                        "cipherKeyList", cipherKeyList)));
    }

    /** Random letters and digits: RC4 and AES keys the SDK uses as the bytes of the string. */
    static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(ALPHANUMERIC.charAt(State.random().nextInt(ALPHANUMERIC.length())));
        return sb.toString();
    }
}
