package java.util.zip;

import com.dratelio.util.ByteConverter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reads GZIP files */
public class GZIPInputStream extends InflaterInputStream {
/**
 * Read little-endian from the first two header bytes.
 */
public static final int GZIP_MAGIC = 0x8B1F;

private static final byte FTEXT     = 0x01;
private static final byte FHCRC     = 0x02;
private static final byte FEXTRA    = 0x04;
private static final byte FNAME     = 0x08;
private static final byte FCOMMENT  = 0x10;
/**
 * Flag bits outside this mask are reserved; a header that sets one is rejected.
 */
private static final byte FMASK     = 
	(byte)(FTEXT | FHCRC | FEXTRA | FNAME | FCOMMENT);

/** Size of the fixed GZIP header, in bytes. */
private static final byte GZIP_HEADER_SIZE = 10;

/** CRC checksum. */
protected CRC32 crc;

/** End of stream. */
protected boolean eos;

/** 
 * Constructs a GZIP input stream.
 */
public GZIPInputStream (InputStream in) throws IOException {
	this(in, 512);
}

/** 
 * Constructs a GZIP input stream.
 * @param in The input stream to read from.
 * @param bufsize The size, in bytes, of the buffer to use to cache input data.
 */
public GZIPInputStream (InputStream in, int bufsize) throws IOException {
	// nowrap: member data is raw deflate, with no zlib header or checksum.
	super (in, new Inflater(true), bufsize);
	int    length;
	byte[] b;
	byte   flags;

	// Fixed header: magic (2), method (1), flags (1), modification time (4), extra flags (1), OS
	// (1).
	b = new byte[GZIP_HEADER_SIZE];
	readFully(b, 0, GZIP_HEADER_SIZE);
	if ((ByteConverter.LSBToShort(b, 0) & 0xffff) != GZIP_MAGIC)
		throw new IOException();
	if (b[2] != Deflater.DEFLATED)
		throw new IOException();
	// the buffer is reused below, so keep the flags byte separately
	flags = b[3];
	if ((flags & ~FMASK) != 0)
		throw new IOException();

	if ((flags & FHCRC) != 0) {
		crc = new CRC32();
		// The header CRC covers every header byte, so the fixed part is added before the buffer is
		// reused.
		crc.update(b);
	}

	if ((flags & FEXTRA) != 0) {
		// FEXTRA is a little-endian 16-bit length and then that many bytes, read in buffer-sized
		// pieces when they must be checksummed.
		readFully(b, 0, 2);
		length = ByteConverter.LSBToShort(b, 0) & 0xffff;
		if (crc != null) {
			crc.update(b, 0, 2);
			while (length > 0) {
				int l = length > b.length ? b.length : length;
				readFully(b, 0, l);
				crc.update(b, 0, l);
				length -= l;
			}
		}
		else
			skipFully(length);
	}

	if ((flags & FNAME) != 0)
		skipASCIIZ();

	if ((flags & FCOMMENT) != 0)
		skipASCIIZ();

	if (crc != null) {
		readFully(b, 0, 2);
		// The stored header CRC is the low 16 bits of the CRC-32 over the header.
		if ((ByteConverter.LSBToShort(b, 0) & 0xffff) != (crc.getValue() & 0xffffL))
			throw new IOException();
		// The same object then accumulates the uncompressed data, so crc is never null after
		// construction.
		crc.reset();
	} else
		crc = new CRC32();
}

/** Closes the stream. */
public void close () throws IOException {
	Inflater inf;

	// Cleared before end() so a later read throws IOException instead of using the ended inflater.
	if ((inf = this.inf) != null) {
		this.inf = null;
		inf.end();
	}
	eos = true;
	super.close();
}

/** See {@link java.io.InputStream#read(byte[],int,int)} */
public int read (byte b[], int off, int len) throws IOException {
	int    length;
	byte[] trailer;

	if (inf == null)
		throw new IOException();
	if (eos)
		return -1;

	length = super.read(b, off, len);
	if (length > 0)
		crc.update(b, off, length);
	if (inf.finished()) {
		eos = true;
		trailer = readTrailer();
		// The trailer holds the CRC-32 and the uncompressed size mod 2^32, both little-endian;
		// either mismatch fails the read.
		if (ByteConverter.LSBToInt(trailer, 0) != (int)crc.getValue() ||
		    ByteConverter.LSBToInt(trailer, 4) != inf.getTotalOut())
			throw new IOException();
	}
	return length;
}

/** 
 * Reads from <code>in</code>, filling the buffer
 * <code>b</code> with a specified number of bytes.  An exception is thrown
 * if that number of bytes cannot be read before the end of the stream is
 * reached. */
private void readFully(byte[] b, int off, int len) throws IOException {
	int l;

	do {
		// read may return fewer bytes than asked, so loop until len is met; end of stream first
		// gives EOFException.
		if ((l = in.read(b, off, len)) < 0)
			throw new EOFException();
		off += l;
		len -= l;
	} while (len > 0);
}

/** Reads the 8-byte trailer of the GZIP file: the CRC-32 checksum followed
 * by the uncompressed size.  Bytes still left in the inflater's input buffer
 * are used first. */
private byte[] readTrailer() throws IOException {
	int    avail, len, off;
	byte[] b;

	off = 0;
	len = 8;
	b = new byte[len];
	if ((avail = inf.getRemaining()) > 0) {
		// Unconsumed input sits at the end of the filled part of buf. E.g. with this.len = 512 and
		// 3 bytes remaining, buf[509..511] give the first 3 trailer bytes and 5 more come from in.
		off = this.len - avail;
		if (len > avail)
			len = avail;
		System.arraycopy(buf, off, b, 0, len);
		off = len;
		if ((len = b.length - len) == 0)
			return b;
	}
	readFully(b, off, len);
	return b;
}

/** Skips past an ASCII zero-terminated string from the input stream. */
private void skipASCIIZ() throws IOException {
	int r;

	do {
		r = in.read();
		// The terminating zero is also added to the header CRC.
		if (crc != null)
			crc.update(r);
	} while (r > 0);
	// The loop stops at the terminator or at end of stream; only the latter is an error.
	if (r < 0)
		throw new EOFException();
}

/** 
 * Skips <code>n</code> bytes of input data in <code>in</code>.
 * @throws EOFException if not enough data was read.
 */
private void skipFully(int n) throws IOException {
	long r;

	while (n > 0) {
		if ((r = skip(n)) == 0)
			throw new EOFException();
		n -= r;
	}
}
}
