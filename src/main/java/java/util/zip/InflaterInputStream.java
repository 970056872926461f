package java.util.zip;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decompresses data read from an underlying input stream. */
public class InflaterInputStream extends FilterInputStream {

/** Underlying inflater; null once the stream is closed. */
protected Inflater inf;

/** Buffer of compressed data read from <code>in</code>. */
protected byte[] buf;

/** Number of bytes of <code>buf</code> last filled from <code>in</code>. */
protected int len;

/**
 * Scratch buffer for read(), guarded by synchronizing on it.
 */
private byte[] oneByte = new byte[1];

/**
 * Constructs an Inflater input stream reading zlib data from <code>in</code>.
 * @param in An input stream to read from.
 */
public InflaterInputStream(InputStream in) {
	this(in, new Inflater(), 512);
}

/**
 * Constructs an Inflater input stream that uses <code>inf</code> to decompress data.
 * @param in An input stream to read from.
 * @param inf The inflater to use to decompress the data
 */
public InflaterInputStream(InputStream in, Inflater inf) {
	this(in, inf, 512);
}

/**
 * Constructs an Inflater input stream that uses <code>inf</code> to decompress data, read
 * from <code>in</code> in pieces of up to <code>size</code> bytes.
 */
public InflaterInputStream(InputStream in, Inflater inf, int size) {
	super(in);
	this.inf = inf;
	buf = new byte[size];
}

/** Closes the stream; a later read throws IOException. */
public void close() throws IOException {
	inf = null;
	super.close();
}

/** Hands the inflater the next piece of compressed data. */
protected void fill() throws IOException {
	len = in.read(buf, 0, buf.length);
	// The compressed data ended before the inflater finished.
	if (len < 0) throw new EOFException();
	inf.setInput(buf, 0, len);
}

/** Reads a byte of decompressed data, or -1 at the end. */
public int read() throws IOException {
	synchronized (oneByte) {
		// Routed through the three-argument read so subclass overrides also see single bytes.
		return read(oneByte, 0, 1) < 0 ? -1 : oneByte[0] & 0xff;
	}
}

/** Reads decompressed data; -1 once the inflater has finished or needs a dictionary. */
public int read(byte[] b, int off, int len) throws IOException {
	Inflater inf = this.inf;
	int n;

	if (inf == null) throw new IOException();
	if (len == 0) return 0;
	try {
		while ((n = inf.inflate(b, off, len)) == 0) {
			if (inf.finished() || inf.needsDictionary()) return -1;
			if (inf.needsInput()) fill();
		}
	} catch (DataFormatException e) {
		throw new ZipException(e.getMessage());
	}
	return n;
}
}
