// Stand-in for the VPN server, which can't be had here: a small working server on loopback that
// speaks the falcon protocol with the server half that uk.ha.falcon already holds. HTTPS (the
// certificate in stubs/tls, signed by the CA the app ships as raw/ca) takes the JSON handshake on
// VpnApi's paths; UDP carries [key length][key][payload] datagrams: "ping" is answered with a
// short keep-alive, anything else is decoded with the session's cipher and logged, and an IPv4
// ICMP echo request is answered with its echo reply.
package standin;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirarex.unlimited.vpn.unblock.websites.util.ByteArrayJsonAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import uk.ha.falcon.cipher.PlaintextCipher;
import uk.ha.falcon.cipher.ProtocolCipher;
import uk.ha.falcon.cipher.aes.AesCipher;
import uk.ha.falcon.net.IpPrefix;
import uk.ha.falcon.net.TunnelConfig;
import uk.ha.falcon.slave.handshake.HandshakeRequest;
import uk.ha.falcon.slave.handshake.HandshakeResponse;
import uk.ha.falcon.slave.handshake.SessionId;
import uk.ha.falcon.slave.handshake.alpha.Alpha;
import uk.ha.falcon.slave.handshake.alpha.AlphaHandshake;
import uk.ha.falcon.slave.handshake.alpha.PasswordKeyConfig;

public class VpnServerStandIn implements Closeable {
    /** The setting that gives the port (HTTPS on TCP, datagrams on UDP); the console names it. */
    public static final String PORT_PROPERTY = "vpn.server.port";
    private static final byte[] PING = "ping".getBytes(StandardCharsets.US_ASCII);

    public static class Session {
        public final String id;
        final byte[] key;
        final byte[] salt;
        public final IpPrefix address;
        volatile ProtocolCipher cipher;
        volatile SocketAddress peer;

        Session(String id, byte[] key, byte[] salt, IpPrefix address) {
            this.id = id;
            this.key = key;
            this.salt = salt;
            this.address = address;
        }
    }

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(byte[].class, new ByteArrayJsonAdapter()).create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final HttpsServer https;
    private final DatagramSocket udp;
    private final Thread udpThread;
    private final int keepAliveSeconds;
    private final int timeoutSeconds;
    private int nextHost = 2;
    private volatile boolean silent;

    /** What arrived, for a run to look at: hello requests, and decoded packets (IPv4 only). */
    public final List<HandshakeRequest> hellos = new CopyOnWriteArrayList<>();
    public final List<byte[]> packets = new CopyOnWriteArrayList<>();
    public final List<String> starts = new CopyOnWriteArrayList<>();
    public volatile int pings;
    public volatile int byes;

    public VpnServerStandIn(String tlsDir, int port, int keepAliveSeconds, int timeoutSeconds) throws Exception {
        this.keepAliveSeconds = keepAliveSeconds;
        this.timeoutSeconds = timeoutSeconds;

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(tlsDir + "/server.p12")) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        https = HttpsServer.create(new InetSocketAddress(loopback, port), 16);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/vpn/hello", json(this::hello));
        https.createContext("/vpn/start/noop", json(this::startNoop));
        https.createContext("/vpn/start/alpha", json(this::startAlpha));
        https.createContext("/vpn/bye", json(this::bye));
        https.start();

        udp = new DatagramSocket(new InetSocketAddress(loopback, port));
        udpThread = new Thread(this::serveDatagrams, "vpn-stand-in-udp");
        udpThread.setDaemon(true);
        udpThread.start();
        log("listening on 127.0.0.1:" + port + " (HTTPS and UDP)");
    }

    public int getPort() {
        return udp.getLocalPort();
    }

    /** While silent, datagrams are dropped unanswered, as from a server that went away. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void close() {
        https.stop(0);
        udp.close();
    }

    private interface JsonCall {
        /** Returns the response object, Boolean.TRUE for an empty success, or null for 403. */
        Object answer(String body) throws Exception;
    }

    private HttpHandler json(final JsonCall call) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    StringBuilder sb = new StringBuilder();
                    char[] buf = new char[1024];
                    for (int n; (n = reader.read(buf)) > 0; ) {
                        sb.append(buf, 0, n);
                    }
                    body = sb.toString();
                }
                Object answer;
                try {
                    answer = call.answer(body);
                } catch (Exception exc) {
                    log("error on " + exchange.getRequestURI() + ": " + exc);
                    answer = null;
                }
                if (answer == null) {
                    exchange.sendResponseHeaders(403, -1);
                } else if (answer == Boolean.TRUE) {
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().add("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, out.length);
                    try (OutputStream os = exchange.getResponseBody()) {
                        os.write(out);
                    }
                }
                exchange.close();
            }
        };
    }

    private Object hello(String body) {
        HandshakeRequest request = gson.fromJson(body, HandshakeRequest.class);
        hellos.add(request);

        IpPrefix address = null;
        Session previous = request.getPreviousSessionId() == null ? null : sessions.remove(request.getPreviousSessionId());
        if (previous != null && request.getPreferredIp() != null
                && request.getPreferredIp().equals(ip(previous.address.getIp()))) {
            address = previous.address;
        }
        if (address == null) {
            synchronized (this) {
                address = new IpPrefix(new byte[]{10, 8, 0, (byte) nextHost++}, 24);
            }
        }

        byte[] key = new byte[16];
        random.nextBytes(key);
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        String id = Base64.encodeToString(key, Base64.NO_WRAP);
        sessions.put(id, new Session(id, key, salt, address));

        TunnelConfig config = new TunnelConfig();
        config.setAssignedAddress(address);
        config.setMtu(1400);
        config.setRoutes(Collections.singletonList(new IpPrefix(new byte[]{0, 0, 0, 0}, 0)));
        config.setDnsServers(Collections.singletonList("10.8.0.1"));
        config.setPorts(Collections.singletonList(getPort()));
        config.setKeepAliveSeconds(keepAliveSeconds);
        config.setTimeoutSeconds(timeoutSeconds);

        HandshakeResponse response = new HandshakeResponse();
        response.setSessionId(id);
        response.setConfig(config);
        List<Integer> offered = request.getProtocols();
        response.setProtocol(offered != null && offered.contains(Alpha.VERSION) ? Alpha.VERSION : 0);
        response.setServerParameter(Base64.encodeToString(salt, Base64.NO_WRAP));
        log("hello: session " + id + ", address " + ip(address.getIp()) + ", protocol " + response.getProtocol()
                + (request.getPreviousSessionId() != null ? ", previous session " + request.getPreviousSessionId() : ""));
        return response;
    }

    private Object startNoop(String body) {
        Session session = sessions.get(gson.fromJson(body, SessionId.class).getSessionId());
        if (session == null) {
            return null;
        }
        session.cipher = new PlaintextCipher(ProtocolCipher.Mode.SERVER, session.key);
        starts.add("noop");
        log("start noop: session " + session.id);
        return Boolean.TRUE;
    }

    private Object startAlpha(String body) throws Exception {
        AlphaHandshake request = gson.fromJson(body, AlphaHandshake.class);
        Session session = sessions.get(request.getSessionId());
        PasswordKeyConfig params = request.getClientParameters();
        if (session == null || params == null) {
            return null;
        }
        session.cipher = new AesCipher(ProtocolCipher.Mode.SERVER, session.key, session.salt,
                params.getPassword(), params.getKeyDerivationAlgorithm(), params.getIterationCount(),
                params.getCipherAlgorithm());
        starts.add("alpha " + params.getCipherAlgorithm());
        log("start alpha: session " + session.id + ", " + params.getCipherAlgorithm() + ", "
                + params.getKeyDerivationAlgorithm());
        return Boolean.TRUE;
    }

    private Object bye(String body) {
        Session session = sessions.remove(gson.fromJson(body, SessionId.class).getSessionId());
        if (session == null) {
            return null;
        }
        byes++;
        log("bye: session " + session.id);
        return Boolean.TRUE;
    }

    private Session sessionForKey(byte[] data, int keyLength) {
        byte[] key = Arrays.copyOfRange(data, 1, 1 + keyLength);
        for (Session session : sessions.values()) {
            if (Arrays.equals(session.key, key)) {
                return session;
            }
        }
        return null;
    }

    private void serveDatagrams() {
        byte[] buffer = new byte[65536];
        while (!udp.isClosed()) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(datagram);
                if (silent || datagram.getLength() < 2) {
                    continue;
                }
                int keyLength = buffer[0] & 0xff;
                Session session = sessionForKey(buffer, keyLength);
                if (session == null || session.cipher == null) {
                    log("datagram for no known session dropped");
                    continue;
                }
                session.peer = datagram.getSocketAddress();
                int payload = 1 + keyLength;
                if (Arrays.equals(PING, Arrays.copyOfRange(buffer, payload, datagram.getLength()))) {
                    pings++;
                    send(session, "pong".getBytes(StandardCharsets.US_ASCII));
                    continue;
                }
                ByteBuffer decoded = session.cipher.decode(buffer, 0, datagram.getLength());
                if (decoded == null) {
                    log("could not decode a datagram of " + datagram.getLength() + " bytes");
                    continue;
                }
                byte[] packet = Arrays.copyOfRange(decoded.array(), decoded.position(), decoded.limit());
                onPacket(session, packet);
            } catch (IOException exc) {
                if (!udp.isClosed()) {
                    log("udp: " + exc);
                }
            }
        }
    }

    private void onPacket(Session session, byte[] packet) throws IOException {
        if (packet.length < 20 || (packet[0] >> 4) != 4) {
            log("received " + packet.length + " bytes that are not IPv4");
            return;
        }
        packets.add(packet);
        int headerLength = (packet[0] & 0x0f) * 4;
        int protocol = packet[9] & 0xff;
        String description = "IPv4 " + ip(Arrays.copyOfRange(packet, 12, 16)) + " -> "
                + ip(Arrays.copyOfRange(packet, 16, 20)) + ", protocol " + protocol + ", " + packet.length + " bytes";
        if (protocol == 1 && packet.length > headerLength) {
            int type = packet[headerLength] & 0xff;
            description += ", ICMP " + (type == 8 ? "echo request" : type == 0 ? "echo reply" : "type " + type);
            if (type == 8) {
                log("received " + description + "; answering");
                send(session, echoReply(packet, headerLength));
                return;
            }
        }
        log("received " + description);
    }

    /** The reply to an echo request: addresses swapped, type 0, both checksums made anew. */
    static byte[] echoReply(byte[] request, int headerLength) {
        byte[] reply = request.clone();
        System.arraycopy(request, 12, reply, 16, 4);
        System.arraycopy(request, 16, reply, 12, 4);
        reply[headerLength] = 0;
        reply[headerLength + 2] = 0;
        reply[headerLength + 3] = 0;
        int icmpSum = checksum(reply, headerLength, reply.length - headerLength);
        reply[headerLength + 2] = (byte) (icmpSum >> 8);
        reply[headerLength + 3] = (byte) icmpSum;
        reply[10] = 0;
        reply[11] = 0;
        int ipSum = checksum(reply, 0, headerLength);
        reply[10] = (byte) (ipSum >> 8);
        reply[11] = (byte) ipSum;
        return reply;
    }

    /** The Internet checksum (RFC 1071) of a range. */
    public static int checksum(byte[] data, int offset, int length) {
        long sum = 0;
        for (int i = 0; i < length; i += 2) {
            int high = data[offset + i] & 0xff;
            int low = i + 1 < length ? data[offset + i + 1] & 0xff : 0;
            sum += (high << 8) | low;
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        return (int) (~sum & 0xffff);
    }

    private void send(Session session, byte[] plain) throws IOException {
        byte[] out;
        if (plain.length < 20) {
            out = plain;
        } else {
            ByteBuffer encoded = session.cipher.encode(plain, 0, plain.length);
            out = Arrays.copyOfRange(encoded.array(), encoded.position(), encoded.limit());
        }
        udp.send(new DatagramPacket(out, out.length, session.peer));
    }

    public static String ip(byte[] address) {
        return (address[0] & 0xff) + "." + (address[1] & 0xff) + "." + (address[2] & 0xff) + "." + (address[3] & 0xff);
    }

    private static void log(String message) {
        System.out.println("[vpn server stand-in] " + message);
    }
}
