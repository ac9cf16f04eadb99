/*
 * Declares the Retrofit endpoints of the VPN server; each is a POST whose argument is serialized
 * as the request body, and hello is the only call that returns a parsed response, while the start
 * calls and bye expect no body.
 */
package com.mirarex.unlimited.vpn.unblock.websites.vpn;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import uk.ha.falcon.slave.handshake.DefaultSessionId;
import uk.ha.falcon.slave.handshake.HandshakeRequest;
import uk.ha.falcon.slave.handshake.HandshakeResponse;
import uk.ha.falcon.slave.handshake.SessionId;
import uk.ha.falcon.slave.handshake.alpha.AlphaHandshake;

public interface VpnApi {

    @POST("/vpn/start/noop")
    Call<Void> startNoop(@Body SessionId request);

    @POST("/vpn/start/alpha")
    Call<Void> startAlpha(@Body AlphaHandshake request);

    @POST("/vpn/hello")
    Call<HandshakeResponse> hello(@Body HandshakeRequest request);

    @POST("/vpn/bye")
    Call<Void> bye(@Body DefaultSessionId request);

}
