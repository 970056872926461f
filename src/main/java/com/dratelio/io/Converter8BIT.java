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

    public boolean canConvert(final char ch)
    {
        return(ch < firstVariantChar || xlationMap.indexOf(ch) >= 0);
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

    public byte[] charToByte(final char in[], final int offset, final int len)
    {
        byte out[] = new byte[len];
        charStreamConvert(in, offset, out, 0, len);
        return(out);
    }

    public char[] byteToChar(final byte in[], final int offset, final int len)
    {
        char out[] = new char[len];
        byteStreamConvert(in, offset, out, 0, len);
        return(out);
    }

    /**
     * One char per byte, so nothing is ever held.
     */
    public int byteStreamConvert(
            final byte in[], final int inOffset, final char out[], final int outOffset, final int len)
    {
        for (int i = 0; i < len; ++i)
            out[outOffset + i] = toChar(in[inOffset + i]);
        return(len);
    }

    public int byteStreamFlush(final char out[], final int offset)
    {
        return(0);
    }

    public int byteStreamMaxWrite(final int chars)
    {
        return(chars);
    }

    public void byteStreamClose()
    {
    }

    public int charStreamConvert(
            final char in[], final int inOffset, final byte out[], final int outOffset, final int len)
    {
        for (int i = 0; i < len; ++i)
            out[outOffset + i] = toByte(in[inOffset + i]);
        return(len);
    }

    public int charStreamFlush(final byte out[], final int offset, final boolean endPacket)
    {
        return(0);
    }

    public int charStreamMaxWrite(final int bytes)
    {
        return(bytes);
    }

    public void charStreamClose()
    {
    }
}
