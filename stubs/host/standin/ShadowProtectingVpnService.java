// Part of the device stand-in: on a device, VpnService.protect keeps a socket's traffic out of the
// tunnel. Robolectric answers protect(Socket); this answers protect(DatagramSocket) the same way,
// as this machine has no tunnel to keep traffic out of.
package standin;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramSocket;

@Implements(VpnService.class)
public class ShadowProtectingVpnService extends ShadowVpnService {

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }
}
