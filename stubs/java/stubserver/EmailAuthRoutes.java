// Stand-in for the email auth server (stubserver): its screens (the "emailAuthUrl" GC2 constant)
// and the sign-in they post. A page is a plain form; the sign-in gives each email address one user
// key (kept here) and a new access token, and redirects to the SDK's deep link that closes the view
// with both, as the real pages hand them back.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class EmailAuthRoutes implements Routes {
    /** email -> its user key. */
    private final Map<String, String> userKeys = new ConcurrentHashMap<>();

    @Override
    public void register(PlatformServer server) {
        server.route("GET", "/emailauth/{screen}", ex -> {
            String form = "authenticate".equals(ex.param("screen"))
                    ? "<form method='post' action='/emailauth/signin?gameCode=" + ex.query("gameCode")
                            + "'><input name='email'><button>Sign in</button></form>"
                    : "<a href='nm" + ex.query("gameCode") + "://nmwebview/emailauth'>Done</a>";
            ex.reply(200, "text/html", ("<html><body>" + form + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        server.route("POST", "/emailauth/signin", ex -> {
            String email = ex.form("email");
            if (email == null || !email.contains("@")) {
                ex.replyJson(400, Json.obj("errorCode", 400, "errorMessage", "a valid email is required"));
                return;
            }
            String userKey = userKeys.computeIfAbsent(email, e -> UUID.randomUUID().toString().replace("-", ""));
            ex.setHeader("Location", "nm" + ex.query("gameCode") + "://nmwebview/emailauth?accessToken="
                    + UUID.randomUUID() + "&userKey=" + userKey);
            ex.reply(302, "text/html", new byte[0]);
        });
    }
}
