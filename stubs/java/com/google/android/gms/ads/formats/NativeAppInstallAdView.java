// Stand-in for Google Mobile Ads' app-install ad view: the asset setters the app calls.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        setAssetView("icon", view);
    }

    public void setStarRatingView(View view) {
        setAssetView("starRating", view);
    }

    public void setStoreView(View view) {
        setAssetView("store", view);
    }

    public void setPriceView(View view) {
        setAssetView("price", view);
    }
}
