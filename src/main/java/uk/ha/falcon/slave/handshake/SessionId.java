/*
 * Gson holder for a lone sessionId key; subclasses inherit it, and Gson writes inherited fields
 * alongside their own.
 */
package uk.ha.falcon.slave.handshake;

import com.google.gson.annotations.SerializedName;

public class SessionId {
    @SerializedName("sessionId")
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
