/*
 * Builds the settings screen from R.xml.settings and, on Lollipop and later, appends an
 * allowed-apps category with an all-apps switch plus one switch per app from
 * InternetAppList.getApps. onCreateView expects those preferences to exist already, because it
 * looks up the cipher and killswitch entries by key to attach listeners. The cipher listener keeps
 * the cipher's summary in step with the chosen key. The all-apps switch enables or disables every
 * per-app switch through the appSwitches list. Every change path ends in showUpdateMessage, which
 * toasts at most once per fragment instance.
 */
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
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat;

import java.util.LinkedList;
import java.util.List;

/**
 * The settings fragment.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Filled lazily by getCipherPreference; updateCipherSummary reads this field directly, so the
     * getter must run before it.
     */
    private ListPreference cipherPreference;
    /**
     * Per fragment instance, so a newly created fragment shows the toast again.
     */
    private boolean updateMessageShown = false;
    /**
     * Shared by the killswitch and every per-app switch; returning true lets the new value be
     * stored.
     */
    private Preference.OnPreferenceChangeListener updateListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            showUpdateMessage();
            return true;
        }
    };
    /**
     * Stays empty below Lollipop, where no app switches are created, so the all-apps listener then
     * has nothing to toggle.
     */
    private List<SwitchPreferenceCompat> appSwitches = new LinkedList<>();

    private ListPreference getCipherPreference() {
        if(cipherPreference == null)
            cipherPreference = (ListPreference) getPreferenceManager().findPreference(
                    getString(R.string.settings_cipher_key));
        return cipherPreference;
    }

    /**
     * Expects a non-null key; a key matching none of the three cipher keys leaves the current
     * summary unchanged.
     */
    private void updateCipherSummary(String cipher) {
        if(cipher.equals(getString(R.string.cipher_key_aes256)))
            cipherPreference.setSummary(R.string.cipher_name_aes256);
        else if(cipher.equals(getString(R.string.cipher_key_aes128)))
            cipherPreference.setSummary(R.string.cipher_name_aes128);
        else if(cipher.equals(getString(R.string.cipher_key_none)))
            cipherPreference.setSummary(R.string.cipher_name_none);
    }

    private void showUpdateMessage() {
        // Later changes in the same fragment show nothing, however many settings are edited.
        if(! updateMessageShown) {
            Toast.makeText(getContext(),
                    R.string.settings_update_message,
                    Toast.LENGTH_SHORT).show();
            updateMessageShown = true;
        }
    }

    private void addAllowedAppsPreferences() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        PreferenceCategory category = new PreferenceCategory(preferenceScreen.getContext());
        category.setTitle(R.string.settings_allowed_apps_title);
        preferenceScreen.addPreference(category);
        // Defaults to true, so until the user turns it off every per-app switch starts disabled.
        SwitchPreferenceCompat allSwitch = new SwitchPreferenceCompat(preferenceScreen.getContext());
        allSwitch.setKey(getContext().getString(R.string.settings_allowed_apps_all_key));
        allSwitch.setTitle(R.string.settings_allowed_apps_all_title);
        allSwitch.setSummary(R.string.settings_allowed_apps_all_summary);
        allSwitch.setDefaultValue(Boolean.TRUE);
        allSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only Boolean values update the app switches. Each app switch gets setEnabled(!allowAll),
                // the same value the loop below derives from the stored setting.
                if(newValue != null && newValue instanceof Boolean) {
                    boolean allowAll = ((Boolean) newValue).booleanValue();
                    for(SwitchPreferenceCompat sw : appSwitches) {
                        sw.setEnabled(! allowAll);
                    }
                    showUpdateMessage();
                }
                return true;
            }

        });
        category.addPreference(allSwitch);
        // Read under the same string passed to allSwitch.setKey; defaults to true when nothing is
        // stored.
        boolean all = getPreferenceManager().getSharedPreferences().getBoolean(
                getContext().getString(R.string.settings_allowed_apps_all_key),
                true);
        // One switch per app, keyed by the allowed prefix string followed by the package name, so
        // each app's choice is stored under its own key, defaulting to allowed.
        for(InternetAppList.AppInfo appInfo : InternetAppList.getApps(getContext())) {
            SwitchPreferenceCompat appSwitch = new SwitchPreferenceCompat(preferenceScreen.getContext());
            appSwitch.setKey(getContext().getString(R.string.settings_allowed_prefix) + appInfo.packageName);
            appSwitch.setTitle(appInfo.label);
            appSwitch.setSummary(appInfo.packageName);
            appSwitch.setDefaultValue(Boolean.TRUE);
            appSwitch.setIcon(appInfo.icon);
            appSwitch.setEnabled(! all);
            appSwitch.setOnPreferenceChangeListener(updateListener);
            category.addPreference(appSwitch);
            // Recorded so the all-apps listener can enable or disable this switch later.
            appSwitches.add(appSwitch);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The summary changes only for String values, but the update toast is shown for any
        // change.
        getCipherPreference().setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue != null && newValue instanceof String) {
                    updateCipherSummary((String) newValue);
                }
                showUpdateMessage();
                return true;
            }

        });
        // Sets the summary from the stored value before the screen is shown, since the listener
        // fires only on later changes.
        updateCipherSummary(getCipherPreference().getValue());
        Preference killswitchPreference = getPreferenceManager()
                .findPreference(getString(R.string.settings_killswitch_key));
        killswitchPreference.setOnPreferenceChangeListener(updateListener);
        // Listeners are attached first; super then builds the list view for the already loaded
        // preferences.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setDividerPreferences(64);
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        // Per-app switches are only added on Lollipop and later; older versions get just the XML
        // settings.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addAllowedAppsPreferences();
        }
    }
}
