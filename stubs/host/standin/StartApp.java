// The start: runs the app with Robolectric as its host, as `mvn test -Dtest=StartApp` (see the
// README). App is created from the manifest, the launcher activity starts, the clock runs the
// splash flow, Continue is pressed on the second splash and the main screen shows. Remote config
// comes from the console file in stubs/ and the VPN server stand-in runs on loopback. Each screen
// reached is printed with the texts it shows.
package standin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirarex.unlimited.vpn.unblock.websites.App;
import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.view.FirstSplashActivity;
import com.mirarex.unlimited.vpn.unblock.websites.view.MainActivity;
import com.mirarex.unlimited.vpn.unblock.websites.view.SecondSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (VpnServerStandIn server = Host.startServer(10, 30)) {
            Host host = new Host();
            // the app's own start-up work (the remote config fetch) runs before the launcher shows
            host.await(() -> true, 0);
            FirstSplashActivity first = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
            print(first);

            Host.runClock(Duration.ofSeconds(3));
            SecondSplashActivity second = Host.launchNext(first, SecondSplashActivity.class);
            if (second == null) {
                throw new IllegalStateException("the launcher did not open the second splash");
            }
            host.await(() -> false, 300);
            Host.runClock(Duration.ofSeconds(3));
            Host.runClock(Duration.ofSeconds(1));
            print(second);

            View next = second.findViewById(R.id.bt_continue);
            if (next.getVisibility() != View.VISIBLE) {
                throw new IllegalStateException("no Continue on the second splash");
            }
            System.out.println("[start] pressing Continue");
            next.performClick();
            MainActivity main = Host.launchNext(second, MainActivity.class);
            if (main == null) {
                throw new IllegalStateException("Continue did not open the main screen");
            }
            Host.runClock(Duration.ofSeconds(1));
            print(main);
            System.out.println("[start] main screen status: "
                    + ((TextView) main.findViewById(R.id.tv_status)).getText());
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[start] screen " + activity.getClass().getSimpleName() + ": " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
