/*
 * Gson data holder for the handshake reply, holding a session id, a TunnelConfig, a protocol
 * number and a server parameter string, each behind a plain setter and getter.
 */
package uk.ha.falcon.slave.handshake;

import com.google.gson.annotations.SerializedName;
import uk.ha.falcon.net.TunnelConfig;

public class HandshakeResponse {
    @SerializedName("sessionId")
    private String      sessionId;

    /**
     * Serialised as a nested JSON object built from TunnelConfig's fields.
     */
    @SerializedName("config")
    private TunnelConfig config;

    /**
     * A boxed Integer rather than an int, so a reply lacking the key reads back as null rather
     * than 0.
     */
    @SerializedName("protocol")
    private Integer     protocol;

    @SerializedName("serverParameter")
    private String      serverParameter;

    public void setProtocol(Integer protocol) {
        this.protocol = protocol;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setConfig(TunnelConfig config) {
        this.config = config;
    }

    public void setServerParameter(String serverParameter) {
        this.serverParameter = serverParameter;
    }

    public String getSessionId() {
        return sessionId;
    }

    public TunnelConfig getConfig() {
        return config;
    }

    public Integer getProtocol() {
        return protocol;
    }

    public String getServerParameter() {
        return serverParameter;
    }
}
