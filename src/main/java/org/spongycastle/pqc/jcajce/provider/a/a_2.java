package org.spongycastle.pqc.jcajce.provider.a;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

public class a_2
{
    public static byte[] a(AlgorithmIdentifier algId, ASN1Encodable keyData)
    {
        try
        {
            return a(new SubjectPublicKeyInfo(algId, keyData));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static byte[] a(SubjectPublicKeyInfo keyInfo)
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
