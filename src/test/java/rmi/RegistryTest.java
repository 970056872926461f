/*
 * Tests the registry tool. Its command line must reject a port that is not a number. A registry
 * started as a separate process on a free port must serve bind, list, lookup and unbind to this
 * VM, both through LocateRegistry and through a stub built by RegistryHandler. A call to a port
 * where nothing listens fails with ConnectException.
 */
package rmi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.rmi.AlreadyBoundException;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;

import com.dratelio.tools.RMIRegistry;
import sun.rmi.registry.RegistryHandler;

class RegistryTest {
    public interface Echo extends Remote {
        String echo(String s) throws RemoteException;
    }

    static class EchoImpl implements Echo {
        public String echo(String s) {
            return "echo " + s;
        }
    }

    /**
     * Binds a channel to a system-chosen loopback port, then closes it and returns the number,
     * leaving the port free but not reserved.
     */
    static int freePort() throws Exception {
        try (ServerSocketChannel ch = ServerSocketChannel.open()) {
            ch.bind(new InetSocketAddress("127.0.0.1", 0));
            return ((InetSocketAddress) ch.getLocalAddress()).getPort();
        }
    }

    @Test
    void badPortIsRefused() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // With autoflush on, the printed line is already in buf when main returns.
        System.setOut(new PrintStream(buf, true));
        try {
            RMIRegistry.main(new String[] {"abc"});
        } finally {
            System.setOut(out);
        }
        // The message plus one line separator must be the whole output, so nothing else is printed
        // for a bad port.
        assertEquals("Port must be a number." + System.lineSeparator(), buf.toString());
    }

    /** The registry tool in its own stand-in VM; this VM binds, lists, looks up and calls through stubs. */
    @Test
    void registryToolServesStubs() throws Exception {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        int port = freePort();
        Process registry = Runtime.getRuntime().exec(new String[] {"stubs/evm", "-cp", "target/test-classes",
                "com.dratelio.tools.RMIRegistry", String.valueOf(port)});
        EchoImpl impl = new EchoImpl();
        try {
            Registry byLocate = LocateRegistry.getRegistry("127.0.0.1", port);
            // The process needs time before it listens, so list is retried up to 101 times, 200
            // milliseconds apart (about 20 seconds). The empty result also shows that no name is
            // bound yet.
            for (int i = 0; ; i++) {
                try {
                    assertEquals(0, byLocate.list().length);
                    break;
                } catch (ConnectException e) {
                    if (i == 100)
                        throw e;
                    Thread.sleep(200);
                }
            }
            Registry reg = new RegistryHandler().registryStub("127.0.0.1", port);
            // exportObject returns the stub, and that stub is what gets bound, so the other
            // process can hand it out to callers of lookup.
            Echo stub = (Echo) UnicastRemoteObject.exportObject(impl, 0);
            reg.bind("echo", stub);
            assertThrows(AlreadyBoundException.class, () -> reg.bind("echo", stub));
            assertArrayEquals(new String[] {"echo"}, byLocate.list());
            // Looking up the name through the other registry reference returns the stub, and the
            // call reaches impl in this VM.
            assertEquals("echo hi", ((Echo) byLocate.lookup("echo")).echo("hi"));
            assertThrows(NotBoundException.class, () -> reg.lookup("none"));
            reg.unbind("echo");
            assertEquals(0, reg.list().length);
        } finally {
            // impl is unexported first, and waitFor makes sure the registry process has ended
            // before the test returns.
            UnicastRemoteObject.unexportObject(impl, true);
            registry.destroy();
            registry.waitFor();
        }
    }

    @Test
    void noRegistryOnPort() throws Exception {
        // getRegistry alone does not fail on a port where nothing listens; the failure comes only
        // with the first remote call.
        Registry reg = LocateRegistry.getRegistry("127.0.0.1", freePort());
        assertThrows(ConnectException.class, () -> reg.list());
    }
}
