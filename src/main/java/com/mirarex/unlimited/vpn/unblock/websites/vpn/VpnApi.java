package com.mirarex.unlimited.vpn.unblock.websites.vpn;

import b.b.o;
import uk.ha.falcon.slave.handshake.DefaultSessionId;
import uk.ha.falcon.slave.handshake.HandshakeRequest;
import uk.ha.falcon.slave.handshake.HandshakeResponse;
import uk.ha.falcon.slave.handshake.SessionId;
import uk.ha.falcon.slave.handshake.alpha.AlphaHandshake;

public interface VpnApi {

    /**
     * The noop and alpha start endpoints each take a different handshake body, and both return no
     * content.
     */
    @o(a = "/vpn/start/noop")
    b.b_2<Void> startNoop(@b.b.a_2 SessionId request);

    @o(a = "/vpn/start/alpha")
    b.b_2<Void> startAlpha(@b.b.a_2 AlphaHandshake request);

    /**
     * The only call that returns a body; it carries the HandshakeResponse.
     */
    @o(a = "/vpn/hello")
    b.b_2<HandshakeResponse> hello(@b.b.a_2 HandshakeRequest request);

    @o(a = "/vpn/bye")
    b.b_2<Void> bye(@b.b.a_2 DefaultSessionId request);

}
