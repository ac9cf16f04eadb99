// Stand-in for TapTargetView (not served for the support library): what to point at, and the
// title and description shown beside it.
package com.getkeepsafe.taptargetview;

import android.support.v7.widget.Toolbar;
import android.view.View;

public class TapTarget {
    final Toolbar toolbar;
    final int menuItemId;
    final CharSequence title;
    final CharSequence description;

    private TapTarget(Toolbar toolbar, int menuItemId, CharSequence title, CharSequence description) {
        this.toolbar = toolbar;
        this.menuItemId = menuItemId;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forToolbarMenuItem(Toolbar toolbar, int menuItemId,
            CharSequence title, CharSequence description) {
        return new TapTarget(toolbar, menuItemId, title, description);
    }

    View targetView() {
        View view = toolbar.findViewById(menuItemId);
        return view != null ? view : toolbar;
    }
}
