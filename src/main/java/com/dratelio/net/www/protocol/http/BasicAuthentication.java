/*
 * Builds the Basic credential once at construction and hands it over unchanged on every call; it
 * reports itself as preemptive, so a cached entry can be sent before any challenge, and setHeaders
 * never declines one.
 */
package com.dratelio.net.www.protocol.http;

import java.net.URL;
import java.util.Base64;

/**
 * Basic authentication: the "user:password" string the authenticator gave, Base64-encoded, sent
 * in Authorization (or Proxy-Authorization) with every request to that server.
 */
final class BasicAuthentication extends AuthenticationInfo {
    private final boolean isProxy;
    private final String auth;

    BasicAuthentication(boolean isProxy, String host, int port, String realm, String auth) {
	super(isProxy ? PROXY : SERVER, host, port, realm);
	this.isProxy = isProxy;
	// Encoded once here, so "a:b" is stored as "Basic YTpi" and reused for every request.
	this.auth = "Basic " + Base64.getEncoder().encodeToString(auth.getBytes());
    }

    BasicAuthentication(boolean isProxy, URL url, String realm, String auth) {
	this(isProxy, url.getHost(), url.getPort(), realm, auth);
    }

    boolean supportsPreemptiveAuthorization() {
	return true;
    }

    String getHeaderName() {
	return isProxy ? "Proxy-Authorization" : "Authorization";
    }

    String getHeaderValue() {
	return auth;
    }

    /**
     * The challenge is not consulted.
     */
    boolean setHeaders(HttpURLConnection conn, Credentials creds) {
	conn.setAuthenticationProperty(getHeaderName(), getHeaderValue());
	return true;
    }
}
