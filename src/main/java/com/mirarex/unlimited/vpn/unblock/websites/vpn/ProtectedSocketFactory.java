package com.mirarex.unlimited.vpn.unblock.websites.vpn;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

import javax.net.SocketFactory;

// Creates sockets that are protected from being routed through the VPN tunnel.
public class ProtectedSocketFactory extends SocketFactory {

    /**
     * The default factory creates the sockets and each one is then protected.
     */
    private SocketFactory delegate;
    private android.net.VpnService vpnService;

    public ProtectedSocketFactory(final android.net.VpnService vpnService) {
        this.vpnService = vpnService;
        this.delegate = SocketFactory.getDefault();
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket comes from a SocketChannel so it stays usable for channel I/O, and
        // it is protected before connecting.
        return protect(SocketChannel.open().socket());
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
        return protect(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost,
            final int localPort) throws IOException, UnknownHostException {
        return protect(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return protect(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address,
            final int port, final InetAddress localAddress, final int localPort)
            throws IOException {
        return protect(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket protect(final Socket socket) throws IOException {
        // A null socket passes through unchanged. If protect fails the socket is not closed here
        // and an IOException is thrown.
        if (socket != null && !vpnService.protect(socket)) {
            throw new IOException("Cannot protect socket!");
        }

        return socket;
    }

}
