/*
 * Wraps a Google Mobile Ads AdView as a Banner. The constructor builds a smart-banner view for the
 * given unit id, starts the load and attaches the view to the container at once, so the view is in
 * the layout before any ad arrives. If the load fails, the whole container is hidden. getView and
 * getAdView both return that same view.
 */
package com.mirarex.unlimited.vpn.unblock.websites.ads.admob;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mirarex.unlimited.vpn.unblock.websites.ads.Banner;

public class AdmobBanner implements Banner {

    @Override
    public View getView() {
        return getAdView();
    }

    public AdmobBanner(Context context, final ViewGroup container, String unitId) {
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(unitId);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Freedom/ABanner", "failed to load ad: " + errorCode);
                // Hides the container rather than only the ad view, so the failed slot takes no
                // space in the layout.
                container.setVisibility(View.GONE);
            }
        });

        adView.loadAd(new AdRequest.Builder()
                .build());
        // The view is attached after loadAd is called, while the request is still in flight.
        container.addView(adView);
    }

    public AdView getAdView() {
        return adView;
    }

    private AdView adView;

    @Override
    public boolean useDefaultLayout() {
        // Always takes the default layout: the ad view is a plain view added to the container at
        // construction, whatever its load state.
        return true;
    }

    @Override
    public void destroy() {

    }

}
