/*
 * Reads the central directory of a ZIP archive from a file and keeps up to three released streams,
 * held by weak references, so that opening the same path again can reuse one. The static open
 * looks in the cache before creating a stream. openDir finds and checks the end-of-directory
 * record and seeks to the start of the directory. readDirEntry is then called once per entry that
 * openDir reported, and closeDir checks that the end signature follows. close only clears fd and
 * offers the stream back to the cache; discard closes the file.
 */
package java.util.zip;

import com.dratelio.ref.Reference;
import com.dratelio.ref.WeakReference;
import com.dratelio.util.ByteConverter;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

final
class ZipFileInputStream extends FileInputStream {
    private static native void registerNatives();

    /**
     * The file length is read once here; openDir and setPosition rely on it.
     */
    private ZipFileInputStream(String name) throws IOException {
	super(name);
        this.name = name;
	open();
	length = length(fd);
    }

    protected void finalize() throws IOException {
        discard();
    }

    /**
     * Clearing fd makes a second close do nothing. The file stays open unless encache finds no
     * free slot.
     */
    public synchronized void close() throws IOException {
        if (fd != null) {
            fd = null;
            encache(this);
        }
    }

    /**
     * After the last entry has been read, the next four bytes must be the end signature. Dropping
     * header means openDir must run again before readDirEntry can be used.
     */
    void closeDir() throws IOException {
	readFully(header, 0, 4);
	if (ByteConverter.LSBToInt(header, 0) != ZipConstants.SIG_END_OF_DIR) {
	    throw new ZipException();
	}
        header = null;
    }

    private void discard() throws IOException {
        super.close();
    }

    /**
     * Takes the highest-indexed slot that is empty or whose referent has been cleared. If all
     * three slots hold live streams, the file is closed.
     */
    private static void encache(ZipFileInputStream stream) throws IOException {
        WeakReference[] cache = streamCache;
        synchronized(cache) {
            for (int i = cache.length - 1; i >= 0; i--) {
                Reference ref = cache[i];
                if (ref == null || ref.get() == null) {
                    cache[i] = new WeakReference(stream);
                    return;
                }
            }
        }
        stream.discard();
    }

    private native long getFilePointer(FileDescriptor fd) throws IOException;

    private native long length(FileDescriptor fd) throws IOException;

    private synchronized void open() throws IOException {
        fd = super.getFD();
    }

    /**
     * A matching cached stream is removed from its slot, so no other caller can be handed the same
     * stream. Slots whose referents have been cleared are emptied along the way.
     */
    static ZipFileInputStream open(String name) throws IOException {
        ZipFileInputStream stream = null;
        // Check here to see if we have a cached copy of the stream we want
        WeakReference[] cache = streamCache;
        synchronized(cache) {
            for (int i = cache.length - 1; i >= 0; i--) {
                Reference ref = cache[i];
                if (ref != null) {
                    stream = (ZipFileInputStream) ref.get();
                    if (stream != null) {
                        if (stream.name.equals(name)) {
                            cache[i] = null;
                            break;
                        }
                        stream = null;
                    }
                    else
                        cache[i] = null;
                }
            }
        }

        // A reused stream skips the FileInputStream constructor, so the read permission check is
        // done here. On refusal the stream goes back to the cache before the exception is
        // rethrown.
        if (stream != null) {
            SecurityManager sman = System.getSecurityManager();
            if (sman != null) {
                try {
                    sman.checkRead(name);
                } catch(SecurityException ex) {
                    encache(stream);
                    throw ex;
                }
            }
            // Restores the fd that close cleared.
            stream.open();
        } else {
            stream = new ZipFileInputStream(name);
        }

        return stream;
    }

    // Note: Methods below do not check whether the file is open.

    int openDir() throws IOException {
	// This buffer is kept in header and reused by readDirEntry.
	byte[] h = new byte[ZipConstants.DIR_ENTRY_SIZE];

	// Points to the position of the first possible marker byte.
	// The marker is 0x06054b50 (22 bytes before the EOF).
	long n = length - 22;

	// Find the end of central directory record.
	if (n < 0) throw new ZipException();
	// Searching backwards skips an archive comment of any length. Passing offset 0 means there is
	// no end record; an empty archive is the end record alone, at offset 0.
	for (; n >= 0; n--) {
	    // Steps back one byte at a time. For example, a 100-byte archive without a comment matches
	    // at once at offset 78.
	    seek(fd, n);
	    readFully(h, 0, 4);
	    if (ByteConverter.LSBToInt(h, 0) == ZipConstants.SIG_END_OF_DIR) break;
	}
	if (n < 0) throw new ZipException();
	// These bytes follow the signature, so the field offsets are counted from the byte after it.
	readFully(h, 0, ZipConstants.END_DIR_SIZE);

	// Figure out how many entries
	if (ByteConverter.LSBToInt(h, ZipConstants.DISK_NUMBERS) != 0) throw new ZipException();
	// Both counts are unsigned 16-bit values, and they must be equal.
	int r = ByteConverter.LSBToShort(h, ZipConstants.DISK_N_ENTRIES) & 0xFFFF;
	if ((ByteConverter.LSBToShort(h, ZipConstants.TOTAL_N_ENTRIES) & 0xFFFF) != r) {
	    throw new ZipException();
	}

	// Point to the beginning of the central directory
	long z = ByteConverter.LSBToInt(h, ZipConstants.CENTRAL_DIR_OFFSET) & 0xFFFFFFFFL;
	// The directory must end exactly where the end record begins. For example, a directory at 1000
	// with the record at 1500 must be 500 bytes long.
	if ((ByteConverter.LSBToInt(h, ZipConstants.CENTRAL_DIR_LENGTH) & 0xFFFFFFFFL) != (n-z)) {
	    throw new ZipException();
	}

	n = (ByteConverter.LSBToShort(h, ZipConstants.FILE_COMMENT) & 0xFFFF);
        // skipFully goes through setPosition, so a comment that runs past the end of the file
        // raises ZipException.
        skipFully((int) n);
	seek(fd, z);
        header = h;

        return r;
    }

    ZipEntry readDirEntry() throws IOException {
	byte[] h = header; // reuse the directory buffer

	readFully(h, 0, 4);
	if (ByteConverter.LSBToInt(h, 0) != ZipConstants.SIG_DIR_ENTRY) throw new ZipException();

	// The fields in h are counted from after the signature and the skipped version bytes.
	skipFully(2); // unused `version made by'
	readFully(h, 0, ZipConstants.DIR_ENTRY_SIZE);

	// The version byte divided by 10 must be at most 2, so 20 passes and 45 is rejected. Bit 0 of
	// the flags marks encryption.
	if ((h[ZipConstants.VERSION] / 10) > 2) throw new ZipException();
	if ((ByteConverter.LSBToShort(h, ZipConstants.GPBF) & 0x0001) != 0) {
	    throw new ZipException();
	}
	if (ByteConverter.LSBToShort(h, ZipConstants.DISK_NUMBER) != 0) {
	    throw new ZipException();
	}

	byte[] nameText = new byte[ByteConverter.LSBToShort(h, ZipConstants.NAME) & 0xFFFF];
	readFully(nameText, 0, nameText.length);

	ZipEntry ze = new ZipEntry(nameText);

	ze.setMethod(ByteConverter.LSBToShort(h, ZipConstants.METHOD) & 0xFFFF);
	ze.crc = ByteConverter.LSBToInt(h, ZipConstants.CRC) & 0xFFFFFFFFL;
	ze.size = ByteConverter.LSBToInt(h, ZipConstants.SIZE) & 0xFFFFFFFFL;
	// The time goes in the low 16 bits and the date in the high 16 bits.
	ze.dosTime = (ByteConverter.LSBToShort(h, ZipConstants.TIME) & 0xFFFF) | 
	    (ByteConverter.LSBToShort(h, ZipConstants.DATE) << 16);
	ze.compressedSize = ByteConverter.LSBToInt(h, ZipConstants.COMP_SIZE) & 0xFFFFFFFFL;
	ze.fileOffset = ByteConverter.LSBToInt(h, ZipConstants.ENTRY_OFFSET) & 0xFFFFFFFFL;

	int n = ByteConverter.LSBToShort(h, ZipConstants.EXTRA) & 0xFFFF;
	// Extra data and comment are set only when their lengths are nonzero.
	if (n > 0) {
	    byte[] extra = new byte[n];
	    readFully(extra, 0, n);
	    ze.extra = extra;
	}
	n = ByteConverter.LSBToShort(h, ZipConstants.COMMENT) & 0xFFFF;
	if (n > 0) {
	    byte[] comment = new byte[n];
	    readFully(comment, 0, n);
	    ze.setComment(comment);
	}
	return ze;
    }

    private void readFully(byte bytes[], int off, int len) throws IOException {
	// read may return fewer bytes than asked for, so this loops; end of file gives EOFException.
	while (len > 0) {
	    int r = super.read(bytes, off, len);
	    if (r < 0) {
                throw new EOFException();
            }
            len -= r;
            off += r;
	}
    }

    private native void seek(FileDescriptor fd, long pos) throws IOException;

    void setPosition(long offset) throws IOException {
	// An offset equal to the length is allowed.
	if (offset > length) {
            throw new ZipException();
        }
        seek(fd, offset);
    }

    private void skipFully(int n) throws IOException {
        if (n <= 0)
            return;
	setPosition(getFilePointer(fd) + n);
    }

    // === Data ===

    private FileDescriptor fd;
    private String name;
    private long length;
    private byte[] header;
    private static WeakReference[] streamCache = new WeakReference[3];

    static {
	registerNatives(); // make sure we're initialized and registered
    }
}
