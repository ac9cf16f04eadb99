// Stand-in for Google Mobile Ads' content native ad; its texts name the ad unit it was loaded for.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {
    private final String adUnitId;

    public NativeContentAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public CharSequence getHeadline() {
        return "News from " + adUnitId;
    }

    public CharSequence getBody() {
        return "Content advertised on " + adUnitId;
    }

    public CharSequence getAdvertiser() {
        return "Advertiser";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getLogo() {
        return new NativeAd.Image(Color.parseColor("#1E88E5"));
    }

    /**
     * In this stub there is always exactly one plain-colour image; the SDK returns the images the
     * loaded ad carries.
     */
    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(new NativeAd.Image(Color.parseColor("#FB8C00")));
    }
}
