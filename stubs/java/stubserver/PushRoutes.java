// Stand-in for the platform server (stubserver): the push server's endpoints. It keeps each device's
// registration (POST /push/v4/devices, operateType "U" registers or updates, "D" removes a world)
// and its allow flags (notice, game, night notice), which GET/POST /push/v1/push/allow read and set.
// Requests are checked against the players and access tokens of the shared State.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushRoutes implements Routes {
    /** One device (gameCode, player, registration id) as the push server knows it. */
    static final class Device {
        final Map<String, Object> worlds = new ConcurrentHashMap<>();
        volatile Map<String, Object> registration;
        volatile Boolean notice;
        volatile Boolean game;
        volatile Boolean nightNotice;
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    private static String key(Object gameCode, Object playerId, Object registrationId) {
        return gameCode + "|" + playerId + "|" + registrationId;
    }

    private static String text(Map<String, Object> json, String name) {
        Object value = json.get(name);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public void register(PlatformServer server) {
        State state = server.state();

        server.route("POST", "/push/v4/devices", ex -> {
            Map<String, Object> body = ex.json();
            String playerId = text(body, "playerId");
            String registrationId = text(body, "registrationId");
            State.Player player = state.playerByToken(ex.header("AccessToken"));
            if (player == null || !player.playerId.equals(playerId)) {
                ex.replyJson(401, Json.obj("errorCode", 401, "errorMessage", "invalid access token"));
                return;
            }
            if (registrationId == null || registrationId.isEmpty()) {
                ex.replyJson(400, Json.obj("errorCode", 400, "errorMessage", "registrationId is empty"));
                return;
            }
            String gameCode = ex.header("GameCode");
            String worldId = String.valueOf(body.getOrDefault("worldId", ""));
            if ("D".equals(text(body, "operateType"))) {
                Device device = devices.get(key(gameCode, playerId, registrationId));
                if (device != null) device.worlds.remove(worldId);
                ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "deleted"));
                return;
            }
            Device device = devices.computeIfAbsent(key(gameCode, playerId, registrationId), k -> new Device());
            device.registration = new LinkedHashMap<>(body);
            device.worlds.put(worldId, body.getOrDefault("locale", ""));
            // agreements: 1000000 + notice * 100 + game * 10 + night notice
            Object agreements = body.get("agreements");
            if (agreements instanceof Number) {
                int flag = ((Number) agreements).intValue();
                device.notice = (flag / 100) % 10 == 1;
                device.game = (flag / 10) % 10 == 1;
                device.nightNotice = flag % 10 == 1;
            }
            ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "success"));
        });

        server.route("POST", "/push/v1/push/allow", ex -> {
            Map<String, Object> body = ex.json();
            String userKey = text(body, "userKey");
            State.Player player = state.playerByToken(ex.header("gameToken"));
            if (player == null || !player.playerId.equals(userKey)) {
                ex.replyJson(Json.obj("success", false, "errorCode", 401, "errorMessage", "invalid gameToken"));
                return;
            }
            String registrationId = text(body, "registrationId");
            if (registrationId == null || registrationId.isEmpty()) {
                ex.replyJson(Json.obj("success", false, "errorCode", 400, "errorMessage", "registrationId is empty"));
                return;
            }
            Device device = devices.computeIfAbsent(key(text(body, "serviceCode"), userKey, registrationId), k -> new Device());
            // a flag left out stays as it was
            if (body.get("allowNoticePush") instanceof Boolean) device.notice = (Boolean) body.get("allowNoticePush");
            if (body.get("allowGamePush") instanceof Boolean) device.game = (Boolean) body.get("allowGamePush");
            if (body.get("allowNightNoticePush") instanceof Boolean) device.nightNotice = (Boolean) body.get("allowNightNoticePush");
            ex.replyJson(Json.obj("success", true));
        });

        server.route("GET", "/push/v1/push/allow", ex -> {
            String userKey = ex.query("userKey");
            if (state.player(userKey) == null) {
                ex.replyJson(Json.obj("success", false, "errorCode", 404, "errorMessage", "unknown userKey"));
                return;
            }
            Device device = devices.get(key(ex.query("serviceCode"), userKey, ex.query("registrationId")));
            if (device == null || device.notice == null || device.game == null || device.nightNotice == null) {
                ex.replyJson(Json.obj("success", false, "errorCode", 404, "errorMessage", "no push settings for this device"));
                return;
            }
            ex.replyJson(Json.obj("success", true, "resultData", Json.obj(
                    "allowNoticePush", device.notice,
                    "allowGamePush", device.game,
                    "allowNightNoticePush", device.nightNotice)));
        });
    }
}
