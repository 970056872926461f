/*
 * Objects are written with the RMI runtime's MarshalOutputStream and read back with
 * MarshalInputStream. A class compiled into a temporary directory during the test is not on the
 * class path, so reading it back works only when the runtime loads it from the codebase URL. That
 * loading is allowed by a security manager that permits everything. An exported remote object must
 * come back as its stub and still be callable.
 */
package rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.rmi.RMISecurityException;
import java.rmi.server.RMIClassLoader;
import java.rmi.server.UnicastRemoteObject;
import java.security.Permission;

import org.junit.jupiter.api.Test;

import sun.rmi.server.MarshalInputStream;
import sun.rmi.server.MarshalOutputStream;

class MarshalTest {
    /** A class compiled into a directory of its own: not on this VM's class path. */
    static File codebase() throws Exception {
        File dir = Files.createTempDirectory("codebase").toFile();
        File src = new File(dir, "Gift.java");
        Files.writeString(src.toPath(), "public class Gift implements java.io.Serializable {"
                + " public String text = \"from the codebase\"; public String toString() { return text; } }");
        // This uses the javac on the path. Exit status 0 means Gift.class is in dir, and deleting
        // the source leaves only the class file there.
        assertEquals(0, Runtime.getRuntime().exec(new String[] {"javac", "-d", dir.getPath(), src.getPath()}).waitFor());
        src.delete();
        return dir;
    }

    static byte[] marshal(Object o) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        MarshalOutputStream out = new MarshalOutputStream(buf);
        out.writeObject(o);
        out.close();
        return buf.toByteArray();
    }

    static Object unmarshal(byte[] b) throws Exception {
        return new MarshalInputStream(new ByteArrayInputStream(b)).readObject();
    }

    /**
     * The manager permits every check, so codebase loading can go ahead. It is removed in finally
     * so that later code runs with none.
     */
    static void underSecurityManager(Runnable r) throws Exception {
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }
        });
        try {
            r.run();
        } finally {
            System.setSecurityManager(null);
        }
    }

    interface Job {
        void run() throws Exception;
    }

    /**
     * This wraps a job that throws checked exceptions as a Runnable by wrapping them in
     * RuntimeException. Failed assertions are Errors, not Exceptions, so they pass through
     * unchanged.
     */
    static Runnable unchecked(Job j) {
        return () -> {
            try {
                j.run();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

    static Object gift(URL url) throws Exception {
        // The parent loader is null, so Gift is found only in the codebase directory and never on
        // this VM's class path.
        return new URLClassLoader(new URL[] {url}, null).loadClass("Gift").getConstructor().newInstance();
    }

    @Test
    void classMissingLocallyLoadsFromFileCodebase() throws Exception {
        URL url = codebase().toURI().toURL();
        byte[][] b = new byte[1][];
        underSecurityManager(unchecked(() -> {
            // The one-slot array carries the bytes out of the lambda, so they can be read again
            // after the security manager is removed.
            b[0] = marshal(gift(url));
            Object back = unmarshal(b[0]);
            assertEquals("from the codebase", back.toString());
            ClassLoader loader = back.getClass().getClassLoader();
            // The class, which this VM cannot find by itself, came back through the runtime's own
            // loader, and that loader's codebase is the directory's URL.
            assertTrue(loader instanceof sun.rmi.server.RMIClassLoader);
            assertEquals(url, ((sun.rmi.server.RMIClassLoader) loader).getCodeBase());
            assertEquals(url, RMIClassLoader.getSecurityContext(loader));
            assertEquals(back.getClass(), RMIClassLoader.loadClass(url, "Gift"));
        }));
        // With no security manager installed, unmarshalling the same bytes fails with
        // RMISecurityException.
        assertThrows(RMISecurityException.class, () -> unmarshal(b[0]));
    }

    @Test
    void classMissingInCodebase() throws Exception {
        File dir = codebase();
        URL url = dir.toURI().toURL();
        underSecurityManager(unchecked(() -> {
            byte[] b = marshal(gift(url));
            // Deleting the class file after marshalling leaves the codebase URL with nothing to
            // load, so unmarshal throws ClassNotFoundException.
            new File(dir, "Gift.class").delete();
            assertThrows(ClassNotFoundException.class, () -> unmarshal(b));
        }));
    }

    @Test
    void exportedObjectTravelsAsItsStub() throws Exception {
        // The RMI runtime's hostname property is set to the loopback address, so calls through the
        // stub stay on this machine.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        RegistryTest.EchoImpl impl = new RegistryTest.EchoImpl();
        UnicastRemoteObject.exportObject(impl, 0);
        try {
            Object back = unmarshal(marshal(impl));
            // What comes back implements Echo but is not the implementation itself, so the echo
            // call travels to the exported object.
            assertTrue(back instanceof RegistryTest.Echo && !(back instanceof RegistryTest.EchoImpl));
            assertEquals("echo x", ((RegistryTest.Echo) back).echo("x"));
        } finally {
            // Passing true unexports the object even if calls on it are still pending.
            UnicastRemoteObject.unexportObject(impl, true);
        }
    }
}
