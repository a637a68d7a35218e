// Test helper for the platform server stand-in (stubserver.PlatformServer): starts it once per test
// JVM as a separate JVM process (a server started inside Robolectric's sandbox has its TLS handshake
// reset) and waits until it answers over HTTPS through the code's own hostnames (stubs/hosts).
// Call StubServers.start() from a test (or @BeforeClass) before the code under test sends requests.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class StubServers {
    /** JVM-wide (Robolectric loads this class once per sandbox): the id of the server this JVM started. */
    private static final String ID_PROPERTY = "stubserver.id";
    private static final String PING_URL = "https://apis.platform-one.example" + PlatformServer.PING_PATH;
    /**
     * Ten minutes in milliseconds, which is 600000.
     */
    private static final long WAIT_MS = 10 * 60 * 1000L;

    private StubServers() {
    }

    /** Starts the platform server (unless this JVM already did) and returns when it answers. */
    public static void start() {
        // Robolectric loads this class once per sandbox, so a lock on it is not shared; System is
        // loaded once per JVM.
        synchronized (System.class) {
            String id = System.getProperty(ID_PROPERTY);
            // Return only if the server now answering is the one this JVM started.
            if (id != null && id.equals(ping())) return;
            id = "test-" + UUID.randomUUID();
            // basedir if it is set, else the working directory; target/classes and the keystore
            // are resolved under it.
            File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
            File log = new File(base, "target/stubserver.log");
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            ProcessBuilder pb = new ProcessBuilder(java, "-Xmx256m",
                    "--add-opens", "jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED", "-cp",
                    new File(base, "target/classes").getPath() + File.pathSeparator + jarOf("com/google/protobuf/nano/MessageNano.class"),
                    "-Dstubserver.keystore=" + new File(base, PlatformServer.KEYSTORE).getPath(),
                    "stubserver.PlatformServer", id, "--exit-on-eof")
                    .directory(base)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log));
            final Process process;
            try {
                process = pb.start(); // its stdin stays open: the server ends when this JVM does
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the platform server", e);
            }
            // Also ends the server when the JVM exits normally.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long deadline = System.currentTimeMillis() + WAIT_MS;
            // Wait until the ping returns this id; a server from another run answers with another
            // id or not at all.
            while (!id.equals(ping())) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("platform server exited, see " + log);
                }
                if (System.currentTimeMillis() > deadline) {
                    process.destroy();
                    throw new IllegalStateException("platform server did not answer (port 443 busy?), see " + log);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
            // Recorded only once the server has answered.
            System.setProperty(ID_PROPERTY, id);
        }
    }

    /** POSTs the body to the stand-in (a control, or a game server's request) and returns its answer. */
    public static String post(String url, String contentType, String body) throws IOException {
        // An error status (400 and up) makes getInputStream throw, so the caller gets an
        // IOException.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** POSTs JSON to a stand-in control (/stubserver/...) and returns its answer. */
    public static String control(String path, String json) throws IOException {
        return post("https://apis.platform-one.example" + path, "application/json", json);
    }

    /** The jar holding a class of the test class path (the session stand-in's protobuf-nano). */
    private static String jarOf(String classFile) {
        String url = String.valueOf(StubServers.class.getClassLoader().getResource(classFile));
        // A class read from a directory has no jar, and the class path then gets an empty entry.
        if (!url.startsWith("jar:file:")) return "";
        // For example, jar:file:/r/p.jar!/com/x.class becomes /r/p.jar.
        return new File(URI.create(url.substring("jar:".length(), url.indexOf("!/")))).getPath();
    }

    /** The id of the server answering on 127.0.0.1:443, or null. */
    private static String ping() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(PING_URL).openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return null; // not up yet, or another worktree's server (other certificate)
        }
    }
}
