package com.mirarex.unlimited.vpn.unblock.websites.ads.applovin;

import android.content.Context;

import com.mirarex.unlimited.vpn.unblock.websites.ads.facebook.FacebookInterstitialAd;

/**
 * Test helper: the interstitial that AdFactory finds for the APPLOVIN network by its naming rule;
 * it joins the list of the FACEBOOK one, and answers only when the test tells it to.
 */
public class ApplovinInterstitialAd extends FacebookInterstitialAd {

    public ApplovinInterstitialAd(Context context, String identifier) {
        super(context, identifier);
    }
}
