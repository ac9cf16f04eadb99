/*
 * Lifecycle states of a VPN session, delivered through state events.
 */
package com.mirarex.unlimited.vpn.unblock.websites.vpn;

public enum VpnState {
    IDLE, CONNECTING, CONNECTED, DISCONNECTING, FAILED
}
