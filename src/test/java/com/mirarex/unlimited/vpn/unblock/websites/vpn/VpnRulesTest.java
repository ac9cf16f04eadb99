/*
 * Checks three rules of the VPN layer. VpnStateMachine allows each transition only from its
 * allowed states, VpnService.start fills in a port when given none, and ProtectedSocketFactory
 * protects each socket before it connects. The state test walks through connecting, failing,
 * retrying, connecting and disconnecting, checking each refusal along the way.
 */
package com.mirarex.unlimited.vpn.unblock.websites.vpn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VpnRulesTest {

    @Test
    public void transitionsOnlyFromTheirAllowedStates() {
        // A new machine starts IDLE. From there becomeConnected and failConnecting return false,
        // and beginDisconnecting returns null.
        VpnStateMachine machine = new VpnStateMachine(Host.app());
        assertEquals(VpnState.IDLE, machine.getState());
        assertFalse(machine.becomeConnected());
        assertNull("nothing to tear down", machine.beginDisconnecting());
        assertFalse("no failure while idle", machine.failConnecting());

        assertTrue(machine.beginConnecting());
        // A second beginConnecting is refused while an attempt is in progress, but after
        // failConnecting a new attempt is allowed.
        assertFalse("no overlapping attempt", machine.beginConnecting());
        assertTrue(machine.failConnecting());
        assertTrue("retry after failure", machine.beginConnecting());
        assertTrue(machine.becomeConnected());
        assertTrue(machine.isConnected());
        // finishDisconnecting is refused until beginDisconnecting has run.
        assertFalse(machine.finishDisconnecting());

        // beginDisconnecting returns the state it leaves, here CONNECTED. During teardown,
        // failConnecting is refused.
        assertEquals(VpnState.CONNECTED, machine.beginDisconnecting());
        assertFalse("teardown is not a failure", machine.failConnecting());
        assertTrue(machine.finishDisconnecting());
        assertEquals(VpnState.IDLE, machine.getState());

        // After a failed attempt, beginDisconnecting returns null, yet finishDisconnecting still
        // succeeds.
        machine.beginConnecting();
        machine.failConnecting();
        assertNull(machine.beginDisconnecting());
        assertTrue(machine.finishDisconnecting());
    }

    @Test
    public void serverWithoutPortIsReachedOn443() {
        // Port 0 becomes 443 in the vpn.port extra, while 8443 passes through unchanged. Started
        // services are read back in start order.
        VpnService.start(Host.app(), "vpn.example", 0);
        VpnService.start(Host.app(), "vpn.example", 8443);
        assertEquals(443, shadowOf(Host.app()).getNextStartedService().getIntExtra("vpn.port", -1));
        assertEquals(8443, shadowOf(Host.app()).getNextStartedService().getIntExtra("vpn.port", -1));
    }

    @Test
    public void socketsWithATargetAreProtectedBeforeTheyConnect() throws Exception {
        // Records isConnected at the moment protect is called, once per socket.
        List<Boolean> connectedWhenProtected = new ArrayList<>();
        // An anonymous android.net.VpnService whose protect records the socket's state and accepts
        // it.
        ProtectedSocketFactory factory = new ProtectedSocketFactory(new android.net.VpnService() {
            @Override
            public boolean protect(Socket socket) {
                connectedWhenProtected.add(socket.isConnected());
                return true;
            }
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // A loopback listener on a free port, with a backlog of 4, accepts both connections
        // without an explicit accept call.
        try (ServerSocket listener = new ServerSocket(0, 4, loopback)) {
            int port = listener.getLocalPort();
            // Covers both the host-and-port form of createSocket and the form that binds a local
            // address.
            try (Socket a = factory.createSocket("127.0.0.1", port);
                 Socket b = factory.createSocket(loopback, port, loopback, 0)) {
                assertTrue(a.isConnected() && b.isConnected());
            }
        }
        // Two false entries mean each socket was protected before it connected.
        assertEquals(Arrays.asList(false, false), connectedWhenProtected);
    }
}
