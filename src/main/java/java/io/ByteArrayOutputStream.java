package java.io;

/**
 * This class implements an output stream with an underlying byte buffer that grows as data is written to it. 
 */

public class ByteArrayOutputStream extends OutputStream {

    protected byte buf[];

    protected int count = 0;

    /**
     * Creates a new byte array output stream.
     * The buffer capacity is initially 32 bytes, though its size increases if necessary.
     */
    public ByteArrayOutputStream() {
      this(32);
    }

    /**
     * Creates a new byte array output stream, with a buffer capacity of the specified size, in bytes.
     *
     * @param   size   the initial size.
     */
    public ByteArrayOutputStream(int size) {
      buf = new byte[size];
    }

    /**
     * Grows buf to at least minLen bytes and keeps the first count bytes. Below 1024 the size doubles,
     * and from 1024 it grows by half: 32 needing 33 becomes 64, and 2048 becomes 3072.
     */
    private void growBuf(int len, int minLen) {

      // Doubling zero never reaches minLen, so an empty buffer is sized exactly. Nothing is copied
      // because count cannot exceed a zero length.
      if (len == 0) {
        buf = new byte[minLen];
        return;
      }
      do {
        len = (len < 1024) ? len << 1 : len + (len >> 1);
      } while (len < minLen);

      byte[] newbuf = new byte[len];
      System.arraycopy(buf,0,newbuf,0,count);
      buf=newbuf;
    }

    /**
     * Resets the count field of this byte array output stream to zero, so that all currently 
     * accumulated output in the output stream is discarded. The output stream can be used 
     * again, reusing the already allocated buffer space.
     */
    public synchronized void reset() {
      // The buffer is kept. Old bytes stay in it but lie beyond count.
      count = 0;
    }

    /**
     * Returns the current size of the incoming buffer.
     * @return the current size
     */
    public int size() {
      // Bytes written since creation or the last reset, not the buffer capacity.
      return count;
    }
    
    /**
     * Creates a newly allocated byte array whose size is the current size (count field)
     * of this output stream and into which the valid contents of the buffer have been copied.
     */
    public synchronized byte[] toByteArray() {
      // Returns a copy, so later writes or resets do not change the result.
      byte[] rc = new byte[count];
      System.arraycopy(buf, 0, rc, 0, count);
      return rc;
    }

    /**
     * Converts the buffer's contents into a string, translating bytes into characters
     * according to the platform's default character encoding.
     *
     * @return String translated from the buffer's contents.
     */
    public synchronized String toString() {
      return new String(buf,0,count);
    }

    /**
     * Converts the buffer's contents into a string, using each byte as the lower eight bits
     * and hibyte as the upper eight bits of each character.
     *
     * @return String translated from the buffer's contents.
     */
    public synchronized String toString(int hibyte) {
      return new String(buf,hibyte, 0, count);
    }

    /**
     * Converts the buffer's contents into a string, translating bytes into characters
     * according to the specified character encoding name.
     *
     * @return String translated from the buffer's contents.
     */
    public synchronized String toString(String enc) throws UnsupportedEncodingException 	{
      return new String(buf, 0, count, enc);
    }
    
    /**
     * Writes the specified byte to this byte array output stream.
     *
     * @param   b   the byte to be written.
     */
    public synchronized void write(int b) {
      int len = buf.length;
      int newcount = count + 1;
      if (newcount > len) {
        growBuf(len, newcount);
      }
      buf[count++] = (byte)b;
    }

    /**
     * Writes len bytes from the specified byte array starting at offset off to this byte array output stream.
     *
     * @param   b     the data.
     * @param   off   the start offset in the data.
     * @param   len   the number of bytes to write.
     */
    public synchronized void write(byte b[], int off, int len) {
      // One sign test covers negative off or len, off+len overflowing int, and off+len past
      // b.length, since any negative term sets the sign bit.
      if ((off|len|(off+len)|(b.length-(off+len))) < 0) {
        throw new ArrayIndexOutOfBoundsException();
      }
      int oldlen = buf.length;
      int newcount = count + len;
      if (newcount > oldlen) {
        growBuf(oldlen, newcount);
      }
      System.arraycopy(b,off,buf,count,len);
      count=newcount;
    }

    /**
     * Writes the complete contents of this byte array output stream to the specified output stream 
     * argument, as if by calling the output streams write method using out.write(buf, 0, count).
     * @exception IOException if an I/O error occurs
     */
    public synchronized void writeTo(OutputStream out) throws IOException {
      out.write(buf,0,count);
    }
}
