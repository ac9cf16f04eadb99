/*
 * Installs a test package that has INTERNET granted, then builds SettingsActivity and inspects its
 * SettingsFragment. The cipher list's summary follows the chosen cipher. Changing the cipher and
 * then the kill switch shows one toast in total. The package gets an allowed-apps entry titled by
 * its label, which stays disabled until allow-all is turned off. Navigating up finishes the
 * activity.
 */
package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import com.mirarex.unlimited.vpn.unblock.websites.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowCipherKillSwitchAndAllowedApps() {
        // The package requests INTERNET with the granted flag set. It is expected under the key
        // settings_allowed_ followed by its package name, titled with the nonLocalizedLabel Mail.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.mail";
        info.requestedPermissions = new String[]{android.Manifest.permission.INTERNET};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(Host.app().getPackageManager()).installPackage(info);

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        // The summary starts as the AES-256 name, so that is the default cipher.
        // callChangeListener returning true means the change to none is accepted, and the summary
        // updates to match.
        ListPreference cipher = (ListPreference) fragment.findPreference("settings_cipher");
        assertEquals(activity.getString(R.string.cipher_name_aes256), cipher.getSummary().toString());
        assertTrue(cipher.callChangeListener("none"));
        assertEquals(activity.getString(R.string.cipher_name_none), cipher.getSummary().toString());
        // The first change raises a toast.
        assertEquals(1, ShadowToast.shownToastCount());

        Preference killSwitch = fragment.findPreference("settings_killswitch");
        assertTrue(killSwitch.callChangeListener(true));
        assertEquals("the update message shows once", 1, ShadowToast.shownToastCount());

        Preference app = fragment.findPreference("settings_allowed_com.example.mail");
        assertEquals("Mail", app.getTitle().toString());
        // The app entry starts disabled while allow-all is on. Sending false through allow-all's
        // change listener enables it.
        assertFalse(app.isEnabled());
        fragment.findPreference("settings_allowed_all").callChangeListener(false);
        assertTrue(app.isEnabled());

        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
    }
}
