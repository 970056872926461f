/*
 * Runs two local HttpServer instances on free ports, one with a route per scenario and one
 * standing in as a proxy, and drives the library's HttpURLConnection against them. The scenarios
 * are plain GET and POST, redirects and where credentials may follow them, Basic authentication
 * with cached credentials, proxy routing from system properties, the security check on an explicit
 * proxy, content handling and failures. Handlers and tests share the static counters to see how
 * often a route was reached or the authenticator was asked. Tests that change global state
 * (authenticator, proxy properties, security manager) restore it in finally blocks.
 */
package com.dratelio.net.www;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dratelio.net.www.protocol.http.HttpAuthenticator;
import com.dratelio.net.www.protocol.http.HttpURLConnection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.SocketPermission;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permission;
import java.security.Permissions;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.util.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpURLConnectionTest {
    /**
     * proxy answers every path with its request URI; a request sent through a proxy carries the
     * absolute URL, so a proxied fetch reads back the full address.
     */
    static HttpServer server, proxy;
    static String base;
    static int challenges, asked, missed;

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes();
        ex.getResponseHeaders().add("Content-Type", "text/plain");
        // A length of -1 tells HttpServer there is no body; a length of 0 would mean a chunked
        // body instead.
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes());
    }

    static String fetch(String url) throws IOException {
        return read(new URL(url).openConnection().getInputStream());
    }

    static HttpServer start(String path, com.sun.net.httpserver.HttpHandler h) throws IOException {
        // Port 0 picks a free port, read back through getAddress; backlog 0 uses the system
        // default.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext(path, h);
        s.start();
        return s;
    }

    @BeforeAll
    static void servers() throws IOException {
        server = start("/hello", ex -> {
            ex.getResponseHeaders().add("X-Test", "yes");
            reply(ex, 200, ex.getRequestMethod() + " " + read(ex.getRequestBody()));
        });
        server.createContext("/moved", ex -> {
            // Without a query the redirect goes to /hello; with one it goes to /moved?x, which has
            // a query too, so it redirects forever, as failuresThrow expects.
            ex.getResponseHeaders().add("Location", ex.getRequestURI().getQuery() == null ? "/hello" : "/moved?x");
            reply(ex, 302, "");
        });
        server.createContext("/secret", ex -> {
            String good = "Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes());
            if (good.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                reply(ex, 200, "secret");
                return;
            }
            // Counts only the 401 challenges, not the requests that were answered.
            challenges++;
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"files\"");
            reply(ex, 401, "");
        });
        server.createContext("/missing", ex -> {
            missed++;
            reply(ex, 404, "");
        });
        server.createContext("/away", ex -> {
            // With a query the Location is the relative /seen on this server; without one it is
            // /seen on the proxy server's port, another origin.
            String to = ex.getRequestURI().getQuery() == null ? "http://127.0.0.1:" + proxy.getAddress().getPort() : "";
            ex.getResponseHeaders().add("Location", to + "/seen");
            reply(ex, 302, "");
        });
        // Echoes the Authorization header; when it is absent, "" + null gives the text null.
        com.sun.net.httpserver.HttpHandler seen = ex -> reply(ex, 200, "" + ex.getRequestHeaders().getFirst("Authorization"));
        server.createContext("/seen", seen);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        proxy = start("/", ex -> reply(ex, 200, "proxied " + ex.getRequestURI()));
        proxy.createContext("/seen", seen);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        proxy.stop(0);
    }

    @Test
    void getGivesCodeHeadersAndBody() throws IOException {
        URLConnection c = new URL(base + "/hello").openConnection();
        assertTrue(c instanceof HttpURLConnection);
        assertEquals(200, ((java.net.HttpURLConnection) c).getResponseCode());
        assertEquals("text/plain", c.getContentType());
        // Header names match regardless of case.
        assertEquals("yes", c.getHeaderField("x-test"));
        // The body is the method, a space and the empty request body.
        assertEquals("GET ", read(c.getInputStream()));
    }

    @Test
    void postSendsBody() throws IOException {
        URLConnection c = new URL(base + "/hello").openConnection();
        // With output enabled and a body written, the request goes out as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write("a=1&b=2".getBytes());
        assertEquals("POST a=1&b=2", read(c.getInputStream()));
    }

    @Test
    void redirectIsFollowed() throws IOException {
        URLConnection c = new URL(base + "/moved").openConnection();
        assertEquals("GET ", read(c.getInputStream()));
        // getURL reports where the redirect led, not the URL that was opened.
        assertEquals(base + "/hello", c.getURL().toString());
    }

    @Test
    void credentialsFollowRedirectsOnlyToTheSameServer() throws IOException {
        URLConnection same = new URL(base + "/away?same").openConnection();
        same.setRequestProperty("Authorization", "Basic dXNlcjpwdw==");
        assertEquals("Basic dXNlcjpwdw==", read(same.getInputStream()));
        URLConnection other = new URL(base + "/away").openConnection();
        other.setRequestProperty("Authorization", "Basic dXNlcjpwdw==");
        // Redirected to another port, the request arrives without the header that was set.
        assertEquals("null", read(other.getInputStream()));
    }

    @Test
    void basicAuthenticationAnsweredThenCachedCredentialsReused() throws IOException {
        HttpURLConnection.setDefaultAuthenticator(new HttpAuthenticator() {
            public boolean schemeSupported(String scheme) {
                return scheme.equals("Basic");
            }

            public String authString(URL url, String scheme, String realm) {
                asked++;
                return realm.equals("files") ? "user:pw" : null;
            }
        });
        try {
            assertEquals("secret", fetch(base + "/secret"));
            // The second fetch must send the cached credentials up front: one challenge and one
            // authenticator call across both fetches.
            assertEquals("secret", fetch(base + "/secret"));
            assertEquals(1, challenges);
            assertEquals(1, asked);
        } finally {
            // Cleared so later tests see no authenticator; failuresThrow expects a 401 to be
            // final.
            HttpURLConnection.setDefaultAuthenticator(null);
        }
    }

    @Test
    void proxySettingsRouteAndExclude() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
        System.setProperty("http.nonProxyHosts", "*.local|localhost");
        try {
            assertEquals("proxied " + base + "/hello", fetch(base + "/hello"));
            assertEquals("GET ", fetch("http://localhost:" + server.getAddress().getPort() + "/hello"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    /** A caller may reach the server but not the proxy it names. */
    @Test
    void explicitProxyNeedsTheCallersRight() throws Exception {
        Permissions rights = new Permissions();
        // The caller may connect to and resolve only the server's address and port, not the
        // proxy's port.
        rights.add(new SocketPermission("127.0.0.1:" + server.getAddress().getPort(), "connect,resolve"));
        AccessControlContext caller = new AccessControlContext(new ProtectionDomain[] {new ProtectionDomain(null, rights)});
        URL url = new URL(base + "/hello");
        // A null proxy host and port -1 connect directly.
        PrivilegedExceptionAction<String> direct = () -> read(new HttpURLConnection(url, null, -1).getInputStream());
        PrivilegedExceptionAction<String> viaProxy =
                () -> read(new HttpURLConnection(url, "127.0.0.1", proxy.getAddress().getPort()).getInputStream());
        // Only rights to connect are checked, so the test runner and the servers, which are not
        // trusted code, go on.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
                // Only connect rights go to the access controller, which checks them against the
                // caller context given to doPrivileged.
                if (p instanceof SocketPermission && p.getActions().contains("connect"))
                    AccessController.checkPermission(p);
            }
        });
        try {
            assertEquals("GET ", AccessController.doPrivileged(direct, caller));
            // The proxy's port is outside the caller's rights, so the connection to it fails the
            // check.
            assertThrows(SecurityException.class, () -> AccessController.doPrivileged(viaProxy, caller));
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    void textPlainContentIsTheResponseStream() throws IOException {
        URLConnection c = new URL(base + "/hello").openConnection();
        Object content = c.getContent();
        // For text/plain the content is the response stream itself, the same object getInputStream
        // returns.
        assertSame(c.getInputStream(), content);
        assertEquals("GET ", read((InputStream) content));
    }

    @Test
    void failuresThrow() throws IOException {
        URLConnection missing = new URL(base + "/missing").openConnection();
        // The message names the path of the 404.
        assertEquals("file not found: /missing",
                assertThrows(IOException.class, missing::getInputStream).getMessage());
        // Asked again, it fails again rather than handing out the closed stream or sending again.
        assertThrows(IOException.class, missing::getInputStream);
        // The code of the failed response stays readable, and missed staying at 1 shows that
        // neither repeat call sent the request again.
        assertEquals(404, ((java.net.HttpURLConnection) missing).getResponseCode());
        assertEquals(1, missed);
        assertThrows(ProtocolException.class, () -> fetch(base + "/moved?loop"));
        // No authenticator: the 401 is final (another host name, so no cached credentials).
        assertThrows(IOException.class,
                () -> fetch("http://localhost:" + server.getAddress().getPort() + "/secret"));
        HttpServer gone = start("/", ex -> reply(ex, 200, ""));
        // The server is stopped before the fetch, so connecting to its port fails with an
        // IOException.
        gone.stop(0);
        assertThrows(IOException.class, () -> fetch("http://127.0.0.1:" + gone.getAddress().getPort() + "/"));
    }
}
