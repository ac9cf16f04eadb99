/*
 * Lets a test start the app's remote config with chosen values. The key/value pairs are written to
 * a temporary properties file, and the console system property points at that file while
 * RemoteConfigManager.start runs. The main looper is then drained, so work queued by the fetch
 * finishes before the test reads config.
 */
package com.mirarex.unlimited.vpn.unblock.websites;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mirarex.unlimited.vpn.unblock.websites.config.RemoteConfigManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import standin.Host;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a launch with these console values, fetched by the app's RemoteConfigManager. */
public final class Console {

    public static void launchWith(String... keysAndValues) throws IOException {
        Properties values = new Properties();
        // Arguments alternate key, value; an odd count makes the last key read past the end and
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        File file = File.createTempFile("console", ".properties");
        file.deleteOnExit();
        try (Writer out = new FileWriter(file)) {
            values.store(out, null);
        }
        String console = System.getProperty(FirebaseRemoteConfig.CONSOLE_PROPERTY);
        System.setProperty(FirebaseRemoteConfig.CONSOLE_PROPERTY, file.getPath());
        try {
            RemoteConfigManager.start(Host.app());
        } finally {
            System.setProperty(FirebaseRemoteConfig.CONSOLE_PROPERTY, console);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
