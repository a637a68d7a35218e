// Stand-in for the platform server (stubserver): the log server at the GC2 loggerUrl. It takes ndjson
// batches sent with the GC2 loggerAuthentication and keeps each log line; GET /stubserver/logs lists
// what it kept (a control for tests).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogRoutes implements Routes {
    private final List<Object> logs = new CopyOnWriteArrayList<>();

    private State state;

    @Override
    public void register(PlatformServer server) {
        state = server.state();
        server.route("POST", "/logger/v1/logs", this::postLogs);
        server.route("GET", "/stubserver/logs", ex -> ex.replyJson(Json.obj("logs", new ArrayList<>(logs))));
    }

    private void postLogs(Exchange ex) throws Exception {
        String authentication = state.constant("loggerAuthentication");
        if (authentication == null || !authentication.equals(ex.header("Authorization"))) {
            ex.replyJson(401, Json.obj("result", "unauthorized"));
            return;
        }
        List<Object> batch = new ArrayList<>();
        for (String line : ex.body().split("\n")) {
            if (!line.trim().isEmpty()) {
                batch.add(Json.parse(line));
            }
        }
        logs.addAll(batch);
        ex.replyJson(Json.obj("result", "ok", "count", batch.size()));
    }
}
