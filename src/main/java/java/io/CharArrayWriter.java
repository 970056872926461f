package java.io;

/**
 * This class implements a character buffer that can be used as an output stream.
 */

public class CharArrayWriter extends Writer {	

    protected char buf[];

    protected int count = 0;

    /**
     * Create a new CharArrayWriter.
     */
    public CharArrayWriter() {
      this(32);
    }

    /**
     * Create a new CharArrayWriter with a buffer 
     * that is initially the specified size.
     *
     * @param initialSize an integer specifying the initial size of the buffer.
     */
    public CharArrayWriter(int initialSize) {
      buf = new char[initialSize];
    }

    /**
     * Does nothing in this class. 
     * Closing a CharArrayWriter has no effect !
     */
    public void close() {
    }

    /**
     * Makes room for n more chars after count and keeps the existing contents. Below 1024 the size
     * doubles, and from 1024 it grows by half: 32 becomes 64, and 1024 becomes 1536.
     */
    private void ensureSpace(int n) {

      // Enlarge the buffer if necessary
      int len = buf.length;
      int tos = count + n;
      if (tos <= len) return;
      // Doubling zero would never reach tos, so an empty buffer is sized exactly.
      if (len == 0) {
        buf = new char[tos];
        return;
      }
      do {
        len = (len < 1024) ? len << 1 : len + (len >> 1);
      } while (len < tos);
      char[] tmp = new char [len];
      System.arraycopy(buf, 0, tmp, 0, count);
      buf = tmp;
    }

    /**
     * Flush the stream. Does nothing in this class.
     */

    public void flush() {
    }


    /**
     * Resets the count field of this CharArrayWriter so that 
     * all currently accumulated output will be discarded. 
     */
    public void reset() {
      synchronized (lock) {
        count = 0;
      }
    }

    /**
     * Returns the current size of the buffer 
     * @return an int representing the current size of the buffer.
     */
    public int size() {
      return count;
    }

    /**
     * Converts input data to an array of characters.
     * 
     * @return the input data as an array of characters
     */
    public char[] toCharArray() {
      synchronized (lock) {
        char[] rc = new char[count];
        System.arraycopy(buf, 0, rc, 0, count);
        return rc;
      }
    }

    /**
     * Converts input data to a string.
     * @return the input data as a string
     */
    public String toString() {
      synchronized (lock) {
        return new String(buf,0,count);
      }
    }

    /**
     * Writes a character to the buffer.
     *
     * @param c - int specifying a character to be written.
     */
    public void write(int c) {

      synchronized (lock) {
        ensureSpace(1);
        buf[count++] = (char)c;
      }

    }

    /**
     * Writes a portion of a string to the buffer.
     *
     * @param str  String to be written from
     * @param off Offset from which to start reading characters
     * @param len - Number of characters to be written
     */
    public void write(String str, int off, int len) {

      synchronized (lock) {
        ensureSpace(len);
        // Space was ensured just before, so getChars writes within buf.
        str.getChars(off, off + len, buf, count);
        count += len;
      }

    }

    /**
     * Writes characters to the buffer.
     *
     * @param buf Array of characters to be written
     * @param off Offset from which to start reading characters
     * @param len - Number of characters to be written 
     */
    public void write(char buf[], int off, int len) {
      // Checked before taking the lock. One sign test catches negative off or len, off+len
      // overflow, and off+len past the source length.
      if ((off|len|(off+len)|(buf.length-(off+len))) < 0) {
        throw new ArrayIndexOutOfBoundsException();
      }
      synchronized (lock) {
        ensureSpace(len);
        // The parameter buf shadows the field, so the target must be named this.buf.
        System.arraycopy(buf, off, this.buf, count, len);
        count += len;
      }

    }

    /**
     * Writes the contents of the buffer to another output stream.
     * @param out - the output stream to write to
     * @exception IOException - If an I/O error occurs
     */
    public void writeTo(Writer out) throws IOException {
      synchronized (lock) {
        out.write(buf, 0, count);
      }
    }
}
