/*
 * Requests one native ad for a unit id and forwards whichever format arrives, app-install or
 * content, or else the failure code, to a NativeAdListener. The builder is made once in the
 * constructor. Each load call registers callbacks on it, builds a new AdLoader and starts a
 * request. The callbacks read the listener field when they fire, so release stops later results
 * from reaching the caller.
 */
package com.mirarex.unlimited.vpn.unblock.websites.ads.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class NativeAdLoader {

    private final AdLoader.Builder builder;
    /**
     * Replaced by each load call, so results from an earlier load that arrive later go to the
     * newest listener.
     */
    private NativeAdListener listener;

    public NativeAdLoader(Context context, String adUnitId) {
        this.builder = new AdLoader.Builder(context, adUnitId);
    }

    public void load(NativeAdListener listener) {
        this.listener = listener;

        // Registers the callbacks again on the same builder each call. Each for and with method
        // returns the builder, which lets the calls chain into build and loadAd.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                // This null check is what makes release effective once a request is already in
                // flight.
                if (NativeAdLoader.this.listener != null) {
                    NativeAdLoader.this.listener.onAppInstallAdLoaded(nativeAppInstallAd);
                }
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                if (NativeAdLoader.this.listener != null) {
                    NativeAdLoader.this.listener.onContentAdLoaded(nativeContentAd);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (NativeAdLoader.this.listener != null) {
                    NativeAdLoader.this.listener.onAdFailed(errorCode);
                }
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does not cancel the request; it only drops the listener so that results are ignored.
     */
    public void release() {
        this.listener = null;
    }

    public interface NativeAdListener {
        void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd);

        void onContentAdLoaded(NativeContentAd nativeContentAd);

        void onAdFailed(int errCode);
    }
}
