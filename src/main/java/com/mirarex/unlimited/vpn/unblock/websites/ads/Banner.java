package com.mirarex.unlimited.vpn.unblock.websites.ads;

import android.view.View;

/**
 * A displayable banner created by AdFactory via reflection.
 */
public interface Banner {

    /**
     * returns true if the default banner layout should be applied
     * to this banner's view when it is placed in a FrameLayout
     *
     * @return true if the default layout should be applied
     */
    boolean useDefaultLayout();

    /**
     * probes actual android view representing this banner
     *
     * @return the android view for this banner
     */
    View getView();

    /**
     * Releases the banner's resources.
     */
    void destroy();
}
