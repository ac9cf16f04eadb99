package com.mirarex.unlimited.vpn.unblock.websites.ads;

import android.util.Log;

/**
 * One interstitial ad moving IDLE -> LOADING -> LOADED -> SHOWING -> COMPLETED; every transition
 * checks the current state so late or repeated callbacks are ignored.
 */
public abstract class InterstitialAd {

    public enum State {
        IDLE,       // after constructed, before start
        LOADING,    // after loading started, before loaded
        LOADED,     // after loaded, before shown
        SHOWING,    // after shown, before completed
        COMPLETED,  // after completed, before anything else
        CANCELLED,  // no further loading or showing
    }

    protected final String identifier;
    protected State state = State.IDLE;

    private AdSequence sequence;

    protected InterstitialAd(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Only the first attach while IDLE starts loading; later calls do nothing.
     */
    public void attachSequence(AdSequence seq) {
        if (state == State.IDLE) {
            state = State.LOADING;
            sequence = seq;
            startLoading();
        }
    }

    protected abstract void startLoading();

    protected abstract void startShowing();

    public void show() {
        Log.d("Freedom/IAd", "show");
        if (state == State.LOADED) {
            state = State.SHOWING;
            startShowing();
        }
    }

    public boolean isCompleted() {
        return state == State.COMPLETED;
    }

    protected void onLoaded() {
        Log.d("Freedom/IAd", "loaded");
        if (state == State.LOADING) {
            state = State.LOADED;
            notifySequenceLoaded();
        }
    }

    /**
     * A failure counts as finished loading so the sequence's count still advances; the sequence
     * link is then dropped, so this ad never triggers showNextAd.
     */
    protected void onFailed() {
        Log.d("Freedom/IAd", "failed");
        if (state == State.IDLE || state == State.LOADING) {
            state = State.COMPLETED;
            notifySequenceLoaded();
            sequence = null;
        }
    }

    protected void onDismissed() {
        Log.d("Freedom/IAd", "dismissed");
        if (state == State.SHOWING) {
            state = State.COMPLETED;
            notifyNextAd();
        }
    }

    private void notifySequenceLoaded() {
        Log.d("Freedom/IAd", "endOfLoading");
        if (sequence != null) {
            sequence.onAdLoadingEnded();
        }
    }

    private void notifyNextAd() {
        Log.d("Freedom/IAd", "showNextAd");
        if (sequence != null) {
            sequence.showNextAd();
        }
    }

    /**
     * Has no effect once the ad has loaded or is showing, because onFailed only acts in IDLE or
     * LOADING.
     */
    public void forceFail() {
        Log.d("Freedom/IAd", "forceToFail");
        onFailed();
    }

    public void cancel() {
        Log.d("Freedom/IAd", "cancel");
        // Set unconditionally, even from SHOWING, after which onDismissed no longer advances the
        // sequence.
        state = State.CANCELLED;
    }

    public void markDone() {
        Log.d("Freedom/IAd", "done");
    }
}
