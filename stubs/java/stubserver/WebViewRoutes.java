// Stand-in for the platform server (stubserver): the web-view kit's endpoints. The promotion list
// for a location, the notice count of a game and the official forum cafe of a game, each answered
// from what this class holds: promotions, notices and cafes that a test (or the start example)
// registers through the /stubserver/webview controls. The pages themselves are URLs on this server.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class WebViewRoutes implements Routes {
    /** gameCode -> the promotions registered for that game ({seq, location, url, priority, type, todayEnable}). */
    private final Map<String, List<Map<String, Object>>> promotions = new ConcurrentHashMap<>();
    /** gameCode -> the number of notices registered for that game. */
    private final Map<String, AtomicInteger> notices = new ConcurrentHashMap<>();
    /** gameCode -> the official forum cafe id. */
    private final Map<String, String> cafes = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger(1000);

    @Override
    public void register(PlatformServer server) {
        // the gateway path and the gateway plus "/" + path, as PromotionNetwork builds it
        server.route("POST", "/promotion/v1", this::promotion);
        server.route("POST", "//promotion/v1", this::promotion);

        server.route("POST", "/webview/page/mobileNotice/{gameCode}/getNoticeCount", ex -> {
            if (ex.form("marketType") == null) {
                ex.replyJson(Json.obj("rtnCode", -2, "totalCount", 0));
                return;
            }
            AtomicInteger count = notices.get(ex.param("gameCode"));
            ex.replyJson(Json.obj("rtnCode", 0, "totalCount", count == null ? 0 : count.get()));
        });

        server.route("GET", "/forum/cafe/officialCafeId", ex -> {
            String gameCode = cookie(ex.header("Cookie"), "NMGameCode");
            String cafeId = gameCode == null ? null : cafes.get(gameCode);
            if (cafeId == null) {
                ex.replyJson(Json.obj("resultCode", "CAFE_NOT_EXIST", "resultMessage", "no cafe for " + gameCode));
                return;
            }
            ex.replyJson(Json.obj("resultCode", "SUCCESS", "resultMessage", "", "cafeId", cafeId));
        });

        // controls: {gameCode, location, type (IMAGE, HTML, LINK), todayEnable, priority} -> {seq, url}
        server.route("POST", "/stubserver/webview/promotions", ex -> {
            Map<String, Object> body = ex.json();
            int seq = sequence.incrementAndGet();
            String url = ex.origin() + "/webview/promotion/" + seq;
            Map<String, Object> promotion = Json.obj(
                    "seq", seq,
                    "location", number(body.get("location")),
                    "url", url,
                    "priority", number(body.get("priority")),
                    "type", body.get("type") == null ? "HTML" : body.get("type"),
                    "todayEnable", Boolean.TRUE.equals(body.get("todayEnable")),
                    "exposureType", "PID");
            promotions.computeIfAbsent(String.valueOf(body.get("gameCode")), k -> new CopyOnWriteArrayList<>()).add(promotion);
            ex.replyJson(Json.obj("seq", seq, "url", url));
        });
        // {gameCode} -> {totalCount}: one more notice for the game
        server.route("POST", "/stubserver/webview/notices", ex -> {
            String gameCode = String.valueOf(ex.json().get("gameCode"));
            int count = notices.computeIfAbsent(gameCode, k -> new AtomicInteger()).incrementAndGet();
            ex.replyJson(Json.obj("totalCount", count));
        });
        // {gameCode, cafeId}
        server.route("POST", "/stubserver/forum/cafes", ex -> {
            Map<String, Object> body = ex.json();
            cafes.put(String.valueOf(body.get("gameCode")), String.valueOf(body.get("cafeId")));
            ex.replyJson(Json.obj("cafeId", body.get("cafeId")));
        });
    }

    /** The game's promotions at the requested location, with the exposure date of this answer. */
    private void promotion(Exchange ex) throws Exception {
        String gameCode = ex.header("GameCode");
        if (gameCode == null || gameCode.isEmpty()) {
            ex.replyJson(400, Json.obj("errorCode", 400, "errorMessage", "GameCode header is missing"));
            return;
        }
        Map<String, Object> body = ex.json();
        int location = number(body.get("location"));
        List<Object> webviews = new ArrayList<>();
        for (Map<String, Object> p : promotions.getOrDefault(gameCode, List.of())) {
            if (number(p.get("location")) == location) webviews.add(p);
        }
        ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "",
                "promotion", Json.obj("exposedDate", System.currentTimeMillis(), "webviews", webviews)));
    }

    /** One value of a Cookie header ("a=1; b=2; "). */
    private static String cookie(String header, String name) {
        if (header == null) return null;
        for (String pair : header.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(name)) return pair.substring(eq + 1).trim();
        }
        return null;
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
