package java.util.zip;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An input stream that keeps a running checksum */
public class CheckedInputStream extends FilterInputStream {
/** Size of temporary buffer use for <code>skip</code>. */
private final static int SKIP_BUFFER_SIZE = 16;

private Checksum cksum;

/** 
 * Constructs a checked input stream from an input stream and a checksum.
 * @param in The input stream.
 * @param cksum The checksum.
 */
public CheckedInputStream(InputStream in, Checksum cksum) {
	super(in);
	this.cksum = cksum;
}

/** Returns the checksum of the input stream. */
public Checksum getChecksum() {
	return cksum;
}

/** Reads byte of data and updates running checksum. */
public int read() throws IOException {
	int data = in.read();

	if (data != -1) {
		cksum.update(data);
	}
	return data;
}

/**
 * A result of 0 leaves the checksum unchanged; -1 is returned without updating it.
 */
public int read(byte[] b, int off, int len) throws IOException {
	int amt = in.read(b, off, len);

	if (amt != -1) {
		cksum.update(b, off, amt);
	}
	return amt;
}

/**
 * Skipped bytes are read through a small buffer so they still enter the checksum. Fewer than n
 * bytes are skipped only at end of stream, which returns 0.
 */
public long skip(long n) throws IOException {
	if (n == 0) {
		return 0;
	}

	if (n == 1) {
		return read() == -1 ? 0 : 1;
	}

	byte[] b = new byte[SKIP_BUFFER_SIZE];
	long total = 0;

	while (n > 0) {
		long amt = in.read(b, 0, n > SKIP_BUFFER_SIZE ? SKIP_BUFFER_SIZE : (int)n);
		if (amt == -1) {
			break;
		}
		cksum.update(b, 0, (int)amt);
		n -= amt;
		total += amt;
	}
	return total;
}
}
