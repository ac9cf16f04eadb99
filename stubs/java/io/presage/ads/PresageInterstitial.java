// Stand-in for the Ogury Presage interstitial: load() reports an ad available and loaded, canShow()
// is true once loaded, show() reports it displayed and then closed. Callbacks arrive on the main
// thread.
package io.presage.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.Presage;

public class PresageInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private PresageInterstitialCallback callback;
    private boolean loaded;

    public PresageInterstitial(Context context, String adUnitId) {
        // The ad unit id is kept but never used to choose an ad in this stub, whereas the Presage
        // SDK requests ads for that unit.
        this.adUnitId = adUnitId;
    }

    public interface PresageInterstitialCallback {
        void onAdAvailable();

        void onAdNotAvailable();

        void onAdLoaded();

        void onAdClosed();

        void onAdError(int code);

        void onAdDisplayed();
    }

    public void setPresageInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!Presage.getInstance().isStarted()) {
                    callback.onAdError(0);
                    return;
                }
                callback.onAdAvailable();
                loaded = true;
                callback.onAdLoaded();
            }
        });
    }

    public boolean canShow() {
        return loaded;
    }

    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdDisplayed();
                callback.onAdClosed();
            }
        });
    }
}
