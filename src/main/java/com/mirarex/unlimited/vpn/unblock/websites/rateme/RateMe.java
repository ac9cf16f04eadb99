/*
 * Decides when to ask the user to rate the app and shows that prompt, keeping all its state in a
 * private "rate_me" preferences file. onAppOpened is meant to be called at each launch: it records
 * the launch time and sets an "ask" flag when two launches are far enough apart.
 * showRateDialogIfNeeded then consumes that flag and marks the prompt as asked, so the prompt is
 * shown at most once. The dialog's positive button opens the store page and records "rated".
 */
package com.mirarex.unlimited.vpn.unblock.websites.rateme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.mirarex.unlimited.vpn.unblock.websites.R;

public class RateMe {
    public static void onAppOpened(Context context) {
        Log.d("RateMe", "app opened.");

        final SharedPreferences prefs = prefs(context);
        // Once the app is rated, nothing more is tracked, not even the launch time.
        boolean rated = prefs.getBoolean("rated", false);
        Log.d("RateMe", "rated: " + rated);
        if(rated)
            return;

        boolean ask = prefs.getBoolean("ask", false);
        Log.d("RateMe", "ask: " + ask);
        // While a prompt is pending, tracking stops, so last_run keeps the time of the launch that
        // set ask until the dialog consumes the flag.
        if(ask)
            return;

        long currTime = System.currentTimeMillis();
        long lastTime = prefs.getLong("last_run", 0);
        // The first launch has no stored time (the default is 0), so it only records the
        // timestamp.
        if(lastTime > 0) {
            long diff = currTime - lastTime;
            // The window runs from 30 minutes (60*30*1000 = 1,800,000 ms) to 60 hours
            // (60*60*1000*60 = 216,000,000 ms) after the previous launch. For example, a relaunch
            // 2 hours later sets ask, while one 10 minutes later or 3 days later does not.
            if(diff < 60 * 60 * 1000 * 60 && diff > 60 * 30 * 1000) {
                saveBoolean(context, "ask", true);
                Log.d("RateMe", "updated ask to true");
            }
        }

        // Written on every tracked launch, so the gap is measured from the latest launch, not the
        // first.
        saveLong(context, "last_run", currTime);
    }

    /**
     * Returns true only when the dialog was shown.
     */
    public static boolean showRateDialogIfNeeded(final Context context, final Runnable dismissCallback) {
        final boolean asked = prefs(context).getBoolean("asked", false);
        final boolean ask = prefs(context).getBoolean("ask", false);
        Log.d("RateMe", "ask called. ask: " + ask + ", asked: " + asked);

        if(asked || !ask)
                return false;

            // Both flags are committed before the dialog appears, so the prompt counts as used
            // even if the user never taps. Since asked is never cleared here, every later call
            // returns false.
            saveBoolean(context, "asked", true);
            saveBoolean(context, "ask", false);

            MaterialStyledDialog.Builder dialog
                    = new MaterialStyledDialog.Builder(context);
            dialog.setStyle(Style.HEADER_WITH_TITLE)
                    .setHeaderDrawable(R.drawable.rate_me_popup_header)
                    .withDivider(true)
                    .withDialogAnimation(true, Duration.SLOW)
                    .withIconAnimation(false)
                    .setTitle(R.string.rate_me_title)
                    .setDescription(R.string.rate_me_description)
                    .setCancelable(false)
                    .setPositiveText(R.string.rate_me_positive)
                    .setNegativeText(R.string.rate_me_negative)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // rated is stored whether or not a store app actually opened, and from
                            // then on onAppOpened stops tracking.
                            RateMe.openStore(context);
                            RateMe.saveBoolean(context, "rated", true);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if(dismissCallback != null)
                                dismissCallback.run();
                        }
                    }).show();

        return true;
    }

    /**
     * Tries the market: scheme first. If no activity handles it, falls back to the Play Store web
     * page, and returns false only when neither can be opened.
     */
    private static boolean openStore(Context context) {
        final Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // These flags keep the store activity out of the history stack and launch it in its own
        // document task.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(marketIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            try {
                final Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                        ("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                context.startActivity(httpIntent);
                return true;
            } catch (android.content.ActivityNotFoundException exc){
                return false;
            }
        }
    }

    private static void saveBoolean(Context context, String key, Boolean val) {
        // commit writes synchronously, so the flag is on disk before the next step of the rating
        // logic runs.
        prefs(context).edit().putBoolean(key, val).commit();
    }

    private static void saveLong(Context context, String key, long val) {
        prefs(context).edit().putLong(key, val).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_me", Context.MODE_PRIVATE);
    }
}
