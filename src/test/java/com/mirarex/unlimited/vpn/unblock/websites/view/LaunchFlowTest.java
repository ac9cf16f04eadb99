/*
 * Drives both splash screens under Robolectric. The launcher splash logs that it will load its ad,
 * and after three seconds of clock time it starts SecondSplashActivity, finishes itself and leaves
 * a sticky AdShownEvent on the default EventBus. When the remote config holds servers, the second
 * splash, built with that event posted and window focus gained, shows a native install ad, a
 * success message and a Continue button that opens MainActivity. When the config console can't be
 * reached, it shows the failure message and no button. Each test first idles the main looper so
 * the config fetch begun at app creation completes.
 */
package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.ads.splash.AdShownEvent;
import com.mirarex.unlimited.vpn.unblock.websites.config.RemoteConfigManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    @Before
    public void fetchConfig() {
        // the config that App.onCreate started fetching arrives
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Posting AdShownEvent sticky before the activity is built lets the second splash find it at
     * creation. Running the clock in two steps, three seconds and then one, lets tasks scheduled
     * during the first step come due in the second.
     */
    private SecondSplashActivity secondSplashAfterAds() {
        EventBus.getDefault().postSticky(new AdShownEvent());
        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class).setup()
                .windowFocusChanged(true).get();
        Host.runClock(Duration.ofSeconds(3));
        Host.runClock(Duration.ofSeconds(1));
        return second;
    }

    @Test
    public void launcherShowsItsSplashAdThenOpensTheSecondSplash() {
        FirstSplashActivity first = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        Host.runClock(Duration.ofSeconds(3));

        assertTrue(ShadowLog.getLogsForTag("AdBomb").stream()
                .anyMatch(log -> log.msg.equals("splash1-> will load ADMOB")));
        // Host.launchNext is expected to find SecondSplashActivity among the activities started by
        // the first splash. The sticky event stays posted afterwards.
        assertNotNull(Host.launchNext(first, SecondSplashActivity.class));
        assertTrue(first.isFinishing());
        assertNotNull(EventBus.getDefault().getStickyEvent(AdShownEvent.class));
    }

    @Test
    public void secondSplashShowsTheAdAndContinueWhenServersLoaded() {
        SecondSplashActivity second = secondSplashAfterAds();

        assertEquals(second.getString(R.string.second_splash_loaded_success_message),
                ((TextView) second.findViewById(R.id.tv_message)).getText().toString());
        // The card becomes visible, and the native ad view is attached as the first child of
        // fl_native_container.
        assertEquals(View.VISIBLE, second.findViewById(R.id.cv_native_container).getVisibility());
        assertTrue(((FrameLayout) second.findViewById(R.id.fl_native_container)).getChildAt(0)
                instanceof NativeAppInstallAdView);
        View next = second.findViewById(R.id.bt_continue);
        assertEquals(View.VISIBLE, next.getVisibility());

        // Continue starts MainActivity and finishes the second splash.
        next.performClick();
        Intent started = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void secondSplashOffersNoContinueWithoutServers() {
        // The current console path is saved so the finally block can restore it for later tests,
        // even when an assertion fails.
        String console = System.getProperty(FirebaseRemoteConfig.CONSOLE_PROPERTY);
        try {
            // a new process whose console can't be reached: only the defaults stand
            ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
            System.setProperty(FirebaseRemoteConfig.CONSOLE_PROPERTY, "/nonexistent/console");
            // Idling drains work still queued from the earlier config. Removing sticky events
            // drops any AdShownEvent left behind, so only the one posted by secondSplashAfterAds
            // is present.
            shadowOf(Looper.getMainLooper()).idle();
            EventBus.getDefault().removeAllStickyEvents();
            RemoteConfigManager.start(Host.app());

            SecondSplashActivity second = secondSplashAfterAds();

            assertEquals(second.getString(R.string.second_splash_loaded_fail_message),
                    ((TextView) second.findViewById(R.id.tv_message)).getText().toString());
            // Without servers, Continue is removed from the layout (GONE), not merely hidden.
            assertEquals(View.GONE, second.findViewById(R.id.bt_continue).getVisibility());
        } finally {
            System.setProperty(FirebaseRemoteConfig.CONSOLE_PROPERTY, console);
        }
    }
}
