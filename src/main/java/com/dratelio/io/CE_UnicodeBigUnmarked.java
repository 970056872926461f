/*
 * Supplies the big-endian loops for Converter16SIMPLE, with no byte order mark. len counts chars,
 * so each loop touches 2*len bytes, and the high byte comes first.
 */
package com.dratelio.io;

public class CE_UnicodeBigUnmarked extends Converter16SIMPLE
{
    protected void byteToChar(
            final byte in[], int pos1, final char out[], int pos2, final int len)
    {

        for (int i = 0; i < len; ++i)
        {
            int hi = in[pos1++];
            int lo = in[pos1++] & 0xff;
            out[pos2++] = (char)((hi << 8) | lo);
        }
    }

    protected void charToByte(
            final char in[], int pos1, final byte out[], int pos2, final int len)
    {

        for (int i = 0; i < len; ++i)
        {
            char ch = in[pos1++];
            out[pos2++] = (byte) (ch >> 8);
            out[pos2++] = (byte) ch;
        }
    }
}
