/*
 * DER-encodes a SubjectPublicKeyInfo, either one given directly or one built from an algorithm
 * identifier and key data. The first overload feeds the second, and any exception in building or
 * encoding comes back as null instead of being thrown.
 */
package org.spongycastle.pqc.jcajce.provider.util;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

public class KeyUtil
{
    public static byte[] getEncodedSubjectPublicKeyInfo(AlgorithmIdentifier algId, ASN1Encodable keyData)
    {
        try
        {
            return getEncodedSubjectPublicKeyInfo(new SubjectPublicKeyInfo(algId, keyData));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static byte[] getEncodedSubjectPublicKeyInfo(SubjectPublicKeyInfo keyInfo)
    {
        try
        {
            return keyInfo.getEncoded("DER");
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
