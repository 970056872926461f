package zip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.junit.jupiter.api.Test;

class ChecksumTest {
    @Test
    void standardValues() throws Exception {
        CRC32 crc = new CRC32();
        crc.update("123456789".getBytes());
        assertEquals(0xcbf43926L, crc.getValue());

        Adler32 adler = new Adler32();
        adler.update("Wikipedia".getBytes());
        assertEquals(0x11e60398L, adler.getValue());
        // Past the 3854-byte run after which the sums are reduced.
        byte[] ff = new byte[5000];
        java.util.Arrays.fill(ff, (byte) 0xff);
        adler.reset();
        adler.update(ff);
        assertEquals(0x54b27596L, adler.getValue());

        CheckedInputStream in = new CheckedInputStream(
                new ByteArrayInputStream("123456789".getBytes()), new CRC32());
        assertEquals('1', in.read());
        assertEquals(3, in.read(new byte[3], 0, 3));
        assertEquals(5, in.skip(100));
        assertEquals(0xcbf43926L, in.getChecksum().getValue());
    }
}
