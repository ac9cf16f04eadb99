/*
 * Immutable event carrying whether the server list was non-empty when it was posted.
 */
package com.mirarex.unlimited.vpn.unblock.websites;

public class ServersAvailableEvent {
    private final boolean available;

    public ServersAvailableEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
