/*
 * Plain JUnit checks of small ASN.1 and key helpers. KeyUtil wraps an algorithm identifier and a
 * key into SubjectPublicKeyInfo bytes that parse back to the same algorithm.
 * X509ExtensionUtil.fromExtensionValue unwraps an octet string to the primitive inside it. The
 * Rainbow key specs hand back the arrays they were given.
 */
package org.spongycastle.pqc.jcajce;

import org.junit.Test;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.pqc.crypto.rainbow.Layer;
import org.spongycastle.pqc.jcajce.provider.util.KeyUtil;
import org.spongycastle.pqc.jcajce.spec.RainbowPrivateKeySpec;
import org.spongycastle.pqc.jcajce.spec.RainbowPublicKeySpec;

import java.security.SecureRandom;

import uk.ha.falcon.cipher.aes.X509ExtensionUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class SpongyHelpersTest {

    @Test
    public void helpersEncodeAndHoldKeyParts() throws Exception {
        // Only the identifier's round trip through the encoded bytes is checked, not its meaning.
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.6.1.4.1.8301.3.1.3.5.3.2"));
        byte[] encoded = KeyUtil.getEncodedSubjectPublicKeyInfo(algorithm, new DERUTF8String("key"));
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(encoded);
        assertEquals(algorithm, info.getAlgorithm());

        ASN1Primitive inner = new DERUTF8String("inner");
        // DEROctetString wraps the encoded UTF8String, and fromExtensionValue must return a
        // primitive equal to it.
        assertEquals(inner, X509ExtensionUtil.fromExtensionValue(new DEROctetString(inner).getEncoded()));

        // A single layer is enough to check that the spec keeps the array it was given.
        Layer[] layers = {new Layer((byte) 2, (byte) 4, new SecureRandom())};
        short[] b1 = {1, 2};
        short[][] invA1 = {{3}};
        RainbowPrivateKeySpec spec = new RainbowPrivateKeySpec(
                invA1, b1, new short[][]{{4}}, new short[]{5}, new int[]{0, 1}, layers);
        // The layers and invA1 arrays come back as the very same objects, while b1 is checked by
        // content only.
        assertSame(layers, spec.getLayers());
        assertArrayEquals(b1, spec.getB1());
        assertSame(invA1, spec.getInvA1());
        // getDocLength returns the first constructor argument, 2.
        assertEquals(2, new RainbowPublicKeySpec(2, invA1, invA1, b1).getDocLength());
    }
}
