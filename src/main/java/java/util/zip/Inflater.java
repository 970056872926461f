/*
 * Wraps native inflation code behind Java-side argument checks. setInput only records the caller's
 * array and range, inflate passes the output range and the stream field to doInflate, and the
 * Adler value and byte totals are reread through refreshCache whenever cacheValid is false.
 */
package java.util.zip;

public class Inflater {
private int adler;
private int inputLength;
private int inputOffset;
private int totalIn;
private int totalOut;
private boolean cacheValid;
private boolean needDict;
private boolean streamEnd;
private byte[] inputBuffer;
private byte[] stream;

static {
	initialiseClass();
}

public Inflater() {
	this(false);
}

public Inflater(boolean nowrap) {
	initialiseObject(nowrap);
}

public synchronized native void end();

private synchronized native int doInflate(byte[] stream, byte[] b, int off, int len) throws DataFormatException;

private synchronized native void doSetDictionary(byte[] stream, byte[] b, int off, int len);

protected void finalize() {
	end();
}

public boolean finished() {
	return streamEnd;
}

public int getAdler() {
	if (!cacheValid) refreshCache(stream);
	return adler;
}

public int getRemaining() {
	return inputLength;
}

public int getTotalIn() {
	if (!cacheValid) refreshCache(stream);
	return totalIn;
}

public int getTotalOut() {
	if (!cacheValid) refreshCache(stream);
	return totalOut;
}

public int inflate(byte[] b) throws DataFormatException {
	return inflate(b, 0, b.length);
}

public int inflate(byte[] b, int off, int len) throws DataFormatException {
	if (len + off > b.length || len < 0 || off < 0) throw new ArrayIndexOutOfBoundsException();
	// Before any setInput call there is nothing to inflate, so zero bytes are returned without
	// reaching native code.
	if (inputBuffer == null) return 0;
	return doInflate(stream, b, off, len);
}

private static native void initialiseClass();

private native void initialiseObject(boolean nowrap);

public boolean needsDictionary() {
	return needDict;
}

public boolean needsInput() {
	// True after the end of stream as well as when the recorded input is used up.
	return streamEnd || inputLength == 0;
}

private synchronized native void refreshCache(byte[] stream);

public synchronized native void reset();

public void setDictionary(byte[] b) {
	setDictionary(b, 0, b.length);
}

public void setDictionary(byte[] b, int off, int len) {
	if (len + off > b.length || len < 0 || off < 0) throw new ArrayIndexOutOfBoundsException();
	// An empty dictionary range is rejected.
	if (len == 0 || off == b.length) throw new IllegalArgumentException();
	doSetDictionary(stream, b, off, len);
}

public void setInput(byte[] b) {
	setInput(b, 0, b.length);
}

public void setInput(byte[] b, int off, int len) {
	if (len + off > b.length || len < 0 || off < 0) throw new ArrayIndexOutOfBoundsException();
	// The array is kept by reference, not copied, so its contents must stay unchanged until
	// consumed.
	synchronized (this) {
		inputBuffer = b;
		inputOffset = off;
		inputLength = len;
	}
}
}
