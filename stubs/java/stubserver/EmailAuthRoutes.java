// Stand-in for the email auth server (stubserver): its screens (the "emailAuthUrl" GC2 constant)
// and the sign-in they post. A page is a plain form; the sign-in gives each email address one user
// key (kept here) and a new access token for the player (kept in State.emailTokens), and redirects
// to the SDK's deep link that closes the view with both, as the real pages hand them back. The
// account and recovery screens need a token issued for the player.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class EmailAuthRoutes implements Routes {
    /** email -> its user key. */
    private final Map<String, String> userKeys = new ConcurrentHashMap<>();

    @Override
    public void register(PlatformServer server) {
        State state = server.state();
        server.route("GET", "/emailauth/{screen}", ex -> {
            String screen = ex.param("screen");
            String[] token = state.emailTokens.get(String.valueOf(ex.query("accessToken")));
            if (!List.of("authenticate", "account", "recovery").contains(screen)) {
                ex.replyJson(404, Json.obj("errorCode", 404, "errorMessage", "no screen " + screen));
                return;
            }
            if (!"authenticate".equals(screen) && (token == null || !token[1].equals(ex.query("playerId")))) {
                ex.replyJson(401, Json.obj("errorCode", 401, "errorMessage", "accessToken was not issued for player " + ex.query("playerId")));
                return;
            }
            String form = "authenticate".equals(screen)
                    ? "<form method='post' action='/emailauth/signin?gameCode=" + ex.query("gameCode")
                            + "&playerId=" + ex.query("playerId") + "'><input name='email'><button>Sign in</button></form>"
                    : "<a href='nm" + ex.query("gameCode") + "://nmwebview/emailauth'>Done</a>";
            ex.reply(200, "text/html", ("<html><body>" + form + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        server.route("POST", "/emailauth/signin", ex -> {
            String email = ex.form("email");
            if (email == null || !email.contains("@") || state.player(ex.query("playerId")) == null) {
                ex.replyJson(400, Json.obj("errorCode", 400, "errorMessage", "a valid email and playerId are required"));
                return;
            }
            String userKey = userKeys.computeIfAbsent(email, e -> UUID.randomUUID().toString().replace("-", ""));
            String accessToken = UUID.randomUUID().toString();
            state.emailTokens.put(accessToken, new String[] {userKey, ex.query("playerId")});
            ex.setHeader("Location", "nm" + ex.query("gameCode") + "://nmwebview/emailauth?accessToken="
                    + accessToken + "&userKey=" + userKey);
            ex.reply(302, "text/html", new byte[0]);
        });
    }
}
