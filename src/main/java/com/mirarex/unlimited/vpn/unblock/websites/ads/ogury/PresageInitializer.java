/*
 * Starts the shared Presage SDK instance at most once per process and records that in a static
 * flag, so each later ad construction skips the setup.
 */
package com.mirarex.unlimited.vpn.unblock.websites.ads.ogury;

import android.content.Context;

import io.presage.Presage;

public class PresageInitializer {
    private static boolean initialized = false;

    public static void initialize(Context context) {
        if (initialized) {
            return;
        }

        Presage presage = Presage.getInstance();
        presage.setContext(context);
        presage.start();
        // The flag is set only after start returns, so if start throws, the flag stays false and
        // the next call tries again.
        initialized = true;
    }
}
