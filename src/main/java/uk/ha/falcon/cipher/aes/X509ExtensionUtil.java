/*
 * Parses an extension value in two passes: the outer bytes must decode to an OCTET STRING, or the
 * cast throws, and its contents are then parsed and returned.
 */
package uk.ha.falcon.cipher.aes;

import java.io.IOException;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;

public class X509ExtensionUtil {

    public static ASN1Primitive fromExtensionValue(byte[] encodedValue) throws IOException
    {
        ASN1Primitive derObject =  ASN1Primitive.fromByteArray(encodedValue);
        return ASN1Primitive.fromByteArray(((ASN1OctetString)derObject).getOctets());
    }

}
