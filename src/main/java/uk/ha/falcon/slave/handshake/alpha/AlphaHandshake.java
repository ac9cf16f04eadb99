/*
 * Extends SessionId with a clientParameters object, so Gson reads and writes JSON holding both
 * sessionId and clientParameters keys, with PasswordKeyConfig supplying the nested fields.
 */
package uk.ha.falcon.slave.handshake.alpha;

import com.google.gson.annotations.SerializedName;
import uk.ha.falcon.slave.handshake.SessionId;

public class AlphaHandshake extends SessionId {

    @SerializedName("clientParameters")
    private PasswordKeyConfig clientParameters;

    public void setClientParameters(PasswordKeyConfig clientParameters) {
        this.clientParameters = clientParameters;
    }

    public PasswordKeyConfig getClientParameters() {
        return clientParameters;
    }
}
