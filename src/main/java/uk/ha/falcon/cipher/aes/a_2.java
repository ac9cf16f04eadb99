package uk.ha.falcon.cipher.aes;

import java.io.IOException;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;

public class a_2 {

    public static ASN1Primitive a(byte[] cert_der) throws IOException
    {
        ASN1Primitive derObject =  ASN1Primitive.fromByteArray(cert_der);
        return ASN1Primitive.fromByteArray(((ASN1OctetString)derObject).getOctets());
    }

}
