/*
 * Provides array and stream plumbing for two-byte encodings, while subclasses supply the
 * byte-order loops over whole pairs. One-shot decoding replaces an odd trailing byte with U+FFFD.
 * Stream decoding instead holds that byte in partialChar and pairs it with the first byte of the
 * next chunk, emitting U+FFFD only if byteStreamFlush still finds it held. Encoding keeps no
 * state, so the char-side flush and close do nothing.
 */
package com.dratelio.io;

import java.io.CharConversionException;

/**
 * This class implements converters for simple (non-surrogate pair) 16BIT encodings.
 */
public abstract class Converter16SIMPLE extends CharacterEncoding
{

  /**
   * len counts chars here, so each call reads or writes 2*len bytes.
   */
  protected abstract void byteToChar(final byte in[], int pos1, final char out[], int pos2, final int len);
  protected abstract void charToByte(final char in[], int pos1, final byte out[], int pos2, final int len);

  public final byte[] charToByte(final char[] in, final int pos1, final int len)
  {
    byte out[] = new byte[2 * len];
    charToByte(in, pos1, out, 0, len);
    return(out);
  }

  public final char[] byteToChar(final byte in[], int pos1, final int len)
  {
    // For example, len 5 gives n 4 and three chars: two decoded and a final U+FFFD.
    final int n = len & ~1; // only handle an even number of elements
    final char out[] = new char[(len + 1) / 2]; // alloc one extra for one trailing byte
    byteToChar(in, pos1, out, 0, n / 2);
    if (n < len)
    {
        // substitute the trailing odd byte
        badMapping = true; 
        out[out.length - 1] = '\uFFFD';
    }
    return(out);
  }

  public final int byteStreamConvert(
    final byte in[], int pos1, final char out[], int pos2, int len)
    throws CharConversionException
  {

    int total = 0;
    // For example, with byte A held and a chunk B C D, the pair A B becomes one char and C D
    // another, so the call returns 2.
    if (partialLen > 0 && len > 0)
    {
        partialChar[1] = in[pos1++];
        byteToChar(partialChar, 0, out, pos2++, 1);

        ++total;
        --len;
        partialLen = 0;
    }

    int n = len & ~1; // only handle an even number of elements
    n /= 2;
    byteToChar(in, pos1, out, pos2, n);
    total += n;

    // pos1 and len already account for the byte paired above, so pos1+len-1 is the chunk's last
    // byte.
    if (len > 2*n)
    {
        if (partialChar == null)
            partialChar = new byte[2];
        partialLen = 1;
        partialChar[0] = in[pos1 + len - 1];
    }

    return(total);
  }

  public final int byteStreamFlush(final char[] out, final int offset)
    throws CharConversionException
  {

    int subs = 0;
    // Writes at most one char, so out needs room for one at offset.
    if (partialLen > 0)
    {
        ++subs;
        badMapping = true;
        out[offset] = '\uFFFD';
    }

    partialLen = 0;
    partialChar = null;
    return(subs);
  }

  public final int byteStreamMaxWrite(final int chars)
  {
    return(chars * 2);
  }

  public final void byteStreamClose()
  {
    partialLen = 0;
    partialChar = null;
  }

  //----------------------------------------------------------------
  //----------------------------------------------------------------

  public boolean canConvert(final char ch)
  {
    // Every char is one 16-bit unit, so any char converts.
    return(true);
  }

  public final int charStreamConvert(
    final char in[], final int pos1, final byte out[], final int pos2, final int len)
    throws CharConversionException
  {

    charToByte(in, pos1, out, pos2, len);
    return(len * 2);
  }

  public final int charStreamFlush(final byte[] out, final int offset, final boolean endpacket)
    throws CharConversionException
  {

    return(0);
  }

  /**
   * The division truncates, so 7 bytes fit 3 chars.
   */
  public final int charStreamMaxWrite(final int bytes)
  {
     return(bytes / 2);
  }

  public void charStreamClose()
  {
  }

  //----------------------------------------------------------------
  //----------------------------------------------------------------

  /**
   * Held over partial data character
   */
  private byte[] partialChar = null;

  /**
   * Length of held over partial data character
   */
  private int partialLen = 0;

  protected Converter16SIMPLE()
  {
  }

  /**
   * Surrogate halves pass through as ordinary 16-bit units, so there is nothing to disable.
   */
  final public void disableSurrogatePairExceptions()
  {
  }
}
