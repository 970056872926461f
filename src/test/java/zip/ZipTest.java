package zip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipTest {
    /** `zip -X t.zip a.txt; zip -X0 t.zip s.txt`: a.txt deflated, s.txt ("stored\n") stored. */
    static final byte[] ZIP = Base64.getDecoder().decode(
            "UEsDBBQAAAAIAJ22kV20aiw7FQAAACwAAAAFAAAAYS50eHSryixQyE1MSVUoycgs1lGowsPlAgBQSwMECgAAAAAA"
            + "nbaRXeKcU6UHAAAABwAAAAUAAABzLnR4dHN0b3JlZApQSwECHgMUAAAACACdtpFdtGosOxUAAAAsAAAABQAAAAAA"
            + "AAABAAAApIEAAAAAYS50eHRQSwECHgMKAAAAAACdtpFd4pxTpQcAAAAHAAAABQAAAAAAAAAAAAAApIE4AAAAcy50"
            + "eHRQSwUGAAAAAAIAAgBmAAAAYgAAAAAA");

    @TempDir
    Path dir;

    static String read(ZipFile zf, String name) throws Exception {
        InputStream in = zf.getInputStream(zf.getEntry(name));
        String s = new String(DeflateTest.readAll(in));
        in.close();
        return s;
    }

    @Test
    void writesArchiveOthersRead() throws Exception {
        byte[] big = new byte[10000];
        for (int i = 0; i < big.length; i++)
            big[i] = (byte) ('a' + i % 17);
        Path file = dir.resolve("w.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file.toFile()));
        out.setComment("archive");
        ZipEntry stored = new ZipEntry("s.txt");
        CRC32 crc = new CRC32();
        crc.update("stored\n".getBytes());
        stored.setMethod(ZipEntry.STORED);
        stored.setSize(7);
        stored.setCrc(crc.getValue());
        out.putNextEntry(stored);
        out.write("stored\n".getBytes(), 0, 7);
        ZipEntry deflated = new ZipEntry("dir/big.txt");
        deflated.setComment("big one");
        out.putNextEntry(deflated);
        out.write(big, 0, big.length);
        out.close();

        // The JDK's own zip file system reads what was written.
        try (FileSystem fs = FileSystems.newFileSystem(file, (ClassLoader) null)) {
            assertEquals("stored\n", new String(Files.readAllBytes(fs.getPath("s.txt"))));
            assertArrayEquals(big, Files.readAllBytes(fs.getPath("dir/big.txt")));
        }
        ZipFile zf = new ZipFile(file.toString());
        assertEquals("big one", zf.getEntry("dir/big.txt").getComment());
        assertEquals(new String(big), read(zf, "dir/big.txt"));
    }

    @Test
    void readsZipMadeArchive() throws Exception {
        Path file = dir.resolve("t.zip");
        Files.write(file, ZIP);
        ZipFile zf = new ZipFile(file.toFile());
        Enumeration en = zf.entries();
        assertEquals("a.txt", ((ZipEntry) en.nextElement()).getName());
        ZipEntry s = (ZipEntry) en.nextElement();
        assertEquals("s.txt", s.getName());
        assertEquals(ZipEntry.STORED, s.getMethod());
        assertEquals(0xa5539ce2L, s.getCrc());
        assertNull(zf.getEntry("b.txt"));
        assertEquals("zip made this, zip made this, zip made this\n", read(zf, "a.txt"));
        assertEquals("stored\n", read(zf, "s.txt"));
        zf.close();
    }

    @Test
    void damagedArchiveBadCrcAndClosedEntry() throws Exception {
        Path cut = dir.resolve("cut.zip");
        Files.write(cut, Arrays.copyOf(ZIP, ZIP.length - 10));
        assertThrows(ZipException.class, () -> new ZipFile(cut.toString()));

        byte[] bad = ZIP.clone();
        bad[new String(ZIP, 0).indexOf("stored")] = 'S';
        Path badFile = dir.resolve("bad.zip");
        Files.write(badFile, bad);
        ZipFile zf = new ZipFile(badFile.toString());
        assertThrows(ZipException.class, () -> read(zf, "s.txt"));

        InputStream in = zf.getInputStream(zf.getEntry("a.txt"));
        assertEquals('z', in.read());
        in.close();
        assertThrows(ZipException.class, () -> in.read());
    }
}
