package java.util.zip;

import com.dratelio.util.ByteConverter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

/**
 * Each entry is written as local header, data, and an optional data descriptor. finish() then
 * appends the central directory and end record. bytesWritten tracks the output offset for entry
 * offsets and the directory start.
 */
public class ZipOutputStream extends DeflaterOutputStream
             implements ZipConstants {
    /**
     * Create a new ZIP output stream, writing its data on the
     * specified output stream.
     *
     * @param out the underlying output stream
     */
    public ZipOutputStream(OutputStream out) {
	// nowrap=true makes the Deflater emit raw deflate data without the zlib wrapper, as zip
	// entries require.
	super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
	level = Deflater.DEFAULT_COMPRESSION;
	crc = new CRC32();
	entries = new Vector();
    }

    /**
     * Close the ZIP file.  Before a ZIP file is closed, it adds the
     * End of Central Directory Record, and flushes and closes the
     * underlying output stream.
     *
     * @exception IOException if an I/O error has occurred.
     */
    public void close() throws IOException {
        finish();
        super.close();
    }

    /**
     * Closes the current ZIP entry and positions the stream for writing
     * the next entry.
     * @exception java.io.IOException if an I/0 error occurs.
     */
    public void closeEntry() throws IOException {
        if(! inEntry)
            return;

        inEntry = false;
	// The deflater is finished and drained before its output count is read.
	if (! storingData) { // deflating
	    def.finish();
	    while (!def.finished())
		deflate();
	}

	ZipEntry e = (ZipEntry) entries.lastElement();
        long crc = this.crc.getValue();
        // totalOut counts the uncompressed bytes given to write(). For stored entries the
        // compressed size equals it.
        long size = totalOut;
        long csize = storingData ? totalOut : def.getTotalOut();
	bytesWritten += csize;

	// A crc or size set on the entry beforehand (-1 means unknown) must match what was actually
	// written.
	if (((e.crc != -1) && (e.crc != crc))||
            ((e.size != -1) && (e.size != size))||
            ((e.compressedSize != -1) && (e.compressedSize != csize))) {
	    throw new ZipException();
	}

        // Write the data descriptor if we lack information
        if ((e.crc == -1) || (e.size == -1) || (e.compressedSize == -1)) {
            byte[] data = new byte[TRAILER_SIZE];
            ByteConverter.intToLSB(SIG_TRAILER, data, 0);
            out.write(data, 0, 4);
            ByteConverter.intToLSB((int)crc, data, TR_CRC);
            ByteConverter.intToLSB((int)csize, data, TR_COMP_SIZE);
            ByteConverter.intToLSB((int)size, data, TR_SIZE);
            out.write(data);
            // 4 signature bytes plus 12 bytes of crc, compressed size and size.
            bytesWritten += 16;
        }

        // finish() writes these final values into the central directory, including for entries
        // whose local header left them zero.
        e.crc = crc;
        e.size = size;
        e.compressedSize = csize;

	// Resets the deflater and checksum for the next entry.
	def.reset();
        this.crc.reset();
    }

    /**
     * Fills the fields that local and central headers share, at offsets counted from the byte
     * after the signature. If any of crc or sizes is unknown, it sets flag bit 3 and zeroes them;
     * the real values then follow the data in a descriptor. Offset 26 onward is not touched.
     */
    private static void fillHeaderRecord(byte[] buf, ZipEntry e)
    throws IOException {
        ByteConverter.shortToLSB((short) (e.compressionMethod == STORED ? 10 : 20), buf, VERSION);

        int flags = 0;
        if ((e.crc == -1) || (e.size == -1) || (e.compressedSize == -1)) {
            flags |= 0x0008;
            for(int i = CRC; i < NAME; i++)
                buf[i] = 0;
        }
        else {
            ByteConverter.intToLSB((int) e.crc, buf, CRC);
            ByteConverter.intToLSB((int) e.compressedSize, buf, COMP_SIZE);
            ByteConverter.intToLSB((int) e.size, buf, SIZE);
        }

        ByteConverter.shortToLSB((short) flags, buf, GPBF);
        ByteConverter.shortToLSB((short) e.compressionMethod, buf, METHOD);

        // An entry without a time gets the current time.
        if (e.getTime() == -1)
            e.setTime((new Date()).getTime());
        ByteConverter.shortToLSB((short)e.dosTime, buf, TIME);
        ByteConverter.shortToLSB((short)(e.dosTime >> 16), buf, DATE);
        // The length is in UTF-8 bytes, matching the name bytes written after the header.
        ByteConverter.shortToLSB((short)e.name.getBytes("UTF8").length, buf, NAME);
        ByteConverter.shortToLSB((short)(e.extra == null ? 0 : e.extra.length), buf, EXTRA);
    }

    /**
     * Finishes writing the contents of the ZIP output stream without
     * closing the underlying stream.  Use this method when applying
     * multiple filters in succession to the same output stream.
     *
     * @exception IOException if an I/O error has occurred.
     */
    public void finish() throws IOException {
        if(entries == null)
            return;

        closeEntry();

	byte[] headerRecord = new byte[DIR_ENTRY_SIZE];
        int cdSize = 0;

        for(int i = 0; i < entries.size();) {
            ZipEntry ze = (ZipEntry) entries.elementAt(i++);

            ByteConverter.intToLSB(SIG_DIR_ENTRY, headerRecord, 0);
            out.write(headerRecord, 0, 4);

            fillHeaderRecord(headerRecord, ze);

            headerRecord[2] = (byte)(ze.compressionMethod == STORED ? 0 : 8);

            byte[] commentBytes = null;
            if (ze.comment == null)
                ByteConverter.shortToLSB((short)(commentBytes == null ? 0 : commentBytes.length), headerRecord, COMMENT);
            else {
                ByteConverter.shortToLSB((short)(commentBytes = ze.comment.getBytes("UTF8")).length, headerRecord, COMMENT);
            }

            ByteConverter.intToLSB((int)ze.fileOffset, headerRecord, ENTRY_OFFSET);

            // The version bytes are sent again ahead of the 40-byte fixed part as "version made
            // by", giving the 4 + 2 + 40 bytes counted below. Bytes 28 to 35 are never set and
            // stay zero.
            out.write(headerRecord, 0, 2);
            out.write(headerRecord, 0, DIR_ENTRY_SIZE);
            cdSize += 4 + 2 + DIR_ENTRY_SIZE;

            byte[] bytes = ze.name.getBytes("UTF8");
            out.write(bytes);
            cdSize += bytes.length;

            if (ze.extra != null) {
                out.write(ze.extra);
                cdSize += ze.extra.length;
            }

            if (commentBytes != null) {
                out.write(commentBytes);
                cdSize += commentBytes.length;
            }
        }

        ByteConverter.intToLSB(SIG_END_OF_DIR, headerRecord, 0);
        out.write(headerRecord, 0, 4);
        ByteConverter.intToLSB(0, headerRecord, DISK_NUMBERS);
        ByteConverter.shortToLSB((short) entries.size(), headerRecord, DISK_N_ENTRIES);
        ByteConverter.shortToLSB((short) entries.size(), headerRecord, TOTAL_N_ENTRIES);
        ByteConverter.intToLSB(cdSize, headerRecord, CENTRAL_DIR_LENGTH);
        // The central records were not added to bytesWritten, so it still holds the directory's
        // start offset.
        ByteConverter.intToLSB((int) bytesWritten, headerRecord, CENTRAL_DIR_OFFSET);

        byte[] commentBytes;
        if (comment == null) {
            commentBytes = null;
            ByteConverter.shortToLSB((short)0, headerRecord, FILE_COMMENT);
        } else {
            ByteConverter.shortToLSB((short)(commentBytes = comment.getBytes("UTF8")).length, headerRecord, FILE_COMMENT);
        }
        out.write(headerRecord, 0, END_DIR_SIZE);
        if (commentBytes != null)
            out.write(commentBytes);

        // A null entries list marks the stream finished, so a later finish() or close() returns at
        // once.
        entries = null;
        comment = null;
        crc = null;
        bytesWritten = 0;
    }

    /**
     * Begins writing a new ZIP file entry
     * and positions the stream to the start of the entry data.
     * Closes the current entry if still in progress.
     * @param ze the ZIP file entry to be written
     * @exception ZipException if a ZIP format error has occurred
     * @exception java.io.IOException if an I/0 error occurs
     */
    public void putNextEntry(ZipEntry ze) throws IOException {
        closeEntry();

        if(ze.compressionMethod == -1)
            ze.compressionMethod = method;

        // A stored entry has no descriptor path here, so size and crc must be known before
        // writing. Its compressed size is its size.
        storingData = ze.compressionMethod == STORED;

	if(storingData) {
            toStore = ze.size;
            ze.compressedSize = toStore;
            if((toStore == -1) || (ze.crc == -1))
                throw new ZipException();
        }

        // Records where this entry's local header starts, for the central directory.
        ze.fileOffset = bytesWritten;

	byte[] headerData = new byte[LOCAL_ENTRY_SIZE];

        ByteConverter.intToLSB(SIG_LOCAL_HDR, headerData, 0);
        out.write(headerData, 0, 4);

        fillHeaderRecord(headerData, ze);

        out.write(headerData);
        // 4 signature bytes plus the 26-byte fixed part.
        bytesWritten += 30;

        byte[] bytes = ze.name.getBytes("UTF8");
        out.write(bytes);
        bytesWritten += bytes.length;

        if (ze.extra != null) {
            out.write(ze.extra);
            bytesWritten += ze.extra.length;
        }

        entries.addElement(ze);

        // The level is read at each entry start, so setLevel affects only later entries.
        def.setLevel(level);
        totalOut = 0;
        inEntry = true;
    }

    /**
     * Sets the ZIP file comment.
     * @param comment the comment string
     * @exception IllegalArgumentException if the length of the specified
     *		  ZIP file comment is greater than 0xFFFF characters
     */
    public void setComment(String comment) {
        if(comment.length() > 0xFFFF)
            throw new IllegalArgumentException();

	this.comment = comment;
    }

    /**
     * Sets the compression level for subsequent entries which are DEFLATED.
     * @param level the compression level (0-9), or -1 for the default
     */
    public void setLevel(int level) {
	if (!(Deflater.NO_COMPRESSION <= level && level <= Deflater.BEST_COMPRESSION) && (level != Deflater.DEFAULT_COMPRESSION)) {
	    throw new IllegalArgumentException();
	}
	this.level = level;
    }

    /**
     * Sets the default compression method for subsequent entries.
     * @param method the default compression method
     */
    public void setMethod(int method) {
	if (!(method == DEFLATED || method == STORED)) throw new IllegalArgumentException();
	this.method = method;
    }

    /**
     * Writes an array of bytes to the current ZIP entry data.  This method
     * will block until the bytes are written.
     * @param b the data to be written
     * @param off the start offset in the data
     * @param len the number of bytes that are written
     * @exception ZipException if a ZIP file error has occurred
     * @exception java.io.IOException if an I/O error has occurred
     */
    public void write(byte[] b, int off, int len) throws IOException {
        if(! inEntry)
	    throw new ZipException();

	if (storingData) {
	    // Stored writes may not exceed the declared size. closeEntry's size check catches a
	    // shortfall.
	    if (toStore < len)
		throw new ZipException();
	    out.write(b, off, len);
	    toStore -= len;

	} else
	    super.write(b, off, len);

	// The checksum and count cover uncompressed data for both methods.
	crc.update(b, off, len);
	totalOut += len;
    }

    // STORED or DEFLATED
    public static final int STORED = 0;
    public static final int DEFLATED = 8;

    // If true, data should be stored unchanged.
    private boolean storingData;
    private long toStore;
    private int level;

    // Whether an entry is open, and its uncompressed byte count
    private boolean inEntry;
    private long totalOut;

    private CRC32 crc;
    private int method = DEFLATED;
    private String comment;
    private long bytesWritten;

    // List of written ZipEntry objects
    private Vector entries;
}
