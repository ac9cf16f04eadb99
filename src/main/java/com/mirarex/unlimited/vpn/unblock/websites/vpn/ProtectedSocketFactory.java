package com.mirarex.unlimited.vpn.unblock.websites.vpn;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

import javax.net.SocketFactory;

// Creates sockets that are protected from being routed through the VPN tunnel.
public class ProtectedSocketFactory extends SocketFactory {

    private android.net.VpnService vpnService;

    public ProtectedSocketFactory(final android.net.VpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket comes from a SocketChannel so it stays usable for channel I/O, and
        // it is protected before connecting.
        return protect(SocketChannel.open().socket());
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
        return connect(createSocket(), null, new InetSocketAddress(host, port));
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost,
            final int localPort) throws IOException, UnknownHostException {
        return connect(createSocket(), new InetSocketAddress(localHost, localPort),
                new InetSocketAddress(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return connect(createSocket(), null, new InetSocketAddress(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address,
            final int port, final InetAddress localAddress, final int localPort)
            throws IOException {
        return connect(createSocket(), new InetSocketAddress(localAddress, localPort),
                new InetSocketAddress(address, port));
    }

    /**
     * Sockets given a target are made by createSocket(), protected, and only then bound and
     * connected here; a socket that fails to connect is closed, as the default factory closes it.
     */
    private static Socket connect(final Socket socket, final InetSocketAddress local,
            final InetSocketAddress remote) throws IOException {
        try {
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote);
        } catch (IOException exc) {
            socket.close();
            throw exc;
        }
        return socket;
    }

    private Socket protect(final Socket socket) throws IOException {
        // A null socket passes through unchanged. If protect fails the socket is closed and an
        // IOException is thrown.
        if (socket != null && !vpnService.protect(socket)) {
            socket.close();
            throw new IOException("Cannot protect socket!");
        }

        return socket;
    }

}
