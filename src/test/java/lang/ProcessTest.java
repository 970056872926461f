/*
 * Starts real child processes through Runtime.exec using sh and sleep, and checks their pipes,
 * exit codes, environment, working directory and destroy. The class-wide 30-second timeout fails a
 * test whose child or pipe read never finishes.
 */
package lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(30)
class ProcessTest {
    @Test
    void execRunsAChildThroughItsPipes() throws Exception {
        Process p = Runtime.getRuntime().exec(new String[] {"sh", "-c", "read x; echo got $x; echo oops >&2; exit 3"});
        OutputStream stdin = p.getOutputStream();
        stdin.write("hi\n".getBytes());
        // Closing stdin ends the child's input, so its read cannot wait for more.
        stdin.close();
        assertEquals("got hi\n", read(p.getInputStream()));
        assertEquals("oops\n", read(p.getErrorStream()));
        assertEquals(3, p.waitFor());
        assertEquals(3, p.exitValue());
    }

    @Test
    void environmentAndDirectoryReachTheChild(@TempDir File dir) throws Exception {
        // The environment array replaces the inherited one, so the child sees A=1, and dir becomes
        // its working directory.
        Process p = Runtime.getRuntime().exec(new String[] {"sh", "-c", "echo $A; pwd"}, new String[] {"A=1"}, dir);
        assertEquals("1\n" + dir.getCanonicalPath() + "\n", read(p.getInputStream()));
        assertEquals(0, p.waitFor());
    }

    @Test
    void destroyEndsALongChild() throws Exception {
        // A single string is split at whitespace into the command and its argument.
        Process p = Runtime.getRuntime().exec("sleep 30");
        assertThrows(IllegalThreadStateException.class, p::exitValue);
        p.destroy();
        assertNotEquals(0, p.waitFor());
        assertEquals(p.waitFor(), p.exitValue());
    }

    @Test
    void missingCommandThrowsIOException() {
        assertThrows(IOException.class, () -> Runtime.getRuntime().exec("/no/such/command"));
    }

    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[256];
        // read blocks until data arrives and returns -1 at end of stream, which stops the loop.
        for (int n; (n = in.read(buf)) > 0; )
            sb.append(new String(buf, 0, n));
        in.close();
        return sb.toString();
    }
}
