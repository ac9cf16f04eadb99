package com.mirarex.unlimited.vpn.unblock.websites.ads;

/**
 * Constant names also drive reflective class lookup in AdFactory, so renaming one changes the
 * expected class name.
 */
public enum AdNetwork {

    ADMOB, FACEBOOK, APPLOVIN, OGURY, FLURRY, AMAZON,
}
