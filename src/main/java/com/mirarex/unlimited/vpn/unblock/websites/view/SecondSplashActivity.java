/*
 * Loading screen shown before the main screen. It waits for a native ad attempt to settle, for a
 * ServersAvailableEvent, and for a 2.5-second delay that starts only once an AdShownEvent arrives.
 * Each of these sets its own flag and calls tryFinishLoading, which also requires the Newton
 * cradle animation to be running and starts the transition only once. The transition fades the
 * loader out, then fades in either the success message with a Continue button or the failure
 * message, with the ad card shown only if an ad view was inflated. Continue opens MainActivity and
 * closes this screen.
 */
package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mirarex.unlimited.vpn.unblock.websites.NativeAdViews;
import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.ServersAvailableEvent;
import com.mirarex.unlimited.vpn.unblock.websites.ads.admob.NativeAdLoader;
import com.mirarex.unlimited.vpn.unblock.websites.ads.splash.AdShownEvent;
import com.mirarex.unlimited.vpn.unblock.websites.config.AdConfig;
import com.victor.loading.newton.NewtonCradleLoading;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SecondSplashActivity extends AppCompatActivity {
    @BindView(R.id.ll_fade_in_container)
    LinearLayout fadeInContainer;

    @BindView(R.id.ll_fade_out_container)
    LinearLayout fadeOutContainer;

    @BindView(R.id.loading)
    NewtonCradleLoading loadingView;

    @BindView(R.id.tv_message)
    TextView tvMessage;

    @BindView(R.id.cv_native_container)
    CardView cvNativeContainer;

    @BindView(R.id.fl_native_container)
    FrameLayout flNativeContainer;

    @BindView(R.id.bt_continue)
    Button btContinue;

    /**
     * Runs the ad timeout and the minimum delay; both are removed in onStop.
     */
    private Handler handler;
    /**
     * Set once in tryFinishLoading, so the fade-out runs a single time.
     */
    private boolean transitionStarted;
    private View nativeAdView = null;
    private NativeAdLoader nativeAdLoader = null;
    /**
     * True once the ad attempt has settled, whether by load, failure, no loader or timeout.
     */
    private boolean adsCompleted = false;
    /**
     * Prevents duplicate delay runnables; minDelayElapsed below is set when the 2.5-second delay
     * has run.
     */
    private boolean fadeDelayScheduled = false;
    private boolean minDelayElapsed = false;
    /**
     * Stays LOADING until the first ServersAvailableEvent arrives.
     */
    private ServersState serversState = ServersState.LOADING;

    private NativeAdLoader.NativeAdListener nativeAdListener = new NativeAdLoader.NativeAdListener() {
        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            nativeAdView = NativeAdViews.inflateAppInstallAd(SecondSplashActivity.this, nativeAppInstallAd);
            onAdsReady();
        }

        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            nativeAdView = NativeAdViews.inflateContentAd(SecondSplashActivity.this, nativeContentAd);
            onAdsReady();
        }

        @Override
        public void onAdFailed(int errorCode) {
            Log.e("SecondSplash", "native ad failed to load, errorCode: " + errorCode);
            onAdsReady();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second_splash);

        handler = new Handler();

        ButterKnife.bind(this);

        loadingView.setLoadingColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The animation is started on focus gain rather than in onCreate. Because tryFinishLoading
        // requires the animation to be running, the transition cannot start before the window has
        // had focus.
        if (hasFocus && !minDelayElapsed) {
            loadingView.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Chartboost.onStart(this);

        EventBus.getDefault().register(this);
        // An inflated ad survives a stop and start, so it is not requested again; a loader
        // released in onStop is fetched anew here.
        if (nativeAdView == null) {
            if (nativeAdLoader == null) {
                nativeAdLoader = AdConfig.getSecondSplashAd(this);
            }

            // With no loader there is nothing to wait for, so the ad step counts as done at once.
            if (nativeAdLoader == null) {
                onAdsReady();
            } else {
                nativeAdLoader.load(nativeAdListener);

                // Ad timeout: after 11 seconds, a loader still held is released and the ad step is
                // marked done. After a successful load the field is still set, so the loader is
                // released here as well and onAdsReady does nothing more.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeAdLoader != null) {
                            nativeAdLoader.release();
                            nativeAdLoader = null;
                            onAdsReady();
                        }
                    }
                }, 11000);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Chartboost.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Chartboost.onPause(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);

        // Drops both the ad timeout and a pending minimum delay.
        handler.removeCallbacksAndMessages(null);

        // If the delay had not finished, clearing the flag lets the sticky AdShownEvent,
        // redelivered on the next register, schedule the delay again. Once the delay has elapsed
        // it stays elapsed.
        if (!minDelayElapsed) {
            fadeDelayScheduled = false;
        }

        if (nativeAdLoader != null) {
            nativeAdLoader.release();
            nativeAdLoader = null;
        }

        super.onStop();

        Chartboost.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Chartboost.onDestroy(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Idempotent: load, failure, timeout and the no-loader path may each call this, but only the
     * first call counts.
     */
    private void onAdsReady() {
        if (!adsCompleted) {
            adsCompleted = true;

            tryFinishLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void serversFetched(ServersAvailableEvent event) {
        // Sticky, so an event posted before this activity registered is still delivered. A reply
        // other than available counts as FAILED and still lets loading finish.
        serversState = event.isAvailable() ? ServersState.SUCCEEDED : ServersState.FAILED;
        tryFinishLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void previousAdsClosed(AdShownEvent event) {
        startMinDelay();
    }

    /**
     * Example: an AdShownEvent at t=0 sets minDelayElapsed at about t=2.5 s, and a second event
     * before then is ignored because of the flag.
     */
    public void startMinDelay() {
        if (!fadeDelayScheduled) {
            fadeDelayScheduled = true;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    minDelayElapsed = true;
                    tryFinishLoading();
                }
            }, 2500);
        }
    }

    /**
     * Called from every condition's callback, so whichever condition arrives last passes all the
     * checks. synchronized together with transitionStarted allows only one fade-out.
     */
    private synchronized void tryFinishLoading() {
        if (adsCompleted &&
                serversState != ServersState.LOADING &&
                minDelayElapsed &&
                loadingView.isStart() &&
                !transitionStarted) {
            transitionStarted = true;

            fadeOutLoading();
        }
    }

    private void fadeOutLoading() {
        fadeOutContainer
                .animate()
                .alpha(0)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animation stops only after the fade, so it keeps moving while it
                        // fades.
                        loadingView.stop();
                        showResults();
                    }
                });
    }

    private void showResults() {
        // fadeInContainer starts transparent for the fade-in below, while fadeOutContainer returns
        // to full opacity and loadingView is taken out of the layout.
        fadeInContainer.setAlpha(0f);
        fadeOutContainer.setAlpha(1f);

        loadingView.setVisibility(View.GONE);

        if (nativeAdView != null) {
            cvNativeContainer.setVisibility(View.VISIBLE);
            flNativeContainer.addView(nativeAdView);
        } else {
            cvNativeContainer.setVisibility(View.GONE);
        }

        // Only success reveals the Continue button; on failure the message is the only result.
        if (serversState == ServersState.SUCCEEDED) {
            tvMessage.setText(R.string.second_splash_loaded_success_message);
            btContinue.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setText(R.string.second_splash_loaded_fail_message);
        }

        fadeInContainer
                .animate()
                .setDuration(300)
                .alpha(1);
    }

    @OnClick(R.id.bt_continue)
    public void onContinue() {
        // finish removes this screen, so Back from MainActivity does not return to it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private enum ServersState {
        LOADING,
        SUCCEEDED,
        FAILED
    }
}
