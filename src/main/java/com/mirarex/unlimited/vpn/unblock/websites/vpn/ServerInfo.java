package com.mirarex.unlimited.vpn.unblock.websites.vpn;

/**
 * A VPN server: its host, which is the address connected to, and the number given after ':' in
 * its config entry, which is the port (0 when the entry has none).
 */
public class ServerInfo {
    private String host;
    private int port;

    public ServerInfo setHost(String host) {
        this.host = host;
        return this;
    }

    public ServerInfo setPort(int port) {
        this.port = port;
        return this;
    }

    public String getAddress() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
