// Stand-in for the platform server (stubserver): one request as a route handler sees it (path
// parameters, query, form or JSON body, headers, the caller's address) and the ways to answer it.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Exchange {
    private final HttpExchange http;
    private final Map<String, String> pathParams;
    private final Map<String, String> query;
    private byte[] body;
    private Map<String, String> form;
    private boolean answered;

    Exchange(HttpExchange http, Map<String, String> pathParams) {
        this.http = http;
        this.pathParams = pathParams;
        this.query = decodePairs(http.getRequestURI().getRawQuery());
    }

    public HttpExchange http() {
        return http;
    }

    public String method() {
        return http.getRequestMethod();
    }

    /** The request path, decoded. */
    public String path() {
        return http.getRequestURI().getPath();
    }

    /** The hostname the client called (Host header without port). */
    public String host() {
        String host = header("Host");
        if (host == null) return "localhost";
        int colon = host.lastIndexOf(':');
        return colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
    }

    /** "https://" + the host the client called: for URLs handed out on the same server. */
    public String origin() {
        return "https://" + host();
    }

    /** A {name} segment of the route's pattern. */
    public String param(String name) {
        return pathParams.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public Map<String, String> queryMap() {
        return Collections.unmodifiableMap(query);
    }

    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    /** The caller's IP address. */
    public String remoteAddress() {
        return http.getRemoteAddress().getAddress().getHostAddress();
    }

    public byte[] bodyBytes() throws IOException {
        if (body == null) body = http.getRequestBody().readAllBytes();
        return body;
    }

    public String body() throws IOException {
        return new String(bodyBytes(), StandardCharsets.UTF_8);
    }

    /** A field of an application/x-www-form-urlencoded body. */
    public String form(String name) throws IOException {
        return formMap().get(name);
    }

    public Map<String, String> formMap() throws IOException {
        if (form == null) form = decodePairs(body());
        return Collections.unmodifiableMap(form);
    }

    /** A field of the form body, else of the query. */
    public String field(String name) throws IOException {
        String value = form(name);
        return value != null ? value : query(name);
    }

    /** The body as a JSON object (empty when there is no body). */
    public Map<String, Object> json() throws IOException {
        String text = body().trim();
        return text.isEmpty() ? new LinkedHashMap<>() : Json.parseObject(text);
    }

    /**
     * Sets a response header under exactly this name ("DECKEY", "eTag"): the SDK looks some up in a
     * case-sensitive map, while com.sun.net.httpserver.Headers would send "Deckey", "Etag". Needs
     * --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED (PlatformServer checks it).
     */
    @SuppressWarnings("unchecked")
    public void setHeader(String name, String value) {
        Headers headers = http.getResponseHeaders();
        headers.remove(name);
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(headers)).put(name, new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers with a JSON value (a Map, List, String...). */
    public void replyJson(int status, Object value) throws IOException {
        reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public void replyJson(Object value) throws IOException {
        replyJson(200, value);
    }

    public void reply(int status, String contentType, byte[] bytes) throws IOException {
        answered = true;
        if (contentType != null) http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    boolean answered() {
        return answered;
    }

    static Map<String, String> decodePairs(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
