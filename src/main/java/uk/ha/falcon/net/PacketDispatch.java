/*
 * Defines a push-style datagram source that hands packets to one handler and can itself receive
 * packets.
 */
package uk.ha.falcon.net;

import java.net.DatagramPacket;

public interface PacketDispatch {
    interface PacketSource extends PacketHandler  {
        void start();
        void setHandler(final PacketHandler handler);
    }

    interface PacketHandler {
        void onPacket(final PacketSource source, final DatagramPacket packet);
    }
}
