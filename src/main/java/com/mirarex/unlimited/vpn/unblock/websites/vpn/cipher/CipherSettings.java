package com.mirarex.unlimited.vpn.unblock.websites.vpn.cipher;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;

import uk.ha.falcon.slave.handshake.alpha.Alpha;
import uk.ha.falcon.slave.handshake.alpha.PasswordKeyConfig;

/**
 * Client side choices for the AES ("alpha") handshake.
 */
public class CipherSettings {

    /**
     * Protocol id offered in the hello request for the AES handshake.
     */
    public static final Integer CIPHER_ID = Alpha.VERSION;

    private static final int ITERATIONS = 1000;
    private static final int PASSWORD_BYTES = 32;

    /**
     * Whether this device's crypto provider has the key derivation and the AES/CBC cipher that
     * AesCipher uses.
     */
    public static boolean isAvailable() {
        try {
            SecretKeyFactory.getInstance("PBKDF2withHmacSHA256");
            Cipher.getInstance("AES/CBC/PKCS5Padding");
            return true;
        } catch (GeneralSecurityException exc) {
            return false;
        }
    }

    /**
     * A new key config with a fresh random password, sent to the server and used for the local
     * cipher alike.
     */
    public static PasswordKeyConfig forAes(boolean preferAes256) {
        byte[] password = new byte[PASSWORD_BYTES];
        new SecureRandom().nextBytes(password);

        PasswordKeyConfig config = new PasswordKeyConfig();
        config.setPassword(Base64.encodeToString(password, Base64.NO_WRAP));
        config.setKeyDerivationAlgorithm(Alpha.AKeyDerivation.PBKDF2_HMAC_SHA256);
        config.setIterationCount(ITERATIONS);
        config.setCipherAlgorithm(preferAes256
                ? Alpha.ACipher.AES_256_CBC_PKCS5 : Alpha.ACipher.AES_128_CBC_PKCS5);
        return config;
    }
}
