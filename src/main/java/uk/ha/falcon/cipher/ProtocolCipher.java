/*
 * Wraps a subclass's encrypt and decrypt with a key-id prefix: in client mode encode puts a
 * one-byte key-id length and the key id before the cipher text, and in server mode decode reads
 * and skips that prefix before decrypting. Subclasses supply only encrypt, decrypt and
 * getOverhead. Both public methods return null when the subclass returns null, and decode also
 * returns null for a zero length or a prefix longer than the packet.
 */
package uk.ha.falcon.cipher;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class ProtocolCipher {

    public enum Mode {CLIENT, SERVER}

    protected Mode mode;
    protected byte[] keyId;

    protected ProtocolCipher(final Mode mode, final byte[] keyId) {
        this.mode = mode;
        this.keyId = keyId;
    }

    public ByteBuffer decode(byte[] data, int offset, int length) {
        ByteBuffer result = null;
        if(length > 0) {
            // determine the start of the cipher text
            final int skip;
            if(mode == Mode.CLIENT) {
                // Client input has no prefix, and -1 cancels the +1 below, so decryption starts at
                // offset and covers the full length.
                skip = -1;
            } else {
                // The first byte is the key-id length, read unsigned as 0 to 255; e.g. a 20-byte
                // packet with id length 3 decrypts 16 bytes starting at offset + 4.
                final int idLength = data[offset] & 0xff;
                skip = idLength;
            }

            // a key id longer than the packet leaves no cipher text to decrypt
            byte[] plain = length - skip - 1 < 0 ? null
                    : decrypt(data, offset + skip + 1, length - skip - 1);
            if(plain != null) {
                result = ByteBuffer.wrap(plain);
            }
        }
        return result;
    }

    public ByteBuffer encode(byte[] data, int offset, int length) {
        ByteBuffer result = null;
        final byte[] cipherText = encrypt(data, offset, length);
        if(cipherText != null) {
            if(mode == Mode.SERVER) {
                result = ByteBuffer.wrap(cipherText);
            } else {
                // Room for one length byte, the key id and the cipher text; e.g. 16 bytes of
                // cipher text with a 4-byte key id allocate 21 bytes.
                result = ByteBuffer.allocate(cipherText.length + keyId.length + 1);
                result.put((byte) keyId.length);
                result.put(keyId);
                result.put(cipherText);
                ((Buffer) result).flip();
            }
        }
        return result;
    }

    public abstract Integer getOverhead();
    protected abstract byte[] decrypt(byte[] data, int offset, int length);
    protected abstract byte[] encrypt(byte[] data, int offset, int length);
}
