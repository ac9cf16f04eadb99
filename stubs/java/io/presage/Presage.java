// Stand-in for the Ogury Presage SDK (not served): start() only records that it ran.
package io.presage;

import android.content.Context;

public class Presage {
    private static final Presage INSTANCE = new Presage();
    private Context context;
    private boolean started;

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        if (context == null) {
            throw new IllegalStateException("setContext must come before start");
        }
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
