/*
 * Encrypts and decrypts packet payloads with AES in CBC mode with PKCS5 padding, under a key
 * derived once from a passphrase and salt with PBKDF2. The constructor builds one encrypting and
 * one decrypting Cipher with the same key and IV. Each Cipher is kept for the object's lifetime.
 * Because doFinal returns a Cipher to its initialised state, each call handles one whole payload
 * on its own. ProtocolCipher adds or strips the key-id prefix around these calls.
 */
package uk.ha.falcon.cipher.aes;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.ha.falcon.cipher.ProtocolCipher;
import uk.ha.falcon.slave.handshake.alpha.Alpha.ACipher;
import uk.ha.falcon.slave.handshake.alpha.Alpha.AKeyDerivation;

public class AesCipher extends ProtocolCipher {
    private static final String KDF_PBKDF2_SHA1 = "PBKDF2withHmacSHA1";
    private static final String KDF_PBKDF2_SHA256 = "PBKDF2withHmacSHA256";
    private static final String ALGORITHM = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The Cipher objects are initialised once and reused; calls to doFinal() are synchronized on them.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private byte[] key;

    /**
     * Any ACipher other than AES_128_CBC_PKCS5 gets a 256-bit key, and any AKeyDerivation other
     * than PBKDF2_HMAC_SHA1 selects HMAC-SHA256. The iteration count and salt go straight into the
     * PBE spec.
     */
    public AesCipher(final Mode mode, final byte[] keyId, byte[] salt, String passphrase, AKeyDerivation kdf, int iterations, ACipher cipher) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        super(mode, keyId);
        int keySize = cipher == ACipher.AES_128_CBC_PKCS5 ? 128 : 256;
        PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(), salt, iterations, keySize);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(kdf == AKeyDerivation.PBKDF2_HMAC_SHA1 ? KDF_PBKDF2_SHA1 : KDF_PBKDF2_SHA256);
        key = secretKeyFactory.generateSecret(keySpec).getEncoded();
        // The derived key is 16 bytes for a 128-bit key size or 32 bytes for 256.
        log.debug("generated key: {} bytes", key.length);

        // define the initialization vector
        byte[] iv = Arrays.copyOf(new byte[]{}, 16);

        // prepare the cipher for initialisation
        encryptCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        // Both ciphers share the key and IV, so data encrypted here decrypts with an AesCipher
        // built from the same passphrase, salt, KDF, iterations and cipher choice.
        encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM),
                new IvParameterSpec(iv));
        decryptCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM),
                new IvParameterSpec(iv));
    }

    /**
     * AES always has a 16-byte block, whatever the key size.
     */
    @Override
    public Integer getOverhead() {
        // PKCS5 padding adds up to one block
        return encryptCipher.getBlockSize();
    }

    @Override
    protected byte[] decrypt(byte[] data, int offset, int length) {
        byte[] result;
        // A Cipher holds state between calls and is not thread-safe, so concurrent packets have to
        // take turns on the shared instance.
        synchronized (decryptCipher) {
            try {
                result = decryptCipher.doFinal(data, offset, length);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                // On wrong length or bad padding the null result makes ProtocolCipher.decode
                // return null instead of throwing.
                log.warn("cannot decrypt", e);
                result = null;
            }
        }
        return result;
    }

    @Override
    protected byte[] encrypt(byte[] data, int offset, int length) {
        byte[] result;
        synchronized (encryptCipher) {
            try {
                result = encryptCipher.doFinal(data, offset, length);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                // The null result makes ProtocolCipher.encode return null.
                log.warn("cannot encrypt", e);
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns the derived key array itself, so changes made by a caller show up in this object.
     */
    public byte[] getKey() {
        return key;
    }
}
