// The host's part of running the app under Robolectric, which stands in for the Android system:
// it runs the main looper and its clock, launches the activities that the app starts, creates the
// VpnService from the Intents that VpnService.start and stop send, and runs the VPN server
// stand-in on loopback.
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mirarex.unlimited.vpn.unblock.websites.vpn.VpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public static final String STUBS = System.getProperty("vpn.stubs", "stubs");
    private ServiceController<VpnService> vpnService;

    /** The loopback server the console names: "127.0.0.1:" + the port setting. */
    public static VpnServerStandIn startServer(int keepAliveSeconds, int timeoutSeconds) throws Exception {
        int port = Integer.parseInt(System.getProperty(VpnServerStandIn.PORT_PROPERTY, "44300"));
        return new VpnServerStandIn(STUBS + "/tls", port, keepAliveSeconds, timeoutSeconds);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper now, then lets its clock run on by the given time. */
    public static void runClock(Duration duration) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        looper.idleFor(duration);
    }

    /** Runs the main looper (and services started meanwhile) until the condition holds, in real time. */
    public boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException exc) {
                return false;
            }
        }
    }

    /** Launches, as the system would, the activity that the given one started last. */
    public static <T extends Activity> T launchNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(type.getName())) {
            return null;
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /** The user's answer to the VPN consent that VpnService.prepare asked the activity to show. */
    public static void grantVpnConsent(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request != null) {
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        }
    }

    /** Delivers the Intents sent with startService to the one VpnService, creating it first. */
    public void runServices() {
        ShadowApplication application = shadowOf(app());
        if (vpnService != null && shadowOf(vpnService.get()).isStoppedBySelf()) {
            vpnService.destroy();
            vpnService = null;
        }
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            if (intent.getComponent() == null
                    || !intent.getComponent().getClassName().equals(VpnService.class.getName())) {
                continue;
            }
            if (vpnService == null || vpnService.get() == null) {
                vpnService = Robolectric.buildService(VpnService.class, intent).create();
            }
            vpnService.withIntent(intent).startCommand(0, 1);
        }
    }

    public VpnService vpnService() {
        return vpnService == null ? null : vpnService.get();
    }
}
