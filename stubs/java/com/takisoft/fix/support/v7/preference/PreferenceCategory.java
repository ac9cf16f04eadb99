// Stand-in for the takisoft preference fix (not served): its category is preference-v7's.
package com.takisoft.fix.support.v7.preference;

import android.content.Context;

public class PreferenceCategory extends android.support.v7.preference.PreferenceCategory {
    public PreferenceCategory(Context context) {
        super(context);
    }
}
