package com.mirarex.unlimited.vpn.unblock.websites;

/**
 * The app's custom view attributes, as aapt generates them in R.
 */
public final class CustomAttrs {

    public static final class Styleable {
        /** Index 0 is the active outer colour. */
        public static final int[] ThreeStateButton = R.styleable.ThreeStateButton;
    }
}
