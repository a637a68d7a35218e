// Stand-in for the platform server (stubserver): the TCP session's endpoints. The session-group
// request hands out the host and port of the TCP session stand-in (SessionServer, started with the
// first request, in this process), after checking the player's access token against the State. Two
// stand-in controls feed the session server's state: a maintenance notice and a notification.
package stubserver;

import com.zalvovan.notification.nano.FilterValues;
import com.zalvovan.notification.nano.NotificationItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SessionRoutes implements Routes {
    private SessionServer sessionServer;

    @Override
    public void register(PlatformServer server) {
        final State state = server.state();

        server.route("GET", "/session/v2/sessionGroup", ex -> {
            State.Player player = state.playerByToken(ex.header("AccessToken"));
            if (player == null || !player.playerId.equals(ex.header("PlayerID"))) {
                ex.replyJson(401, Json.obj("errorCode", 401, "errorMessage", "invalid access token"));
                return;
            }
            ex.replyJson(Json.obj("host", ex.host(), "port", sessionServer(state).getPort()));
        });

        // {start: true|false, maintenanceType, serviceCode, message} -> {count}: the sessions told.
        server.route("POST", "/stubserver/session/maintenance", ex -> {
            Map<String, Object> body = ex.json();
            int count = sessionServer(state).maintenance(Boolean.TRUE.equals(body.get("start")),
                    number(body.get("maintenanceType")).intValue(), (String) body.get("serviceCode"), (String) body.get("message"));
            ex.replyJson(Json.obj("count", count));
        });

        // {gameCode, pid (optional), type, serviceCode, serviceDataKey, startDate, endDate (epoch
        // seconds), filter {key: [values]}, extraData, deleted} -> {sequence}.
        server.route("POST", "/stubserver/session/notifications", ex -> {
            Map<String, Object> body = ex.json();
            NotificationItem item = new NotificationItem();
            item.type = number(body.get("type")).intValue();
            item.serviceCode = text(body.get("serviceCode"));
            item.serviceDataKey = text(body.get("serviceDataKey"));
            item.startDate = number(body.get("startDate")).longValue();
            item.endDate = number(body.get("endDate")).longValue();
            item.extraData = text(body.get("extraData"));
            item.deleted = Boolean.TRUE.equals(body.get("deleted"));
            Object filter = body.get("filter");
            if (filter instanceof Map) {
                item.filter = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) filter).entrySet()) {
                    FilterValues values = new FilterValues();
                    values.values = ((List<?>) entry.getValue()).stream().map(String::valueOf).toArray(String[]::new);
                    item.filter.put(String.valueOf(entry.getKey()), values);
                }
            }
            long sequence = sessionServer(state).addNotification(text(body.get("gameCode")), text(body.get("pid")), item);
            ex.replyJson(Json.obj("sequence", sequence));
        });
    }

    private synchronized SessionServer sessionServer(final State state) throws IOException {
        if (sessionServer == null) {
            sessionServer = new SessionServer((gameCode, pid, gameToken) -> {
                State.Player player = state.playerByToken(gameToken);
                return player != null && player.playerId.equals(pid)
                        && (player.gameCode == null || player.gameCode.equals(gameCode));
            });
        }
        return sessionServer;
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : Long.valueOf(0);
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
