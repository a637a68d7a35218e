// Stand-in for the platform server (stubserver): OTPs that copy a player to another device.
//   POST /mobileauth-rest/otp/issue  form playerId, deviceKey, gameCode, gameToken, otpLength,
//        otpLifeCycle (seconds), period (days of history), nmDeviceKey: issues a code for the player.
//   POST /mobileauth-rest/otp        form ... otpCode, period: whose code it is (playerId, gameRegion).
//   POST /mobileauth-rest/otp/verify form ... otpCode: uses the code; the caller's device key may then
//        sign in as the code's player.
// Replies {resultCode, resultMessage, resultData}: 200 success, 401 not signed in, 1001 invalid
// request, 404 no such (or an expired) code, 1002 a code already used, 2001 input restricted after
// MAX_FAILS wrong codes in a row: resultData{otpAuthenticationFailCount, retryDatetime} until then.
// Histories: {gameCode, otpAuthPlayerId, creationDate} of each use of the player's codes.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OtpRoutes implements Routes {
    static final int MAX_FAILS = 5;
    static final long RESTRICT_MS = 10 * 60 * 1000L;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final class Otp {
        final String code;
        final State.Player owner;
        final String gameCode;
        final long expiresAt;
        volatile boolean used;

        Otp(String code, State.Player owner, String gameCode, long expiresAt) {
            this.code = code;
            this.owner = owner;
            this.gameCode = gameCode;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Fails {
        int count;
        long restrictedUntil;
    }

    private static final class History {
        final String gameCode;
        final String playerId;
        final long time;

        History(String gameCode, String playerId, long time) {
            this.gameCode = gameCode;
            this.playerId = playerId;
            this.time = time;
        }
    }

    private final Map<String, Otp> otps = new ConcurrentHashMap<>();
    private final Map<String, Fails> fails = new ConcurrentHashMap<>();
    private final Map<String, List<History>> histories = new ConcurrentHashMap<>();
    private State state;

    @Override
    public void register(PlatformServer server) {
        state = server.state();
        server.route("POST", "/mobileauth-rest/otp/issue", this::issue);
        server.route("POST", "/mobileauth-rest/otp/verify", ex -> use(ex, true));
        server.route("POST", "/mobileauth-rest/otp", ex -> use(ex, false));
    }

    private void issue(Exchange ex) throws Exception {
        State.Player player = signedIn(ex);
        if (player == null) return;
        int length = number(ex.form("otpLength"));
        int lifeCycle = number(ex.form("otpLifeCycle"));
        int period = number(ex.form("period"));
        if (length < 8 || length > 16 || lifeCycle <= 0 || period <= 0) {
            reply(ex, 1001, "invalid otpLength, otpLifeCycle or period", null);
            return;
        }
        String code;
        do {
            StringBuilder sb = new StringBuilder(length);
            for (int i = 0; i < length; i++) sb.append(CODE_CHARS.charAt(State.random().nextInt(CODE_CHARS.length())));
            code = sb.toString();
        } while (otps.containsKey(code));
        long now = System.currentTimeMillis();
        otps.put(code, new Otp(code, player, ex.form("gameCode"), now + lifeCycle * 1000L));
        reply(ex, 200, "success", Json.obj(
                "otpCode", code,
                "expireDatetime", date(now + lifeCycle * 1000L),
                "otpAuthenticationHistories", histories(player, period)));
    }

    /** Info (verify false) or verify (true) of a code another player issued. */
    private void use(Exchange ex, boolean verify) throws Exception {
        State.Player player = signedIn(ex);
        if (player == null) return;
        String code = ex.form("otpCode");
        if (code == null || code.isEmpty()) {
            reply(ex, 1001, "otpCode is missing", null);
            return;
        }
        long now = System.currentTimeMillis();
        Fails f = fails.computeIfAbsent(player.playerId, k -> new Fails());
        Otp otp;
        synchronized (f) {
            if (f.restrictedUntil > now) {
                restricted(ex, f);
                return;
            }
            if (f.restrictedUntil != 0) {
                f.restrictedUntil = 0;
                f.count = 0;
            }
            otp = otps.get(code);
            if (otp == null || otp.expiresAt < now) {
                f.count++;
                if (f.count >= MAX_FAILS) {
                    f.restrictedUntil = now + RESTRICT_MS;
                    restricted(ex, f);
                } else {
                    reply(ex, 404, "no OTP " + code, null);
                }
                return;
            }
            f.count = 0;
        }
        if (otp.owner == player) {
            reply(ex, 1001, "the OTP is the player's own", null);
            return;
        }
        synchronized (otp) {
            if (otp.used) {
                reply(ex, 1002, "the OTP was used", null);
                return;
            }
            if (verify) {
                otp.used = true;
                otp.owner.deviceKeys.add(ex.form("deviceKey"));
                histories.computeIfAbsent(otp.owner.playerId, k -> new CopyOnWriteArrayList<>())
                        .add(new History(ex.form("gameCode"), player.playerId, now));
            }
        }
        Map<String, Object> data = Json.obj("playerId", otp.owner.playerId, "gameRegion", otp.owner.region);
        if (!verify) {
            int period = number(ex.form("period"));
            data.put("otpAuthenticationHistories", histories(otp.owner, period > 0 ? period : 30));
        }
        reply(ex, 200, "success", data);
    }

    /** The player whose playerId, deviceKey and gameToken the form holds; else answers 401, null. */
    private State.Player signedIn(Exchange ex) throws Exception {
        State.Player player = state.playerByToken(ex.form("gameToken"));
        if (player == null || !player.playerId.equals(ex.form("playerId"))
                || !state.isToken(player, ex.form("deviceKey"), ex.form("gameToken"))) {
            reply(ex, 401, "not signed in", null);
            return null;
        }
        return player;
    }

    private void restricted(Exchange ex, Fails f) throws Exception {
        reply(ex, 2001, "too many wrong OTPs", Json.obj(
                "otpAuthenticationFailCount", f.count,
                "retryDatetime", date(f.restrictedUntil)));
    }

    private List<Object> histories(State.Player owner, int periodDays) {
        long since = System.currentTimeMillis() - periodDays * 24L * 3600 * 1000;
        List<Object> list = new ArrayList<>();
        for (History h : histories.getOrDefault(owner.playerId, List.of())) {
            if (h.time >= since) {
                list.add(Json.obj("gameCode", h.gameCode, "otpAuthPlayerId", h.playerId, "creationDate", date(h.time)));
            }
        }
        return list;
    }

    private static void reply(Exchange ex, int resultCode, String message, Map<String, Object> data) throws Exception {
        Map<String, Object> body = Json.obj("resultCode", resultCode, "resultMessage", message);
        if (data != null) body.put("resultData", data);
        ex.replyJson(body);
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
