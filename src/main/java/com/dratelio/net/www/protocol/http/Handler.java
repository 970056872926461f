package com.dratelio.net.www.protocol.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The http: stream handler; found by URL through the java.protocol.handler.pkgs property. A null
 * proxy host leaves the choice of proxy to the system properties.
 */
public class Handler extends URLStreamHandler {
    String proxyHost;
    int proxyPort;

    public Handler() {
	this(null, -1);
    }

    public Handler(String proxyHost, int proxyPort) {
	this.proxyHost = proxyHost;
	this.proxyPort = proxyPort;
    }

    protected URLConnection openConnection(URL u) throws IOException {
	return new HttpURLConnection(u, this);
    }
}
