/*
 * Adapts the AdMob interstitial to the app's InterstitialAd base class. The base class calls
 * startLoading and startShowing, and the listener installed at construction reports back through
 * onLoaded, onFailed and onDismissed.
 */
package com.mirarex.unlimited.vpn.unblock.websites.ads.admob;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.mirarex.unlimited.vpn.unblock.websites.ads.InterstitialAd;

public class AdmobInterstitialAd extends InterstitialAd {

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private Context context;
    /**
     * @param identifier interstitial ad unit id.
     */
    public AdmobInterstitialAd(Context context, String identifier) {
        // Must run first, because createInterstitial reads the identifier field that the
        // superclass sets here.
        super(identifier);
        this.context = context;
        createInterstitial();
    }

    private void createInterstitial() {

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(identifier);
        // Maps SDK events onto the base class hooks: a close counts as a dismissal, and a load
        // error is logged with its code before onFailed is called.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                onDismissed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("AdmobInters", "ad failed to load: " + errorCode);
                onFailed();
            }

            @Override
            public void onAdLoaded() {
                onLoaded();
            }
        });
    }


    /**
     * start loading ad action
     */
    @Override
    protected void startLoading() {
        interstitialAd.loadAd(
                new AdRequest.Builder()
                        .build()
        );
    }

    /**
     * start show ad action
     */
    @Override
    protected void startShowing() {
        interstitialAd.show();
    }


    /**
     * Detaches the listener before dropping the reference, so any late SDK callback no longer
     * reaches the base hooks. After cancel, startLoading and startShowing must not be called,
     * because interstitialAd is null.
     */
    @Override
    public void cancel() {
        interstitialAd.setAdListener(null);
        interstitialAd = null;
        super.cancel();
    }
}
