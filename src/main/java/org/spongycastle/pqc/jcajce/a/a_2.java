package org.spongycastle.pqc.jcajce.a;

import java.security.spec.KeySpec;

public class a_2
    implements KeySpec
{

    private short[][] a;

    private int[] e;

    private short[] b;

    private short[][] c;

    private short[] d;

    private org.spongycastle.pqc.crypto.rainbow.Layer[] f;

    public a_2(short[][] matrixA, short[] vectorB, short[][] matrixC, short[] vectorD, int[] permutation, org.spongycastle.pqc.crypto.rainbow.Layer[] parts)
    {
        this.a = matrixA;
        this.b = vectorB;
        this.c = matrixC;
        this.d = vectorD;
        this.e = permutation;
        this.f = parts;
    }

    public short[] a()
    {
        return b;
    }

    public short[][] b()
    {
        return a;
    }

    public short[] c()
    {
        return d;
    }

    public short[][] d()
    {
        return c;
    }

    public org.spongycastle.pqc.crypto.rainbow.Layer[] e()
    {
        return f;
    }

    public int[] f()
    {
        return e;
    }
}
