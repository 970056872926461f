package com.dratelio.net.www.protocol.http;

import java.util.Hashtable;

/**
 * A parsed authentication challenge, e.g. <code>Basic realm="files", charset=x</code>: the scheme,
 * then name=value parameters (quoted or not, separated by commas). Names compare without regard
 * to case.
 */
final class Credentials {
    private String scheme;
    private Hashtable values = new Hashtable();

    Credentials(String challenge) {
	int len = challenge.length();
	int i = skip(challenge, 0);
	int start = i;
	while (i < len && challenge.charAt(i) > ' ') 
	    i++;
	scheme = challenge.substring(start, i);
	while ((i = skip(challenge, i)) < len) {
	    start = i;
	    while (i < len && "=, \t".indexOf(challenge.charAt(i)) < 0) 
		i++;
	    String name = challenge.substring(start, i).toLowerCase();
	    if (i >= len || challenge.charAt(i) != '=') 
		continue;
	    StringBuffer value = new StringBuffer();
	    if (++i < len && challenge.charAt(i) == '"') {
		// A backslash takes the next char as it is.
		while (++i < len && challenge.charAt(i) != '"') {
		    if (challenge.charAt(i) == '\\' && i + 1 < len) 
			i++;
		    value.append(challenge.charAt(i));
		}
		i++;
	    } else {
		while (i < len && challenge.charAt(i) != ',') 
		    value.append(challenge.charAt(i++));
	    }
	    values.put(name, value.toString().trim());
	}
    }

    private static int skip(String s, int i) {
	while (i < s.length() && (s.charAt(i) <= ' ' || s.charAt(i) == ',')) 
	    i++;
	return i;
    }

    String getScheme() {
	return scheme;
    }

    String getValue(String name) {
	return (String) values.get(name.toLowerCase());
    }
}
