/*
 * Wraps a Presage interstitial in the app's InterstitialAd base class and turns the SDK's
 * callbacks into the base class's onLoaded, onFailed and onDismissed hooks. The constructor starts
 * the shared SDK, then builds the interstitial and registers its callback before any load can
 * begin. startLoading asks the SDK to load. startShowing displays the ad only when the SDK says it
 * can; otherwise it reports failure.
 */
package com.mirarex.unlimited.vpn.unblock.websites.ads.ogury;

import android.content.Context;
import android.util.Log;

import com.mirarex.unlimited.vpn.unblock.websites.ads.InterstitialAd;

import io.presage.ads.PresageInterstitial;

public class OguryInterstitialAd extends InterstitialAd {
    private PresageInterstitial ad;
    private Context context;

    public OguryInterstitialAd(Context context, String assetKey) {
        super(assetKey);
        this.context = context;
        // Must run before createInterstitial so the shared SDK has a context and is started before
        // the interstitial is built; later constructions skip the start.
        PresageInitializer.initialize(context);
        createInterstitial();
    }

    private void createInterstitial() {
        ad = new PresageInterstitial(context, identifier);
        ad.setPresageInterstitialCallback(new PresageInterstitial.PresageInterstitialCallback() {
            @Override
            public void onAdAvailable() {
                Log.d("OguryInters", "ad available");
            }

            @Override
            public void onAdNotAvailable() {
                Log.d("OguryInters", "ad not available");
                // Unavailability and errors both end in onFailed, so the base class sees a single
                // failure path; the error code is only logged.
                onFailed();
            }

            @Override
            public void onAdLoaded() {
                Log.d("OguryInters", "ad loaded");
                onLoaded();
            }

            @Override
            public void onAdClosed() {
                Log.d("OguryInters", "ad closed");
                onDismissed();
            }

            @Override
            public void onAdError(int errorCode) {
                Log.d("OguryInters", "ad error");
                onFailed();
            }

            @Override
            public void onAdDisplayed() {
                Log.d("OguryInters", "ad displayed");
            }
        });
    }

    @Override
    protected void startLoading() {
        ad.load();
    }

    @Override
    protected void startShowing() {
        // When nothing is ready to show, failure is reported at once rather than the call doing
        // nothing.
        if (ad.canShow()) {
            ad.show();
        } else {
            onFailed();
        }
    }
}
