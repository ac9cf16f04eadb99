package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mirarex.unlimited.vpn.unblock.websites.R;
import com.mirarex.unlimited.vpn.unblock.websites.vpn.InternetAppList;
import com.takisoft.fix.support.v7.preference.PreferenceCategory;

import java.util.LinkedList;
import java.util.List;

/**
 * The settings fragment.
 */
public class SettingsFragment extends com.takisoft.fix.support.v7.preference.d {

    private ListPreference cipherPreference;
    private boolean updateMessageShown = false;
    /**
     * Shared listener that only triggers the one-time message and always returns true.
     */
    private Preference.b_2 updateListener = new Preference.b_2() {

        @Override
        public boolean a(Preference preference, Object newValue) {
            showUpdateMessage();
            return true;
        }
    };
    private List<SwitchPreferenceCompat> appSwitches = new LinkedList<>();

    /**
     * Looked up on the first call and cached. A null result is looked up again on every call.
     */
    private ListPreference getCipherPreference() {
        if(cipherPreference == null)
            cipherPreference = (ListPreference) b().a(
                    (CharSequence) a(R.string.settings_cipher_key));
        return cipherPreference;
    }

    private void updateCipherSummary(String cipher) {
        // Unrecognised cipher values leave the summary unchanged.
        if(cipher.equals(a(R.string.cipher_key_aes256)))
            cipherPreference.e(R.string.cipher_name_aes256);
        else if(cipher.equals(a(R.string.cipher_key_aes128)))
            cipherPreference.e(R.string.cipher_name_aes128);
        else if(cipher.equals(a(R.string.cipher_key_none)))
            cipherPreference.e(R.string.cipher_name_none);
    }

    private void showUpdateMessage() {
        // The message is shown at most once per fragment instance.
        if(! updateMessageShown) {
            Toast.makeText(l(),
                    R.string.settings_update_message,
                    Toast.LENGTH_SHORT).show();
            updateMessageShown = true;
        }
    }

    private void addAllowedAppsPreferences() {
        PreferenceScreen preferenceScreen = c();
        PreferenceCategory category = new PreferenceCategory(preferenceScreen.I());
        category.c(R.string.settings_allowed_apps_title);
        preferenceScreen.d(category);
        SwitchPreferenceCompat allSwitch = new SwitchPreferenceCompat(preferenceScreen.I());
        allSwitch.d(l().getString(R.string.settings_allowed_apps_all_key));
        allSwitch.c(R.string.settings_allowed_apps_all_title);
        allSwitch.e(R.string.settings_allowed_apps_all_summary);
        allSwitch.b(Boolean.TRUE);
        allSwitch.a(new Preference.b_2() {

            @Override
            public boolean a(Preference preference, Object newValue) {
                // Only Boolean values update the app switches. Each app switch gets a(!allowAll),
                // the same value the loop below derives from the stored setting.
                if(newValue != null && newValue instanceof Boolean) {
                    boolean allowAll = ((Boolean) newValue).booleanValue();
                    for(SwitchPreferenceCompat sw : appSwitches) {
                        sw.a(! allowAll);
                    }
                    showUpdateMessage();
                }
                return true;
            }

        });
        category.d(allSwitch);
        // Read under the same string passed to allSwitch.d; defaults to true when nothing is
        // stored.
        boolean all = b().c().getBoolean(
                l().getString(R.string.settings_allowed_apps_all_key),
                true);
        for(InternetAppList.AppInfo appInfo : InternetAppList.getApps(l())) {
            SwitchPreferenceCompat appSwitch = new SwitchPreferenceCompat(preferenceScreen.I());
            // The prefix followed by the package name gives each app its own entry.
            appSwitch.d(l().getString(R.string.settings_allowed_prefix) + appInfo.packageName);
            appSwitch.c(appInfo.label);
            appSwitch.a(appInfo.packageName);
            appSwitch.b(Boolean.TRUE);
            appSwitch.a(appInfo.icon);
            appSwitch.a(! all);
            appSwitch.a(updateListener);
            category.d(appSwitch);
            appSwitches.add(appSwitch);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View a(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        getCipherPreference().a(new Preference.b_2() {

            @Override
            public boolean a(Preference preference, Object newValue) {
                // Non-String values skip the summary update but still show the message.
                if(newValue != null && newValue instanceof String) {
                    updateCipherSummary((String) newValue);
                }
                showUpdateMessage();
                return true;
            }

        });
        updateCipherSummary(getCipherPreference().o());
        Preference killswitchPreference = b()
                .a((CharSequence) a(R.string.settings_killswitch_key));
        killswitchPreference.a(updateListener);
        View view = super.a(inflater, container, savedInstanceState);
        e(64);
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void b(Bundle savedInstanceState, String rootKey) {
        a(R.xml.settings, rootKey);
        // The allowed-apps list is added only on API 21 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addAllowedAppsPreferences();
        }
    }
}
