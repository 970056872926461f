package com.dratelio.io;

/**
 * Converter for single-byte character sets, optimized for ISO8859-1.
 * Trivially handles all characters from 0 to 0xff.
 **/
public class CE_ISO8859_1 extends Converter8BIT
{
    /**
     * One past 0xff, so the whole byte range from 0 to 0xff maps directly.
     */
    public CE_ISO8859_1()
    {
        super.firstVariantChar = 256;
        super.xlationMap = "";
    }
}
