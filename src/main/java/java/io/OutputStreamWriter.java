package java.io;

import com.dratelio.io.CharacterEncoding;
import com.dratelio.io.EncodingConverter;

    /**
     * An OutputStreamWriter is a bridge from character streams to byte streams:
     * Characters written to it are encoded into bytes using a specified {@link
     * com.dratelio.io.CharacterEncoding character encoding}. The encoding that it uses
     * may be specified by name, or the platform's default encoding may be accepted.
     *
     */
public class OutputStreamWriter extends Writer {
  private static final int BYTE_BUFSIZ = 0x200;

  /**
   * Buffer for encoded bytes not yet written to the underlying stream.
   */
  private byte[] bbuf;
  private int bytesInBuf;
  private CharacterEncoding ce;
  private OutputStream out;
  private char[] cbuf = null;
  /**
   * Number of chars that can be converted into an empty byte buffer, computed once at
   * construction.
   */
  private int maxWrite;
  /**
   * When no more than this many chars fit into the space left in the byte buffer,
   * the buffer is flushed before converting.
   */
  private static final int FLUSH_THRESHOLD = 0x40;

  public OutputStreamWriter(OutputStream o){
    super(o);
    initOutputStreamWriter(o, EncodingConverter.forDefault());
  }

  /**
  * @exception UnsupportedEncodingException if the named encoding cannot be used.
  */
  public OutputStreamWriter(OutputStream o, String encoding) throws UnsupportedEncodingException {
    super(o);
    initOutputStreamWriter(o, EncodingConverter.forName(encoding));
  }

  /**
   * Flushes the pending output and closes the underlying stream.
   * @exception IOException underlying stream's IOException can be thrown.  
   */
  public void close() throws IOException {
    synchronized(lock) {
      OutputStream out = this.out;
      if( out != null) {
        try {           
          // finish is true only here, so the converter emits its final bytes. The finally block
          // drops the converter and buffers and closes the stream even if that flush throws. With
          // out set to null, later writes and flushes throw and a second close does nothing.
          flushbuf(true, true); // Flush the output buffer
        } finally {
          ce.charStreamClose();
          ce = null;
          this.out = null;
          bbuf = null;
          cbuf = null;
          out.close();
        }     
      }
    }
  }

  /**
  * @exception IOException if the writer has been closed or the underlying stream fails.
  */
  public void flush() throws IOException {
    synchronized(lock) {
      if (out == null) throw new IOException();
      flushbuf(true, false);
      out.flush();
    }
  }

  /**
   * Pending bytes go out first, so bytesInBuf is zero before charStreamFlush fills bbuf from
   * offset 0.
   */
  private void flushbuf(boolean commit, boolean finish) throws IOException  {
    if(bytesInBuf > 0) {
      out.write(bbuf, 0, bytesInBuf);
      bytesInBuf = 0;
    }
    if( commit && (bytesInBuf = ce.charStreamFlush(bbuf, 0, finish)) > 0) {
      out.write(bbuf, 0, bytesInBuf);
      bytesInBuf = 0;
    }
  }

  /**
   * Returns the name of the encoding used by this writer, or null if the writer
   * has been closed.
   */
  public String getEncoding(){
    synchronized(lock){
      return ce == null ? null : ce.toString();
    }
  }

  private void initOutputStreamWriter(OutputStream o, CharacterEncoding conv){
    out=o;
    ce = conv;
    // buffers  
    bbuf = new byte[BYTE_BUFSIZ];
    // Bytes produced on opening are kept as pending output.
    bytesInBuf = conv.charStreamOpen(bbuf, 0);
    maxWrite = conv.charStreamMaxWrite(BYTE_BUFSIZ);
 }

  public void write(int ch) throws IOException {
    synchronized(lock) {
      if(cbuf == null) cbuf = new char[1];
      cbuf[0] = (char)ch;
      write(cbuf, 0, 1);
    }
  }

  // no synchronization required.
  public void write(String str, int offset, int length) throws IOException {
    // Copies the chars and delegates; locking and the closed check happen in write(char[], int,
    // int).
    char[] tmp = new char[length];
    str.getChars(offset, offset + length, tmp, 0);
    write(tmp, 0, length);    
  }

  public void write(char[] source , int start , int length) throws IOException {   
    synchronized(lock) {
      if (out == null) throw new IOException();
      int maxWrite;
      while(length > 0){
	      // Convert directly to buffer if there is no buffered data;
        if( bytesInBuf > 0) {
          maxWrite = ce.charStreamMaxWrite(BYTE_BUFSIZ - bytesInBuf);
          // if little room is left in the buffer, flush it first.
          if(maxWrite < length && maxWrite <= FLUSH_THRESHOLD) {
            flushbuf(false, false);
            maxWrite = this.maxWrite;
          }
        }
        else maxWrite = this.maxWrite;
        if(maxWrite >= length) maxWrite = length;
        // Converted bytes are appended after pending ones and stay buffered until room runs short,
        // flush or close.
        bytesInBuf += ce.charStreamConvert(source, start, bbuf, bytesInBuf, maxWrite);
        length -= maxWrite;
        start += maxWrite;
      }
    }
  }
}
