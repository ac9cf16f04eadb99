/*
 * Tests the uk.ha.falcon tunnel pieces. The plaintext and AES protocol ciphers round-trip packets
 * between client and server modes, and AES rejects a packet sealed with another password. A
 * HandshakeResponse survives Gson with byte arrays handled by ByteArrayJsonAdapter. AddressUtil
 * reads IPv4 header addresses and refuses reads past the array end. IpBridge wires two byte-stream
 * sources to each other and unwires them on stop.
 */
package uk.ha.falcon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirarex.unlimited.vpn.unblock.websites.util.ByteArrayJsonAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import uk.ha.falcon.cipher.PlaintextCipher;
import uk.ha.falcon.cipher.ProtocolCipher;
import uk.ha.falcon.cipher.aes.AesCipher;
import uk.ha.falcon.net.AddressUtil;
import uk.ha.falcon.net.ByteStreams;
import uk.ha.falcon.net.IpBridge;
import uk.ha.falcon.net.IpPrefix;
import uk.ha.falcon.net.TunnelConfig;
import uk.ha.falcon.slave.handshake.HandshakeResponse;
import uk.ha.falcon.slave.handshake.alpha.Alpha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FalconTest {
    /**
     * Five bytes, so every encoded frame is expected to start with 5 followed by these bytes.
     */
    private static final byte[] KEY_ID = {1, 2, 3, 4, 5};
    /**
     * Sixteen ASCII bytes shared by both sides as the key derivation salt.
     */
    private static final byte[] SALT = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PACKET = "a packet that crosses the tunnel".getBytes(StandardCharsets.US_ASCII);

    /**
     * Copies only the readable part of a heap buffer, from position to limit. The buffer must have
     * a backing array.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        return Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
    }

    /**
     * The client encodes and the server decodes, then the server encodes and the client decodes.
     * PACKET is 32 bytes; PKCS5 padding of a whole number of 16-byte blocks adds a full block, so
     * AES ciphertext alone is 48 bytes, and getOverhead must cover that plus any framing.
     */
    private static void roundTrip(ProtocolCipher client, ProtocolCipher server) {
        byte[] sent = bytes(client.encode(PACKET, 0, PACKET.length));
        assertEquals(KEY_ID.length, sent[0]);
        assertArrayEquals(KEY_ID, Arrays.copyOfRange(sent, 1, 1 + KEY_ID.length));
        assertArrayEquals(PACKET, bytes(server.decode(sent, 0, sent.length)));
        byte[] back = bytes(server.encode(PACKET, 0, PACKET.length));
        assertTrue("overhead covers the padding", back.length <= PACKET.length + server.getOverhead());
        assertArrayEquals(PACKET, bytes(client.decode(back, 0, back.length)));
    }

    /**
     * Both sides are built with the same key id and salt, so equal passwords, derivations and
     * ciphers derive equal keys.
     */
    private static AesCipher aes(ProtocolCipher.Mode mode, String password, Alpha.AKeyDerivation kdf, Alpha.ACipher cipher)
            throws Exception {
        return new AesCipher(mode, KEY_ID, SALT, password, kdf, 1000, cipher);
    }

    @Test
    public void ciphersRoundTripBetweenClientAndServer() throws Exception {
        roundTrip(new PlaintextCipher(ProtocolCipher.Mode.CLIENT, KEY_ID), new PlaintextCipher(ProtocolCipher.Mode.SERVER, KEY_ID));
        // Every key derivation is paired with every cipher. AES_128_CBC_PKCS5 must yield a 16-byte
        // key and every other cipher a 32-byte key.
        for (Alpha.AKeyDerivation kdf : Alpha.AKeyDerivation.values()) {
            for (Alpha.ACipher cipher : Alpha.ACipher.values()) {
                AesCipher client = aes(ProtocolCipher.Mode.CLIENT, "secret", kdf, cipher);
                roundTrip(client, aes(ProtocolCipher.Mode.SERVER, "secret", kdf, cipher));
                assertEquals(cipher == Alpha.ACipher.AES_128_CBC_PKCS5 ? 16 : 32, client.getKey().length);
            }
        }
    }

    @Test
    public void aesRefusesAWrongKey() throws Exception {
        AesCipher client = aes(ProtocolCipher.Mode.CLIENT, "secret", Alpha.AKeyDerivation.PBKDF2_HMAC_SHA256, Alpha.ACipher.AES_256_CBC_PKCS5);
        AesCipher other = aes(ProtocolCipher.Mode.SERVER, "other", Alpha.AKeyDerivation.PBKDF2_HMAC_SHA256, Alpha.ACipher.AES_256_CBC_PKCS5);
        byte[] sent = bytes(client.encode(PACKET, 0, PACKET.length));
        // A different password derives a different key, and decode returns null instead of
        // throwing.
        assertNull(other.decode(sent, 0, sent.length));
    }

    @Test
    public void handshakeResponseTravelsAsJsonWithBase64Addresses() {
        // Registering ByteArrayJsonAdapter makes Gson write byte arrays, such as the address
        // bytes, as Base64 strings rather than number arrays.
        Gson gson = new GsonBuilder().registerTypeAdapter(byte[].class, new ByteArrayJsonAdapter()).create();
        TunnelConfig config = new TunnelConfig();
        config.setAssignedAddress(new IpPrefix(new byte[]{10, 8, 0, 2}, 24));
        config.setRoutes(Collections.singletonList(new IpPrefix(new byte[]{0, 0, 0, 0}, 0)));
        config.setMtu(1400);
        config.setPorts(Arrays.asList(5000, 5001));
        config.setKeepAliveSeconds(10);
        HandshakeResponse response = new HandshakeResponse();
        response.setSessionId("c2Vzc2lvbg==");
        response.setConfig(config);
        response.setProtocol(Alpha.VERSION);

        String json = gson.toJson(response);
        assertTrue(json, json.contains("\"assignedAddress\":{\"ip\":\"CggAAg\\u003d\\u003d\",\"prefixLength\":24}"));
        HandshakeResponse parsed = gson.fromJson(json, HandshakeResponse.class);
        // The parsed config must equal the original by value. serverParameter was never set, so it
        // comes back null.
        assertEquals(config, parsed.getConfig());
        assertEquals(Alpha.VERSION, parsed.getProtocol());
        assertNull(parsed.getServerParameter());
    }

    @Test
    public void addressUtilReadsHeaderAddressesWithinBounds() {
        // A 20-byte header with 0x45 in byte 0, the source at offset 12 and the destination at
        // offset 16.
        byte[] header = new byte[20];
        header[0] = 0x45;
        System.arraycopy(new byte[]{10, 8, 0, 2}, 0, header, 12, 4);
        System.arraycopy(new byte[]{1, 1, 1, 1}, 0, header, 16, 4);
        assertEquals("10.8.0.2", AddressUtil.readSourceAddress(header, 0).getHostAddress());
        assertEquals("1.1.1.1", AddressUtil.readDestinationAddress(header, 0).getHostAddress());
        // With offset 4 the destination would span bytes 20 to 23, past the end of the 20-byte
        // array, so null comes back.
        assertNull(AddressUtil.readDestinationAddress(header, 4));
        // header[12..13] holds 10 and 8, matching bytes 1 and 2 of the other array. At offset 19
        // the second byte would fall past the end, so the result is false.
        assertTrue(AddressUtil.regionMatches(header, 12, new byte[]{0, 10, 8}, 1, 2));
        assertFalse(AddressUtil.regionMatches(header, 19, new byte[]{1, 1}, 0, 2));
    }

    /**
     * Records how often start is called, the listener it is handed, and each data delivery decoded
     * as an ASCII string.
     */
    static class Source implements ByteStreams.ByteStreamSource {
        ByteStreams.ByteStreamListener listener;
        final List<String> received = new ArrayList<>();
        int starts;

        @Override
        public void start() {
            starts++;
        }

        @Override
        public void setListener(ByteStreams.ByteStreamListener listener) {
            this.listener = listener;
        }

        @Override
        public void onData(ByteStreams.ByteStreamSource source, byte[] data, int offset, int length) {
            received.add(new String(data, offset, length, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void ipBridgeForwardsEachSideToTheOther() throws Exception {
        Source left = new Source();
        Source right = new Source();
        // start hands each source the bridge as its listener and starts each source exactly once.
        IpBridge bridge = new IpBridge(left, right);
        bridge.start();
        assertEquals(bridge, left.listener);
        assertEquals(1, left.starts);
        assertEquals(1, right.starts);

        byte[] data = "xxpingxx".getBytes(StandardCharsets.US_ASCII);
        // Left's four bytes from offset 2 reach right as ping, and right's first two bytes reach
        // left as xx.
        left.listener.onData(left, data, 2, 4);
        right.listener.onData(right, data, 0, 2);
        assertEquals(Collections.singletonList("ping"), right.received);
        assertEquals(Collections.singletonList("xx"), left.received);

        // stop clears both listeners without starting either source again.
        bridge.stop();
        assertNull(left.listener);
        assertNull(right.listener);
        assertEquals(1, left.starts);
    }
}
