/*
 * Gson data holder pairing a password with the settings for deriving and using a key from it: the
 * derivation algorithm, its iteration count and the cipher, each behind a plain setter and getter.
 */
package uk.ha.falcon.slave.handshake.alpha;

import com.google.gson.annotations.SerializedName;

public class PasswordKeyConfig {
    @SerializedName("password")
    private String                 password;
    /**
     * By Gson's default, enum fields travel by constant name, e.g. "PBKDF2_HMAC_SHA256", and a
     * name that matches no constant reads back as null.
     */
    @SerializedName("keyDerivationAlgorithm")
    private Alpha.AKeyDerivation   keyDerivationAlgorithm;
    /**
     * A primitive int, so a missing key leaves it at 0; nothing here checks its range.
     */
    @SerializedName("iterationCount")
    private int                    iterationCount;
    @SerializedName("cipherAlgorithm")
    private Alpha.ACipher          cipherAlgorithm;

    public void setIterationCount(int iterationCount) {
        this.iterationCount = iterationCount;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCipherAlgorithm(Alpha.ACipher cipherAlgorithm) {
        this.cipherAlgorithm = cipherAlgorithm;
    }

    public void setKeyDerivationAlgorithm(Alpha.AKeyDerivation keyDerivationAlgorithm) {
        this.keyDerivationAlgorithm = keyDerivationAlgorithm;
    }

    public String getPassword() {
        return password;
    }

    public Alpha.AKeyDerivation getKeyDerivationAlgorithm() {
        return keyDerivationAlgorithm;
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public Alpha.ACipher getCipherAlgorithm() {
        return cipherAlgorithm;
    }
}
