/*
 * Holds outgoing request headers as key and value pairs in the inherited table and writes them as
 * "Key: Value" lines, each ending in CRLF.
 */
package com.dratelio.net.www.protocol.http;

import com.dratelio.net.www.URLHeaders;

import java.io.IOException;
import java.io.OutputStream;

final class HttpURLProperties extends URLHeaders {
    /**
     * Colon and space between a key and its value.
     */
    private static final byte[] KEY_VALUE = {0x3a, 0x20};

    public HttpURLProperties(int size) { 
	super(size); 
    }

    /**
     * Narrows each char to one byte through buffers sized by the caller.
     */
    private void writeAscii(OutputStream out, String str, char[] charBuf, byte[] outBuf)
        throws IOException
    {
        int len = str.length();
        str.getChars(0, len, charBuf, 0);
        for (int i = 0; i < len; i++) 
	    outBuf[i] = (byte)charBuf[i];
        out.write(outBuf, 0, len);
    }

    void writeTo(OutputStream out) throws IOException {
        // Pairs sit at even and odd slots, so items pairs span items*2 entries; this pass sizes
        // the shared buffers to the longest key or value.
        int maxSize = 0, totalSize = items << 1;
	String[] a = table;
        for (int index=0; index < totalSize; index += 2) {
	    if (a[index] != null) {
		int size;
	
		size = a[index].length();
		if (size > maxSize) 
		    maxSize = size;
		if (a[index+1] != null) {
		    size = a[index+1].length();
		    if (size > maxSize) 
			maxSize = size;
		}
	    }
	}
	char[] charBuf = new char[maxSize];
	byte[] outBuf = new byte[maxSize];
        // Null keys are skipped, and a null value writes the key alone before CRLF.
        for (int index=0; index < totalSize; index += 2) 
	    if (a[index] != null) {
		writeAscii(out, a[index], charBuf, outBuf);
		if (a[index+1] != null) {
		    out.write(KEY_VALUE);
		    writeAscii(out, a[index+1], charBuf, outBuf);
		}
		out.write(HttpURLConnection.NEW_LINE);
	    }
    }
}
