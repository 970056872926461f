package java.util.zip;

import java.io.EOFException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Compresses data to an underlying output stream. */
public class DeflaterOutputStream extends FilterOutputStream {

/** Underlying deflater. */
protected Deflater def;

/** Buffer of compressed data that has not been written. */
protected byte[] buf;

/**
 * Scratch buffer for write(int), guarded by synchronizing on it.
 */
private byte[] oneByte = new byte[1];

/**
 * Constructs a Deflater output stream attached to <code>out</code>.
 * @param out An output stream to write to.
 */
public DeflaterOutputStream(OutputStream out) {
	this(out, new Deflater(), 512);
}

/**
 * Constructs a Deflater output stream attached to <code>out</code> that uses
 * <code>deflater</code> to compress data.
 * @param out An output stream to write to.
 * @param deflater The deflater to use to compress the data
 */
public DeflaterOutputStream(OutputStream out, Deflater deflater) {
	this(out, deflater, 512);
}

/**
 * Constructs a Deflater output stream attached to <code>out</code> that uses
 * <code>def</code> to compress data, and uses a buffers of <code>bufsize</code>
 * bytes before forcing data to <code>out</code>
 * @param out An output stream to write to.
 * @param def The deflater to use to compress the data
 * @param bufsize The size of the data buffer to use to buffer output data
 */
public DeflaterOutputStream(OutputStream out, Deflater def, int bufsize) {
	super(out);
	this.def = def;
	buf = new byte[bufsize];
}

/** Closes the stream, compressing and flushing the remaining data. */
public void close() throws IOException {
	// A second close does nothing.
	if (def == null) return;
	// Pending input is compressed and written before the deflater and buffer are dropped.
	finish();
	// With both fields null, a later write throws IOException.
	def = null;
	buf = null;
	super.close();
}

/** Compresses data. */
protected void deflate() throws IOException {
	// deflate may yield 0 bytes; whatever it produces is written as is.
	out.write(buf, 0, def.deflate(buf, 0, buf.length));
}

/** Forces compression of the unread data. */
public void finish() throws IOException {
	def.finish();
	// Drains the deflater until all of its end-of-stream output has been written.
	while (!def.finished()) {
		deflate();
	}
}

/** Deflate a byte of data */
public void write(int b) throws IOException {
	synchronized (oneByte) {
		oneByte[0] = (byte)b;
		// Routed through the three-argument write so subclass overrides also see single bytes.
		write(oneByte, 0, 1);
	}
}

public void write(byte[] b, int offset, int len) throws IOException {
	if (def == null || buf == null) throw new IOException();
	// Writing after finish() raises EOFException.
	if (def.finished()) throw new EOFException();
	def.setInput(b, offset, len);
	// Keep compressing until the deflater has consumed all of the input just set.
	while (!def.needsInput()) {
		deflate();
	}
}
}
