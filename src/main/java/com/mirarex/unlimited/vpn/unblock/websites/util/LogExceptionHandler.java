/*
 * Chain handler that writes each error it receives, with its stack trace, to the Android error
 * log.
 */
package com.mirarex.unlimited.vpn.unblock.websites.util;

import android.util.Log;

public class LogExceptionHandler extends ExceptionHandler {
    @Override
    protected void process(String message, Throwable cause) {
        Log.e("LcExHandler", message, cause);
    }
}
