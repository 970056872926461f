/*
 * Stand-in for the embedded VM's native code of java.util.zip.Inflater (its zlib binding): one JDK
 * Inflater (the host's zlib) per library Inflater does the inflating. As the VM's C code did, the
 * natives keep the library's fields: the input offset and length after each call, needDict,
 * streamEnd, and the cached adler and totals (refreshed when cacheValid is false).
 */
package evm.natives;

import evm.Vm;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class java_util_zip_Inflater {
    private java_util_zip_Inflater() {}

    /** Library Inflater to its JDK Inflater; an entry is removed by end(). */
    private static final Map<Object, Inflater> zlib = new WeakHashMap<>();

    public static void initialiseClass() {}

    public static void initialiseObject(Object inf, boolean nowrap) {
        synchronized (zlib) {
            zlib.put(inf, new Inflater(nowrap));
        }
        // The library hands this back to each native; here it only marks live native state.
        Vm.set(inf, "stream", new byte[0]);
    }

    private static Inflater zlib(Object inf) {
        Inflater z;
        synchronized (zlib) {
            z = zlib.get(inf);
        }
        if (z == null)
            throw new NullPointerException("Inflater has been ended");
        return z;
    }

    public static int doInflate(Object inf, byte[] stream, byte[] b, int off, int len)
            throws DataFormatException {
        Inflater z = zlib(inf);
        int length = (Integer) Vm.get(inf, "inputLength");
        int offset = (Integer) Vm.get(inf, "inputOffset");
        z.setInput((byte[]) Vm.get(inf, "inputBuffer"), offset, length);
        int n;
        try {
            n = z.inflate(b, off, len);
        } finally {
            int left = z.getRemaining();
            Vm.set(inf, "inputOffset", offset + length - left);
            Vm.set(inf, "inputLength", left);
            Vm.set(inf, "needDict", z.needsDictionary());
            Vm.set(inf, "streamEnd", z.finished());
            Vm.set(inf, "cacheValid", false);
        }
        return n;
    }

    public static void doSetDictionary(Object inf, byte[] stream, byte[] b, int off, int len) {
        Inflater z = zlib(inf);
        z.setDictionary(b, off, len);
        Vm.set(inf, "needDict", z.needsDictionary());
        Vm.set(inf, "cacheValid", false);
    }

    public static void refreshCache(Object inf, byte[] stream) {
        Inflater z = zlib(inf);
        Vm.set(inf, "adler", z.getAdler());
        Vm.set(inf, "totalIn", (int) z.getBytesRead());
        Vm.set(inf, "totalOut", (int) z.getBytesWritten());
        Vm.set(inf, "cacheValid", true);
    }

    public static void reset(Object inf) {
        zlib(inf).reset();
        Vm.set(inf, "inputOffset", 0);
        Vm.set(inf, "inputLength", 0);
        Vm.set(inf, "needDict", false);
        Vm.set(inf, "streamEnd", false);
        Vm.set(inf, "cacheValid", false);
    }

    /** Releases the JDK Inflater; a second call (or finalize after end) does nothing. */
    public static void end(Object inf) {
        Inflater z;
        synchronized (zlib) {
            z = zlib.remove(inf);
        }
        if (z != null)
            z.end();
        Vm.set(inf, "stream", null);
    }
}
