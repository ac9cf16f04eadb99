/*
 * Link in the ExceptionHandler chain that reports each error to Crashlytics as a non-fatal
 * exception.
 */
package com.mirarex.unlimited.vpn.unblock.websites.util;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsExceptionHandler extends ExceptionHandler {
    @Override
    protected void process(String message, Throwable cause) {
        // When there is a message, the cause is wrapped in a new Exception that carries the
        // message into the report; a null or empty message sends the cause unchanged.
        if(message == null || message.isEmpty())
            Crashlytics.logException(cause);
        else
            Crashlytics.logException(new Exception(message, cause));
    }
}
