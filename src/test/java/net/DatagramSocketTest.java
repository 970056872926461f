/*
 * Two sockets bound to free loopback ports send one packet each way. Each received packet must
 * carry the sender's address and local port, so that a reply can be addressed from it alone. The
 * test then checks the receive timeout and that a closed socket refuses to send.
 */
package net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import org.junit.jupiter.api.Test;

/** UDP over PlainDatagramSocketImpl. */
class DatagramSocketTest {
    @Test
    void pairExchangesWithSenderAndTimesOut() throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system pick a free port, which getLocalPort then reports.
        DatagramSocket a = new DatagramSocket(0, lo);
        DatagramSocket b = new DatagramSocket(0, lo);
        a.send(new DatagramPacket("hello b".getBytes(), 7, lo, b.getLocalPort()));
        DatagramPacket p = new DatagramPacket(new byte[100], 100);
        b.receive(p);
        assertEquals("hello b", new String(p.getData(), 0, p.getLength()));
        assertEquals("127.0.0.1", p.getAddress().getHostAddress());
        assertEquals(a.getLocalPort(), p.getPort());
        // The reply is addressed only from what receive filled into p, so it reaches a only if
        // that address and port are right.
        b.send(new DatagramPacket("hi".getBytes(), 2, p.getAddress(), p.getPort()));
        DatagramPacket q = new DatagramPacket(new byte[100], 100);
        a.receive(q);
        assertEquals("hi", new String(q.getData(), 0, q.getLength()));
        assertEquals(b.getLocalPort(), q.getPort());

        b.setSoTimeout(200);
        assertEquals(200, b.getSoTimeout());
        // Nothing more is sent to b, so receive gives up after 200 milliseconds with
        // InterruptedIOException.
        assertThrows(InterruptedIOException.class, () -> b.receive(new DatagramPacket(new byte[10], 10)));
        a.close();
        b.close();
        assertThrows(IOException.class, () -> a.send(new DatagramPacket(new byte[1], 1, lo, 9)));
    }
}
