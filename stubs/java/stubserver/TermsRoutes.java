// Stand-in for the platform server (stubserver): the terms, agreement, COPPA and buy-limit
// endpoints. Each game gets the same terms catalogue (service and privacy required, push
// optional); agreements, COPPA states and buy-limit levels are kept per game and player, so what
// a client sends is what a later request returns.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TermsRoutes implements Routes {
    private static final int RESPONSE_SUCCESS = 0;
    private static final int RESPONSE_TERMS_EMPTY = -1;
    private static final int RESPONSE_AGREEMENT_EMPTY = 30001;
    private static final long BUY_LIMIT_VALIDITY_MS = 30L * 24 * 60 * 60 * 1000;

    private final Map<String, Map<String, Boolean>> agreements = new ConcurrentHashMap<>();
    private final Map<String, Integer> coppaStates = new ConcurrentHashMap<>();
    private final Map<String, long[]> buyLimitLevels = new ConcurrentHashMap<>();

    private static String key(Object gameCode, Object playerId) {
        return gameCode + "|" + playerId;
    }

    private static Map<String, Object> terms(String gameCode, String termsCode, String title, boolean required) {
        return Json.obj("termsCode", termsCode, "title", title,
                "url", PlatformServer.BASE_URL + "/terms/v1/page/" + gameCode + "/" + termsCode,
                "required", required ? "Y" : "N", "contentExists", "Y", "useAgree", "Y",
                "useNotice", required ? "N" : "Y",
                "agreeNotice", title + " agreed on {agreeDate} ({gameName})",
                "disagreeNotice", title + " declined on {agreeDate} ({gameName})");
    }

    private static List<Map<String, Object>> catalogue(String gameCode) {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(terms(gameCode, "SERVICE", "Terms of Service", true));
        list.add(terms(gameCode, "PRIVACY", "Privacy Policy", true));
        list.add(terms(gameCode, "PUSH", "Push Notifications", false));
        return list;
    }

    @Override
    public void register(PlatformServer server) {
        server.route("GET", "/terms/v1/game/{gameCode}/terms", ex ->
                ex.replyJson(Json.obj("resultCode", RESPONSE_SUCCESS, "resultMessage", "OK",
                        "resultData", catalogue(ex.param("gameCode")))));

        server.route("GET", "/terms/v1/game/{gameCode}/terms/{termsCode}", ex -> {
            for (Map<String, Object> terms : catalogue(ex.param("gameCode"))) {
                if (terms.get("termsCode").equals(ex.param("termsCode"))) {
                    ex.replyJson(Json.obj("resultCode", RESPONSE_SUCCESS, "resultMessage", "OK", "resultData", terms));
                    return;
                }
            }
            ex.replyJson(Json.obj("resultCode", RESPONSE_TERMS_EMPTY, "resultMessage", "no terms " + ex.param("termsCode")));
        });

        server.route("GET", "/terms/v1/agreements/agreement/multiple", ex -> {
            Map<String, Boolean> map = agreements.get(key(ex.query("gameCode"), ex.query("playerId")));
            if (map == null || map.isEmpty()) {
                ex.replyJson(Json.obj("resultCode", RESPONSE_AGREEMENT_EMPTY, "resultMessage", "no agreement"));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            map.forEach((type, agreed) -> list.add(Json.obj("type", type, "agreementFlag", agreed ? "Y" : "N")));
            ex.replyJson(Json.obj("resultCode", RESPONSE_SUCCESS, "resultMessage", "OK", "resultData", list));
        });

        server.route("POST", "/terms/v1/agreements/agreement/multiple", ex -> {
            Map<String, Object> body = ex.json();
            Object playerId = body.get("playerId");
            Object list = body.get("agreementList");
            if (playerId == null || String.valueOf(playerId).isEmpty() || !(list instanceof List)) {
                ex.replyJson(400, Json.obj("errorCode", 400, "errorMessage", "playerId or agreementList is missing"));
                return;
            }
            Map<String, Boolean> map = agreements.computeIfAbsent(key(body.get("gameCode"), playerId),
                    k -> new LinkedHashMap<>());
            synchronized (map) {
                for (Object item : (List<?>) list) {
                    Map<?, ?> entry = (Map<?, ?>) item;
                    map.put(String.valueOf(entry.get("type")), "Y".equals(entry.get("agreementFlag")));
                }
            }
            ex.replyJson(Json.obj("errorCode", RESPONSE_SUCCESS, "errorMessage", "OK"));
        });

        // COPPA: states 1..7 as the SDK numbers them; an unknown player is 1 (none).
        server.route("GET", "/webview/coppa/status", ex -> {
            Integer state = coppaStates.get(key(ex.query("gameCode"), ex.query("playerId")));
            ex.replyJson(Json.obj("resultCode", 200, "resultMessage", "OK",
                    "resultData", Json.obj("state", state == null ? 1 : state)));
        });

        server.route("POST", "/webview/coppa/status", ex -> {
            Map<String, Object> body = ex.json();
            Object state = body.get("state");
            if (!(state instanceof Number) || ((Number) state).intValue() < 1 || ((Number) state).intValue() > 7) {
                ex.replyJson(Json.obj("resultCode", 1002, "resultMessage", "invalid state " + state));
                return;
            }
            coppaStates.put(key(body.get("gameCode"), body.get("playerId")), ((Number) state).intValue());
            ex.replyJson(Json.obj("resultCode", 200, "resultMessage", "OK"));
        });

        // Buy limit: no level yet answers 1000 (the age-confirm page must be shown); the page
        // (or a client) sets it through POST with the form fields gameCode, playerId, level.
        server.route("GET", "/webview/buylimit/level", ex -> {
            long[] level = buyLimitLevels.get(key(ex.query("gameCode"), ex.query("playerId")));
            if (level == null || level[1] < System.currentTimeMillis()) {
                ex.replyJson(Json.obj("resultCode", 1000, "resultMessage", "age confirm required"));
                return;
            }
            ex.replyJson(Json.obj("resultCode", 200, "resultMessage", "OK",
                    "resultData", Json.obj("userLevel", level[0], "expiration", level[1])));
        });

        server.route("POST", "/webview/buylimit/level", ex -> {
            String level = ex.field("level");
            String playerId = ex.field("playerId");
            if (level == null || !level.matches("-?\\d+") || playerId == null || playerId.isEmpty()) {
                ex.replyJson(400, Json.obj("resultCode", 400, "resultMessage", "level or playerId is missing"));
                return;
            }
            long expiration = System.currentTimeMillis() + BUY_LIMIT_VALIDITY_MS;
            buyLimitLevels.put(key(ex.field("gameCode"), playerId), new long[]{Long.parseLong(level), expiration});
            ex.replyJson(Json.obj("resultCode", 200, "resultMessage", "OK",
                    "resultData", Json.obj("userLevel", Long.parseLong(level), "expiration", expiration)));
        });
    }
}
