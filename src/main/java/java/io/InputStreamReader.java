package java.io;

import com.dratelio.io.CharacterEncoding;
import com.dratelio.io.EncodingConverter;

/**
 * An InputStreamReader is a bridge from byte streams to character streams: bytes read from the
 * underlying stream are handed to a {@link com.dratelio.io.CharacterEncoding character encoding}
 * converter, which turns them into chars. The encoding may be specified by name, or the platform's
 * default encoding may be accepted.
 */
public class InputStreamReader extends Reader {
  private static final int CHAR_BUFSIZ = 0x100;

  private CharacterEncoding ce;
  private InputStream in;
  private byte[] bbuf;
  /**
   * Decoded chars from cpos up to ccount are not yet handed to the caller.
   */
  private char[] cbuf;
  private int cpos;
  private int ccount;
  private boolean eof;

  public InputStreamReader(InputStream i) {
    super(i);
    initInputStreamReader(i, EncodingConverter.forDefault());
  }

  /**
   * @exception UnsupportedEncodingException if the named encoding cannot be used.
   */
  public InputStreamReader(InputStream i, String encoding) throws UnsupportedEncodingException {
    super(i);
    initInputStreamReader(i, EncodingConverter.forName(encoding));
  }

  private void initInputStreamReader(InputStream i, CharacterEncoding conv) {
    in = i;
    ce = conv;
    // One char more than a full read of bbuf decodes into: a held lead byte that proves bad comes
    // out as a '?' on top of the new bytes' chars.
    cbuf = new char[CHAR_BUFSIZ + 1];
    bbuf = new byte[conv.byteStreamMaxWrite(CHAR_BUFSIZ)];
  }

  /**
   * Returns the name of the encoding used by this reader, or null if the reader has been closed.
   */
  public String getEncoding() {
    synchronized (lock) {
      return ce == null ? null : ce.toString();
    }
  }

  /**
   * Refills cbuf from the underlying stream. Returns false at end of stream once the converter
   * has given up what it held.
   * @exception CharConversionException if the converter finds malformed input.
   */
  private boolean fill() throws IOException {
    cpos = ccount = 0;
    while (ccount == 0) {
      if (eof) return false;
      int n = in.read(bbuf, 0, bbuf.length);
      if (n < 0) {
        // Set first, so a flush that throws still ends the stream.
        eof = true;
        ccount = ce.byteStreamFlush(cbuf, 0);
      } else {
        ccount = ce.byteStreamConvert(bbuf, 0, cbuf, 0, n);
      }
    }
    return true;
  }

  /**
   * Reads up to len chars into b from off. Returns -1 at end of stream.
   * @exception IOException if the reader is closed, the stream fails or its bytes are malformed
   * in this encoding (CharConversionException).
   */
  public int read(char b[], int off, int len) throws IOException {
    if ((off|len|(off+len)|(b.length-(off+len))) < 0) {
      throw new ArrayIndexOutOfBoundsException();
    }
    synchronized (lock) {
      if (in == null) throw new IOException();
      if (len == 0) return 0;
      if (cpos == ccount && !fill()) return -1;
      int n = ccount - cpos;
      if (n > len) n = len;
      System.arraycopy(cbuf, cpos, b, off, n);
      cpos += n;
      return n;
    }
  }

  /**
   * Closes the underlying stream. Later reads throw; a second close does nothing.
   */
  public void close() throws IOException {
    synchronized (lock) {
      InputStream in = this.in;
      if (in != null) {
        ce.byteStreamClose();
        ce = null;
        this.in = null;
        bbuf = null;
        cbuf = null;
        in.close();
      }
    }
  }
}
