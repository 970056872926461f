package com.dratelio.io;

import java.io.CharConversionException;

/**
 * The base of the character encoding converters. Each converter turns chars into bytes (the char
 * stream side, used by OutputStreamWriter) and bytes into chars (the byte stream side, used by
 * InputStreamReader), either a whole array at a time or as a stream whose partial sequences are
 * held between calls. A converter keeps stream state, so each writer or reader has its own.
 */
public abstract class CharacterEncoding
{
    /**
     * Set when a char or byte could not be mapped and a substitute was output instead.
     */
    protected boolean badMapping = false;

    protected CharacterEncoding()
    {
    }

    /**
     * Returns true if the char has a mapping in this encoding.
     */
    public abstract boolean canConvert(char ch);

    /**
     * Returns the bytes of len chars of in from offset.
     */
    public abstract byte[] charToByte(char in[], int offset, int len);

    /**
     * Returns the chars of len bytes of in from offset. A sequence cut off at the end is
     * substituted, since nothing is held between calls.
     */
    public abstract char[] byteToChar(byte in[], int offset, int len);

    /**
     * Starts a char stream and returns the number of bytes put at out[offset] for its start. Most
     * encodings have no such bytes.
     */
    public int charStreamOpen(byte out[], int offset)
    {
        return 0;
    }

    /**
     * Converts len chars of in from inOffset into out from outOffset and returns the number of
     * bytes written. out must have room for the bytes of len chars, see charStreamMaxWrite.
     */
    public abstract int charStreamConvert(char in[], int inOffset, byte out[], int outOffset,
            int len) throws CharConversionException;

    /**
     * Writes any bytes still held to out from offset and returns their number. endPacket is true
     * when the stream is being closed.
     */
    public abstract int charStreamFlush(byte out[], int offset, boolean endPacket)
    throws CharConversionException;

    /**
     * Returns the number of chars whose bytes always fit into the given number of bytes.
     */
    public abstract int charStreamMaxWrite(int bytes);

    /**
     * Ends the char stream and drops what it holds.
     */
    public abstract void charStreamClose();

    /**
     * Converts len bytes of in from inOffset into out from outOffset and returns the number of
     * chars written. Bytes of a sequence cut off at the end are held for the next call.
     */
    public abstract int byteStreamConvert(byte in[], int inOffset, char out[], int outOffset,
            int len) throws CharConversionException;

    /**
     * Ends the byte stream: bytes still held are substituted at out[offset] or reported. Returns
     * the number of chars written.
     */
    public abstract int byteStreamFlush(char out[], int offset) throws CharConversionException;

    /**
     * Returns the number of bytes whose chars always fit into the given number of chars.
     */
    public abstract int byteStreamMaxWrite(int chars);

    /**
     * Ends the byte stream and drops what it holds.
     */
    public abstract void byteStreamClose();

    /**
     * The encoding's name: the name of its class without the "CE_" prefix, such as "UTF8".
     */
    public String toString()
    {
        String name = getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        return(name.startsWith("CE_") ? name.substring(3) : name);
    }
}
