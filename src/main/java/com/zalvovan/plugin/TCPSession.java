/*
 * Runs one app-wide TCP connection as static state guarded by the class lock, and routes its
 * packets to registered kits. connect raises the generation and asks the gateway for host and
 * port; onSessionGroup starts a socket thread in runSession, which writes the sign-in packet and
 * loops on read, handing packets to onReceived. State becomes connected only on a successful
 * sign-in response, and only then does send accept kit packets. Failures go through fail, which
 * schedules another attempt or gives up; the asynchronous steps compare their generation with the
 * current one, so an older connection's work stops silently.
 */
package com.zalvovan.plugin;

import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.TCPSessionNetwork;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionMaintenanceNtf;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.core.nano.SessionPropertiesReq;
import com.zalvovan.core.nano.SessionPropertiesRes;
import com.zalvovan.core.nano.SessionSignInReq;
import com.zalvovan.core.nano.SessionSignInRes;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The TCP session client, and the base class of the kits that ride on it (notification, talk).
 *
 * There is one connection per app. Its host and port come from the session-group request, every
 * message on it is a BasePacket framed by a 4-byte big-endian length, and each received packet is
 * handed to the kit registered for its service code. The session's own service ("session") signs
 * the player in, sets, removes and gets the session properties and tells maintenance starts and
 * ends. Events reach the listener of com.zalvovan.TCPSession on the socket thread.
 */
public abstract class TCPSession {
    private static final String TAG = "TCPSession";

    public static final String SERVICE_CODE = "session";

    // msgTypes of the "session" service. A response is its request's msgType + 1.
    public static final int SIGN_IN_REQ = 1;
    public static final int SIGN_IN_RES = 2;
    public static final int SET_PROPERTIES_REQ = 3;
    public static final int SET_PROPERTIES_RES = 4;
    public static final int REMOVE_PROPERTIES_REQ = 5;
    public static final int REMOVE_PROPERTIES_RES = 6;
    public static final int GET_PROPERTIES_REQ = 7;
    public static final int GET_PROPERTIES_RES = 8;
    public static final int START_MAINTENANCE_NTF = 9;
    public static final int END_MAINTENANCE_NTF = 10;

    // Reconnect causes, as the bridge reads them.
    static final int CAUSE_SOCKET_CONNECT_FAIL = 1;
    static final int CAUSE_SIGN_IN_FAIL = 2;
    static final int CAUSE_NEED_GAME_CONFIGURATIONS = 4;
    static final int CAUSE_NETWORK_ERROR = 5;
    static final int CAUSE_NO_HOST_OR_PORT = 6;
    static final int CAUSE_JSON_EXCEPTION = 7;
    static final int CAUSE_SOCKET_DISCONNECTED = 8;
    static final int CAUSE_TRY_RECONNECT = 9;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Three retries in a row: each delay is retryCount times RETRY_DELAY_MS, so 1000, 2000 and
     * 3000 ms, and the fourth consecutive failure gives up.
     */
    private static final int MAX_RETRY = 3;
    private static final long RETRY_DELAY_MS = 1000;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * 16 MiB, 16,777,216 bytes; read rejects a larger or negative length before allocating the
     * buffer.
     */
    private static final int MAX_PACKET_SIZE = 16 * 1024 * 1024;

    /**
     * Keyed by service code; concurrent because kits register from other threads while the socket
     * thread looks them up.
     */
    private static final Map<String, ITCPSession> tcpSessions = new ConcurrentHashMap<>();
    private static volatile com.zalvovan.TCPSession.TCPSessionExecuteListener executeListener;

    /**
     * A single thread, so packets queued by send go out in submission order and callers never
     * block on the socket.
     */
    private static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    private static final ScheduledExecutorService retryExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * One counter supplies the sequence of every packet built here, sign-in and property requests
     * alike.
     */
    private static final AtomicLong sequence = new AtomicLong();

    /**
     * Read and written only under the class lock; STATE_CONNECTED is set only after a successful
     * sign-in response.
     */
    private static int state = STATE_DISCONNECTED;
    /** Raised by every connect, disconnect and final failure, so work of an older connection is dropped. */
    private static int generation = 0;
    /**
     * Consecutive failed attempts of the current connection; reset by connect and by a successful
     * sign-in.
     */
    private static int retryCount = 0;
    /**
     * Set by runSession and cleared by closeSocket, both under the class lock.
     */
    private static Socket socket;
    private static DataOutputStream outputStream;
    private static String worldID;
    private static String characterID;
    private static String sessionID;

    /**
     * Registers a kit for the packets of its service code.
     */
    public static void addTCPSession(ITCPSession tcpSession) {
        // A null kit or one without a service code is ignored, and a second kit with the same code
        // replaces the first. A kit under "session" never receives packets, because onReceived
        // handles that code itself.
        if (tcpSession == null || TextUtils.isEmpty(tcpSession.getServiceCode())) {
            return;
        }
        tcpSessions.put(tcpSession.getServiceCode(), tcpSession);
    }

    public static void setExecuteListener(com.zalvovan.TCPSession.TCPSessionExecuteListener listener) {
        executeListener = listener;
    }

    /**
     * Sends a packet of a kit. False when the session is not signed in.
     */
    public static boolean send(final BasePacket packet) {
        // The stream is captured under the lock and written later on writeExecutor; if the
        // connection closes in between, the write throws an IOException that is only logged, so
        // true means queued, not delivered.
        final DataOutputStream out;
        synchronized (TCPSession.class) {
            if (state != STATE_CONNECTED || packet == null) {
                return false;
            }
            out = outputStream;
        }

        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write(out, packet);
                } catch (IOException e) {
                    Log.w(TAG, "send failed : " + e.getMessage());
                }
            }
        });
        return true;
    }

    /**
     * 1 started, 2 already connected, 3 already connecting, -1 no game token.
     */
    public static int connect(String worldID, String characterID) {
        // Checked before the lock, so a missing token leaves all state untouched.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            return -1;
        }

        int currentGeneration;
        synchronized (TCPSession.class) {
            if (state == STATE_CONNECTED) {
                return 2;
            }
            if (state == STATE_CONNECTING) {
                return 3;
            }

            TCPSession.worldID = worldID;
            TCPSession.characterID = characterID;
            state = STATE_CONNECTING;
            retryCount = 0;
            // A new generation makes callbacks still pending from an earlier attempt drop their
            // work.
            currentGeneration = ++generation;
        }

        requestSessionGroup(currentGeneration);
        return 1;
    }

    /**
     * 1 disconnected now, 2 already disconnected.
     */
    public static int disconnect() {
        boolean wasConnected;
        synchronized (TCPSession.class) {
            if (state == STATE_DISCONNECTED) {
                return 2;
            }

            wasConnected = (state == STATE_CONNECTED);
            // Raising the generation before closing the socket makes the socket thread, whose read
            // then fails, return without calling fail, so no reconnect follows.
            generation++;
            state = STATE_DISCONNECTED;
            sessionID = null;
            closeSocket();
        }

        // Kits hear onDisconnected only if sign-in had completed; the DISCONNECTED event is sent
        // even when the call cuts off a connection still being set up.
        if (wasConnected) {
            notifyDisconnected();
        }
        onEvent(com.zalvovan.TCPSession.DISCONNECTED, new HashMap<String, Object>());
        return 1;
    }

    /**
     * Sends a set (3), remove (5) or get (7) properties request. 1 sent, -1 not signed in to the
     * session.
     */
    public static int requestProperties(int msgType, SessionProperty[] properties) {
        // With null properties the request keeps its constructor's defaults. msgType is sent as
        // given; the response to 3, 5 or 7 (4, 6 or 8) comes back through onReceived.
        SessionPropertiesReq req = new SessionPropertiesReq();
        if (properties != null) {
            req.properties = properties;
        }

        BasePacket packet = new BasePacket();
        packet.serviceCode = SERVICE_CODE;
        packet.msgType = msgType;
        packet.payload = MessageNano.toByteArray(req);
        packet.sequence = sequence.incrementAndGet();
        // -1 means the request was never queued: send refuses it unless the session is signed in.
        return send(packet) ? 1 : -1;
    }

    private static void requestSessionGroup(final int currentGeneration) {
        String host = PlatformDetails.INSTANCE.getGatewayUrl();
        String gameCode = Configuration.getGameCode();
        String playerID = SessionImpl.getInstance().getPlayerID();
        String gameToken = SessionImpl.getInstance().getGameToken();
        // Missing configuration is reported with retry off, so the session ends disconnected at
        // once.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(gameCode) || TextUtils.isEmpty(playerID) || TextUtils.isEmpty(gameToken)) {
            fail(currentGeneration, CAUSE_NEED_GAME_CONFIGURATIONS, false);
            return;
        }

        new TCPSessionNetwork().sessionGroup(host, false, playerID, gameToken, gameCode, new Function2<Result, JSONObject, Unit>() {
            @Override
            public Unit invoke(Result result, JSONObject jsonObject) {
                onSessionGroup(currentGeneration, result, jsonObject);
                return Unit.INSTANCE;
            }
        });
    }

    private static void onSessionGroup(final int currentGeneration, Result result, JSONObject jsonObject) {
        Log.d(TAG, "sessionGroup : " + result + ", " + jsonObject);
        // Only a failed request or missing reply is retried; a reply without host or port, or with
        // values of the wrong type, ends the attempt.
        if (result == null || !result.isSuccess() || jsonObject == null) {
            fail(currentGeneration, CAUSE_NETWORK_ERROR, true);
            return;
        }

        if (!jsonObject.has("host") || !jsonObject.has("port")) {
            fail(currentGeneration, CAUSE_NO_HOST_OR_PORT, false);
            return;
        }

        final String host;
        final int port;
        try {
            host = jsonObject.getString("host");
            port = jsonObject.getInt("port");
        } catch (JSONException e) {
            fail(currentGeneration, CAUSE_JSON_EXCEPTION, false);
            return;
        }

        // Each attempt gets a new thread, which blocks in connect and then in read for the life of
        // the connection.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runSession(currentGeneration, host, port);
            }
        }, "ZalvovanTCPSession");
        thread.start();
    }

    /**
     * Socket thread: connects, signs in, then reads packets until the socket closes.
     */
    private static void runSession(int currentGeneration, String host, int port) {
        Socket newSocket = new Socket();
        DataInputStream in;
        DataOutputStream out;
        try {
            // Blocks up to 10 s; a refused or timed-out connect goes to fail with retry on.
            newSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            in = new DataInputStream(newSocket.getInputStream());
            out = new DataOutputStream(newSocket.getOutputStream());
        } catch (IOException e) {
            Log.w(TAG, "socket connect failed : " + e.getMessage());
            closeQuietly(newSocket);
            fail(currentGeneration, CAUSE_SOCKET_CONNECT_FAIL, true);
            return;
        }

        SessionSignInReq req = new SessionSignInReq();
        synchronized (TCPSession.class) {
            // A disconnect or a newer connect may have run while connect blocked; the new socket
            // is then closed and nothing is reported.
            if (currentGeneration != generation) {
                closeQuietly(newSocket);
                return;
            }
            socket = newSocket;
            outputStream = out;
            // Read under the lock because connect writes them; null becomes an empty string.
            req.worldId = worldID == null ? "" : worldID;
            req.characterId = characterID == null ? "" : characterID;
        }
        req.pid = SessionImpl.getInstance().getPlayerID();
        req.gameToken = SessionImpl.getInstance().getGameToken();
        req.gameCode = Configuration.getGameCode();

        BasePacket signIn = new BasePacket();
        signIn.serviceCode = SERVICE_CODE;
        signIn.msgType = SIGN_IN_REQ;
        signIn.payload = MessageNano.toByteArray(req);
        signIn.sequence = sequence.incrementAndGet();

        try {
            // Written directly rather than through send, because send refuses packets until the
            // sign-in response sets STATE_CONNECTED.
            write(out, signIn);
            while (true) {
                BasePacket packet = read(in);
                // A packet read after the generation changed belongs to a connection already given
                // up, so the thread ends without touching state.
                if (currentGeneration != getGeneration()) {
                    return;
                }
                onReceived(currentGeneration, packet);
            }
        } catch (IOException e) {
            // Reached on end of stream, on a socket closed by disconnect or fail, on a bad length
            // and on an unparsable payload, since InvalidProtocolBufferNanoException is an
            // IOException.
            Log.d(TAG, "socket closed : " + e.getMessage());
        }

        boolean wasConnected;
        synchronized (TCPSession.class) {
            // If disconnect or a final fail already raised the generation, they have reported the
            // end themselves.
            if (currentGeneration != generation) {
                return;
            }
            wasConnected = (state == STATE_CONNECTED);
        }
        if (wasConnected) {
            notifyDisconnected();
        }
        // A dropped connection is retried; once three retries are used up in a row, the session
        // gives up.
        fail(currentGeneration, CAUSE_SOCKET_DISCONNECTED, true);
    }

    private static void onReceived(int currentGeneration, BasePacket packet) throws InvalidProtocolBufferNanoException {
        // Packets of other services go straight to their kit on this socket thread, so a kit that
        // blocks here stalls reading for every service.
        if (!SERVICE_CODE.equals(packet.serviceCode)) {
            ITCPSession tcpSession = tcpSessions.get(packet.serviceCode);
            if (tcpSession == null) {
                Log.w(TAG, "no kit for service : " + packet.serviceCode);
                return;
            }
            tcpSession.onReceived(packet);
            return;
        }

        switch (packet.msgType) {
            case SIGN_IN_RES:
                SessionSignInRes res = SessionSignInRes.parseFrom(packet.payload);
                if (res.errorCode != 0) {
                    Log.w(TAG, "session sign in failed : " + res.errorCode + " " + res.errorMessage);
                    // A refused sign-in is final: fail raises the generation and closes the
                    // socket, so the loop in runSession ends at its next read or generation check.
                    fail(currentGeneration, CAUSE_SIGN_IN_FAIL, false);
                    return;
                }

                synchronized (TCPSession.class) {
                    // Also drops a response that arrives after disconnect or a newer connect.
                    if (currentGeneration != generation) {
                        return;
                    }
                    state = STATE_CONNECTED;
                    // Resetting here gives a later drop the full three retries again.
                    retryCount = 0;
                    sessionID = res.sessionId;
                }

                Map<String, Object> connected = new HashMap<>();
                connected.put("sessionID", res.sessionId);
                onEvent(com.zalvovan.TCPSession.CONNECTED, connected);

                // Kits are told after the CONNECTED event; from here on their own send calls
                // succeed.
                for (ITCPSession tcpSession : tcpSessions.values()) {
                    tcpSession.onSessionSignInCompleted();
                }
                break;
            case SET_PROPERTIES_RES:
                onPropertiesResult(com.zalvovan.TCPSession.SET_PROPERTIES, packet);
                break;
            case REMOVE_PROPERTIES_RES:
                onPropertiesResult(com.zalvovan.TCPSession.REMOVE_PROPERTIES, packet);
                break;
            case GET_PROPERTIES_RES:
                onPropertiesResult(com.zalvovan.TCPSession.GET_PROPERTIES, packet);
                break;
            case START_MAINTENANCE_NTF:
            case END_MAINTENANCE_NTF:
                // Both notifications share one payload type; msgType alone picks START_MAINTENANCE
                // or END_MAINTENANCE.
                SessionMaintenanceNtf ntf = SessionMaintenanceNtf.parseFrom(packet.payload);
                Map<String, Object> maintenance = new HashMap<>();
                maintenance.put("maintenanceType", ntf.maintenanceType);
                maintenance.put("serviceCode", ntf.serviceCode);
                maintenance.put("message", ntf.message);
                onEvent(packet.msgType == START_MAINTENANCE_NTF ? com.zalvovan.TCPSession.START_MAINTENANCE : com.zalvovan.TCPSession.END_MAINTENANCE, maintenance);
                break;
            default:
                Log.w(TAG, "unknown session msgType : " + packet.msgType);
                break;
        }
    }

    private static void onPropertiesResult(int eventType, BasePacket packet) throws InvalidProtocolBufferNanoException {
        SessionPropertiesRes res = SessionPropertiesRes.parseFrom(packet.payload);
        List<com.zalvovan.TCPSession.Property> propertyList = new ArrayList<>();
        Result result;
        // On error the list stays empty, so propertyCount is 0, and the server's code and message
        // go into the Result.
        if (res.errorCode == 0) {
            result = new Result(0, "Success");
            for (SessionProperty sessionProperty : res.properties) {
                propertyList.add(new com.zalvovan.TCPSession.Property(sessionProperty));
            }
        } else {
            result = new Result(65538, res.errorCode, res.errorMessage);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("result", result);
        map.put("propertyCount", propertyList.size());
        map.put("propertyList", propertyList);
        onEvent(eventType, map);
    }

    /**
     * Reports the cause, then tries again after a delay when the cause may pass (at most
     * MAX_RETRY times in a row); otherwise the session stays disconnected.
     */
    private static void fail(final int currentGeneration, int cause, boolean retry) {
        final int delay;
        synchronized (TCPSession.class) {
            // An attempt superseded by disconnect or a newer connect changes nothing and reports
            // nothing.
            if (currentGeneration != generation) {
                return;
            }
            closeSocket();
            sessionID = null;
            // The generation stays the same here, so the scheduled attempt still owns the
            // connection; for example the second consecutive failure sets retryCount to 2 and
            // waits 2000 ms.
            if (retry && retryCount < MAX_RETRY) {
                retryCount++;
                state = STATE_CONNECTING;
                delay = retryCount;
            } else {
                // Giving up raises the generation, so any packet or callback still in flight for
                // this connection is ignored.
                generation++;
                state = STATE_DISCONNECTED;
                delay = 0;
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("cause", cause);
        // The cause is reported whether or not another attempt follows.
        onEvent(com.zalvovan.TCPSession.RECONNECT, map);

        if (delay > 0) {
            retryExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    // connect or disconnect may have run during the delay; then this attempt is
                    // dropped.
                    if (currentGeneration != getGeneration()) {
                        return;
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("cause", CAUSE_TRY_RECONNECT);
                    onEvent(com.zalvovan.TCPSession.RECONNECT, map);
                    requestSessionGroup(currentGeneration);
                }
            }, delay * RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A static synchronized method locks the same monitor as the synchronized (TCPSession.class)
     * blocks, so it sees the latest generation.
     */
    private static synchronized int getGeneration() {
        return generation;
    }

    private static void notifyDisconnected() {
        for (ITCPSession tcpSession : tcpSessions.values()) {
            tcpSession.onDisconnected();
        }
    }

    private static void onEvent(int eventType, Map<String, Object> map) {
        Log.d(TAG, "onEvent : " + eventType + ", " + map);
        // Read once into a local, so a concurrent setExecuteListener(null) cannot clear it between
        // the check and the call.
        com.zalvovan.TCPSession.TCPSessionExecuteListener listener = executeListener;
        if (listener != null) {
            listener.onReceived(eventType, map);
        }
    }

    /**
     * Changes shared fields, so its callers hold the class lock.
     */
    private static void closeSocket() {
        closeQuietly(socket);
        socket = null;
        outputStream = null;
    }

    private static void closeQuietly(Socket target) {
        if (target == null) {
            return;
        }
        try {
            target.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Writes one packet: its length as a 4-byte big-endian int, then the serialized BasePacket.
     */
    private static void write(OutputStream outputStream, BasePacket packet) throws IOException {
        byte[] bytes = MessageNano.toByteArray(packet);
        DataOutputStream out = outputStream instanceof DataOutputStream ? (DataOutputStream) outputStream : new DataOutputStream(outputStream);
        // runSession and writeExecutor write to the same stream object; holding its monitor keeps
        // each length prefix next to its own body. A 300-byte packet goes out as 00 00 01 2C
        // followed by those 300 bytes.
        synchronized (out) {
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        }
    }

    /**
     * Reads one packet written by write.
     */
    private static BasePacket read(InputStream inputStream) throws IOException {
        DataInputStream in = inputStream instanceof DataInputStream ? (DataInputStream) inputStream : new DataInputStream(inputStream);
        int length = in.readInt();
        // Checked before allocating, so a corrupt prefix cannot demand a huge buffer; the
        // exception ends the read loop like a closed socket.
        if (length < 0 || length > MAX_PACKET_SIZE) {
            throw new IOException("invalid packet length : " + length);
        }
        byte[] bytes = new byte[length];
        // Blocks until the whole body arrives; an early end of stream throws EOFException.
        in.readFully(bytes);
        return BasePacket.parseFrom(bytes);
    }
}
