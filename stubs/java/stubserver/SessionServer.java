package stubserver;

// Stand-in for the TCP session server (service "session", plus the "notification" service): plain
// TCP on 127.0.0.1, each message a BasePacket framed by a 4-byte big-endian length. It signs
// players in with the game token the platform stand-in issued, keeps each player's session
// properties, sends maintenance notices and answers notification requests from its own state.

import com.google.protobuf.nano.MessageNano;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionMaintenanceNtf;
import com.zalvovan.core.nano.SessionPropertiesReq;
import com.zalvovan.core.nano.SessionPropertiesRes;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.core.nano.SessionSignInReq;
import com.zalvovan.core.nano.SessionSignInRes;
import com.zalvovan.notification.nano.GetNotificationsReq;
import com.zalvovan.notification.nano.GetNotificationsRes;
import com.zalvovan.notification.nano.NotificationItem;
import com.zalvovan.notification.nano.NotificationNtf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionServer {
    /** Tells whether a game token belongs to the player. */
    public interface TokenCheck {
        boolean isValid(String gameCode, String pid, String gameToken);
    }

    private static final int ERROR_NOT_SIGNED_IN = 401;
    private static final int ERROR_INVALID_TOKEN = 403;

    private final ServerSocket serverSocket;
    private final TokenCheck tokenCheck;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    /** gameCode + "/" + pid -> key -> property, in the order set. */
    private final Map<String, Map<String, SessionProperty>> properties = new ConcurrentHashMap<>();
    /** Notifications with the game and (optional) player they are for. */
    private final List<StoredNotification> notifications = new ArrayList<>();
    private long lastNotificationSequence = 0;

    private static class StoredNotification {
        String gameCode;
        String pid;
        NotificationItem item;
    }

    public SessionServer(TokenCheck tokenCheck) throws IOException {
        this.tokenCheck = tokenCheck;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptThread = new Thread(this::acceptLoop, "session-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Connection connection = new Connection(socket);
                connections.add(connection);
                Thread thread = new Thread(connection, "session-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Sends a maintenance start (or end) notice to every signed-in connection and returns how many
     * got it.
     */
    public int maintenance(boolean start, int maintenanceType, String serviceCode, String message) {
        SessionMaintenanceNtf ntf = new SessionMaintenanceNtf();
        ntf.maintenanceType = maintenanceType;
        ntf.serviceCode = serviceCode == null ? "" : serviceCode;
        ntf.message = message == null ? "" : message;

        int count = 0;
        for (Connection connection : connections) {
            if (connection.signedIn && connection.send("session", start ? 9 : 10, 0, ntf)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Stores a notification for a game (and one player when pid is given) under the next sequence,
     * and pushes it to the signed-in players it is for. Returns its sequence.
     */
    public long addNotification(String gameCode, String pid, NotificationItem item) {
        StoredNotification stored = new StoredNotification();
        stored.gameCode = gameCode;
        stored.pid = pid;
        stored.item = item;
        synchronized (notifications) {
            item.sequence = ++lastNotificationSequence;
            notifications.add(stored);
        }

        NotificationNtf ntf = new NotificationNtf();
        ntf.notification = new NotificationItem[] {item};
        for (Connection connection : connections) {
            if (connection.signedIn && isFor(stored, connection.gameCode, connection.pid)) {
                connection.send("notification", 3, 0, ntf);
            }
        }
        return item.sequence;
    }

    private static boolean isFor(StoredNotification stored, String gameCode, String pid) {
        if (!stored.gameCode.equals(gameCode)) {
            return false;
        }
        return stored.pid == null || stored.pid.isEmpty() || stored.pid.equals(pid);
    }

    private class Connection implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        private final DataInputStream in;
        volatile boolean signedIn;
        String pid;
        String gameCode;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
        }

        @Override
        public void run() {
            try {
                while (true) {
                    int length = in.readInt();
                    if (length < 0 || length > 16 * 1024 * 1024) {
                        break;
                    }
                    byte[] bytes = new byte[length];
                    in.readFully(bytes);
                    handle(BasePacket.parseFrom(bytes));
                }
            } catch (IOException e) {
                // closed by the client
            } finally {
                connections.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        boolean send(String serviceCode, int msgType, long sequence, MessageNano payload) {
            BasePacket packet = new BasePacket();
            packet.serviceCode = serviceCode;
            packet.msgType = msgType;
            packet.sequence = sequence;
            packet.payload = MessageNano.toByteArray(payload);
            byte[] bytes = MessageNano.toByteArray(packet);
            try {
                synchronized (out) {
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        private void handle(BasePacket packet) throws IOException {
            if ("session".equals(packet.serviceCode)) {
                handleSession(packet);
            } else if ("notification".equals(packet.serviceCode)) {
                handleNotification(packet);
            }
        }

        private void handleSession(BasePacket packet) throws IOException {
            switch (packet.msgType) {
                case 1: {
                    SessionSignInReq req = SessionSignInReq.parseFrom(packet.payload);
                    SessionSignInRes res = new SessionSignInRes();
                    if (tokenCheck.isValid(req.gameCode, req.pid, req.gameToken)) {
                        pid = req.pid;
                        gameCode = req.gameCode;
                        signedIn = true;
                        res.sessionId = UUID.randomUUID().toString();
                    } else {
                        res.errorCode = ERROR_INVALID_TOKEN;
                        res.errorMessage = "invalid game token";
                    }
                    send("session", 2, packet.sequence, res);
                    break;
                }
                case 3:
                case 5:
                case 7: {
                    SessionPropertiesReq req = SessionPropertiesReq.parseFrom(packet.payload);
                    SessionPropertiesRes res = new SessionPropertiesRes();
                    if (!signedIn) {
                        res.errorCode = ERROR_NOT_SIGNED_IN;
                        res.errorMessage = "not signed in";
                    } else {
                        res.properties = properties(packet.msgType, req.properties);
                    }
                    send("session", packet.msgType + 1, packet.sequence, res);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Set (3) stores and returns the given properties, remove (5) returns those it removed,
         * get (7) returns all the player holds.
         */
        private SessionProperty[] properties(int msgType, SessionProperty[] given) {
            Map<String, SessionProperty> held = properties.computeIfAbsent(gameCode + "/" + pid, k -> new LinkedHashMap<>());
            List<SessionProperty> result = new ArrayList<>();
            synchronized (held) {
                if (msgType == 3) {
                    for (SessionProperty property : given) {
                        held.put(property.key, property);
                        result.add(property);
                    }
                } else if (msgType == 5) {
                    for (SessionProperty property : given) {
                        SessionProperty removed = held.remove(property.key);
                        if (removed != null) {
                            result.add(removed);
                        }
                    }
                } else {
                    result.addAll(held.values());
                }
            }
            return result.toArray(new SessionProperty[0]);
        }

        private void handleNotification(BasePacket packet) throws IOException {
            if (packet.msgType != 1) {
                return;
            }

            GetNotificationsReq req = GetNotificationsReq.parseFrom(packet.payload);
            GetNotificationsRes res = new GetNotificationsRes();
            if (!signedIn || req.user == null || !pid.equals(req.user.pid)) {
                res.errorCode = ERROR_NOT_SIGNED_IN;
                res.errorMessage = "not signed in as this user";
            } else {
                List<NotificationItem> items = new ArrayList<>();
                synchronized (notifications) {
                    for (StoredNotification stored : notifications) {
                        if (stored.item.sequence > req.sequence && isFor(stored, req.user.gameCode, pid)) {
                            items.add(stored.item);
                        }
                    }
                }
                res.notification = items.toArray(new NotificationItem[0]);
            }
            send("notification", 2, packet.sequence, res);
        }
    }
}
