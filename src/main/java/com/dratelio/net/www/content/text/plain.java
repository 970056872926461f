/*
 * Returns the connection's input stream as the content, or, if opening it throws an IOException, a
 * String made of a fixed message plus the exception text.
 */
package com.dratelio.net.www.content.text;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

public class plain extends ContentHandler
{
    public Object getContent( URLConnection urlc )
         throws IOException
     {
         try {
             return( urlc.getInputStream() );
         }
         catch ( IOException exception ) {
             return
                 ( new StringBuffer () )
                 .append( "Error reading plain text document:\n" )
                 .append( exception.toString() )
                 .toString();
         }
    }
}
