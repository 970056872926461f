package java.io;

/**
 * This class implements a character buffer that can be used as a character-input
 * stream. 
 */

public class CharArrayReader extends Reader {

  protected char buf[];


  protected int pos;

  protected int markedPos = 0;

  protected int count;

  /**
   * Create a new stream based on a character array
   * @param buf the underlying buffer
   */
  public CharArrayReader(char buf[]) {
    this(buf,0,buf.length);
  }

  /**
   * Create a new stream based on an underlying buffer.
   * @param buf the buffer
   * @param offset into buf of the first character to be read 
   * @param length maximum number of characters to be read
   */
  public CharArrayReader(char buf[], int offset, int length) {
    // The array is shared, not copied, so later changes to it by the caller show up in reads.
    this.buf = buf;
    // count is an end index, not a length: offset 2 and length 5 give count 7.
    count = offset+length;
    pos = offset;
    markedPos = offset;
  }

  /**
   * Closes the stream and releases the underlying buffer.
   */
  public void close() {
    synchronized (lock) {
      // After close, every method that tests buf for null throws IOException. A second close does
      // nothing more.
      buf = null;
      pos = count = 0;
    }
  }

  /**
   * Marks the current position in the stream.
   * 
   * @param readAheadLimit the readAheadLimit argument is IGNORED !!!!
   * @exception IOException 
   */
  public void mark(int readAheadLimit) throws IOException {
    synchronized (lock) {
      if (buf == null) {
        throw new IOException();
      }
      markedPos =  pos;
    }

  }

  public boolean markSupported() {
    return true;
  }

  /**
   * Returns the next character in the stream.
   * @exception IOException 
   */
  public int read() throws IOException {
    synchronized (lock) {
      if (buf == null) {
        throw new IOException();
      }
      return (pos < count) ? buf[pos++] : -1;
    }

  }

  /**
   * Reads characters into an array. 
   * 
   * PARAM cbuf - the array to store characters in
   * PARAM off - the offset in buf to start storing characters
   * PARAM len - the maximum number to read
   * @return number of characters read.
   * @exception IOException 
   */
  public int read(char cbuf[], int off, int len) throws IOException {

    synchronized (lock) {
      if (buf == null) {
        throw new IOException();
      }
      // A negative len reads nothing and returns 0.
      if (len < 0) {
        return 0;
      }
      int rc = (count - pos);
      if (rc > len) {
        rc = len;
      }
      // Returns -1 when no characters remain before count.
      if (pos >= count) return -1;

      System.arraycopy(buf, pos, cbuf, off, rc);
      pos += rc;
      return rc;
    }

  }

  /**
   * Tells whether this stream is ready to be read, which is the case
   * while characters remain in the buffer.
   * @exception IOException 
   */
  public boolean ready() throws IOException {
    synchronized (lock) {
      if (buf == null) {
        throw new IOException();
      }
      return (pos < count);
    }

  }


  public void reset() throws IOException {
    synchronized (lock) {
      if (buf == null) {
        throw new IOException();
      }
      pos = markedPos;
    }

  }

  public long skip(long n) throws IOException {
    synchronized (lock) {
      if (buf == null) {
        throw new IOException();
      }
      if (n > 0) {
        long cur = pos;
        long tos = pos+n;
        // Clamped so pos never passes count. The long arithmetic keeps pos+n from overflowing int
        // when n is large.
        if (n > count - cur) {
          tos = count;
        }
        pos = (int)tos;
        return (pos - cur);
      } else {
        return 0;
      }
    }
  }

}
