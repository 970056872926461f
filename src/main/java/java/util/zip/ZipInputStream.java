package java.util.zip;

import com.dratelio.util.ByteConverter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one entry of a zip file: its local header, then its data, stored or raw deflate. The
 * data is checked against the CRC and size of the entry given last (the local header's, or the
 * directory's through setZipEntry).
 */
public class ZipInputStream extends InflaterInputStream {
    /**
     * Reads entries from <code>in</code>, inflating deflated data with <code>inf</code>, which
     * must be a nowrap inflater.
     */
    ZipInputStream(InputStream in, Inflater inf) {
	super(in, inf, 512);
	crc = new CRC32();
    }

    /**
     * Reads the local header at the stream's position and positions the stream at the entry's
     * data. Returns null at the central directory. Offsets in h count from the byte after the
     * signature as in ZipFileInputStream.readDirEntry; a crc or size behind flag bit 3 (known only
     * after the data) stays -1.
     */
    public ZipEntry getNextEntry() throws IOException {
	byte[] h = new byte[ZipConstants.LOCAL_ENTRY_SIZE];

	readFully(h, 0, 4);
	int sig = ByteConverter.LSBToInt(h, 0);
	if (sig == ZipConstants.SIG_DIR_ENTRY) return null;
	if (sig != ZipConstants.SIG_LOCAL_HDR) throw new ZipException();
	readFully(h, 0, ZipConstants.LOCAL_ENTRY_SIZE);

	byte[] nameText = new byte[ByteConverter.LSBToShort(h, ZipConstants.NAME) & 0xFFFF];
	readFully(nameText, 0, nameText.length);
	ZipEntry e = new ZipEntry(nameText);
	e.setMethod(ByteConverter.LSBToShort(h, ZipConstants.METHOD) & 0xFFFF);
	e.dosTime = (ByteConverter.LSBToShort(h, ZipConstants.TIME) & 0xFFFF) |
	    (ByteConverter.LSBToShort(h, ZipConstants.DATE) << 16);
	if ((ByteConverter.LSBToShort(h, ZipConstants.GPBF) & 0x0008) == 0) {
	    e.crc = ByteConverter.LSBToInt(h, ZipConstants.CRC) & 0xFFFFFFFFL;
	    e.compressedSize = ByteConverter.LSBToInt(h, ZipConstants.COMP_SIZE) & 0xFFFFFFFFL;
	    e.size = ByteConverter.LSBToInt(h, ZipConstants.SIZE) & 0xFFFFFFFFL;
	}
	int n = ByteConverter.LSBToShort(h, ZipConstants.EXTRA) & 0xFFFF;
	if (n > 0) {
	    e.extra = new byte[n];
	    readFully(e.extra, 0, n);
	}
	if (inf != null) inf.reset();
	setZipEntry(e);
	return e;
    }

    /** Bytes of the entry's data not yet read. */
    long getBytesRemaining() {
	return remaining;
    }

    /**
     * Reads the entry's data. The last byte is followed by the CRC check; data that ends early
     * or does not match is a ZipException.
     */
    public int read(byte[] b, int off, int len) throws IOException {
	if (entry == null) throw new ZipException();
	if (remaining <= 0) return -1;
	if (len > remaining) len = (int) remaining;
	int n = entry.compressionMethod == ZipEntry.STORED ? in.read(b, off, len)
	    : super.read(b, off, len);
	if (n < 0) throw new ZipException();
	crc.update(b, off, n);
	remaining -= n;
	if (remaining == 0 && crc.getValue() != entry.crc) throw new ZipException();
	return n;
    }

    private void readFully(byte[] b, int off, int len) throws IOException {
	while (len > 0) {
	    int r = in.read(b, off, len);
	    if (r < 0) throw new EOFException();
	    off += r;
	    len -= r;
	}
    }

    /** The entry whose size and crc the data is read against, from its start. */
    void setZipEntry(ZipEntry e) {
	entry = e;
	remaining = e.size;
	crc.reset();
    }

    /** Skips up to n bytes of the entry's data, reading them so they are checked. */
    public long skip(long n) throws IOException {
	byte[] b = new byte[512];
	long total = 0;

	while (total < n) {
	    int r = read(b, 0, n - total < b.length ? (int) (n - total) : b.length);
	    if (r < 0) break;
	    total += r;
	}
	return total;
    }

    private ZipEntry entry;
    private long remaining;
    private CRC32 crc;
}
