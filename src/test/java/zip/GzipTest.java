package zip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class GzipTest {
    /** `gzip -9` of a file g.txt: the header carries its name. */
    static final byte[] GZ = Base64.getDecoder().decode(
            "H4sICMlnJGsCA2cudHh0AEuvyixQyE1MSVUoycgsVsjJzEvlSsciBgCYBTRXKAAAAA==");

    @Test
    void readsGzipAndRoundTrips() throws Exception {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(GZ));
        assertEquals("gzip made this line\ngzip made this line\n", new String(DeflateTest.readAll(in)));

        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * i);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bo);
        out.write(data, 0, data.length);
        out.close();
        out.close();
        byte[] gz = bo.toByteArray();
        assertEquals(0x1f, gz[0] & 0xff);
        assertEquals(0x8b, gz[1] & 0xff);
        assertArrayEquals(data, DeflateTest.readAll(new GZIPInputStream(new ByteArrayInputStream(gz))));
    }

    @Test
    void badCrcTruncatedAndClosed() throws Exception {
        byte[] bad = GZ.clone();
        bad[bad.length - 8] ^= 1;
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(bad));
        assertThrows(IOException.class, () -> DeflateTest.readAll(in));

        InputStream cut = new GZIPInputStream(new ByteArrayInputStream(Arrays.copyOf(GZ, 30)));
        assertThrows(EOFException.class, () -> DeflateTest.readAll(cut));

        InputStream closed = new GZIPInputStream(new ByteArrayInputStream(GZ));
        closed.close();
        assertThrows(IOException.class, () -> closed.read());
    }
}
