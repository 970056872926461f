package com.dratelio.io;

import java.io.CharConversionException;

/**
 * Converter for single-byte character sets. Bytes and chars below firstVariantChar map to each
 * other unchanged; byte values from firstVariantChar up map to the chars of xlationMap, in order.
 * A char with no byte becomes '?', and a byte with no char becomes U+FFFD; both set badMapping.
 */
public abstract class Converter8BIT extends CharacterEncoding
{
    /**
     * The first byte value that does not map to the char of the same value.
     */
    protected int firstVariantChar;

    /**
     * The chars of byte values firstVariantChar, firstVariantChar + 1, ... up to 0xff.
     */
    protected String xlationMap;

    protected Converter8BIT()
    {
    }

    public boolean canConvert(final char in1)
    {
        return(in1 < firstVariantChar || xlationMap.indexOf(in1) >= 0);
    }

    private byte toByte(final char ch)
    {
        if (ch < firstVariantChar)
            return((byte) ch);
        int i = xlationMap.indexOf(ch);
        if (i < 0)
        {
            badMapping = true;
            return((byte) '?');
        }
        return((byte) (firstVariantChar + i));
    }

    private char toChar(final byte b)
    {
        int v = b & 0xff;
        if (v < firstVariantChar)
            return((char) v);
        v -= firstVariantChar;
        if (v >= xlationMap.length())
        {
            badMapping = true;
            return('\uFFFD');
        }
        return(xlationMap.charAt(v));
    }

    public byte[] charToByte(final char in1[], final int in2, final int in3)
    {
        byte out[] = new byte[in3];
        charStreamConvert(in1, in2, out, 0, in3);
        return(out);
    }

    public char[] byteToChar(final byte in1[], final int in2, final int in3)
    {
        char out[] = new char[in3];
        byteStreamConvert(in1, in2, out, 0, in3);
        return(out);
    }

    /**
     * One char per byte, so nothing is ever held.
     */
    public int byteStreamConvert(
            final byte in1[], final int in2, final char out1[], final int out2, final int len)
    {
        for (int i = 0; i < len; ++i)
            out1[out2 + i] = toChar(in1[in2 + i]);
        return(len);
    }

    public int byteStreamFlush(final char out[], final int offset)
    {
        return(0);
    }

    public int byteStreamMaxWrite(final int in1)
    {
        return(in1);
    }

    public void byteStreamClose()
    {
    }

    public int charStreamConvert(
            final char in1[], final int in2, final byte out[], final int out2, final int len)
    {
        for (int i = 0; i < len; ++i)
            out[out2 + i] = toByte(in1[in2 + i]);
        return(len);
    }

    public int charStreamFlush(final byte out[], final int offset, final boolean in3)
    {
        return(0);
    }

    public int charStreamMaxWrite(final int in1)
    {
        return(in1);
    }

    public void charStreamClose()
    {
    }
}
