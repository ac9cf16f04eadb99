package org.spongycastle.pqc.jcajce.provider.a;

import org.spongycastle.asn1.f_2;
import org.spongycastle.asn1.y.ah;

public class a_2
{
    public static byte[] a(org.spongycastle.asn1.y.a_2 algId, f_2 keyData)
    {
        try
        {
            return a(new ah(algId, keyData));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static byte[] a(ah keyInfo)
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
