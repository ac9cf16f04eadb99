/*
 * Joins two byte-stream sources so that data from each is written into the other. It registers
 * itself as the listener of both sources.
 */
package uk.ha.falcon.net;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpBridge implements ByteStreams.ByteStreamListener {
    private Logger LOG = LoggerFactory.getLogger(getClass());
    private final ByteStreams.ByteStreamSource left;
    private final ByteStreams.ByteStreamSource right;

    public IpBridge(final ByteStreams.ByteStreamSource left, final ByteStreams.ByteStreamSource right) {
        if(left == null || right == null) {
            throw new IllegalArgumentException("ip sources must not be null!");
        }
        this.left = left;
        this.right = right;
    }

    /**
     * Listeners are set before the sources start, so data that arrives as soon as a source starts
     * still has a listener to go to.
     */
    public void start() {
        left.setListener(this);
        right.setListener(this);
        left.start();
        right.start();
    }

    /**
     * Only detaches the bridge; the sources are not told to stop.
     */
    public void stop() {
        left.setListener(null);
        right.setListener(null);
    }

    /**
     * Passes null as the source when forwarding, so the receiving side sees written data, not its
     * own output. Data from any source other than these two is dropped.
     */
    @Override
    public void onData(ByteStreams.ByteStreamSource source, final byte[] data, final int offset, final int length) throws IOException {
        if(source == left) {
            LOG.trace("ip bridge: => {} bytes", length);
            right.onData(null, data, offset, length);
        } else if (source == right) {
            LOG.trace("ip bridge: <= {} bytes", length);
            left.onData(null, data, offset, length);
        }
    }
}
