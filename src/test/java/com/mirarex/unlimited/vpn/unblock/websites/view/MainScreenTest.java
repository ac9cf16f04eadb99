/*
 * Exercises MainActivity once the remote config has arrived. On launch it logs that it will load
 * its interstitial and waits for that ad to close. It then shows dialogs one at a time: the rate
 * dialog when it is due, then a "Try our browser" card. Only after both are dismissed does a
 * TapTargetView appear over the settings action. Other tests cover the banner container, the share
 * menu's store link, the settings action and the positive buttons of the rate dialog and the card.
 * The helpers search a dialog's view tree for text, press MaterialDialog buttons and idle the
 * looper so each next step can run.
 */
package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdView;
import com.mirarex.unlimited.vpn.unblock.websites.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void fetchConfig() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plants the ask flag that RateMe reads to decide whether the rate dialog is due. Tests that
     * skip this see the card as their first dialog.
     */
    private static void rateDialogDue(boolean due) {
        Host.app().getSharedPreferences("rate_me", Context.MODE_PRIVATE).edit().putBoolean("ask", due).commit();
    }

    /**
     * setup takes the activity through create, start, resume and first layout. The idle that
     * follows runs whatever the activity posted to the main looper during setup.
     */
    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Looks for a TextView anywhere under the dialog window's decor view whose whole text equals
     * the given string.
     */
    private static boolean shows(Dialog dialog, String text) {
        return contains(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first. A TextView matches only on exact text, a ViewGroup matches when any
     * child subtree does, and every other view never matches.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Presses a button on the most recently shown dialog, which must be a MaterialDialog or the
     * cast fails. It then idles so whatever follows the dismissal, such as the next dialog, gets
     * shown.
     */
    private static void press(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the decor view's direct children are searched. Null means none of them is a
     * TapTargetView.
     */
    private static TapTargetView tapTarget(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void interstitialThenRateDialogThenCardThenTapTargetOneAtATime() {
        rateDialogDue(true);
        MainActivity main = launch();

        assertTrue(ShadowLog.getLogsForTag("AdBomb").stream().anyMatch(log -> log.msg.equals("main-> will load OGURY")));
        assertTrue(ShadowLog.getLogsForTag("OguryInters").stream().anyMatch(log -> log.msg.equals("ad closed")));
        // Exactly one dialog shown at this point proves the card waits for the rate dialog.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        assertTrue(shows(shown.get(0), main.getString(R.string.rate_me_title)));
        assertNull(tapTarget(main));

        // Declining the rate dialog brings up the card, making two dialogs shown in total, and
        // there is still no tap target.
        press(DialogAction.NEGATIVE);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(shows(ShadowDialog.getLatestDialog(), "Try our browser"));
        assertNull(tapTarget(main));

        // Declining the card shows no third dialog. Instead the tap target appears, and
        // settings_tap_target_shown is stored as true in the tap_target preferences.
        press(DialogAction.NEGATIVE);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        TapTargetView target = tapTarget(main);
        assertTrue(contains(target, main.getString(R.string.tap_target_title)));
        assertTrue(main.getSharedPreferences("tap_target", Context.MODE_PRIVATE)
                .getBoolean("settings_tap_target_shown", false));
    }

    @Test
    public void bannerLoadsIntoTheMainScreensContainer() {
        MainActivity main = launch();
        FrameLayout container = main.findViewById(R.id.fl_banner_container);
        // The banner is the first child of the container, and its text is expected to carry the ad
        // unit id it was loaded with.
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals("Ad: ca-app-pub-3940256099942544/6300978111", banner.getText().toString());
    }

    @Test
    public void shareMenuSendsTheStoreLink() {
        MainActivity main = launch();
        // clickMenuItem returns true when the share item is handled. The started intent must be a
        // plain-text send whose text ends with the store page address built from the package name.
        assertTrue(shadowOf(main).clickMenuItem(R.id.mi_share));
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
    }

    @Test
    public void settingsActionShowsItsWordAndOpensTheSettings() {
        MainActivity main = launch();
        // The settings action is looked up by its menu id as a TextView whose label is the word
        // Settings. Clicking it starts SettingsActivity.
        TextView action = main.findViewById(R.id.mi_settings);
        assertEquals("Settings", action.getText().toString());
        action.performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateDialogOpensTheStoreAndIsNotAskedAgain() {
        rateDialogDue(true);
        MainActivity main = launch();
        // With the rate dialog due, it is the first dialog shown. Its positive button opens the
        // store through a market URI and stores rated, the flag that RateMeTest shows stops
        // onAppOpened from updating last_run.
        press(DialogAction.POSITIVE);

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertTrue(main.getSharedPreferences("rate_me", Context.MODE_PRIVATE).getBoolean("rated", false));
    }

    @Test
    public void inAppCardOpensItsUrl() {
        MainActivity main = launch();
        // Without the ask flag no rate dialog comes first, so the card is the latest dialog shown.
        assertTrue(shows(ShadowDialog.getLatestDialog(), "Try our browser"));
        press(DialogAction.POSITIVE);

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/browser", view.getDataString());
    }
}
