package com.dratelio.net.www.protocol.http;

import com.dratelio.net.www.URLHeaders;

import java.io.IOException;
import java.io.InputStream;

final class HttpURLResponses extends URLHeaders {
    HttpURLResponses(int size) { 
	super(size); 
    }

    /**
     * Reads header lines until a blank line or end of stream; the stream must support mark and
     * reset.
     */
    void parse(InputStream ip) throws IOException {
	int index = 0;
	boolean search = true;
	String key = null;
	String value = null;
	char[] buffer = new char[30];

	while (true) {
	    int c = ip.read();
	    switch (c) {
	    case '\r':
		{
		    // swallow the '\n' of a CRLF pair
		    ip.mark(1);
		    int next = ip.read();
		    if (next != '\n' && next != -1)
			ip.reset();
		}
		// fall through
	    case '\n':
		// peek at the first character of the next line
		ip.mark(1);
		c = ip.read();
		// fall through
	    case -1:
		if (key == null && index == 0) {
		    /* no more headers */
		    if (c != -1)
			ip.reset();
		    return;
		}
		if (c != ' ' && c != '\t') {
		    if (c != -1)
			ip.reset();
		    if (index > 0) {
			while (index > 0 && buffer[index-1] == ' ') 
			    index--;
			value = new String(buffer, 0, index);
		    }
		    // A key with no value is stored with "", and a line without a colon under a null key.
		    super.add(key, value != null ? value : "");
		    value = key = null;
		    search = true;
		    index = 0;
		    continue;
		}
		// a leading blank continues the previous line
		// fall through
	    case '\t':
		c = ' ';
		// fall through
	    case ' ':
		search = false;
		// Blanks before any value char are skipped; inner runs of blanks stay in the value.
		if (index <= 0) 
		    continue;
		break;
	    case ':':
		// Only the first colon splits the line; later ones belong to the value.
		if (search) {
		    search = false;
		    if (index > 0) {
			key = new String(buffer, 0, index);
			index = 0;
			continue;
		    }
		}
		break;
	    default:
		break;
	    }
	    if (index >= buffer.length) {
		// Doubles when full: 30, 60, 120 chars.
		char[] tmp = new char[index << 1];
		System.arraycopy(buffer, 0, tmp, 0, index);
		buffer = tmp;
	    }
	    buffer[index++] = (char)c;
	}
    }
}
