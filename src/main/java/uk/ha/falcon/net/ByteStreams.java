/*
 * Defines a push-style byte stream: a source delivers data to one listener, and is itself a
 * listener so other code can write into it.
 */
package uk.ha.falcon.net;

import java.io.IOException;

public interface ByteStreams {

    interface ByteStreamSource extends ByteStreamListener {
        void start();
        void setListener(final ByteStreamListener listener);
    }

    interface ByteStreamListener {
        void onData(final ByteStreamSource source, final byte[] data, final int offset, final int length) throws IOException;
    }
}
