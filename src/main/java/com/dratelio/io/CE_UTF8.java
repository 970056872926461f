/*
 * Converts between Java chars and UTF-8 bytes of one, two or three bytes, through one-shot array
 * methods and stream methods that keep state between calls. Decoding runs through xlatToUnicode,
 * which copies ASCII runs quickly and calls findNextUtfChar to find each next well-formed
 * sequence. A run of bad bytes becomes a single '?', and a trailing incomplete sequence is either
 * replaced or, in stream mode, copied into partialUtf so that byteStreamConvert can finish it from
 * the next chunk. Because this decode state lives in the instance, one instance serves one byte
 * stream at a time, ended by byteStreamFlush or byteStreamClose. Encoding keeps no state.
 */
package com.dratelio.io;

import java.io.CharConversionException;

/**
 * An encoding implementation class for UTF8 character encoding.
 */
public class CE_UTF8 extends CharacterEncoding
{
    /**
     * Every char has an encoding of at most three bytes here, so no char is refused.
     */
    public boolean canConvert(final char ch)
    {
        return(true);
    }

    /**
     * The sizing pass counts one byte per char, adds one for chars 0x80 to 0x7FF and two for 0x800
     * and up. For example, "aé€" gives 3+1+2 = 6, so the fill call writes exactly that many bytes.
     */
    public byte[] charToByte(final char in[], final int offset, final int len)
    {
        int size = len;
        for (int i = 0; i < len; ++i)
        {
            char ch = in[offset + i];
            if (ch >= 0x80)
              {
                if (ch < 0x800)
                    ++size;
                else
                    size += 2;
              }
        }
        byte out[] = new byte[size];
        charToByte(in, offset, out, 0, len);
        return(out);
    }

    /**
     * The first pass, with out null, only counts chars so the array can be sized exactly. Because
     * keepPartial is false, both passes start with isCorrupt cleared and arrive at the same count,
     * and a truncated tail becomes '?'.
     */
    public final char[] byteToChar(final byte in[], final int offset, final int len)
    {
        // just do the translation twice
        char out[] = new char[xlatToUnicode(in, offset, null, 0, len, false)];
        xlatToUnicode(in, offset, out, 0, len, false);
        return(out);
    }

    /**
     * For example, if a chunk ends with E2 82 (the start of €), those bytes are held. The next
     * chunk AC 41 first completes E2 82 AC into '€', then the main pass adds 'A', so the call
     * returns 2. Output is fully written before a corrupt sequence causes the exception.
     */
    public final int byteStreamConvert(
            final byte in[], int inOffset, final char out[], int outOffset, int len)
    throws CharConversionException
    {

        wasCorrupt = false;
        int total = 0;

        if (partialLen > 0)
        {
            // there may be leftover bytes from the start of a character
            int size = partialSize;
            int pos = partialLen;
            final byte buf[] = partialUtf;
            int skip = 0;

            while ((skip < len) && (pos < size))
                buf[pos++] = in[inOffset + skip++];
            partialLen = pos;

            // The chunk was absorbed entirely but still does not finish the held sequence, so no
            // chars are produced yet.
            if (pos < size)
                return 0;

            total = xlatToUnicode(buf, 0, out, outOffset, size, true);
            // Bytes of buf from nextOffset on were not used, so skip is lowered and the main pass
            // rereads them from in.
            if (nextOffset >= 0)
                skip -= pos - nextOffset;

            outOffset += total;
            inOffset += skip;
            len -= skip;
        }


        total += xlatToUnicode(in, inOffset, out, outOffset, len, true);

        if (nextOffset >= 0)
        {
            // nextSize is negative for a cut-off sequence and holds its full length, so this
            // restores 2 or 3. partialLen counts the bytes from nextOffset to the end of the
            // chunk.
            partialSize = -nextSize;
            partialLen = inOffset + len - nextOffset;
            byte buf[] = partialUtf;
            if (buf == null)
            {
                // Three bytes is the longest sequence this class decodes.
                buf = new byte[3];
                partialUtf = buf;
            }
            for (int i = 0; i < partialLen; ++i)
                buf[i] = in[nextOffset + i];
        }
        else
            partialLen = 0;

        if (wasCorrupt)
            throw new CharConversionException();

        return(total);
    }

    public final int byteStreamFlush(final char out[], int offset)
    throws CharConversionException
    {

        // Held bytes at end of stream are an error unless a '?' already stands for the current bad
        // run. State is cleared before the throw so the instance can start a new stream.
        boolean corruption = (partialLen > 0 && !isCorrupt);
        partialLen = 0;
        partialUtf = null;
        isCorrupt = false;

        if (corruption)
        {
            badMapping = true;
            throw new CharConversionException();
        }
        return 0;
    }

    public final int byteStreamMaxWrite(final int chars)
    {
        return(chars);
    }

    public final void byteStreamClose()
    {
        partialLen = 0;
        partialUtf = null;
        isCorrupt = false;
    }

    //----------------------------------------------------------------
    //----------------------------------------------------------------

    public final int charStreamConvert(
            final char in[], final int inOffset, final byte out[], final int outOffset, final int len)
    throws CharConversionException
    {

        // Each char is encoded on its own, so nothing carries between calls. out needs room for up
        // to three bytes per char, which is why the flush below returns 0.
        return charToByte(in, inOffset, out, outOffset, len);
    }

    public final int charStreamFlush(final byte out[], final int offset, final boolean endPacket)
    throws CharConversionException
    {

        return 0;
    }

    public final int charStreamMaxWrite(final int bytes)
    {
        // This is the number of chars guaranteed to fit, at up to three bytes each. For example,
        // 10 bytes fit 3 chars.
        return(bytes / 3);
    }

    public final void charStreamClose()
    {
        /* do nothing! */
    }

    /**
     * Set true when a malformed UTF8 sequence was encountered.
     */
    private boolean wasCorrupt = false;

    /**
     * Surrogates are written as separate three-byte sequences and never rejected, so there is
     * nothing to disable.
     */
    final public void disableSurrogatePairExceptions()
    {
    }

    /**
     * partialUtf holds up to three bytes of a sequence begun in an earlier chunk, partialLen
     * counts how many are held, and partialSize is the full length needed.
     */
    private byte[] partialUtf = null;
    private int partialLen = 0;
    private int partialSize;
    /**
     * findNextUtfChar sets these, and byteStreamConvert reads them after xlatToUnicode. nextOffset
     * -1 means nothing is left over, and a negative nextSize marks a sequence cut off by the end
     * of the buffer.
     */
    private int nextOffset;
    private int nextSize;

    /**
     * Scans forward for the first byte that starts a well-formed sequence: a byte below 0x80,
     * 110xxxxx plus one continuation byte, or 1110xxxx plus two. Any other byte is skipped one at
     * a time. For example, 80 41 skips 80 and reports 41 with size 1, while a lone C3 at the end
     * reports size -2.
     */
    private void findNextUtfChar(final byte buf[], int pos, int left)
    {
        while (left > 0)
        {
            int ch = buf[pos];
            if ((ch & 0xe0) == 0xc0)
            {
                nextOffset = pos;
                nextSize = 2;
                if (left < 2)
                {
                    nextSize = -2;
                    return;
                }
                ch = buf[pos+1];
                if ((ch & 0xc0) == 0x80)
                    return;
            }
            else if ((ch & 0xf0) == 0xe0)
            {
                nextOffset = pos;
                nextSize = 3;
                if (left < 2)
                {
                    nextSize = -3;
                    return;
                }
                ch = buf[pos+1];
                if ((ch & 0xc0) == 0x80)
                {
                    if (left < 3)
                    {
                        nextSize = -3;
                        return;
                    }
                    ch = buf[pos+2];
                    if ((ch & 0xc0) == 0x80)
                        return;
                }
            }
            else if ((ch & 0x80) == 0)
            {
                nextOffset = pos;
                nextSize = 1;
                return;
            }
            --left;
            ++pos;
        }
        // This is reached when no lead byte remains, for example when the buffer holds only
        // continuation bytes.
        nextOffset = -1;
    }

    /**
     * Outputs a bad encoding ? to the output buffer (if available), and then
     * sets the badMapping boolean to true.  Also sets the isCorrupt boolean to true.
     */
    private int outputBadEncoding(final char out[], final int offset, final int total)
    {

        // In the counting pass (out null), nothing is written and badMapping is untouched.
        // isCorrupt still changes, so the count matches the later fill. Only the first byte of a
        // bad run adds one to total.
        if (out != null)
        {
            if (!isCorrupt)
                out[offset + total] = '?';
            badMapping = true;
            wasCorrupt = true;
        }
        if (!isCorrupt)
        {
            isCorrupt = true;
            return(total+1);
        }
        return(total);
    }

    /**
     * Set while a run of bad bytes is being replaced, so that only one
     * substitution character is output for it.
     */
    private boolean isCorrupt = false;

    /**
     * With out null this only counts chars. With keepPartial a truncated final sequence is left
     * uncounted for the caller to hold; otherwise it becomes '?'. isCorrupt carries over between
     * stream calls, so a bad run split across calls still yields one '?'.
     */
    private int xlatToUnicode(final byte in[], int inPos, final char out[], int outPos, int len,
            final boolean keepPartial)
    {

        int total = 0;
        boolean wantChars = (out != null);

        if (!keepPartial)
            isCorrupt = false;

        for (;;)
        {
            int initial = total;

            // quick check for 7-bit characters
            if (wantChars)
            {
                for (;len > 0; --len)
                {
                    int ch = in[inPos];
                    if ((ch & 0x80) != 0)
                        break;
                    out[outPos + total] = (char) ch;
                    ++total;
                    ++inPos;
                }
            }
            else
            {
                for (;len > 0; --len)
                {
                    int utf8 = in[inPos] & 0xff;
                    if ((utf8 & 0x80) != 0)
                        break;
                    ++inPos;
                    ++total;
                }
            }

            // check for end
            if (initial != total)
                isCorrupt = false;
            // This is the normal exit; nextOffset is set to -1 below, so stream callers hold
            // nothing back.
            if (len == 0)
                break;

            findNextUtfChar(in, inPos, len);
            // The whole rest of the buffer is bad, so one '?' covers it and nextOffset stays -1.
            if (nextOffset < 0)
            {
                // no valid character in the rest of the buffer
                return outputBadEncoding(out, outPos, total);
            }

            // For example, 80 80 41 puts nextOffset two bytes ahead. One '?' is output, the two
            // bytes are skipped, and 41 then decodes.
            if (nextOffset > inPos)
            {
                // only output 1 error substitution char for consecutive errors
                total = outputBadEncoding(out, outPos, total);
                // The '?' just counted also covers the cut-off tail, which a stream caller still
                // holds through nextOffset.
                if (nextSize < 0)
                    // last character partial so return now
                    return(total);

                // skip characters we couldn't translate
                len -= nextOffset - inPos;
                inPos = nextOffset;
            }
            else
            {
                if (nextSize < 0)
                {
                    // last character partial
                    // when keeping partial data the bytes are carried over to the next call
                    if (!keepPartial)
                        total = outputBadEncoding(out, outPos, total);
                    return(total);
                }
            }

            // output utf character
            if (wantChars)
            {
                int ch;
                // For example, C3 A9 gives (0x03<<6)|0x29 = 0xE9 'é', and E2 82 AC gives
                // 0x2000|0x80|0x2C = 0x20AC '€'.
                if (nextSize == 2)
                {
                    ch = ((in[inPos] & 0x1f) << 6)
                    | (in[inPos+1] & 0x3f);
                }
                else if (nextSize == 3)
                {
                    ch = ((in[inPos] & 0x0f) << 12)
                    | ((in[inPos+1] & 0x3f) << 6)
                    | (in[inPos+2] & 0x3f);
                }
                else
                    ch = in[inPos];
                out[outPos + total] = (char) ch;
            }
            len -= nextSize;
            inPos += nextSize;
            ++total;
            // A decoded char ends any bad run, so the next bad byte gets its own '?'.
            isCorrupt = false;  // clear corrupt status
        }

        nextOffset = -1;
        return(total);
    }

    //----------------------------------------------------------------
    //----------------------------------------------------------------

    /**
     * Proper conversion from chars to bytes of a UTF8 string.
     */
    private int charToByte(
            final char[] in, int inPos, final byte [] out, int outPos, final int len)
    {
        // Encodes as 110 plus the top 5 bits and 10 plus the low 6 below 0x800, or three bytes
        // above that. For example, 0xE9 gives C3 A9. The method returns the number of bytes
        // written, and the caller must size out to fit.
        int end = outPos;
        for (int i = 0; i < len; ++i)
        {
            char ch = in[inPos + i];
            if (ch < 0x80)
                out[end++] = (byte) ch;
            else if (ch < 0x800)
            {
                out[end++] = (byte) (0xc0 | ((ch >> 6) & 0x1f));
                out[end++] = (byte) (0x80 | (ch & 0x3f));
            }
            else
            {
                out[end++] = (byte) (0xe0 | ((ch >> 12) & 0xf));
                out[end++] = (byte) (0x80 | ((ch >> 6) & 0x3f));
                out[end++] = (byte) (0x80 | (ch & 0x3f));
            }
        }
        return(end - outPos);
    }
}
