/*
 * Constants for the alpha handshake: a version number and enums naming the key-derivation and
 * cipher choices.
 */
package uk.ha.falcon.slave.handshake.alpha;

public class Alpha {

    public final static Integer VERSION = 1;

    public enum AKeyDerivation {
        PBKDF2_HMAC_SHA256,
        PBKDF2_HMAC_SHA1,
    }

    public enum ACipher {
        AES_128_CBC_PKCS5,
        AES_256_CBC_PKCS5
    }

}
