package java.util.zip;

import com.dratelio.util.ByteConverter;

import java.io.IOException;
import java.io.OutputStream;

/** Writes GZIP files */
public class GZIPOutputStream extends DeflaterOutputStream {
private static final byte GZIP_MAGIC_LSB = (byte)(GZIPInputStream.GZIP_MAGIC & 0xff);
private static final byte GZIP_MAGIC_MSB = (byte)(GZIPInputStream.GZIP_MAGIC >>> 8);

/** CRC checksum. */
protected CRC32 crc;

/** 
 * Constructs a GZIP output stream.
 * @param out The output stream to write to.
 */
public GZIPOutputStream (OutputStream out) throws IOException {
	this(out, 512);
}

/** 
 * Constructs a GZIP output stream.
 * @param out The output stream to write to.
 * @param bufsize The size, in bytes, of the buffer to use to cache output
 * data.
 */
public GZIPOutputStream (OutputStream out, int bufsize) throws IOException {
	super (out, new Deflater(Deflater.DEFAULT_COMPRESSION, true), bufsize);
	byte[] b;

	// 10-byte GZIP header
	b = new byte[10];
	// Magic, least significant byte first; flags, time, extra flags and OS bytes stay 0.
	b[0] = GZIP_MAGIC_LSB;
	b[1] = GZIP_MAGIC_MSB;
	b[2] = (byte)Deflater.DEFLATED;
	out.write(b);
	crc = new CRC32();
}

/** Closes the stream. */
public void close() throws IOException {
	// A second close does nothing.
	if (def == null) return;
	finish();
	super.close();
}

/** Finishes writing out any data. */
public synchronized void finish() throws IOException {
	byte[] b;

	// close() calls this and then super.close(), which finishes again; this check keeps the
	// trailer from being written twice.
	if (def.finished()) return;
	super.finish();
	b = new byte[8];
	// Trailer: CRC-32 of the uncompressed data, then the input size mod 2^32, both little-endian.
	ByteConverter.intToLSB((int)crc.getValue(), b, 0);
	ByteConverter.intToLSB(def.getTotalIn(), b, 4);
	out.write(b);
}

public synchronized void write(byte[] b, int off, int len) throws IOException {
	// The checksum covers uncompressed bytes, taken before deflating; single-byte writes arrive
	// here too.
	crc.update(b, off, len);
	super.write(b, off, len);
}
}
