package com.mirarex.unlimited.vpn.unblock.websites.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * Loads a set of interstitials in parallel and shows the ones that loaded one after another,
 * firing each callback at most once per run.
 */
public class AdSequence {

    private final String identifier;
    private final Context context;
    private InterstitialAd.State state;

    private final List<AdSpec> specs;
    private List<InterstitialAd> loadingAds = null;
    private List<InterstitialAd> pendingAds = null;
    private int loadedCount;
    private boolean loadedNotified;
    private boolean shownNotified;
    private boolean lastShownNotified;
    private boolean completedNotified;
    private boolean showRequested;
    private Runnable onLoaded;
    private Runnable onShown;
    private Runnable onLastShown;
    private Runnable onCompleted;
    private boolean restartOnComplete = false;
    private long timeoutSeconds = 0;
    private Handler handler;

    public AdSequence(Context context, String identifier, List<AdSpec> specs) {
        this.context = context;
        this.identifier = identifier;
        this.specs = specs;
        state = InterstitialAd.State.IDLE;
        handler = new Handler();
    }

    public AdSequence setOnLastShown(Runnable onLastShown) {
        this.onLastShown = onLastShown;
        return this;
    }

    public AdSequence setOnCompleted(Runnable onCompleted) {
        this.onCompleted = onCompleted;
        return this;
    }

    public AdSequence setRestartOnComplete(boolean rst) {
        this.restartOnComplete = rst;
        return this;
    }

    public AdSequence setTimeoutSeconds(long seconds) {
        this.timeoutSeconds = seconds;
        return this;
    }

    public void start() {
        // Only an idle or completed sequence may start, which is what allows a restart after
        // completion.
        if (state != InterstitialAd.State.IDLE && state != InterstitialAd.State.COMPLETED) {
            return;
        }

        // After the timeout every ad still loading is forced to fail, so the sequence reaches
        // LOADED even if a network never answers.
        if (timeoutSeconds > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    failPendingAds();
                }
            }, timeoutSeconds * 1000);
        }

        state = InterstitialAd.State.LOADING;
        showRequested = false;
        loadedNotified = false;
        shownNotified = false;
        lastShownNotified = false;
        completedNotified = false;
        loadedCount = 0;
        loadingAds = new LinkedList<>();

        for (AdSpec spec : specs) {
            InterstitialAd ad = AdFactory.createInterstitial(context, spec);
            // A network whose ad could not be created is skipped.
            if (ad == null) {
                continue;
            }
            Log.d("AdBomb", identifier + "-> will load "+spec.getNetwork().name());
            ad.attachSequence(this);
            loadingAds.add(ad);
        }

        // Needed for an empty spec list: no ad will report back, and 0 == 0 moves straight to
        // LOADED.
        checkAllLoaded();
    }

    public void show() {
        if (state == InterstitialAd.State.CANCELLED) {
            return;
        }
        Log.d("AdBomb", "fire");
        // A request made while loading is remembered and honoured in checkAllLoaded.
        if (!showRequested) {
            showRequested = true;
            startShowing();
        }
    }

    public void forceShow() {
        failPendingAds();
        show();
    }

    private void failPendingAds() {
        if (state != InterstitialAd.State.CANCELLED && loadingAds != null) {
            for (InterstitialAd ad : loadingAds) {
                ad.forceFail();
            }
        }
    }

    public void cancel() {
        if (state == InterstitialAd.State.SHOWING
            || state == InterstitialAd.State.COMPLETED) {
            // too late to cancel once showing or completed
            return;
        }

        Log.d("AdBomb", "cancel");
        state = InterstitialAd.State.CANCELLED;
        // stop the ads that are still loading; a sequence never started has none
        if (loadingAds != null) {
            for (InterstitialAd ad : loadingAds) {
                ad.cancel();
            }
        }
        handler.removeCallbacksAndMessages(null);
    }

    void checkAllLoaded() {
        Log.d("AdBomb", "loaded, count="+loadedCount);
        // loadedCount counts both successes and failures, so this fires once every ad has
        // reported.
        if (state == InterstitialAd.State.LOADING && loadedCount == loadingAds.size()) {
            state = InterstitialAd.State.LOADED;
            // Clears the pending timeout so it cannot force-fail ads that already loaded.
            handler.removeCallbacksAndMessages(null);

            // fire onLoaded event if specified
            notifyLoaded();

            // if show was requested during loading, honor it now. Note that
            // the successfully loaded ads will be shown, those failed to load
            // are ignored.
            startShowing();
        }
    }

    void onAdLoadingEnded() {
        Log.d("AdBomb", "endOfLoading, state: "+state);
        if (state == InterstitialAd.State.LOADING) {
            loadedCount++;
            checkAllLoaded();
        }
    }

    private void startShowing() {
        Log.d("AdBomb", "show");
        if (showRequested && state == InterstitialAd.State.LOADED) {
            state = InterstitialAd.State.SHOWING;
            pendingAds = new LinkedList<>();
            for (InterstitialAd ad : loadingAds) {
                // Failed ads are COMPLETED and are left out here.
                if (!ad.isCompleted()) {
                    pendingAds.add(ad);
                }
            }
            showNextAd();
        }
    }

    void showNextAd() {
        if (state == InterstitialAd.State.SHOWING) {
            // n counts completed ads ahead of the current one; when the current ad is last in
            // pendingAds, onLastShown fires before it is shown.
            int n = 0;
            for (InterstitialAd ad : pendingAds) {
                if (!ad.isCompleted()) {
                    notifyShown();

                    // the last pending ad is about to be shown
                    if (n == pendingAds.size() - 1) {
                        notifyLastShown();
                    }

                    ad.show();
                    return;
                } else {
                    n++;
                }
            }

            // Reached when no pending ad remains, including when none loaded.
            complete();
        }
    }

    private void notifyLoaded() {
        if (!loadedNotified && state != InterstitialAd.State.CANCELLED) {
            loadedNotified = true;
            if (onLoaded != null) {
                onLoaded.run();
            }
        }
    }

    private void notifyShown() {
        if (!shownNotified && state != InterstitialAd.State.CANCELLED) {
            shownNotified = true;
            if (onShown != null) {
                onShown.run();
            }
        }
    }

    private void notifyLastShown() {
        if (!lastShownNotified && state != InterstitialAd.State.CANCELLED) {
            lastShownNotified = true;
            if (onLastShown != null) {
                onLastShown.run();
            }
        }
    }

    private void complete() {
        if (state != InterstitialAd.State.CANCELLED) {
            state = InterstitialAd.State.COMPLETED;
            Log.d("AdBomb", "completed");

            // Fires any callback not fired yet, so listeners always see loaded, shown and last
            // shown before completed.
            notifyLoaded();
            notifyShown();
            notifyLastShown();

            if (loadingAds != null) {
                for (InterstitialAd ad : loadingAds) {
                    ad.markDone();
                }
                loadingAds = null;
            }

            pendingAds = null;

            // gives a chance to start again
            notifyCompleted();

            // The restart runs last, after cleanup, because start resets the notified flags.
            if (restartOnComplete) {
                start();
            }
        }
    }

    private void notifyCompleted() {
        if (!completedNotified && state != InterstitialAd.State.CANCELLED) {
            completedNotified = true;
            if (onCompleted != null) {
                onCompleted.run();
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AdBomb[identifier=").append(identifier).append(", specs=[");
        for (AdSpec spec : specs) {
            sb.append("(")
                .append(spec.getNetwork().name()).append(",")
                .append(spec.getUnitId()).append(",")
                .append(spec.getProbability()).append(")")
                ;
        }
        sb.append("]]");
        return sb.toString();
    }
}
