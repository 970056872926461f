/*
 * Resolves host names and dotted addresses through InetAddress and checks the address bytes, the
 * host name and the cached result of a repeated lookup. Names that cannot resolve must throw
 * UnknownHostException.
 */
package net;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.UnknownHostException;
import org.junit.jupiter.api.Test;

/** Name lookup through InetAddress and its cache. */
class InetAddressTest {
    @Test
    void namesAndDottedFormsResolve() throws Exception {
        InetAddress byName = InetAddress.getByName("localhost");
        assertEquals("127.0.0.1", byName.getHostAddress());
        assertEquals("localhost", byName.getHostName());
        InetAddress dotted = InetAddress.getByName("10.1.2.3");
        assertArrayEquals(new byte[] {10, 1, 2, 3}, dotted.getAddress());
        // A second lookup of the same dotted form returns the very same object, so it comes from
        // the cache rather than being built again.
        assertSame(dotted, InetAddress.getByName("10.1.2.3"));
        assertEquals(byName, InetAddress.getByName("127.0.0.1"));
        InetAddress[] all = InetAddress.getAllByName("localhost");
        assertEquals("127.0.0.1", all[0].getHostAddress());
        InetAddress local = InetAddress.getLocalHost();
        // The local host's own name must resolve back to an equal address.
        assertEquals(InetAddress.getByName(local.getHostName()), local);
    }

    @Test
    void badNamesThrow() {
        assertThrows(UnknownHostException.class, () -> InetAddress.getByName("no-such-host.invalid"));
        // 256 does not fit in an address byte, so this string is not accepted as a dotted address.
        assertThrows(UnknownHostException.class, () -> InetAddress.getByName("256.1.2.3"));
        assertThrows(UnknownHostException.class, () -> InetAddress.getAllByName("no-such-host.invalid"));
        assertThrows(UnknownHostException.class, () -> InetAddress.getAllByName(""));
    }
}
