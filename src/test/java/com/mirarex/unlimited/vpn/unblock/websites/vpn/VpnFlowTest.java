/*
 * Runs real VPN sessions from MainActivity against a local server started by Host.startServer.
 * ShadowVpnServiceBuilder records each tun pipe and the allowed applications. Tests write
 * preferences, tap the connect button, grant VPN consent and poll the status text until it reads
 * Connected. They then check what the server recorded: the start line for the cipher, hellos,
 * pings, byes, and packets written into the tun. Disconnecting taps the button again and confirms
 * the dialog. tearDown disconnects through the App object and closes the server, so a failing test
 * leaves no session running.
 */
package com.mirarex.unlimited.vpn.unblock.websites.vpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mirarex.unlimited.vpn.unblock.websites.App;
import com.mirarex.unlimited.vpn.unblock.websites.Console;
import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import standin.Host;
import standin.ShadowVpnServiceBuilder;
import standin.VpnServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VpnFlowTest {
    /**
     * Records what the client sent: the start lines, hellos, packets, pings and byes the
     * assertions read.
     */
    private VpnServerStandIn server;
    private final Host host = new Host();
    /**
     * Built on the first connect and reused by later connects within the same test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer(1, 4);
    }

    @After
    public void tearDown() {
        ((App) Host.app()).get().disconnect();
        server.close();
    }

    /**
     * Writes to the default shared preferences under the same keys the settings screen uses.
     * Booleans are stored as booleans; any other value must be a String or the cast fails.
     */
    private void settings(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Host.app()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    private String status() {
        return ((TextView) main.findViewById(R.id.tv_status)).getText().toString();
    }

    /**
     * The first call builds MainActivity and gives it one await pass before the button is tapped.
     * Consent is granted after the tap, and the status must read Connected within 15 seconds.
     */
    private void connect() {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            host.await(() -> true, 0);
        }
        main.findViewById(R.id.tsb_connect).performClick();
        Host.grantVpnConsent(main);
        assertTrue("connected", host.await(() -> status().equals("Connected"), 15000));
    }

    /**
     * While connected, the tap opens a confirmation dialog. Its positive button ends the session,
     * and the status must return to Tap to connect within 15 seconds.
     */
    private void disconnect() {
        main.findViewById(R.id.tsb_connect).performClick();
        host.await(() -> true, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue("idle again", host.await(() -> status().equals("Tap to connect"), 15000));
    }

    /**
     * Reads the notification posted with id 1, whose text and small icon show the connection
     * state.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    /**
     * Builds a minimal IPv4 packet: 0x45 for version 4 with a five-word header, the big-endian
     * total length in bytes 2 and 3, a TTL of 64, the protocol in byte 9, and addresses at offsets
     * 12 and 16. The header checksum is computed while bytes 10 and 11 are still zero. For
     * example, a 40-byte payload gives a total of 60, so byte 2 is 0 and byte 3 is 60.
     */
    private static byte[] ipv4(int protocol, byte[] source, byte[] destination, byte[] payload) {
        byte[] packet = new byte[20 + payload.length];
        packet[0] = 0x45;
        packet[2] = (byte) (packet.length >> 8);
        packet[3] = (byte) packet.length;
        packet[8] = 64;
        packet[9] = (byte) protocol;
        System.arraycopy(source, 0, packet, 12, 4);
        System.arraycopy(destination, 0, packet, 16, 4);
        System.arraycopy(payload, 0, packet, 20, payload.length);
        int sum = VpnServerStandIn.checksum(packet, 0, 20);
        packet[10] = (byte) (sum >> 8);
        packet[11] = (byte) sum;
        return packet;
    }

    private static byte[] echoRequest(byte[] source) {
        byte[] icmp = new byte[40];
        icmp[0] = 8;
        icmp[5] = 1;
        icmp[7] = 1;
        Arrays.fill(icmp, 8, 40, (byte) 'x');
        int sum = VpnServerStandIn.checksum(icmp, 0, icmp.length);
        icmp[2] = (byte) (sum >> 8);
        icmp[3] = (byte) sum;
        return ipv4(1, source, new byte[]{10, 8, 0, 1}, icmp);
    }

    /**
     * Writes into the newest pipe the builder shadow recorded, which is the app side of the
     * current tun, so the packet enters the tunnel as traffic from the device.
     */
    private static void writeTun(byte[] packet) throws IOException {
        int last = ShadowVpnServiceBuilder.pipes.size() - 1;
        try (FileOutputStream out = new FileOutputStream(ShadowVpnServiceBuilder.pipes.get(last))) {
            out.write(packet);
        }
    }

    /**
     * Used as the packet source, and expected as the preferred address when the session resumes.
     */
    private static final byte[] TUN_ADDRESS = {10, 8, 0, 2};

    @Test
    public void connectsOverEachCipherAndDisconnects() {
        // Each pair holds a cipher setting and the start line the server should record for it.
        String[][] cases = {{"none", "noop"}, {"aes256", "alpha AES_256_CBC_PKCS5"}, {"aes128", "alpha AES_128_CBC_PKCS5"}};
        for (String[] cipher : cases) {
            settings("settings_cipher", cipher[0]);
            connect();
            assertEquals(cipher[1], server.starts.get(server.starts.size() - 1));
            assertTrue(main.findViewById(R.id.ll_location_container).isShown());
            Notification notification = notification();
            assertEquals("Connected to the VPN", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(R.drawable.ic_stat_connected, notification.getSmallIcon().getResId());

            disconnect();
        }
        // Three connect cycles mean three byes. They may arrive after the status changes, so the
        // count is polled rather than read once.
        assertTrue("each disconnect says bye", host.await(() -> server.byes == 3, 5000));

        // a stop request that finds the session idle still stops the service
        VpnService.stop(Host.app());
        // host.vpnService() returns null once the service is gone.
        assertTrue("service stopped", host.await(() -> host.vpnService() == null, 5000));
    }

    @Test
    public void withoutADisconnectAdTheLocationShowsAndBackLeavesTheDialogToItsButtons() throws Exception {
        // Points servers_de at the local server's port, taken from the PORT_PROPERTY system
        // property or 44300 when unset. The location row then shows Germany with the de flag.
        Console.launchWith("servers_de", "127.0.0.1:" + System.getProperty(VpnServerStandIn.PORT_PROPERTY, "44300"));
        connect();
        assertTrue(main.findViewById(R.id.ll_location_container).isShown());
        assertEquals("Germany", ((TextView) main.findViewById(R.id.tv_country_name)).getText().toString());
        ImageView flag = main.findViewById(R.id.iv_country_flag);
        assertEquals(R.drawable.ic_list_de, shadowOf((BitmapDrawable) flag.getDrawable()).getCreatedFromResId());

        // Tapping while connected opens the disconnect dialog. Back must leave it showing, so only
        // its buttons close it, which disconnect() then uses.
        main.findViewById(R.id.tsb_connect).performClick();
        host.await(() -> true, 0);
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        disconnect();
    }

    @Test
    public void packetsCrossTheTunnelAndShowAsSpeed() throws Exception {
        settings("settings_cipher", "aes256");
        connect();
        Thread.sleep(1100);
        writeTun(echoRequest(TUN_ADDRESS));
        // The server records both the echo request and its reply. Byte 20 is the first byte after
        // the 20-byte IPv4 header, the ICMP type: 8 for the request and 0 for the reply.
        assertTrue("echo request and its reply reach the server", host.await(() -> server.packets.size() >= 2, 5000));
        assertEquals(8, server.packets.get(0)[20]);
        assertEquals(0, server.packets.get(1)[20]);

        // After traffic has flowed, the notification text changes from the connected message to a
        // speed line starting with a down arrow.
        assertTrue("speed shown", host.await(() -> notification().extras
                .getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("\u2193"), 5000));

        // keep-alives hold the session past timeoutSeconds (4) while no reply comes
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            writeTun(ipv4(17, TUN_ADDRESS, new byte[]{10, 8, 0, 1}, new byte[8]));
            host.await(() -> false, 500);
            assertEquals("Connected", status());
        }
        assertTrue(server.pings > 0);
        assertEquals(1, server.hellos.size());
    }

    @Test
    public void killSwitchResumesTheSessionOnTheSameTunAndOnlyAllowedAppsAreRouted() throws Exception {
        String own = Host.app().getPackageName();
        // Kill switch on, allow-all off and only the app's own package allowed. com.example.off is
        // stored as false and must not be routed.
        settings("settings_killswitch", true);
        settings("settings_allowed_all", false);
        settings("settings_allowed_" + own, true);
        settings("settings_allowed_com.example.off", false);
        connect();
        // Index 0 is the list recorded for the first tun built, which must hold only the app's own
        // package.
        assertEquals(Collections.singletonList(own), ShadowVpnServiceBuilder.allowedApplications.get(0));

        // the server goes quiet: the session times out and the connector says hello again
        server.setSilent(true);
        // UDP packets keep flowing for up to 20 seconds until a second hello arrives. The server
        // then answers again and the session must come back to Connected.
        long end = System.currentTimeMillis() + 20000;
        while (server.hellos.size() < 2 && System.currentTimeMillis() < end) {
            writeTun(ipv4(17, TUN_ADDRESS, new byte[]{10, 8, 0, 1}, new byte[8]));
            host.await(() -> false, 500);
        }
        server.setSilent(false);
        assertTrue(host.await(() -> status().equals("Connected"), 10000));

        // The second hello carries the previous session id and asks for the first address, and no
        // second tun pipe is created.
        String firstAddress = VpnServerStandIn.ip(TUN_ADDRESS);
        assertEquals(2, server.hellos.size());
        assertTrue(server.hellos.get(1).getPreviousSessionId() != null);
        assertEquals(firstAddress, server.hellos.get(1).getPreferredIp());
        assertEquals("the tun is kept", 1, ShadowVpnServiceBuilder.pipes.size());
    }
}
