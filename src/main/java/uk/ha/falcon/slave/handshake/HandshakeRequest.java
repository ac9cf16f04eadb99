/*
 * Gson data holder for the handshake request, with four private fields bound to JSON keys by
 * @SerializedName, each behind a plain setter and getter that does no checking.
 */
package uk.ha.falcon.slave.handshake;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Handshake request datatype for the json protocol
 */
public class HandshakeRequest {
    /**
     * Fields never set stay null, and by default Gson leaves null fields out of the JSON it
     * writes.
     */
    @SerializedName("authToken")
    private String    authToken;
    @SerializedName("previousSessionId")
    private String    previousSessionId;
    @SerializedName("preferredIp")
    private String    preferredIp;

    /**
     * A list of protocol numbers, unlike the single protocol in HandshakeResponse; the list is
     * stored and returned as given.
     */
    @SerializedName("protocols")
    private List<Integer> protocols;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setProtocols(List<Integer> protocols) {
        this.protocols = protocols;
    }

    public void setPreviousSessionId(String previousSessionId) {
        this.previousSessionId = previousSessionId;
    }

    public void setPreferredIp(String preferredIp) {
        this.preferredIp = preferredIp;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getPreviousSessionId() {
        return previousSessionId;
    }

    public String getPreferredIp() {
        return preferredIp;
    }

    public List<Integer> getProtocols() {
        return protocols;
    }
}
