package java.io;

/**
 * A buffered output stream. This class implements a buffered output filter 
 * stream to which unwritten bytes may be flushed later.
 */

public class BufferedOutputStream extends FilterOutputStream {

  /**
   * Creates a new buffered output stream to write data to the specified underlying output stream. 
   * The buffer size is set to 512 bytes.
   *
   * @param  out   the underlying output stream.
  */   

  public BufferedOutputStream(OutputStream out) {
    this(out, 512);
  }

  /**
   * Creates a new buffered output stream to write data to the specified underlying output stream
   * with the specified buffer size.
   *
   * @param   out    the underlying output stream.
   * PARAM size - the buffer size.
   */

  public BufferedOutputStream(OutputStream out, int size) {
    super(out);    
    buf = new byte[size];
    count = 0;
  }

  /**
   * Flushes this buffered output stream. This forces any buffered output bytes to be 
   * written out, then flushes the underlying output stream.
   *
   * @exception IOException if an I/O error occurs.
   */   
  public synchronized void flush() throws IOException {
    if (count > 0) {
      flushbuf();
    }
    // The underlying stream is flushed even when nothing was buffered.
    out.flush();
  }

  private void flushbuf() throws IOException {
    out.write(buf, 0, count);
    count = 0;
  }

  /**
   * Writes the specified byte to this buffered output stream.
   *
   * @param b the byte to be written.
   * @exception IOException if an I/O error occurs.
   */
  public synchronized void write(int b) throws IOException {
    // A full buffer is emptied only when the next byte arrives, not when it fills.
    if (count >= buf.length)
      flushbuf();
    buf[count++] = (byte) b;
  }

  /**
   * Writes or flushes to the contained output stream.
   *
   * @param b the data
   * @param off the start offset in the data
   * @param len the number of bytes to write
   */
  public synchronized void write(byte b[], int off, int len) throws IOException {
    // A chunk larger than the whole buffer goes straight to the underlying stream. Pending bytes
    // are flushed first so output order is kept.
    if (len > buf.length) {
      if (count > 0)
        flushbuf();
      out.write(b, off, len);
      return;
    }
    // The chunk fits the buffer but not its free space, so flush first. After that it always fits.
    if (len > buf.length-count)
        flushbuf();
    System.arraycopy(b, off, buf, count, len);
    count += len;
  }

  protected byte buf[];       
  protected int count;        
}
