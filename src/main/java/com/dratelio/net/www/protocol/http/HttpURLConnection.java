/*
 * Implements an HTTP/1.0 URL connection that builds request headers, sends them through an
 * HttpClient and gathers the reply headers into a response table. getInputStream drives the
 * exchange: connect creates the client, sendRequests writes the request line, headers and any
 * buffered body, and readResponses fills the response table. The loop then retries with proxy or
 * server credentials, follows redirects, or returns the body stream. Request properties can only
 * be set before connect, and POST or PUT bodies are buffered by getOutputStream until the input
 * stream is first requested. A failure is stored and rethrown by later getInputStream calls, while
 * the header getters start the exchange lazily and ignore its IOException.
 */
package com.dratelio.net.www.protocol.http;

import com.dratelio.net.www.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.util.Date;

import sun.security.action.GetBooleanAction;
import sun.security.action.GetPropertyAction;

public final class HttpURLConnection extends java.net.HttpURLConnection {
    /**
     * Bounds the getInputStream loop, where redirects and credential retries share one counter,
     * and is also the initial size of both header tables.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * CRLF written after each header line and again to end the header block.
     */
    static final byte[] NEW_LINE = { 0x0d, 0x0a };
    /**
     * Follows the path, so the request line reads like "GET /index.html HTTP/1.0" plus CRLF.
     */
    private static final String HTTP_VERSION = " HTTP/1.0\r\n";
    private static final String ACCEPT_STRING = 
        "text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2";
    private static final String USER_AGENT;
    /**
     * Read as Boolean.getBoolean, so an unset property gives false and followRedirect turns a
     * redirected POST into a GET.
     */
    private static final boolean STRICT_POST_REDIRECT;

    static {
	// Set the user agent property
        String version = (String)AccessController.doPrivileged(
	    new GetPropertyAction(
		"com.jeode.evm.version",""));
	// The http.agent property overrides the default agent, which is built from a version property
	// read with privileges; if that property is unset, the default ends in a bare slash.
	USER_AGENT = (String)
            AccessController.doPrivileged(
 	    new GetPropertyAction(
		"http.agent", "Jeode/"+version));

        // Preserve POST on redirects
        STRICT_POST_REDIRECT = ((Boolean)AccessController.doPrivileged(
            new GetBooleanAction(
                "http.strictPostRedirect"))).booleanValue();
    }

    /**
     * Reset by every sendRequests from startRequest; when true, headers and body go to the client
     * as calls and readResponses takes headers from the client instead of parsing the stream.
     */
    private boolean useHighLevel = false;
    
    /**
     * Makes sendRequests fill the default headers only once, so retries and redirects reuse them;
     * followRedirect clears it when a POST becomes a GET so the defaults are rebuilt.
     */
    private boolean stdRequests = false;
    /**
     * Makes redirects be followed even when following is turned off, but each target must match
     * the current URL, and a missing Location throws SecurityException.
     */
    private boolean secureRedirects = false;
    /**
     * Once set, getInputStream returns it at once and getOutputStream refuses.
     */
    private InputStream ipStream;
    /** The failure of this connection's request, thrown by later getInputStream calls. */
    private Exception failure;
    /**
     * Its presence adds Content-Type and Content-Length and puts the body after the headers; it is
     * dropped once a final response is returned.
     */
    private ByteArrayOutputStream postData;
    
    /**
     * Shared by every connection; consulted only when no cached credentials exist for a challenged
     * realm.
     */
    private static HttpAuthenticator defaultAuth;
    private HttpURLProperties requests;
    /**
     * Cleared before each request and read by the header getters and by the redirect and
     * authentication code.
     */
    private HttpURLResponses responses;
    /**
     * Null until connect and after disconnect; replaced on each retry and redirect.
     */
    private HttpClient connection;
    /**
     * connect reads its proxy host and port, so it must not be null.
     */
    private Handler handler;

    public HttpURLConnection(URL url) {
	this(url, null, -1);
    }

    public HttpURLConnection(URL url, Handler handler) {
	super(url);
	requests = new HttpURLProperties(MAX_REDIRECTS);
	responses = new HttpURLResponses(MAX_REDIRECTS);
	this.handler = handler;
    }

    public HttpURLConnection(URL url, String proxyHost, int proxyPort) {
	this(url, new Handler(proxyHost, proxyPort));
    }

    private void addHost(boolean addHeader) {
	String hostname = url.getHost();
	int port = url.getPort();
	if (port != -1 && port != 80) 
	    hostname += (":" + port);
	requests.set("Host", hostname, addHeader);
    }

    /**
     * Ports compare as written, so an implicit port (-1) and an explicit 80 count as different and
     * throw.
     */
    private void checkSecureRedirect(URL url) {
        URL myURL = this.url;
        if (!myURL.getProtocol().equals(url.getProtocol()) ||
            myURL.getPort() != url.getPort() ||
            !sameHost(myURL.getHost(), url.getHost()))
            throw new SecurityException();
    }

    /**
     * Only creates the client, and no bytes are sent until sendRequests; while connected, calls do
     * nothing.
     */
    public synchronized void connect() throws IOException {
	if (connected) 
	    return;
	connection = 
	    new HttpClient(url, handler.proxyHost, handler.proxyPort);
	connected = true;
    }

    /**
     * Detaches the client before closing it so no later call reuses it, and resets the response
     * code so it is read afresh.
     */
    public void disconnect() {
	HttpClient client = connection;
	connection = null;
	try {
	    if (client != null) 
		client.closeServer();
	} catch (IOException e) {
	    /* empty */
	} finally {
	    connected = false;
	    responseCode = -1;
	}
    }

    private boolean followRedirect() throws IOException {
	if (!getFollowRedirects() && !secureRedirects) 
	    return false;
	int rc = getResponseCode();
	if (rc < HTTP_MULT_CHOICE || rc > HTTP_USE_PROXY || rc == HTTP_NOT_MODIFIED) 
	    return false;
	String location = responses.getValue("Location");
	if (location == null) 
	    if (secureRedirects) 
		throw new SecurityException();
	    else 
		return false;
	// Closes the old exchange and empties the response table before the new target is set up.
	disconnect();
	responses.clear();
	if (rc == HTTP_USE_PROXY) {
	    URL proxy = new URL(location);
            if (secureRedirects) 
                checkSecureRedirect(proxy);
	    // Marking it connected makes the loop's next connect call keep this proxy client.
	    connection = 
		new HttpClient(url, proxy.getHost(), proxy.getPort());
	    connected = true;
	    return true;
	}
	// Location may be relative, so it is resolved against the current URL.
	URL redirect = new URL(url, location);
        if (secureRedirects)
            checkSecureRedirect(redirect);
	// Credentials belong to the server they were meant for, its host and port.
	boolean otherServer = url.getPort() != redirect.getPort() ||
	    !sameHost(url.getHost(), redirect.getHost());
	url = redirect;
	// startsWith also admits https; any other protocol ends header handling, and getInputStream
	// then opens the new URL itself.
	if (!url.getProtocol().startsWith("http")) 
	    return true;
        // Switching to GET drops every request property, including caller-set ones; otherwise Host
        // is rewritten for the new URL and credentials are dropped when the server changes.
        if (("POST".equals(method)) && (!STRICT_POST_REDIRECT)) {
	    requests.clear();
	    stdRequests = false;
            method = "GET";
	    // With the body gone, the rebuilt defaults carry no Content-Type or Content-Length.
	    postData = null;
	}
	else {
	    if (otherServer) {
		requests.remove("Authorization");
		requests.remove("Proxy-Authorization");
	    }
	    addHost(true);
	}
	return true;
    }

    /**
     * Each header getter runs the exchange if needed and ignores its IOException, so after a
     * failure it returns what the response table still holds, possibly null.
     */
    public String getHeaderField(int i) {
	try {
	    getInputStream(); 
	} catch (IOException e) { /* empty */ }
	return responses.getValue(i);
    }

    public String getHeaderField(String key) {
	try {
	    getInputStream(); 
	} catch (IOException e) { /* empty */ }
	return responses.getValue(key);
    }

    /**
     * A header line without a colon, such as the status line, is stored under a null key.
     */
    public String getHeaderFieldKey(int i) {
	try {
	    getInputStream(); 
	} catch (IOException e) { /* empty */ }
	return responses.getKey(i);
    }

    /**
     * Answers a 407: tries the cached entry for the proxy host, port and realm, and otherwise the
     * default authenticator wrapped as basic authentication. It returns null when there is no
     * proxy or challenge, or when setHeaders rejects the challenge, which ends the retry loop. The
     * nested getHeaderField returns at once because ipStream is already set.
     */
    private AuthenticationInfo getHttpProxyAuthentication() {
	AuthenticationInfo ai = null;
	String authString = getHeaderField("Proxy-authenticate");
        String proxy = connection.getProxyHostUsed();
	int port = connection.getProxyPortUsed();
	if (proxy != null && authString != null) {
	    Credentials creds = new Credentials(authString);
	    String scheme = creds.getScheme();
	    String realm = creds.getValue("realm");
            ai = AuthenticationInfo.getProxyAuth(proxy, port, realm);
	    if (ai == null && defaultAuth != null &&
                defaultAuth.schemeSupported(scheme))
            {
                try {
                    // The authenticator gets a URL naming the proxy itself with path "/"; if that
                    // URL is malformed, this step is skipped.
                    URL u = new URL("http", proxy, port, "/");
                    String a = defaultAuth.authString(u, scheme, realm);
                    if (a != null) {
                        ai = new BasicAuthentication(true, proxy, port,
                                                     realm, a);
                    }
                } catch (MalformedURLException ex) {
                }
            }
	    if (ai != null && !ai.setHeaders(this, creds))
		ai = null;
	}
	return ai;
    }

    /**
     * Each pass connects, sends and reads. A 401 or 407 that yields new credentials disconnects
     * and runs again, after evicting the previous attempt from the cache. Credentials are cached
     * only after a 200 or 3xx. HEAD and TRACE get an empty stream.
     */
    public synchronized InputStream getInputStream() throws IOException {
	// A stored failure is rethrown before anything is sent again.
	if (!doInput) 
	    throw new ProtocolException();
	if (failure instanceof RuntimeException) 
	    throw (RuntimeException) failure;
	if (failure != null) 
	    throw (IOException) failure;
	if (ipStream != null) 
	    return ipStream;
	AuthenticationInfo pauth = null, serverauth = null;
	try {
	    int redirects = 0;
	    do {
		connect();
		responses.clear();
                try {
                    sendRequests();
                    ipStream = readResponses();
                } catch (IOException e) {
                    // Interrupted reads, timeouts among them, are not retried; other I/O errors
                    // get exactly one reconnect with the same headers.
                    if (e instanceof InterruptedIOException) {
                        throw e;
                    } else {
                        //try 1 more time to read the ip
                        responseCode = -1;
                        responses.clear();
                        connection.reconnect();
                        sendRequests();
                        ipStream = readResponses();
                    }
                }
		int rc = getResponseCode();
		if (rc == HttpURLConnection.HTTP_PROXY_AUTH) {
		    if (pauth != null) 
			pauth.removeFromCache();
		    pauth = getHttpProxyAuthentication();
		    if (pauth != null) {
			disconnect();
			// Credential retries count toward MAX_REDIRECTS, so repeated challenges cannot loop
			// without end.
			redirects++;
			continue;
		    }
		}
		if (rc == HttpURLConnection.HTTP_UNAUTHORIZED) {
		    if (serverauth != null) 
			serverauth.removeFromCache();
		    serverauth = getServerAuthentication();
		    if (serverauth != null) {
			disconnect();
			redirects++;
			continue;
		    }
		}
		if (rc == HttpURLConnection.HTTP_OK ||
		    (rc >= HTTP_MULT_CHOICE && rc <= HTTP_USE_PROXY)) {
		    if (pauth != null) 
			pauth.addToCache();
		    if (serverauth != null) 
			serverauth.addToCache();
		}
		if (!followRedirect()) {
		    if ("HEAD".equals(this.method) || "TRACE".equals(this.method) ) {
			disconnect(); 
			ipStream = new InputStream() {
			    public int read() { return -1; }
			    public int available() { return 0; }
			};
			postData = null;
			return ipStream;
		    }
		    String file = url.getFile();
		    // For example, a 404 for /a.gif throws, while a 404 for /a.html returns the error
		    // body.
		    if (getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST &&
			file != null && 
			!(file.endsWith(".html") || 
			  file.endsWith(".htm") || 
			  file.endsWith("/") || 
			  file.endsWith(".txt")) ) 
			throw new IOException("file not found: "+file);
		    postData = null;
		    return ipStream;
		}
		// followRedirect moved url to another protocol, which the generic URL machinery opens.
		if (!url.getProtocol().startsWith("http")) {
		    ipStream = url.openStream();
		    return ipStream;
		}
		// Six 302 replies in a row push the count to 6 and end in ProtocolException.
		redirects++;
	    } while (redirects <= MAX_REDIRECTS);
	    throw new ProtocolException();
	} catch(RuntimeException e1) {
	    // Any failure closes the connection and is kept, so later calls throw it again instead of
	    // sending the request again or handing out the closed stream; the failed response's code
	    // and headers stay readable.
	    failure = e1;
	    disconnect();
	    throw e1;
	} catch (IOException e2) {
	    failure = e2;
	    disconnect();
	    throw e2;
	}
    }

    /**
     * Turns a GET into a POST, allows PUT, and rejects other methods or a call after the response
     * was read. Later calls return the same buffer, which is sent only when getInputStream runs,
     * with its size as Content-Length. Any error disconnects.
     */
    public synchronized OutputStream getOutputStream() throws IOException {
	try {
	    if (!doOutput) 
		throw new ProtocolException();
	    if ("GET".equals(method)) 
		method = "POST";
	    else if (!"POST".equals(method) && !"PUT".equals(method))
		throw new ProtocolException();
	    if (ipStream != null) 
		throw new ProtocolException();
	    connect();
	    if (postData == null) 
		postData = new ByteArrayOutputStream();
	    return postData;
	} catch (RuntimeException e1) {
	    disconnect();
	    throw e1;
	} catch (IOException e2) {
	    disconnect();
	    throw e2;
	}
    }

    public String getRequestProperty(String key) {
	return requests.getValue(key);
    }

    /**
     * Same lookup as for the proxy, but keyed by this URL and realm for a 401 WWW-Authenticate
     * challenge.
     */
    private AuthenticationInfo getServerAuthentication() {
	String authString;
	AuthenticationInfo ai = null;
	if ( (authString = getHeaderField("WWW-Authenticate")) != null) {
	    Credentials creds = new Credentials(authString);
	    String scheme = creds.getScheme();
	    String realm = creds.getValue("realm");
	    ai = AuthenticationInfo.getServerAuth(url, realm);
	    if (ai == null && defaultAuth != null &&
                defaultAuth.schemeSupported(scheme)) {
		String a = defaultAuth.authString(url, scheme, realm); 
		if (a != null)
		    ai = new BasicAuthentication(false, url, realm, a);
	    }
	    if (ai != null && !ai.setHeaders(this, creds)) 
		ai = null;
	}
        return ai;
    }

    /**
     * The low-level path peeks at seven bytes and resets, so nothing is consumed. A reply starting
     * "HTTP/1." is parsed as headers. Seven other bytes mean a body without headers, typed
     * unknown/unknown. Fewer bytes before end of stream throw SocketException, which
     * getInputStream retries once. The high-level path takes header lines from the client.
     */
    private InputStream readResponses() throws IOException {
	InputStream ip = connection.getInputStream();

        if(!useHighLevel){
            byte [] b = new byte[7];
            int c, idx = 0;
            ip.mark(7);
            // read may return fewer bytes than asked, so it loops until seven bytes or end of
            // stream.
            while (idx < 7 && (c = ip.read(b, idx, 7 - idx)) >= 0) 
                idx += c;
            ip.reset();
            if (b[0] =='H' && b[1]=='T' && b[2]=='T' && 
                b[3] == 'P' && b[4] =='/' && b[5]=='1' && b[6]=='.') 
                responses.parse(ip); 
            else if (idx == 7) 
                responses.add("Content-Type", "unknown/unknown");
            else 
                throw new SocketException();
        return ip;
        }
        else{
            String[] responseField = connection.getResponseHeaders();
            if(responseField != null){
                for (int i = 0; i < responseField.length; i++) {
                    String item = responseField[i];
                    String key = null, value;
                    // "Content-Type: text/html" gives that key and "text/html"; only the value is
                    // trimmed.
                    int colonIndex = item.indexOf(':');
                    if (colonIndex == -1) 
                        value = item.trim();
                    else {
                        key = item.substring(0, colonIndex);
                        value = item.substring(colonIndex + 1).trim();
                    }
                    responses.add(key, value);
                }
            }

            /* no response headers available */
            else{
                responses.add("Content-Type", "unknown/unknown");
            }
            return ip;
        }
    }

    /**
     * Hosts count as equal when both are null, when they match ignoring case, or when they resolve
     * to the same address; lookup or permission failures count as different.
     */
    private boolean sameHost(String host1, String host2) {
	if (host1 == null) 
	    return host2 == null;
	else if (host2 == null) 
	    return false;
	else if (host1.equalsIgnoreCase(host2))
	    return true;
	try {
	    return InetAddress.getByName(host1).equals
		(InetAddress.getByName(host2));
	} catch (UnknownHostException uhe) {
	    return false;
	} catch (SecurityException se) {
	    return false;
	}
    }

    /**
     * On the first call for a request, fills User-Agent, Host, Accept, cached preemptive proxy and
     * server credentials, If-Modified-Since, and the body's type and length. It then either hands
     * everything to the client or writes the request line, headers, a blank line and the body to
     * the socket.
     */
    private void sendRequests() throws IOException {
	if (!stdRequests) {
	    requests.set("User-Agent", USER_AGENT, false);
	    addHost(false);
	    requests.set("Accept", ACCEPT_STRING, false);
	    if (connection.usingProxy()) {
		AuthenticationInfo proxyAuth = AuthenticationInfo.getProxyAuth(
                    connection.getProxyHostUsed(), 
		    connection.getProxyPortUsed());
		if (proxyAuth != null && proxyAuth.supportsPreemptiveAuthorization()) {
		    requests.set(proxyAuth.getHeaderName(), proxyAuth.getHeaderValue(), false);
		}
	    }
	    // Zero means no conditional request; otherwise the millisecond time becomes a GMT date
	    // string.
	    long ifmod = super.getIfModifiedSince();
	    if (ifmod != 0) {
		Date date = new Date(ifmod);
		requests.set("If-Modified-Since", date.toGMTString(), false);
	    }
	    AuthenticationInfo serverAuth = AuthenticationInfo.getServerAuth(url);
	    if (serverAuth != null && serverAuth.supportsPreemptiveAuthorization()) {
		requests.set(serverAuth.getHeaderName(), serverAuth.getHeaderValue(), false);
	    }
	    if (postData != null) {
                requests.set("Content-Type", "application/x-www-form-urlencoded", false);
                requests.set("Content-Length", Integer.toString(postData.size()), true);
            }
	    stdRequests = true;
	}

        useHighLevel = connection.startRequest(method);

        if(useHighLevel){
	    // Walks the request table by index until the first null key.
	    for (int i = 0; true; i++) {
                String key = requests.getKey(i);
                if(key == null) break;
                connection.addHeader(key, requests.getValue(i));
            }
            if (postData != null)
                connection.endRequest(postData.toByteArray());
            else
                connection.endRequest(null);
            return;
        }

	OutputStream outStream = connection.getOutputStream();
	StringBuffer reqStrBuff = new StringBuffer( method );
        reqStrBuff.append(' ');
	reqStrBuff.append(connection.getURLFile());
	reqStrBuff.append(HTTP_VERSION);
	String str = reqStrBuff.toString();
	
	int l = str.length();
	byte[] b = new byte[l];
	// Each char is narrowed to its low byte.
	str.getBytes(0, l, b, 0);
	outStream.write(b, 0, l);

	requests.writeTo(outStream);
	outStream.write(NEW_LINE);

	if (postData != null) 
	    postData.writeTo(outStream);
        outStream.flush();
    }

    /**
     * Lets authentication objects put their header into this connection's requests.
     */
    void setAuthenticationProperty(String key, String value) {
	requests.set(key, value, false);
    }

    public static void setDefaultAuthenticator(HttpAuthenticator a) {
	defaultAuth = a;
    }

    /**
     * Rejected once connected. A set-cookie key, matched ignoring case, is added as an extra entry
     * so several can coexist; other keys go through set.
     */
    public synchronized void setRequestProperty(String key, String value) {
	if (connected) 
	    throw new java.lang.IllegalAccessError();
	if (key.equalsIgnoreCase("set-cookie")) 
	    requests.add(key, value);
	else 
	    requests.set(key, value, true);
    }

    /**
     * Takes effect only for redirects handled after the call.
     */
    public void setSecureRedirects() {
        secureRedirects = true;
    }

    /**
     * False before connect and after disconnect, when no client is held.
     */
    public boolean usingProxy() {
        HttpClient client = connection;
        return (client != null ? client.usingProxy() : false);
    }
}
