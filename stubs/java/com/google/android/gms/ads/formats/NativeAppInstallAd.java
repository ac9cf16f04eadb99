// Stand-in for Google Mobile Ads' app-install native ad; its texts name the ad unit it was loaded
// for.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;

public class NativeAppInstallAd extends NativeAd {
    private final String adUnitId;

    public NativeAppInstallAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image(Color.parseColor("#43A047"));
    }

    public CharSequence getHeadline() {
        return "App for " + adUnitId;
    }

    /**
     * In this stub the rating is always 4.5; the SDK returns the rating the loaded ad carries.
     */
    public Double getStarRating() {
        return 4.5;
    }

    public CharSequence getBody() {
        return "An app advertised on " + adUnitId;
    }

    public CharSequence getStore() {
        return "Store";
    }

    public CharSequence getPrice() {
        return null;
    }

    public CharSequence getCallToAction() {
        return "Install";
    }
}
