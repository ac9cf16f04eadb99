package com.mirarex.unlimited.vpn.unblock.websites.ads.facebook;

import android.content.Context;

import com.mirarex.unlimited.vpn.unblock.websites.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the interstitial that AdFactory finds for the FACEBOOK network by its naming rule;
 * it answers only when the test tells it to.
 */
public class FacebookInterstitialAd extends InterstitialAd {
    public static final List<FacebookInterstitialAd> created = new ArrayList<>();
    public int showCalls;

    public FacebookInterstitialAd(Context context, String identifier) {
        super(identifier);
        created.add(this);
    }

    @Override
    protected void startLoading() {
    }

    @Override
    protected void startShowing() {
        showCalls++;
    }

    public void load() {
        onLoaded();
    }

    public void close() {
        onDismissed();
    }
}
