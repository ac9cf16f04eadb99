/*
 * Tests the exception handler chain that App creates. A single handle call is expected to log the
 * cause under the LcExHandler tag and to report, under the Crashlytics tag, a throwable that
 * carries the message and wraps the cause. setNext must append handlers so that they process in
 * the order a, b, c.
 */
package com.mirarex.unlimited.vpn.unblock.websites;

import com.mirarex.unlimited.vpn.unblock.websites.util.ExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ErrorChainTest {

    @Test
    public void errorsGoToTheLogThenToCrashReporting() {
        Exception cause = new IllegalStateException("boom");
        App.createExceptionHandler().handle("server failed", cause);

        assertEquals(cause, ShadowLog.getLogsForTag("LcExHandler").get(0).throwable);
        Throwable reported = ShadowLog.getLogsForTag("Crashlytics").get(0).throwable;
        assertEquals("server failed", reported.getMessage());
        assertEquals(cause, reported.getCause());
    }

    @Test
    public void setNextAppendsAtTheEndOfTheChain() {
        final List<String> order = new ArrayList<>();
        class Recorder extends ExceptionHandler {
            private final String name;

            Recorder(String name) {
                this.name = name;
            }

            @Override
            protected void process(String message, Throwable cause) {
                order.add(name);
            }
        }
        // Whether setNext returns the first handler or the one just added, the order a, b, c holds
        // only if each new handler goes after the last one already in the chain.
        new Recorder("a").setNext(new Recorder("b")).setNext(new Recorder("c")).handle("m", null);
        assertEquals(Arrays.asList("a", "b", "c"), order);
    }
}
