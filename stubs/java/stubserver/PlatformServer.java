// Stand-in for the platform server (stubserver): the one HTTPS server (JDK com.sun.net.httpserver) on
// 127.0.0.1:443 that answers the SDK's platform requests. The code's hostnames reach it through
// stubs/hosts (-Djdk.net.hosts.file), its certificate target/stubserver.p12 (made by
// scripts/stubcert.sh) is trusted through -Djavax.net.ssl.trustStore. Each area's endpoints are one
// Routes class, named in ROUTES; all of them share one State. Runs as its own JVM process:
//   java --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED -cp target/classes \
//       stubserver.PlatformServer [id] [--exit-on-eof]
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlatformServer {
    /** The route classes, one per area: add a class and one line here. */
    static final String[] ROUTES = {
            "stubserver.Gc2Routes",
            "stubserver.AccessTokenRoutes",
            "stubserver.OtpRoutes",
            "stubserver.ChannelRoutes",
            "stubserver.SessionRoutes",
            "stubserver.WebViewRoutes",
            "stubserver.PushRoutes",
            "stubserver.SpeechRoutes",
            "stubserver.BillingRoutes",
            "stubserver.TermsRoutes",
            "stubserver.ProfileRoutes",
            "stubserver.LogRoutes",
            "stubserver.EmailAuthRoutes",
    };

    /** The stand-in's own URLs (GC2 constants) are on this host of stubs/hosts. */
    public static final String BASE_URL = "https://apis.zalvovan.com";

    public static final String ADDRESS = "127.0.0.1";
    public static final int PORT = 443;
    public static final String KEYSTORE = "target/stubserver.p12";
    public static final String PASSWORD = "stubserver";
    public static final String PING_PATH = "/stubserver/ping";

    /** What a route does with a request: answer it through the Exchange. */
    public interface Handler {
        void handle(Exchange exchange) throws Exception;
    }

    private static final class Route {
        final String method;
        final String pattern;
        final Pattern regex;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
            StringBuilder re = new StringBuilder();
            Matcher m = Pattern.compile("\\{([A-Za-z0-9_]+)\\}").matcher(pattern);
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            re.append(Pattern.quote(pattern.substring(last)));
            this.regex = Pattern.compile(re.toString());
        }
    }

    private final State state = new State();
    private final List<Route> routes = new ArrayList<>();
    private final String id;

    public PlatformServer(String id) {
        this.id = id;
    }

    public State state() {
        return state;
    }

    /**
     * Adds an endpoint. method: "GET", "POST", ... or "*" for any; pattern: a path whose {name}
     * segments match one path segment each (Exchange.param(name)), e.g.
     * "/mobileauth/v2/players/{playerId}/deviceKeys/{deviceKey}/accessToken". The first route
     * registered that matches wins.
     */
    public synchronized void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    void registerAll() throws ReflectiveOperationException {
        route("GET", PING_PATH, ex -> ex.reply(200, "text/plain", id.getBytes(StandardCharsets.UTF_8)));
        for (String name : ROUTES) {
            ((Routes) Class.forName(name).getDeclaredConstructor().newInstance()).register(this);
        }
    }

    void dispatch(HttpExchange http) {
        String method = http.getRequestMethod();
        String path = http.getRequestURI().getPath();
        Exchange ex = null;
        try {
            Route found = null;
            Map<String, String> params = new LinkedHashMap<>();
            synchronized (this) {
                for (Route r : routes) {
                    if (!r.method.equals("*") && !r.method.equalsIgnoreCase(method)) continue;
                    Matcher m = r.regex.matcher(path);
                    if (!m.matches()) continue;
                    for (int g = 0; g < r.names.size(); g++) params.put(r.names.get(g), m.group(g + 1));
                    found = r;
                    break;
                }
            }
            ex = new Exchange(http, params);
            if (found == null) {
                ex.replyJson(404, Json.obj("errorCode", 404, "errorMessage", "no route for " + method + " " + path));
            } else {
                found.handler.handle(ex);
                if (!ex.answered()) ex.reply(204, null, new byte[0]);
            }
            System.out.println(method + " " + http.getRequestURI() + " -> " + http.getResponseCode());
        } catch (Throwable t) {
            System.out.println(method + " " + http.getRequestURI() + " -> error " + t);
            t.printStackTrace(System.out);
            try {
                if (ex != null && !ex.answered()) {
                    ex.replyJson(500, Json.obj("errorCode", 500, "errorMessage", String.valueOf(t)));
                }
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            http.close();
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", KEYSTORE))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public static void main(String[] args) throws Exception {
        String id = args.length > 0 && !args[0].startsWith("--") ? args[0] : "platform-server";
        boolean exitOnEof = List.of(args).contains("--exit-on-eof");
        if (exitOnEof) {
            // started by a test JVM: ends with it (its pipe to our stdin closes)
            Thread watch = new Thread(() -> {
                try {
                    while (System.in.read() >= 0) {
                        // nothing to read
                    }
                } catch (IOException ignored) {
                    // parent gone
                }
                System.exit(0);
            }, "stdin-watch");
            watch.setDaemon(true);
            watch.start();
        }
        if (!Headers.class.getModule().isOpen(Headers.class.getPackageName(), PlatformServer.class.getModule())) {
            System.out.println("start with --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED");
            System.exit(2);
        }
        PlatformServer server = new PlatformServer(id);
        server.registerAll();
        HttpsServer https = null;
        boolean told = false;
        while (https == null) {
            try {
                https = HttpsServer.create(new InetSocketAddress(ADDRESS, PORT), 50);
            } catch (BindException busy) {
                if (!told) System.out.println("waiting for " + ADDRESS + ":" + PORT + " (in use)");
                told = true;
                Thread.sleep(500);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", server::dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.out.println("platform server " + id + " on https://" + ADDRESS + ":" + PORT);
    }
}
