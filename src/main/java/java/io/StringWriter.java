/*
 * Collects written characters in a StringBuffer that also serves as the writer's lock, so toString
 * and getBuffer show everything written so far; close and flush do nothing, so writing after close
 * still works.
 */
package java.io;

public class StringWriter extends Writer {
    private StringBuffer sbuf;

    public StringWriter() {
	sbuf = new StringBuffer();
	lock = sbuf;
    }

    protected StringWriter(int initialSize) {
	sbuf = new StringBuffer(initialSize);
	lock = sbuf;
    }

    public void close() {}

    public void flush() {}

    public StringBuffer getBuffer() {
	return sbuf;
    }

    public String toString() {
	return sbuf.toString();
    }

    public void write(int c) {
	sbuf.append((char) c);
    }

    public void write(String str) {
	sbuf.append(str);
    }

    public void write(String str, int off, int len) {
	// Appends characters off through off+len-1 of str by way of substring.
	sbuf.append(str.substring(off, off+len));
    }

    public void write(char[] cbuf, int off, int len) {
	sbuf.append(cbuf, off, len);
    }
}
