// Stand-in for Google Mobile Ads' native ad loader: successive loads from one Builder deliver an
// app-install ad, then a content ad, in turn, on the main thread. Their texts come from the ad
// unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        // In this stub the format alternates by load count: loads 0, 2, 4 and so on from one
        // Builder give an app-install ad if that listener is set, and the rest give a content ad;
        // in the SDK the ad server picks the format.
        final boolean appInstall = builder.loads++ % 2 == 0;
        final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener = builder.appInstallListener;
        final NativeContentAd.OnContentAdLoadedListener contentListener = builder.contentListener;
        final AdListener adListener = builder.adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appInstall && appInstallListener != null) {
                    appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(builder.context, builder.adUnitId));
                } else if (contentListener != null) {
                    contentListener.onContentAdLoaded(new NativeContentAd(builder.context, builder.adUnitId));
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;
        private int loads;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
