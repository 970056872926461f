/*
 * Reads characters from a fixed String through the Reader API, keeping a read position and a mark
 * inside it under the inherited lock. After close nulls the string, read, mark, reset and skip
 * throw IOException, while markSupported and ready still return true.
 */
package java.io;

public class StringReader extends Reader {
    private String buffer;
    /**
     * count is the string's length, fixed at construction and zeroed by close.
     */
    private int count;
    private int markedPos = 0;
    private int pos = 0;

    public StringReader(String buffer) {
	this.buffer = buffer;
	this.count = buffer.length();
    }

    public void close() {
	synchronized (lock) {
	    buffer = null;
	    count = 0;
	    pos = 0;
	}
    }

    public void mark(int readAheadLimit) throws IOException {
	synchronized (lock) {
	    if (buffer == null)
		throw new IOException();
	    // readAheadLimit is ignored because the whole string stays in memory; reset goes back to
	    // markedPos, which starts at 0.
	    markedPos = pos;
	}
    }

    public boolean markSupported() {
	return true;
    }

    public int read() throws IOException {
	synchronized (lock) {
	    if (buffer == null)
		throw new IOException();
	    return pos < count ? buffer.charAt(pos++) : -1;
	}
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
	synchronized (lock) {
	    if (buffer == null)
		throw new IOException();
	    // size is the number of characters left: with count 10, pos 7 and len 5, three characters
	    // are copied and 3 is returned; at the end it returns -1 rather than 0.
	    int size = count-pos;
	    if (size > 0) {
		if (len > size)
		    len = size;
		int p = pos;
		buffer.getChars(p, p+len, cbuf, off);
		pos = p+len;
		return len;
	    }
	    return -1;
	}
    }

    public boolean ready() {
	return true;
    }

    public void reset() throws IOException {
	synchronized (lock) {
	    if (buffer == null)
		throw new IOException();
	    pos = markedPos;
	}
    }

    public long skip(long n) throws IOException {
	synchronized (lock) {
	    if (buffer == null)
		throw new IOException();
	    long oldpos = pos;
	    // n becomes the target position, and a negative n moves backwards: pos 5 and n -8 give -3,
	    // clamped to 0, so -5 is returned.
	    n += oldpos;
	    if (n > count)
		n = count;
	    if (n < 0)
		n = 0;
	    // n is kept between 0 and count, so the cast fits and the position stays inside the string.
	    // The return value is the count actually skipped.
	    pos = (int) n;
	    return pos - oldpos;
	}
    }
}
