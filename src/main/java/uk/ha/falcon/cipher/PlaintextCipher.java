package uk.ha.falcon.cipher;

import java.util.Arrays;

public class PlaintextCipher extends ProtocolCipher {

    public PlaintextCipher(final Mode mode, final byte[] keyId) {
        super(mode, keyId);
    }

    @Override
    public Integer getOverhead() {
        return 0;
    }

    @Override
    protected byte[] decrypt(byte[] data, int offset, int length) {
        // really just strip off the offset and length
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    @Override
    protected byte[] encrypt(byte[] data, int offset, int length) {
        // really just strip off the offset and length
        return Arrays.copyOfRange(data, offset, offset + length);
    }
}
