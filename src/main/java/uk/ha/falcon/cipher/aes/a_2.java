package uk.ha.falcon.cipher.aes;

import java.io.IOException;

import org.spongycastle.asn1.o_2;
import org.spongycastle.asn1.r_2;

public class a_2 {

    public static r_2 a(byte[] cert_der) throws IOException
    {
        r_2 derObject =  r_2.b(cert_der);
        return r_2.b(((o_2)derObject).c());
    }

}
