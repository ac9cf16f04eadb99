package com.mirarex.unlimited.vpn.unblock.websites.vpn.stats;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * Averages the bytes sent and received over the last few seconds; called from the sender and
 * receiver threads at once.
 */
public class BandwidthCounter {

    private final long windowMillis;
    private final Deque<long[]> samples = new ArrayDeque<>(); // {time, sent, received}
    private long startTime = -1;

    public BandwidthCounter(int windowSeconds) {
        this.windowMillis = windowSeconds * 1000L;
    }

    public synchronized void start() {
        startTime = System.currentTimeMillis();
        samples.clear();
    }

    public synchronized void recordSent(long bytes) {
        samples.addLast(new long[]{System.currentTimeMillis(), bytes, 0});
    }

    public synchronized void recordReceived(long bytes) {
        samples.addLast(new long[]{System.currentTimeMillis(), 0, bytes});
    }

    /**
     * Null until start() has run and a full second has passed; then the rates over the window,
     * or over the time since start() while that is shorter.
     */
    public synchronized TrafficSpeed getSpeed() {
        long now = System.currentTimeMillis();
        if (startTime < 0 || now - startTime < 1000) {
            return null;
        }
        while (!samples.isEmpty() && now - samples.peekFirst()[0] > windowMillis) {
            samples.removeFirst();
        }
        long sent = 0;
        long received = 0;
        for (long[] sample : samples) {
            sent += sample[1];
            received += sample[2];
        }
        double seconds = Math.min(windowMillis, now - startTime) / 1000.0;
        return new TrafficSpeed(format(received / seconds), format(sent / seconds));
    }

    private static String format(double bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return String.format(Locale.US, "%.0f B/s", bytesPerSecond);
        } else if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024);
        }
        return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024 * 1024));
    }
}
