/*
 * Runs one VPN client session, from the HTTPS handshake to forwarding packets between the Android
 * tun device and a UDP channel to the server. connect builds an API client and starts a connector
 * thread that keeps trying to move the state machine into CONNECTING and send a hello. The hello
 * reply supplies a session id, tunnel config and protocol, which lead either to a no-op check or
 * to an alpha key exchange. After that, startThreads opens the tunnel and starts a receiver and a
 * sender thread. State changes go through stateMachine, which is also the lock for connecting,
 * starting threads and disconnecting. With the kill switch on, the tun interface and session id
 * outlive a failed session so the next hello can ask to resume it.
 */
package com.mirarex.unlimited.vpn.unblock.websites.vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v7.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirarex.unlimited.vpn.unblock.websites.App;
import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.util.ByteArrayJsonAdapter;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.cipher.CipherSettings;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.stats.BandwidthCounter;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.stats.TrafficSpeed;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import uk.ha.falcon.cipher.PlaintextCipher;
import uk.ha.falcon.cipher.ProtocolCipher;
import uk.ha.falcon.cipher.aes.AesCipher;
import uk.ha.falcon.net.IpPrefix;
import uk.ha.falcon.net.TunnelConfig;
import uk.ha.falcon.slave.handshake.DefaultSessionId;
import uk.ha.falcon.slave.handshake.HandshakeRequest;
import uk.ha.falcon.slave.handshake.HandshakeResponse;
import uk.ha.falcon.slave.handshake.SessionId;
import uk.ha.falcon.slave.handshake.alpha.AlphaHandshake;
import uk.ha.falcon.slave.handshake.alpha.PasswordKeyConfig;

/**
 * Handles the connection process.
 */
public class VpnSession {

    /**
     * Provides {@link VpnSession} instances
     */
    public interface SessionProvider {

        /**
         * Gets a VpnSession.
         */
        VpnSession get();
    }


    private static final String TAG = "VpnSession";

    /**
     * Set by connect and required before createApiClient; supplies resources, preferences, socket
     * protection and the VpnService.Builder.
     */
    private VpnService vpnService;

    private String serverAddress;
    private int serverPort;

    /**
     * UDP channel connected to one of the server's datagram ports; opened in openTunnel, closed by
     * disconnect and cleanup, and nulled by cleanup, which also silences error reports in the
     * worker threads.
     */
    private DatagramChannel datagramChannel = null;
    private int datagramPort;

    /**
     * Survives cleanup when the kill switch is on and the session is still running, so openTunnel
     * can reuse it for an unchanged config.
     */
    private ParcelFileDescriptor tunInterface = null;
    private FileOutputStream tunOutput = null;
    private FileInputStream tunInput = null;
    private String virtualIp = null;

    /**
     * Base64-decoded bytes of sessionId; keys both cipher types and is the prefix of every
     * keep-alive datagram.
     */
    private byte[] sessionKey = null;
    private String sessionId = null;
    private TunnelConfig sessionConfig = null;
    /**
     * Config of the last opened tunnel, kept only with the kill switch on; it triggers the resume
     * fields in hello and tun reuse in openTunnel, and stopConnector clears it.
     */
    private TunnelConfig previousConfig = null;

    /**
     * Protocol the server chose in its hello reply; null or 0 selects the plaintext path.
     */
    private Integer cipherType = null;
    private PasswordKeyConfig alphaParams = null;
    private String alphaKey = null;
    private ProtocolCipher protocolCipher = null;

    private VpnApi apiClient;
    /** One callback thread for every API client that connect builds. */
    private final Executor callbackExecutor = Executors.newSingleThreadExecutor();
    private VpnStateMachine stateMachine;

    private Thread connectorThread;
    private Thread receiverThread;
    private Thread senderThread;

    /**
     * True from connect until stopConnector; worker threads read it to choose between leaving the
     * session FAILED for a retry and finishing a user disconnect.
     */
    private boolean running;

    /**
     * Created in startThreads before either worker starts; the receiver records decoded bytes and
     * the sender records plaintext bytes.
     */
    private BandwidthCounter bandwidthCounter;

    /**
     * Timestamps in milliseconds from System.currentTimeMillis; keepAliveInterval is in
     * milliseconds, and 0 turns keep-alives off.
     */
    private long lastStatsTime;
    private long lastSendTime;
    private long lastReceiveTime;
    private long lastKeepAliveTime;
    private long keepAliveInterval;

    private boolean killSwitchEnabled;
    private String preferredCipher;

    /**
     * The state machine starts in IDLE, which is already broadcast before connect is called.
     */
    public VpnSession(Context context) {
        stateMachine = new VpnStateMachine(context);
    }

    /**
     * Builds a Retrofit client whose TLS trusts only the CA certificate in R.raw.ca and whose
     * sockets come from ProtectedSocketFactory. Any failure while setting up TLS is logged and
     * yields null, which makes connect return false.
     */
    private VpnApi createApiClient() {
        if (vpnService == null) {
            throw new IllegalStateException("vpnService must have been initialized before.");
        }

        OkHttpClient okClient = null;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");

            java.security.cert.Certificate cert;
            // The stream is closed in finally even when the certificate cannot be parsed; a parse
            // error lands in the outer catch.
            InputStream caInput = new BufferedInputStream(vpnService.getResources().openRawResource(R.raw.ca));
            try {
                cert = factory.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            String keystoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keystoreType);

            // Loading with null creates an empty keystore, so the single "ca" entry is the only
            // trust anchor.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", cert);

            final String algorithm = TrustManagerFactory.getDefaultAlgorithm();

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            trustManagerFactory.init(keyStore);

            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory needs the matching X509TrustManager, so exactly one is
            // required; anything else throws into the catch and the method returns null.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            okClient = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .socketFactory(new ProtectedSocketFactory(vpnService))
                    .build();
        } catch (Exception exc) {
            Log.e(TAG, "creating ssl context failed!", exc);
        }

        if (okClient != null) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(byte[].class, new ByteArrayJsonAdapter()).create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://" + serverAddress + ":" + serverPort)
                    .client(okClient)
                    .callbackExecutor(callbackExecutor)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            return retrofit.create(VpnApi.class);
        }

        return null;
    }

    /**
     * Reads the kill switch (default false) and the preferred cipher (default AES-256) from the
     * default preferences, then starts the connector. Returns false only when no API client could
     * be built; true means an attempt is under way, not that the tunnel is up.
     */
    public boolean connect(VpnService service, String address, int port) {
        vpnService = service;
        serverAddress = address;
        serverPort = port;
        Log.d(TAG, "address = " + address + ", port = " + port);

        killSwitchEnabled = PreferenceManager.getDefaultSharedPreferences(vpnService)
                .getBoolean(vpnService.getString(R.string.settings_killswitch_key), false);

        preferredCipher = PreferenceManager.getDefaultSharedPreferences(vpnService)
                .getString(vpnService.getString(R.string.settings_cipher_key),
                        vpnService.getString(R.string.cipher_key_aes256));

        Log.d(TAG, "killswitch = " + killSwitchEnabled + ", preferred cipher = " + preferredCipher);

        apiClient = createApiClient();

        if (apiClient != null) {

            // Must be true before the thread starts, because the loop exits at once otherwise.
            running = true;
            connectorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "connector thread started.");

                    // Every 3.5 s, beginConnecting succeeds only from IDLE or FAILED. While a
                    // session is connecting or connected the tick does nothing, and after a
                    // failure the next tick retries. requestSession only enqueues a call, so the
                    // lock is released quickly.
                    while (running && !Thread.interrupted()) {
                        synchronized (stateMachine) {
                            if (stateMachine.beginConnecting()) {
                                requestSession();
                            }
                        }

                        try {
                            Thread.sleep(3500);
                        } catch (InterruptedException exc) {
                            break;
                        }
                    }

                    Log.d(TAG, "connector thread ended.");
                }
            });
            connectorThread.start();

            return true;
        }

        return false;
    }

    public void disconnect() {
        // Stopping the connector first keeps it from starting a new attempt while the session is
        // being torn down.
        stopConnector();

        synchronized (stateMachine) {
            final VpnState oldState = stateMachine.beginDisconnecting();

            // Null means nothing moved to DISCONNECTING, for example from IDLE or FAILED. In that
            // case finishDisconnect moves FAILED to IDLE and cleans up, and does nothing from
            // IDLE.
            if (oldState != null) {
                // In CONNECTING no worker threads exist yet, so the session can go straight to
                // IDLE.
                if (oldState == VpnState.CONNECTING) {
                    finishDisconnect();
                } else {
                    // send bye and stop the sender thread.
                    // receiver thread handles interruption and the disconnection itself with channel close.

                    DefaultSessionId request = new DefaultSessionId();
                    request.setSessionId(sessionId);

                    apiClient.bye(request).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            Log.d(TAG, "bye on response, status: " + response.code());
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Log.w(TAG, "bye on failure.", t);
                        }
                    });

                    // Closing the channel makes the receiver's blocking read throw. Because
                    // running is already false, the receiver then calls finishDisconnect.
                    closeQuietly(datagramChannel);

                    if (senderThread != null) {
                        senderThread.interrupt();
                    }
                }
            } else {
                finishDisconnect();
            }
        }
    }

    private void requestSession() {
        HandshakeRequest request = new HandshakeRequest();

        // With the kill switch on and a previous tunnel, asks the server to resume the old session
        // id and to assign the same virtual IP, so openTunnel can match the old config.
        if (killSwitchEnabled && previousConfig != null) {
            request.setPreviousSessionId(sessionId);
            request.setPreferredIp(toIpString(previousConfig.getAssignedAddress().getIp()));
            Log.d(TAG, "set preferred ip to " + request.getPreferredIp());
        }

        // The cipher protocol is offered only when the user has not chosen "none" and
        // CipherSettings reports it as available; otherwise no protocol list is sent.
        if (!preferredCipher.equals(vpnService.getString(R.string.cipher_key_none))
                && CipherSettings.isAvailable()) {
            request.setProtocols(Arrays.asList(CipherSettings.CIPHER_ID));
        }

        apiClient.hello(request).enqueue(new Callback<HandshakeResponse>() {
            @Override
            public void onResponse(Call<HandshakeResponse> call, Response<HandshakeResponse> response) {
                // A missing session id, an id that is not valid Base64, or a missing config each
                // fail the attempt. failAndCleanup moves the session to FAILED, so the connector
                // retries on its next tick.
                if (response.isSuccessful()) {
                    HandshakeResponse responseParams = response.body();
                    if (responseParams.getSessionId() == null) {
                        Log.e(TAG, "session id is null!");
                        failAndCleanup();
                        return;
                    }

                    byte[] tempSessionKey;
                    try {
                        // The id is decoded before either field is assigned, so an invalid id
                        // leaves the previous sessionId and sessionKey untouched.
                        tempSessionKey = Base64.decode(responseParams.getSessionId(), Base64.DEFAULT);
                        sessionId = responseParams.getSessionId();
                        sessionKey = tempSessionKey;
                    } catch (IllegalArgumentException exc) {
                        Log.e(TAG, "invalid session id: " + responseParams.getSessionId());
                        failAndCleanup();
                        return;
                    }

                    if (responseParams.getConfig() == null) {
                        Log.e(TAG, "config is null!");
                        failAndCleanup();
                        return;
                    }

                    Log.d(TAG, "started session " + sessionId);
                    sessionConfig = responseParams.getConfig();
                    // Converts seconds to milliseconds; for example 25 becomes 25000.
                    keepAliveInterval = responseParams.getConfig().getKeepAliveSeconds() * 1000;
                    cipherType = responseParams.getProtocol();
                    alphaKey = responseParams.getServerParameter();

                    startHandshake();
                } else {
                    // Non-success HTTP codes are reported with a "host:port" label before failing.
                    App.createExceptionHandler().handle(serverAddress + ":" + serverPort,
                            new Exception("failed to say hello, response code = " + response.code()));
                    failAndCleanup();
                }
            }

            @Override
            public void onFailure(Call<HandshakeResponse> call, Throwable t) {
                App.createExceptionHandler().handle(serverAddress + ":" + serverPort,
                        new Throwable("failed to say hello.", t));
                failAndCleanup();
            }
        });

    }

    /**
     * Other cipherType values start neither handshake path.
     */
    private void startHandshake() {
        if (cipherType == null || cipherType == 0) {
            verifyConnection();
        } else if (cipherType.equals(CipherSettings.CIPHER_ID)) {
            startAlphaHandshake();
        }
    }

    /**
     * Confirms the session with startNoop, then forwards traffic unencrypted through
     * PlaintextCipher keyed by sessionKey.
     */
    private void verifyConnection() {
        SessionId sessionIdRequest = new SessionId();
        sessionIdRequest.setSessionId(sessionId);

        apiClient.startNoop(sessionIdRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    try {
                        boolean established = startThreads(new PlaintextCipher(
                                ProtocolCipher.Mode.CLIENT,
                                sessionKey));

                        // startThreads returns false when the state is no longer CONNECTING, for
                        // example after a disconnect that arrived during the call.
                        if (!established) {
                            Log.w(TAG, "establish returned false, weird.");
                            failAndCleanup();
                        } else {
                            Log.d(TAG, "successfully established vpn.");
                        }
                    } catch (Exception exc) {
                        Log.e(TAG, "could not establish vpn.", exc);
                        failAndCleanup();
                    }
                } else {
                    Log.e(TAG, "read noop failed. status: " + response.code());
                    failAndCleanup();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "read noop failed.", t);
                failAndCleanup();
            }
        });
    }

    private void startAlphaHandshake() {
        // Selects AES-256 parameters only when AES-256 is the preferred cipher; every other
        // preference gets forAes(false).
        boolean preferAes256 = preferredCipher.equals(vpnService.getString(R.string.cipher_key_aes256));
        alphaParams = CipherSettings.forAes(preferAes256);
        Log.d(TAG, "starting alpha " + sessionId);

        final AlphaHandshake alphaRequest = new AlphaHandshake();
        alphaRequest.setSessionId(sessionId);
        alphaRequest.setClientParameters(alphaParams);

        // The server receives the client parameters, and on success the AesCipher is built from
        // the session key, the server's Base64 parameter and the same password, key-derivation
        // algorithm, iteration count and cipher algorithm. Any exception while decoding or opening
        // the tunnel is caught below and fails the attempt.
        apiClient.startAlpha(alphaRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "start alpha successful");
                    try {
                        boolean established = startThreads(new AesCipher(
                                ProtocolCipher.Mode.CLIENT,
                                sessionKey,
                                Base64.decode(alphaKey, Base64.DEFAULT),
                                alphaParams.getPassword(),
                                alphaParams.getKeyDerivationAlgorithm(),
                                alphaParams.getIterationCount(),
                                alphaParams.getCipherAlgorithm()));

                        if (!established) {
                            Log.w(TAG, "establish returned false, weird.");
                            failAndCleanup();
                        } else {
                            Log.d(TAG, "successfully established vpn.");
                        }
                    } catch (Exception exc) {
                        Log.e(TAG, "could not establish vpn.", exc);
                        failAndCleanup();
                    }
                } else {
                    Log.e(TAG, "start alpha failed. status: " + response.code());
                    failAndCleanup();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(TAG, "read alpha failed.", t);
                failAndCleanup();
            }
        });
    }

    /**
     * Called only from startThreads, under the stateMachine lock, with sessionConfig set by the
     * hello reply.
     */
    private void openTunnel() throws IOException {
        // open tunnel
        List<Integer> ports = sessionConfig.getPorts();
        if (ports == null || ports.isEmpty()) {
            throw new IOException("server did not provide any datagram port.");
        }

        // Picks a random port from the list; with ports [5000, 5001, 5002], nextInt(3) gives an
        // index from 0 to 2.
        datagramPort = ports.get(new Random().nextInt(ports.size()));

        datagramChannel = DatagramChannel.open();

        // Protect the servers socket from being included in the VPN connection.
        if (!vpnService.protect(datagramChannel.socket())) {
            throw new IOException("Cannot protect the tunnel!");
        }

        // Connecting fixes the peer so that plain read and write work, and blocking mode makes the
        // receiver's read wait for data.
        datagramChannel.connect(new InetSocketAddress(serverAddress, datagramPort));

        datagramChannel.configureBlocking(true);

        virtualIp = toIpString(sessionConfig.getAssignedAddress().getIp());
        Log.d(TAG, "virtual ip: " + virtualIp);

        // Create the new tunnel.

        if (tunInterface != null && sessionConfig.equals(previousConfig)) {
            // The killswitch case.
            // Reuse old tun interface.
            Log.d(TAG, "killswitch succeeded to continue with the same config.");
        } else {
            // A new interface is built when no tun interface was kept or when the config differs
            // from the previous one.
            android.net.VpnService.Builder builder = vpnService.new Builder()
                    .setSession(vpnService.getString(R.string.app_name))
                    .addAddress(virtualIp, sessionConfig.getAssignedAddress().getPrefixLength());

            for (IpPrefix route : sessionConfig.getRoutes()) {
                builder.addRoute(toIpString(route.getIp()), route.getPrefixLength());
            }

            builder.setMtu(sessionConfig.getMtu());

            for (String server : sessionConfig.getDnsServers()) {
                builder.addDnsServer(server);
            }

            // Per-app routing exists from API 21. When "all apps" is off, each preference whose
            // key is the prefix followed by a package name, such as the prefix plus
            // com.example.app, and whose value is true allows com.example.app. Packages that are
            // not installed are logged and skipped. If no package is added, Android routes every
            // app through the VPN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(vpnService);

                String allAppsKey = vpnService.getString(R.string.settings_allowed_apps_all_key);
                if (!settings.getBoolean(allAppsKey, true)) {
                    String prefix = vpnService.getString(R.string.settings_allowed_prefix);
                    Map<String, ?> allPrefs = settings.getAll();

                    for (Map.Entry<String, ?> pref : allPrefs.entrySet()) {
                        String key = pref.getKey();
                        if (!key.startsWith(prefix) || key.equals(allAppsKey)) {
                            continue;
                        }

                        Object value = pref.getValue();
                        if (value != null && value instanceof Boolean && (Boolean) value) {
                            String packageName = key.substring(prefix.length());
                            try {
                                builder.addAllowedApplication(packageName);
                                Log.d(TAG, "allowed application " + packageName);
                            } catch (PackageManager.NameNotFoundException exc) {
                                Log.w(TAG, packageName + " seems as allowed but not found!");
                            }
                        }
                    }
                }
            }

            // The old interface is closed only here, when a changed config means it cannot be
            // reused.
            if (tunInterface != null) {
                tunInterface.close();
                tunInterface = null;
            }
            tunInterface = builder.establish();
        }

        // Both streams wrap the same tun descriptor; cleanup closes the streams, but closes the
        // descriptor itself only in the cases cleanup allows.
        tunInput = new FileInputStream(tunInterface.getFileDescriptor());
        tunOutput = new FileOutputStream(tunInterface.getFileDescriptor());

        if (killSwitchEnabled) {
            // Stores the config for killswitch to be used for hello.
            previousConfig = sessionConfig;
        }
    }

    private static String toIpString(byte[] address) {
        return String.format("%d.%d.%d.%d",
                address[0] & 0xFF,
                address[1] & 0xFF,
                address[2] & 0xFF,
                address[3] & 0xFF);
    }

    /**
     * Under the lock, and only while CONNECTING, this opens the tunnel, installs the cipher, marks
     * the session CONNECTED and starts both workers. If openTunnel throws, the state stays
     * CONNECTING so the caller's failAndCleanup can move it to FAILED.
     */
    private boolean startThreads(ProtocolCipher cipher) throws IOException {
        synchronized (stateMachine) {
            if (stateMachine.getState() == VpnState.CONNECTING) {
                openTunnel();
                protocolCipher = cipher;
                stateMachine.becomeConnected();

                // Packets received need to be written to tun interface.
                receiverThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "receiver thread started.");

                        // allocate max size for udp.
                        ByteBuffer dgBuffer = ByteBuffer.allocate(Short.MAX_VALUE * 2 + 1);
                        // The loop ends on interrupt or when the state leaves CONNECTED, but a
                        // blocked read returns only when data arrives or the channel is closed.
                        while (!Thread.interrupted() && stateMachine.isConnected()) {
                            try {
                                // The buffer is 32767 * 2 + 1 = 65535 bytes.
                                dgBuffer.clear();
                                int length = datagramChannel.read(dgBuffer);
                                dgBuffer.flip();

                                if (length > 0) {
                                    lastReceiveTime = System.currentTimeMillis();

                                    // Datagrams under 20 bytes count as keep-alive replies; they
                                    // refresh lastReceiveTime, which the sender's dead-session
                                    // check reads, but are not decoded.
                                    if (length < 20) { // less than ip header size
                                        Log.d(TAG, "received keep alive.");
                                        continue;
                                    }

                                    ByteBuffer response = protocolCipher.decode(dgBuffer.array(),
                                            dgBuffer.position(), dgBuffer.limit() - dgBuffer.position());

                                    // Packets that cannot be decoded are reported and dropped, and
                                    // the loop goes on.
                                    if (response == null) {
                                        App.createExceptionHandler().handle("error in receiver thread",
                                                new IllegalStateException("could not decrypt packet, length = " + length));
                                        continue;
                                    }

                                    bandwidthCounter.recordReceived(response.limit());

                                    tunOutput.write(response.array(), response.position(), response.limit());
                                }
                            } catch (IOException exc) {
                                // The tunnel could be closed by the user at any time.
                                break;
                            } catch (Exception exc) {
                                // Other errors are reported only while the channel is still set,
                                // because cleanup nulls it. The loop keeps running afterwards.
                                if (datagramChannel != null) {
                                    App.createExceptionHandler().handle("error in receiver thread.", exc);
                                }
                            }
                        }

                        // failAndCleanup succeeds unless the state is DISCONNECTING or IDLE, which
                        // leaves FAILED for the connector to retry. When it does not succeed and
                        // running is false, this is a user disconnect and the session finishes in
                        // IDLE.
                        if (!failAndCleanup() && !running) {
                            finishDisconnect();
                        }

                        Log.d(TAG, "receiver thread ended.");
                    }
                });

                // Packets to be sent need to be read from tun interface.
                senderThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "sender thread started.");

                        // allocate max size for udp.
                        byte[] array = new byte[Short.MAX_VALUE * 2 + 1];
                        // Back-off for empty reads: 25, 50, and so on up to 500 ms, then it stays
                        // at 500. Each packet sent resets it to 25.
                        long sleep = 25;

                        // Both timers start now, so the dead-session timeout counts from the start
                        // of this thread.
                        lastReceiveTime = System.currentTimeMillis();
                        lastSendTime = lastReceiveTime;

                        while (!Thread.interrupted() && stateMachine.isConnected()) {
                            try {
                                long currentTime = System.currentTimeMillis();
                                // With a 60 s timeout, 60001 ms without any datagram, keep-alives
                                // included, throws. That breaks the loop and sends the session to
                                // FAILED for a retry.
                                if (currentTime - lastReceiveTime > sessionConfig.getTimeoutSeconds() * 1000) {
                                    throw new IOException("session seems to be dead!");
                                }

                                // A keep-alive goes out when either direction has been idle longer
                                // than the interval, at most once every 2000 ms. With a 25000 ms
                                // interval and no traffic, the first one goes at about 25 s and
                                // later ones about 2 s apart.
                                if (keepAliveInterval > 0
                                        && (currentTime - lastReceiveTime > keepAliveInterval || currentTime - lastSendTime > keepAliveInterval)
                                        && currentTime - lastKeepAliveTime > 2000) {
                                    Log.d(TAG, "sending keep alive.");

                                    // The keep-alive is written raw, not through the cipher: one
                                    // byte with the key length, the key, then the ASCII "ping". A
                                    // 16-byte key gives 1 + 16 + 4 = 21 bytes.
                                    String pingString = "ping";
                                    ByteBuffer dgBuffer = ByteBuffer.allocate(
                                            1 /* size of the key length */
                                                    + sessionKey.length
                                                    + pingString.getBytes().length);
                                    dgBuffer.put((byte) sessionKey.length);
                                    dgBuffer.put(sessionKey);
                                    dgBuffer.put(pingString.getBytes());

                                    dgBuffer.flip();
                                    datagramChannel.write(dgBuffer);
                                    lastKeepAliveTime = currentTime;
                                }

                                // Emit traffic statistics.
                                if (currentTime - lastStatsTime > 1000) {
                                    TrafficSpeed statistics = bandwidthCounter.getSpeed();
                                    if (statistics != null) {
                                        EventBus.getDefault().postSticky(statistics);
                                        lastStatsTime = currentTime;
                                    }
                                }

                                int len = tunInput.read(array);
                                if (len > 0) {

                                    // Check whether this was a valid IPv4 packet
                                    // If not try to keep listening.
                                    if ((array[0] / 16) != 4) {
                                        continue;
                                    }

                                    ByteBuffer dgBuffer = protocolCipher.encode(array, 0, len);
                                    datagramChannel.write(dgBuffer);

                                    // Only data packets update lastSendTime; keep-alives update
                                    // lastKeepAliveTime instead.
                                    lastSendTime = currentTime;

                                    sleep = 25;

                                    bandwidthCounter.recordSent(len);
                                } else if (len == 0) {
                                    // No data read so give up time for someone else to use the CPU
                                    Thread.sleep(sleep);

                                    if (sleep < 500) {
                                        sleep += 25;
                                    }
                                }
                            } catch (IOException | InterruptedException exc) {
                                // Interrupts come from disconnect or cleanup; an IOException
                                // includes the dead-session timeout and a closed channel.
                                break;
                            } catch (Exception exc) {
                                if (datagramChannel != null) {
                                    App.createExceptionHandler().handle("error in sender thread.", exc);
                                }
                            }
                        }

                        if (!failAndCleanup() && !running) {
                            finishDisconnect();
                        }

                        Log.d(TAG, "sender thread ended.");
                    }
                });

                // Created before the threads start, because both threads use it.
                bandwidthCounter = new BandwidthCounter(5);
                bandwidthCounter.start();

                receiverThread.start();
                senderThread.start();

                return true;
            }
        }

        return false;
    }

    /**
     * Moves the session to FAILED unless it is DISCONNECTING or IDLE, and cleans up only when that
     * move happened. The return value tells the worker threads whether they still need to finish a
     * disconnect.
     */
    private boolean failAndCleanup() {
        if (stateMachine.failConnecting()) {
            cleanup();
            return true;
        }
        return false;
    }

    /**
     * Moves DISCONNECTING or FAILED to IDLE and cleans up; does nothing from any other state.
     */
    private boolean finishDisconnect() {
        if (stateMachine.finishDisconnecting()) {
            cleanup();
            return true;
        }
        return false;
    }

    /**
     * When a worker thread calls this, it interrupts itself too, which only ends a loop it is
     * already leaving.
     */
    private void cleanup() {
        Log.d(TAG, "cleanup");

        closeQuietly(datagramChannel);
        datagramChannel = null;

        closeQuietly(tunInput);
        tunInput = null;

        closeQuietly(tunOutput);
        tunOutput = null;

        // The tun interface and session id are kept only while the kill switch is on and a retry
        // is pending. After the user disconnects, when running is false, they are always released.
        if (!killSwitchEnabled || !running) {
            closeQuietly(tunInterface);
            tunInterface = null;

            sessionKey = null;
            sessionId = null;
        }

        // Config and cipher state are cleared every time, because the next hello supplies fresh
        // ones.
        sessionConfig = null;
        virtualIp = null;

        cipherType = null;
        alphaParams = null;
        alphaKey = null;
        protocolCipher = null;

        if (receiverThread != null) {
            receiverThread.interrupt();
            receiverThread = null;
        }

        if (senderThread != null) {
            senderThread.interrupt();
            senderThread = null;
        }
    }

    private void stopConnector() {
        // Cleared before the interrupt so the connector loop and the worker threads' exit logic
        // both see that a disconnect was requested. Clearing previousConfig stops the next connect
        // from asking to resume this session.
        running = false;
        previousConfig = null;

        if (connectorThread != null) {
            connectorThread.interrupt();
            connectorThread = null;
        }
    }

    /**
     * Null is ignored and exceptions from close are swallowed, so cleanup always reaches its later
     * steps.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception exc) {
            }
        }
    }

    VpnState getState() {
        return stateMachine.getState();
    }
}
