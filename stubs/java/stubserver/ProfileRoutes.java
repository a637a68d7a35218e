// Stand-in for the platform server (stubserver): the auth server's profile tags. A player's tags are
// kept per character id ("" for the account itself); setting a tag replaces the one kept there.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProfileRoutes implements Routes {
    /** playerId -> characterId ("" for none) -> tag. */
    private final Map<String, Map<String, String>> tags = new ConcurrentHashMap<>();

    private State state;

    @Override
    public void register(PlatformServer server) {
        state = server.state();
        server.route("POST", "/mobileauth/v2/players/{playerId}/tags", this::setTag);
        server.route("GET", "/mobileauth/v2/players/{playerId}/tags", this::getTags);
    }

    /** The player whose access token came with the request, when it is the path's player. */
    private State.Player authorized(Exchange ex) {
        State.Player player = state.playerByToken(ex.header("AccessToken"));
        return player != null && player.playerId.equals(ex.param("playerId")) ? player : null;
    }

    private void setTag(Exchange ex) throws Exception {
        String tag = ex.form("tag");
        String characterId = ex.form("characterId");
        if (authorized(ex) == null) {
            ex.replyJson(401, Json.obj("errorCode", 401, "errorMessage", "invalid access token"));
        } else if (tag == null || tag.trim().isEmpty()) {
            ex.replyJson(Json.obj("errorCode", 400, "errorMessage", "tag is empty"));
        } else {
            tags.computeIfAbsent(ex.param("playerId"), k -> new ConcurrentHashMap<>())
                    .put(characterId == null ? "" : characterId, tag);
            ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "success"));
        }
    }

    private void getTags(Exchange ex) throws Exception {
        if (authorized(ex) == null) {
            ex.replyJson(401, Json.obj("errorCode", 401, "errorMessage", "invalid access token"));
            return;
        }
        String characterId = ex.query("characterId");
        List<String> list = new ArrayList<>();
        String tag = tags.getOrDefault(ex.param("playerId"), Map.of()).get(characterId == null ? "" : characterId);
        if (tag != null) {
            list.add(tag);
        }
        ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "success", "resultData", Json.obj("tags", list)));
    }
}
