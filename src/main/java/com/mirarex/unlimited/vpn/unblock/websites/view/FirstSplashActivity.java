/*
 * Supplies SplashAdActivity with this screen's layout, SecondSplashActivity as the screen to open
 * next, and, through the createAd hook, the splash ad sequence that AdConfig builds for this
 * activity.
 */
package com.mirarex.unlimited.vpn.unblock.websites.view;

import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.ads.AdSequence;
import com.mirarex.unlimited.vpn.unblock.websites.ads.splash.SplashAdActivity;
import com.mirarex.unlimited.vpn.unblock.websites.config.AdConfig;

/**
 * Launcher screen: shows the "splash1" ad sequence, then opens the second splash.
 */
public class FirstSplashActivity extends SplashAdActivity {

    public FirstSplashActivity() {
        super(R.layout.activity_first_splash, SecondSplashActivity.class);
    }

    @Override
    protected AdSequence createAd() {
        return AdConfig.getSplashAd(this);
    }
}
