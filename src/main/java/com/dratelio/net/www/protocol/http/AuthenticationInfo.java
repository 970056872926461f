package com.dratelio.net.www.protocol.http;

import java.net.URL;
import java.util.Hashtable;

/**
 * Credentials for one server or proxy and realm, and the cache that keeps those that worked. A
 * cached entry is found by its realm (answering a challenge) and, without a realm, by its host
 * and port alone (sent before any challenge).
 */
abstract class AuthenticationInfo {
    static final char SERVER = 's';
    static final char PROXY = 'p';

    private static Hashtable cache = new Hashtable();

    private final char type;
    private final String host;
    private final int port;
    private final String realm;

    AuthenticationInfo(char type, String host, int port, String realm) {
	this.type = type;
	this.host = host.toLowerCase();
	this.port = port;
	this.realm = realm;
    }

    private static String key(char type, String host, int port, String realm) {
	String key = type + ":" + host.toLowerCase() + ":" + port;
	return (realm == null) ? key : key + ":" + realm;
    }

    static AuthenticationInfo getServerAuth(URL url) {
	return getServerAuth(url, null);
    }

    static AuthenticationInfo getServerAuth(URL url, String realm) {
	return (AuthenticationInfo) cache.get(key(SERVER, url.getHost(), url.getPort(), realm));
    }

    static AuthenticationInfo getProxyAuth(String host, int port) {
	return getProxyAuth(host, port, null);
    }

    static AuthenticationInfo getProxyAuth(String host, int port, String realm) {
	return (AuthenticationInfo) cache.get(key(PROXY, host, port, realm));
    }

    void addToCache() {
	cache.put(key(type, host, port, realm), this);
	cache.put(key(type, host, port, null), this);
    }

    void removeFromCache() {
	cache.remove(key(type, host, port, realm));
	if (cache.get(key(type, host, port, null)) == this) 
	    cache.remove(key(type, host, port, null));
    }

    abstract boolean supportsPreemptiveAuthorization();

    abstract String getHeaderName();

    abstract String getHeaderValue();

    /**
     * Puts the credentials for the challenge into the connection's request; false if they can't
     * answer it.
     */
    abstract boolean setHeaders(HttpURLConnection conn, Credentials creds);
}
