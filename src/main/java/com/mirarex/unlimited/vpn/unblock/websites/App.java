/*
 * Application entry point that, on each process start, initializes crash reporting, analytics,
 * attribution tracking, push notifications and ad SDKs, then starts the remote config fetch and
 * counts the launch for the rate prompt. It holds one VpnSession for the whole process and hands
 * it out through the SessionProvider get method. It also offers a factory for the app's exception
 * handler chain.
 */
package com.mirarex.unlimited.vpn.unblock.websites;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.mirarex.unlimited.vpn.unblock.websites.ads.admob.AdmobInitializer;
import com.mirarex.unlimited.vpn.unblock.websites.ads.ogury.PresageInitializer;
import com.mirarex.unlimited.vpn.unblock.websites.config.RemoteConfigManager;
import com.mirarex.unlimited.vpn.unblock.websites.rateme.RateMe;
import com.mirarex.unlimited.vpn.unblock.websites.util.CrashlyticsExceptionHandler;
import com.mirarex.unlimited.vpn.unblock.websites.util.ExceptionHandler;
import com.mirarex.unlimited.vpn.unblock.websites.util.LogExceptionHandler;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.VpnSession;
import com.kochava.base.Tracker;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class App extends MultiDexApplication implements VpnSession.SessionProvider {

    /**
     * Created once in onCreate and shared for the life of the process; it is null until onCreate
     * has run.
     */
    private VpnSession vpnSession;

    @Override
    public void onCreate() {
        super.onCreate();

        // setup Fabric
        Fabric.with(this, new Crashlytics());

        // setup Flurry
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10)
                .withLogLevel(android.util.Log.VERBOSE)
                .build(this, getString(R.string.flurry_api_key));


        // setup Kochava
        Tracker.configure(new Tracker.Configuration(getApplicationContext())
                .setAppGuid(getString(R.string.kochava_app_guid))
                .setLogLevel(3));

        // Built with the application as context before any ad or config work starts, so get()
        // already returns it by the time that work runs.
        vpnSession = new VpnSession(this);

        // setup OneSignal
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        initAds();

        // once per launch: fetch the remote config and count the launch for the rate prompt
        RemoteConfigManager.start(this);
        RateMe.onAppOpened(this);
    }

    private void initAds() {
        AdmobInitializer.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        PresageInitializer.initialize(getApplicationContext());
    }

    @Override
    public VpnSession get() {
        return vpnSession;
    }

    /**
     * Each call builds a fresh chain: a LogExceptionHandler with a CrashlyticsExceptionHandler
     * linked as its next handler.
     */
    public static ExceptionHandler createExceptionHandler() {
        return new LogExceptionHandler()
                .setNext(new CrashlyticsExceptionHandler());
    }
}
