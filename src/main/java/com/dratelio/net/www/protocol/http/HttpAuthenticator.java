/*
 * Supplies an authorization string for a URL, auth scheme and realm, once the scheme is supported.
 */
package com.dratelio.net.www.protocol.http;

import java.net.URL;

public interface HttpAuthenticator {
    boolean schemeSupported(String scheme);
    String authString(URL url, String scheme, String realm);
}
