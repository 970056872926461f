/*
 * Supplies the little-endian loops for Converter16SIMPLE, with no byte order mark. len counts
 * chars, so each loop touches 2*len bytes, and the low byte comes first.
 */
package com.dratelio.io;

public class CE_UnicodeLittleUnmarked extends Converter16SIMPLE
{
    protected void byteToChar(
            final byte in[], int pos1, final char out[], int pos2, final int len)
    {

        for (int i = 0; i < len; ++i)
        {
            int lo = in[pos1++] & 0xff;
            int hi = in[pos1++];
            out[pos2++] = (char)((hi << 8) | lo);
        }
    }

    protected void charToByte(
            final char in[], int pos1, final byte out[], int pos2, final int len)
    {

        for (int i = 0; i < len; ++i)
        {
            char ch = in[pos1++];
            out[pos2++] = (byte) ch;
            out[pos2++] = (byte) (ch >> 8);
        }
    }
}
