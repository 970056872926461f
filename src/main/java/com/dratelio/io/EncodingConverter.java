package com.dratelio.io;

import java.io.UnsupportedEncodingException;

/**
 * Finds the converter for an encoding name: the name is resolved through Aliases (a name with no
 * alias is taken as the canonical name itself), and the converter is the class CE_ followed by
 * the canonical name in this package. Each call returns a new converter.
 */
public final class EncodingConverter
{
    private EncodingConverter()
    {
    }

    /**
     * The converter for the platform's encoding, named by the file.encoding property, or UTF8 if
     * that name has no converter.
     */
    public static CharacterEncoding forDefault()
    {
        String name = System.getProperty("file.encoding");
        if (name != null)
        {
            try
            {
                return(forName(name));
            }
            catch (UnsupportedEncodingException e)
            {
            }
        }
        return(new CE_UTF8());
    }

    /**
     * @exception UnsupportedEncodingException if no converter has the name.
     */
    public static CharacterEncoding forName(final String name) throws UnsupportedEncodingException
    {
        String canonical = Aliases.lookup(name);
        if (canonical == null)
            canonical = name;
        try
        {
            Class c = Class.forName("com.dratelio.io.CE_" + canonical);
            return((CharacterEncoding) c.getDeclaredConstructor().newInstance());
        }
        catch (ReflectiveOperationException | LinkageError | ClassCastException e)
        {
            throw new UnsupportedEncodingException(name);
        }
    }
}
