/*
 * Empty marker, posted sticky on the EventBus once the splash screen finishes after launching its
 * target.
 */
package com.mirarex.unlimited.vpn.unblock.websites.ads.splash;

public class AdShownEvent {
}
