/*
 * Tests the launch record RateMe keeps in the rate_me preferences. The helper clears the file,
 * plants a last_run time a given gap in the past, calls RateMe.onAppOpened and reads back whether
 * the ask flag was set. The second test plants ask and expects showRateDialogIfNeeded to show the
 * dialog once and refuse a second time, even with ask set again.
 */
package com.mirarex.unlimited.vpn.unblock.websites.rateme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateMeTest {
    private final Context app = Host.app();
    private final SharedPreferences prefs = app.getSharedPreferences("rate_me", Context.MODE_PRIVATE);

    /**
     * Clearing first drops any ask or rated flag left by an earlier call, so each gap is judged on
     * its own. commit writes synchronously, so onAppOpened reads the planted time.
     */
    private boolean dueAfterGap(long gapMillis) {
        prefs.edit().clear().putLong("last_run", System.currentTimeMillis() - gapMillis).commit();
        RateMe.onAppOpened(app);
        return prefs.getBoolean("ask", false);
    }

    @Test
    public void launchGapWindowMakesThePromptDue() {
        // App.onCreate counted this launch already
        assertTrue(prefs.getLong("last_run", 0) > 0);
        assertFalse(prefs.getBoolean("ask", false));

        // Gaps of 29 minutes and 61 hours leave ask unset, while 31 minutes and 59 hours set it.
        // The due window therefore opens between 29 and 31 minutes and closes between 59 and 61
        // hours.
        assertFalse(dueAfterGap(29 * 60 * 1000L));
        assertTrue(dueAfterGap(31 * 60 * 1000L));
        assertTrue(dueAfterGap(59 * 60 * 60 * 1000L));
        assertFalse(dueAfterGap(61 * 60 * 60 * 1000L));

        // With rated set, onAppOpened must leave last_run at its planted value of 1, so launches
        // after rating are not recorded.
        prefs.edit().clear().putBoolean("rated", true).putLong("last_run", 1).commit();
        RateMe.onAppOpened(app);
        assertEquals(1, prefs.getLong("last_run", 0));
    }

    @Test
    public void promptShowsOnlyOnce() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        prefs.edit().putBoolean("ask", true).commit();
        assertTrue(RateMe.showRateDialogIfNeeded(activity, null));
        // Runs the work the first call posted to the main looper before the second request is
        // made.
        shadowOf(Looper.getMainLooper()).idle();
        prefs.edit().putBoolean("ask", true).commit();
        assertFalse(RateMe.showRateDialogIfNeeded(activity, null));
    }
}
