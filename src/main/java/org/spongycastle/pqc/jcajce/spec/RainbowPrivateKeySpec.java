/*
 * Holds the parts of a Rainbow private key as a KeySpec: the invA1, b1, invA2, b2 and vi arrays
 * and the Layer array. Nothing is checked or copied, so a caller that changes an array afterwards
 * changes this spec too.
 */
package org.spongycastle.pqc.jcajce.spec;

import java.security.spec.KeySpec;

public class RainbowPrivateKeySpec
    implements KeySpec
{

    private short[][] invA1;

    private int[] vi;

    private short[] b1;

    private short[][] invA2;

    private short[] b2;

    private org.spongycastle.pqc.crypto.rainbow.Layer[] layers;

    /**
     * Arguments come in the order invA1, b1, invA2, b2, vi, layers, which differs from the order
     * of the fields.
     */
    public RainbowPrivateKeySpec(short[][] invA1, short[] b1, short[][] invA2, short[] b2, int[] vi, org.spongycastle.pqc.crypto.rainbow.Layer[] layers)
    {
        this.invA1 = invA1;
        this.b1 = b1;
        this.invA2 = invA2;
        this.b2 = b2;
        this.vi = vi;
        this.layers = layers;
    }

    public short[] getB1()
    {
        return b1;
    }

    public short[][] getInvA1()
    {
        return invA1;
    }

    public short[] getB2()
    {
        return b2;
    }

    public short[][] getInvA2()
    {
        return invA2;
    }

    public org.spongycastle.pqc.crypto.rainbow.Layer[] getLayers()
    {
        return layers;
    }

    public int[] getVi()
    {
        return vi;
    }
}
