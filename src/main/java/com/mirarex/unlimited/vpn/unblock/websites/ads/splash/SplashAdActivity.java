/*
 * Base splash screen that shows its layout, runs an ad sequence supplied by the subclass, then
 * opens the target activity. Each onStart gets the ad from createAd and schedules its show after
 * delaySeconds, while the sequence loads under a loadTimeoutSeconds limit. With no ad, the target
 * simply opens after the delay. onStop cancels all pending handler work and the ad, so returning
 * restarts the flow. The launched flag starts the target at most once, and finishing and posting
 * AdShownEvent happen only after that launch.
 */
package com.mirarex.unlimited.vpn.unblock.websites.ads.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.mirarex.unlimited.vpn.unblock.websites.ads.AdSequence;

import org.greenrobot.eventbus.EventBus;

public abstract class SplashAdActivity extends AppCompatActivity {

    private AdSequence ad = null;
    private int layoutId;
    private Class<? extends Activity> targetActivity;

    protected SplashAdActivity(int layoutId, Class<? extends Activity> targetActivity) {
        this.layoutId = layoutId;
        this.targetActivity = targetActivity;
    }

    /**
     * Multiplied by 1000 for postDelayed, so the default of 2 gives 2000 ms.
     */
    private int delaySeconds = 2;
    private int loadTimeoutSeconds = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        // Created on the main thread in onCreate; it must exist before onStart posts to it.
        handler = new Handler();
    }

    private void loadAndShowAd() {
        ad = createAd();
        if (ad == null) {
            // no ad: go straight to the target after the delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openTarget();
                    closeAndNotify();
                }
            }, delaySeconds * 1000);

        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs after the delay even if loading is still under way.
                    ad.show();
                }
            }, delaySeconds * 1000);

            // The callbacks are set before start so none of them is missed. onLastShown opens the
            // target and onCompleted closes, but closeAndNotify does nothing unless the launch has
            // happened.
            ad.setTimeoutSeconds(loadTimeoutSeconds)
                    .setOnLastShown(new Runnable() {
                        @Override
                        public void run() {
                            openTarget();
                        }
                    })
                    .setOnCompleted(new Runnable() {
                        @Override
                        public void run() {
                            closeAndNotify();
                        }
                    })
                    .start();
        }

        // Removes a sticky event of this type left from an earlier run, if one is found.
        AdShownEvent event = EventBus.getDefault().getStickyEvent(AdShownEvent.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    protected abstract AdSequence createAd();

    private void cancelAd() {
        // Clears every pending runnable, including the delayed show and the no-ad launch, so none
        // of them fires after onStop.
        handler.removeCallbacksAndMessages(null);
        if (ad != null) {
            ad.cancel();
            ad = null;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        loadAndShowAd();
    }

    @Override
    protected void onStop() {
        cancelAd();
        super.onStop();
    }

    /**
     * Never reset, so a later onStart cannot launch the target a second time.
     */
    private boolean launched = false;

    private void openTarget() {
        final Intent intent = new Intent(SplashAdActivity.this, targetActivity);
        // Posting to the UI thread means launched is only read and written there, whatever thread
        // the callback arrived on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!launched) {
                    launched = true;
                    SplashAdActivity.this.startActivity(intent);
                }
            }
        });

    }

    private void closeAndNotify() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the target was never launched, the splash stays open and no event is posted.
                if (launched) {
                    SplashAdActivity.this.finish();
                    // Posted sticky so that a subscriber that registers later still receives it;
                    // the next loadAndShowAd removes it.
                    EventBus.getDefault().postSticky(new AdShownEvent());
                }
            }
        });


    }

    private Handler handler;
}
