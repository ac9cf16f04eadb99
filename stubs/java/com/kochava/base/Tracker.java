// Stand-in for the Kochava attribution SDK (not served): configure() keeps the configuration and
// sends nothing.
package com.kochava.base;

import android.content.Context;

public class Tracker {
    private static Configuration configuration;

    public static void configure(Configuration config) {
        configuration = config;
    }

    public static class Configuration {
        private final Context context;
        private String appGuid;
        private int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
