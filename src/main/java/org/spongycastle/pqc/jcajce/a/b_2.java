package org.spongycastle.pqc.jcajce.a;

import java.security.spec.KeySpec;

public class b_2
    implements KeySpec
{

    private int d;

    private short[][] a;

    private short[][] b;

    private short[] c;

    public b_2(int dimension, short[][] matrixA, short[][] matrixB, short[] vectorC)
    {
        this.d = dimension;
        this.a = matrixA;
        this.b = matrixB;
        this.c = vectorC;
    }

    public int a()
    {
        return d;
    }

    public short[][] b()
    {
        return a;
    }

    public short[][] c()
    {
        return b;
    }

    public short[] d()
    {
        return c;
    }
}
