// Stand-in for the takisoft preference fix (not served), on preference-v7's fragment: preferences
// are created in onCreatePreferencesFix, and setDividerPreferences turns the list dividers off
// (DIVIDER_NONE) or keeps preference-v7's own.
package com.takisoft.fix.support.v7.preference;

import android.os.Bundle;

public abstract class PreferenceFragmentCompat extends android.support.v7.preference.PreferenceFragmentCompat {
    public static final int DIVIDER_NONE = 0;

    public abstract void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey);

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferencesFix(savedInstanceState, rootKey);
    }

    public void setDividerPreferences(int flags) {
        if (flags == DIVIDER_NONE) {
            setDivider(null);
        }
    }
}
