/*
 * Runs TCP on the loopback address against a server socket opened in the same test. An echo thread
 * returns what it reads, socket options are set and read back, and the error paths for timeouts, a
 * closed peer, a closed socket and a refused connection are checked. The last test points the
 * SOCKS proxy properties at a local socket that answers only part of its reply, and expects the
 * connect to fail rather than hang.
 */
package net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.time.Duration;
import org.junit.jupiter.api.Test;

/** TCP over PlainSocketImpl, started by the library's Socket and ServerSocket. */
class SocketTest {
    @Test
    void echoesAndOptionsRoundTrip() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread echo = new Thread(() -> {
            try {
                Socket s = server.accept();
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buf = new byte[100];
                // The loop ends when read returns -1 after the client closes, and each chunk is
                // written back before the next read.
                for (int n; (n = in.read(buf, 0, buf.length)) > 0; )
                    out.write(buf, 0, n);
                s.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        echo.start();
        Socket c = new Socket("127.0.0.1", server.getLocalPort());
        assertEquals(server.getLocalPort(), c.getPort());
        c.setSoTimeout(1500);
        c.setTcpNoDelay(true);
        c.setSoLinger(true, 7);
        assertEquals(1500, c.getSoTimeout());
        assertTrue(c.getTcpNoDelay());
        assertEquals(7, c.getSoLinger());
        c.setTcpNoDelay(false);
        c.setSoLinger(false, 0);
        assertFalse(c.getTcpNoDelay());
        // With linger turned off, getSoLinger reports -1 rather than the earlier 7.
        assertEquals(-1, c.getSoLinger());

        c.getOutputStream().write("ping 1234".getBytes());
        InputStream in = c.getInputStream();
        byte[] got = new byte[9];
        // A read may return fewer bytes than asked for, so the nine echoed bytes are gathered in
        // parts.
        for (int off = 0; off < 9; )
            off += in.read(got, off, 9 - off);
        assertEquals("ping 1234", new String(got));
        c.getOutputStream().write("xyz".getBytes());
        // This waits until all three echoed bytes have arrived, so that skip(2) and the read after
        // it both find data.
        while (in.available() < 3)
            Thread.sleep(10);
        assertEquals(2, in.skip(2));
        assertEquals('z', in.read());
        c.close();
        echo.join();
        server.close();
    }

    @Test
    void errorPaths() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(200);
        // No client has connected yet, so accept waits out the 200 millisecond timeout.
        assertThrows(InterruptedIOException.class, server::accept);
        int port = server.getLocalPort();
        Socket c = new Socket("127.0.0.1", port);
        Socket s = server.accept();
        s.close();
        // The accepted side was closed, so the client's stream reports end of data at once.
        assertEquals(-1, c.getInputStream().read());
        c.close();
        c.close();
        assertThrows(IOException.class, c::getInputStream);
        assertThrows(IllegalArgumentException.class, () -> c.setSoTimeout(-1));
        server.close();
        // The server socket is closed and nothing listens on the port, so the connection is
        // refused.
        assertThrows(IOException.class, () -> new Socket("127.0.0.1", port));
    }

    /** A SOCKS proxy that grants the connect and closes before the rest of its reply. */
    @Test
    void socksReplyCutShortFails() throws Exception {
        ServerSocket socks = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread proxy = new Thread(() -> {
            try {
                Socket s = socks.accept();
                InputStream in = s.getInputStream();
                // This skips a SOCKS4 request: 8 fixed bytes (version, command, port, address),
                // then a user id ended by a zero byte.
                for (int i = 0; i < 8; i++)
                    in.read();
                while (in.read() > 0)
                    ;
                // Only 2 of the reply's 8 bytes are sent before the close, so the client meets end
                // of data while reading the rest.
                s.getOutputStream().write(new byte[] {0, 90});
                s.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        proxy.start();
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", "" + socks.getLocalPort());
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(5),
                    () -> assertThrows(SocketException.class, () -> new Socket("127.0.0.1", 9)));
        } finally {
            // The properties are cleared in finally so that later sockets in this VM connect
            // directly.
            System.clearProperty("socksProxyHost");
            System.clearProperty("socksProxyPort");
        }
        proxy.join();
        socks.close();
    }
}
