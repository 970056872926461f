/*
 * Opens an HTTP or HTTPS connection for a URL, preferring native handles and falling back to a
 * plain socket, either direct or through a proxy. The constructor picks the target address and
 * port, checks permissions and connects. Requests on the native path follow the order
 * startRequest, addHeader, endRequest, then getResponseHeaders and getInputStream. The integer
 * fields connectHandle and httpRequest hold native handles, with zero meaning none. Proxy settings
 * come from an explicit argument or from system properties, and a shared list of wildcard patterns
 * excludes hosts from the proxy.
 */
package com.dratelio.net.www.http;

import com.dratelio.net.NetworkClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.StringTokenizer;
import java.util.Vector;

public final class HttpClient
    extends NetworkClient
{
    /**
     * Default ports used when the URL, the caller or a proxy property gives none.
     */
    private static int HTTP_PORT = 80;
    private static int HTTPS_PORT = 443;

    /**
     * Resolved IP address text when lookup succeeds, otherwise the name from the URL.
     */
    private String host = null;
    private int port;

    private URL url;
    private boolean isSecure
        = false;
    private String proxyHost
        = null;
    private int proxyPort;

    /**
     * Native connection handle; zero means the socket path or no connection.
     */
    private int connectHandle
        = 0;

    /**
     * Native request handle; zero means no open request.
     */
    private int httpRequest
        = 0;

    public
    HttpClient( URL url )
        throws IOException
    {
        this( url, null, -1 );
    }

    public
    HttpClient( URL url,
                String proxyHost,
                int proxyPort )
        throws IOException
    {
        this.url = url;

        String u_host = url.getHost();
        try {
            // The resolved address feeds the permission check, the direct socket and the second
            // argument to dontProxy.
            InetAddress a = InetAddress.getByName(u_host);
            this.host = a.getHostAddress();
        }
        catch ( UnknownHostException e ) {
            this.host = u_host;
        }

        // The match is exact and case-sensitive, so only the literal protocol "https" selects the
        // secure defaults.
        this.isSecure =
            0 == "https".compareTo
                ( url.getProtocol() );

        int portInUse = url.getPort();
        if ( -1 == portInUse ) {
            portInUse =
                ((this.isSecure) ?
                       ( HTTPS_PORT ) :
                       ( HTTP_PORT ));
        }
        this.port = portInUse;

        if ( null != proxyHost ) {
            this.proxyHost = proxyHost;
            // A negative proxy port falls back to 80, for example proxyPort -1 gives 80.
            this.proxyPort =
                ( ( (proxyPort < 0) ?
                    HTTP_PORT : proxyPort ) );
            // The caller chose this proxy, so the caller must be allowed to reach it; the socket
            // itself is opened later with this class's own permissions.
            SecurityManager sm = System.getSecurityManager();
            if ( null != sm ) { sm.checkConnect( this.proxyHost, this.proxyPort ); }
        }

        this.connectToServer();
    }

    public void
    addHeader(String key, String val)
    {
        // A null value sends the key as the entire header line.
        String header = ((null==val) ? (key) : (key + ": " + val));

        this.addHttpReqHeader
            ( this.httpRequest,
              header,
              true, false );
    }

    private native void
    addHttpReqHeader( int httpRequest,
                      String header,
                      boolean addingRequestHeaders,
                      boolean chunking );

    private void
    closeConnection()
    {
        // The handle is cleared before the native release, so a repeated call, for example close
        // followed by finalize, does nothing.
        if ( 0 != this.connectHandle ) {
            int connectHandleLocal = this.connectHandle;
            this.connectHandle = 0;
            this.disconnectHttp( connectHandleLocal );
        }
    }

    private native void
    closeHttpReq( int httpRequest );

    private void
    closeRequest()
    {
        if ( 0 != this.httpRequest ) {
            int httpRequestLocal = this.httpRequest;
            this.httpRequest = 0;
            this.closeHttpReq( httpRequestLocal );
        }
    }

    public void
    closeServer()
        throws IOException
    {
        // The request goes first, then the connection, then the inherited socket cleanup.
        this.closeRequest();
        this.closeConnection();
        super.closeServer();
    }

    private native int
    connectHttp( String host,
                 int port );

    private void
    connectToServer()
        throws IOException
    {
        SecurityManager sm = System.getSecurityManager();
        if ( null != sm ) { sm.checkConnect( this.host, this.port ); }

        // Prefer the native HTTP stack; fall back to plain sockets if it is unavailable.
        try {
            // The native call gets the original host name, not the resolved address. A zero handle
            // or an UnsatisfiedLinkError falls through to the socket path.
            this.connectHandle = connectHttp( this.url.getHost(), this.port );
            if ( 0 != this.connectHandle ) { return; }
        }
        catch ( UnsatisfiedLinkError x ) {
        }

        // An explicit proxy is used without consulting the exclusion list.
        if (this.proxyHost != null) {
            this.openTrustedServer(this.proxyHost, this.proxyPort);
            return;
        }

        HttpProxy proxy = HttpProxy.getDefault();
        if ((proxy != null) &&
            !proxy.dontProxy(this.url.getHost(),this.host))
        {
            try {
                this.openTrustedServer(proxy.host, proxy.port);
                // The proxy is recorded only after the socket opens, so a failed proxy leaves
                // proxyHost null and the code falls back to a direct connection.
                this.proxyHost = proxy.host;
                this.proxyPort = proxy.port;
                return;
            }
            catch ( IOException x ) {
            }
        }
        this.openServer( this.host, this.port );
    }

    private native void
    disconnectHttp( int connectHandle );

    public void
    endRequest( byte[] chunkedBytes )
        throws IOException
    {
        this.sendHttpReq( this.httpRequest, chunkedBytes );
    }

    private native int
    getHttpAvailable( int httpRequest )
        throws IOException;

    private native String[]
    getHttpReqHeaders( int httpRequest );

    public InputStream
    getInputStream()
        throws IOException
    {

        // The native stream is built once and only while a request is open; otherwise whatever
        // serverInput already holds is returned.
        if ( (null == this.serverInput)
             && (0 != this.httpRequest) ) {

            class HttpInputStream
                extends InputStream
            {
                private final HttpClient outer;

                HttpInputStream( HttpClient outer )
                {
                    this.outer = outer;
                }

                public int
                available()
                    throws IOException
                {
                    // Reports 0 after the request has been closed instead of calling into native
                    // code with a zero handle.
                    return
                        ( (outer.httpRequest == 0)
                          ? 0
                          : outer.getHttpAvailable( outer.httpRequest ) );
                }

                public void
                close()
                {
                    outer.closeRequest();
                    outer.closeConnection();
                }

                public void
                finalize()
                {
                    // Releases the native handles if the stream is collected without being closed;
                    // the zeroing in closeRequest and closeConnection makes this harmless after an
                    // explicit close.
                    this.close();
                }

                public int
                read()
                    throws IOException
                {
                    byte b [] = new byte[1];
                    // A result other than 1, including 0 or -1, is reported as end of stream.
                    if ( 1 == this.read( b, 0, 1 ) ) {
                        return( 0xff & b[0] );
                    }
                    return -1;
                }

                public int
                read( byte bytes[], int offset, int maximum )
                    throws IOException
                {
                    // OR-ing the values is negative if any one is negative, which also catches
                    // offset+maximum overflowing. For example, offset 2, maximum 5 and length 6
                    // give 6-7 = -1 and throw.
                    if ( (offset | maximum | (offset+maximum) |
                          (bytes.length - (offset+maximum))) < 0) {
                        throw( new ArrayIndexOutOfBoundsException() );
                    }
                    else if ( outer.httpRequest == 0 ) {
                        return -1;
                    }
                    else {
                        int dataRead = outer.
                            readHttp( outer.httpRequest,
                                      bytes, offset, maximum );
                        if ( -1 == dataRead ) {
                            // End of data releases both native handles, so later reads return -1
                            // at once.
                            this.close();
                        }
                        return dataRead;
                    }
                }
            }

            // The 1024-byte buffer reduces the number of native readHttp calls when the stream is
            // read one byte at a time.
            this.serverInput =
                new BufferedInputStream( new HttpInputStream( this ), 1024 );
        }

        return this.serverInput;
    }

    public OutputStream
    getOutputStream()
        throws IOException
    {
        return this.serverOutput;
    }

    public String
    getProxyHostUsed()
     {
        return this.proxyHost;
    }

    public int
    getProxyPortUsed()
     {
        return this.proxyPort;
    }

    public String[]
    getResponseHeaders()
    {
        return this.getHttpReqHeaders( this.httpRequest );
    }

    public String
    getURLFile()
     {
        String file = this.url.getFile();

        // Requests sent to a proxy need the absolute URL, and direct requests need only the file
        // part.
        if ( this.proxyHost == null ) {
            return file;
        }
        else  {
            StringBuffer urlStrBuf =
                ( new StringBuffer
                    ( this.url.getProtocol() ) )

                .append( "://" )
                .append( this.url.getHost() );

            int port = this.url.getPort();
            if ( -1 != port ) {
                urlStrBuf
                    .append( ':' )
                    .append( port );
            }

            return urlStrBuf.append( file ).toString();
        }
    }

    private native boolean
    isHttpUsingProxy( int connectHandle );

    private native int
    openHttpReq( int connectHandle,
                 String method,
                 String file,
                 boolean isSecure );

    private void
    openTrustedServer( final String host,
                       final int port )
        throws IOException
    {
        // Any previous socket and native handles are closed before a new socket is opened.
        if ( null != this.serverSocket ) {
            this.closeServer();
        }

        // Runs the socket creation with this class's own permissions, so the caller needs no
        // connect permission for it.
        try { AccessController.doPrivileged
            (
             ( new PrivilegedExceptionAction ()
                 {
                     public Object
                     run()
                         throws IOException
                     {
                         privilegedSetServerSocket( host, port );
                         return null;
                     }
                 }
                 )
             );
        }
        catch ( PrivilegedActionException exception ) {
            // run can only throw IOException as a checked exception, so the wrapped cause is cast
            // back and rethrown.
            throw( (IOException) (exception.getException()) );
        }

        // Stream setup must follow socket creation, because it relies on serverSocket being set.
        this.openStreams();
    }

   public void
   privilegedSetServerSocket( final String host,
                              final int port )
       throws IOException
   {
       this.serverSocket = new Socket( host, port );
   }

    private native int
    readHttp( int httpRequest,
              byte[] buffer,
              int start, int size )
        throws IOException;

    public void
    reconnect()
        throws IOException
    {
        // Tears everything down and then repeats the whole connection choice, including another
        // attempt at the native path.
        this.closeServer();
        this.connectToServer();
    }

    private native void
    sendHttpReq( int httpRequest, byte[] chunkedBytes )
        throws IOException;

    public boolean
    startRequest(String method)
    {
        // Without a native connection no request is opened, and the result reflects only whatever
        // httpRequest already holds.
        if ( 0 != this.connectHandle ) {
            this.httpRequest = this.openHttpReq( this.connectHandle,
                                                 method, this.url.getFile(),
                                                 this.isSecure );
        }
        return ( 0 != this.httpRequest );
    }

    public static boolean
    supportsHttps()
    {
        try {
            return HttpClient.supportsHttpsInner();
        }
        catch ( Throwable x ) {
            return false;
        }
    }

    private static native boolean
    supportsHttpsInner();

    public boolean
    usingProxy()
    {
        // With a native handle the native layer decides; otherwise proxy use is inferred from
        // whether a proxy host was recorded.
        return ((this.connectHandle != 0)
                ? this.isHttpUsingProxy( this.connectHandle )
                : (this.proxyHost != null));
    }

    static
    class HttpProxy
    {
        /**
         * Static and shared by every HttpProxy instance. prevNonProxyHosts remembers the last
         * string parsed into nonProxyList.
         */
        private static String prevNonProxyHosts = null;
        private static Regexp[] nonProxyList = null;
        /**
         * Carries the property value only from the constructor to setNonProxyHosts, and is then
         * cleared.
         */
        private String nonProxyHosts = null;
        final String host;
        final int port;

        HttpProxy(String host, int port, String nonProxyHosts)
        {
            this.port = (((port < 0)
                       ? HTTP_PORT
                       : port));
            this.host = host;
            this.nonProxyHosts = nonProxyHosts;
        }

        boolean
        dontProxy(String host1, String host2)
        {
            // With no exclusion patterns every host goes through the proxy.
            if (nonProxyList == null)
            {
                return false;
            }
            // Patterns are lowercased when parsed, so the host name is lowercased to match. The
            // second argument, the address text, is used as given.
            host1 = host1.toLowerCase();
            int idx = nonProxyList.length - 1;
            while (idx >= 0)
            {
                Regexp exp = nonProxyList[idx];
                if((exp.match(host1)) || (exp.match(host2)))
                {
                    return true;
                }
                idx--;
            }
            return false;
        }

        static
        HttpProxy getDefault()
        {
            // Properties are read with this class's privileges. http.proxyHost and http.proxyPort
            // take precedence, and proxyHost and proxyPort are consulted only when http.proxyHost
            // is unset. A blank host yields no proxy.
            HttpProxy resultValue = (HttpProxy) (AccessController.doPrivileged(
                new PrivilegedAction ()
                {
                    public Object
                    run()
                    {
                        String host = System.getProperty("http.proxyHost");
                        int port = Integer.getInteger(
                                                      "http.proxyPort",
                                                      HTTP_PORT);
                        if (host == null)
                        {
                            host = System.getProperty("proxyHost");
                            port = Integer.getInteger(
                                                      "proxyPort",
                                                      HTTP_PORT);
                        }
                        return
                        (((host != null)
                          && ((host.trim().length()) != 0))
                         ? new HttpProxy(host, port,
                                         System.getProperty("http.nonProxyHosts"))
                         : null);
                    }
                    }));
                if (resultValue != null)
                {
                    // Moves the exclusion string into the shared pattern list, so the list always
                    // reflects the most recently fetched proxy settings.
                    setNonProxyHosts(resultValue.nonProxyHosts);
                    resultValue.nonProxyHosts = null;
                }
                return resultValue;
            }

            private static synchronized void setNonProxyHosts(String proxyHosts)
            {
                // The comparison is by reference, so only the identical String object skips
                // re-parsing.
                if (proxyHosts == prevNonProxyHosts)
                {
                    return;
                }
                prevNonProxyHosts = proxyHosts;
                if (proxyHosts == null)
                {
                    nonProxyList = null;
                    return;
                }
                // Entries are separated by '|', trimmed, lowercased, and dropped if empty. For
                // example "localhost| *.lan |" gives the two patterns "localhost" and "*.lan".
                StringTokenizer s_tokenizer
                    = new StringTokenizer(proxyHosts, "|");
                int size = 0;
                Vector v = new Vector();
                String host;
                while (s_tokenizer.hasMoreElements())
                {
                    if ((host = s_tokenizer.nextToken().trim()).length() > 0)
                    {
                        v.addElement(new Regexp(host.toLowerCase()));
                        size++;
                    }
                }
                // A value made only of separators or spaces leaves no patterns, the same as no
                // value.
                if (size > 0)
                {
                    Regexp list[] = new Regexp[size];
                    v.copyInto(list);
                    nonProxyList = list;
                }
                else
                {
                    nonProxyList = null;
                }
            }
        }

        // Simple wildcard matcher where '*' matches any run of characters.
        final static
        class Regexp
        {
            private char[] pattern;

            public
            Regexp(String pattern)
            {
                this.pattern = pattern.toCharArray();
            }

            public boolean
            match(String string)
            {
                return match(string,string.length(),0,this.pattern.length,0);
            }

            private boolean
            match(String string, int lineEnd, int lineStart,
                  int patternEnd, int patternStart)
            {
                // An exhausted pattern matches only if the string is also fully consumed.
                if (patternStart >= patternEnd)
                {
                    return lineStart == lineEnd;
                }
                char[] pattern = this.pattern;
                while (patternStart < patternEnd)
                {
                    char patternChar = pattern[patternStart];
                    if (patternChar == '*')
                    {
                        // Consecutive stars collapse into one.
                        do
                        {
                            patternStart++;
                        } while ((patternStart < patternEnd)
                                && (pattern[patternStart] == '*'));
                        if (patternStart >= patternEnd)
                        {
                            // A trailing star matches whatever remains of the string.
                            return true;
                        }
                        if (lineStart >= lineEnd)
                        {
                            return false;
                        }
                        // Each occurrence of the character after the star is tried as the resume
                        // point, and the rest is matched recursively. For example, "*.lan" against
                        // "a.b.lan" first tries the dot at index 1 and fails on "b.lan", then the
                        // dot at index 3 and matches "lan".
                        char patternChar2 = pattern[patternStart];
                        for (;;)
                        {
                            if ((lineStart = string.indexOf(patternChar2, lineStart)) < 0)
                            {
                                return false;
                            }
                            lineStart++;
                            if (match(string, lineEnd, lineStart, patternEnd,
                                      patternStart + 1))
                                return true;
                        }
                    }
                    else if (lineStart >= lineEnd || patternChar != string.charAt(lineStart))
                    {
                        return false;
                    }
                    patternStart++;
                    lineStart++;
                }
                // The pattern ended without a star, so a match needs the string to end here too.
                return lineStart == lineEnd;
            }
        }

}
