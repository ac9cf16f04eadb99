/*
 * Holds a Rainbow public key as a KeySpec: docLength and the coeffQuadratic, coeffSingular and
 * coeffScalar arrays. The constructor stores each array as given, and each getter returns that
 * same array, with no checks or copies.
 */
package org.spongycastle.pqc.jcajce.spec;

import java.security.spec.KeySpec;

public class RainbowPublicKeySpec
    implements KeySpec
{

    private int docLength;

    private short[][] coeffQuadratic;

    private short[][] coeffSingular;

    private short[] coeffScalar;

    public RainbowPublicKeySpec(int docLength, short[][] coeffQuadratic, short[][] coeffSingular, short[] coeffScalar)
    {
        this.docLength = docLength;
        this.coeffQuadratic = coeffQuadratic;
        this.coeffSingular = coeffSingular;
        this.coeffScalar = coeffScalar;
    }

    public int getDocLength()
    {
        return docLength;
    }

    public short[][] getCoeffQuadratic()
    {
        return coeffQuadratic;
    }

    public short[][] getCoeffSingular()
    {
        return coeffSingular;
    }

    public short[] getCoeffScalar()
    {
        return coeffScalar;
    }
}
