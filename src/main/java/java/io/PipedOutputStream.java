package java.io;

/**
 * The sending end of a pipe: bytes written here are handed to the connected
 * PipedInputStream, which another thread reads. A write blocks while the pipe is full.
 *
 * @see PipedInputStream
 */
public class PipedOutputStream extends OutputStream {
  /**
   * The connected input stream, set by PipedInputStream.connect. null until connected.
   */
  PipedInputStream sink = null;

  /**
   * Creates a piped output stream that is not yet connected.
   */
  public PipedOutputStream() {
  }

  /**
   * Creates a piped output stream connected to the given piped input stream.
   * @exception IOException if either end is already connected.
   */
  public PipedOutputStream(PipedInputStream snk) throws IOException {
    connect(snk);
  }

  /**
   * Connects this stream to the given piped input stream.
   * @exception IOException if either end is already connected.
   */
  public void connect(PipedInputStream snk) throws IOException {
    snk.connect(this);
  }

  private PipedInputStream sink() throws IOException {
    PipedInputStream s = sink;
    if (s == null) throw new IOException();
    return s;
  }

  /**
   * Writes one byte into the pipe.
   * @exception IOException if the pipe is not connected, the source was closed or the reading
   * thread died.
   */
  public void write(int b) throws IOException {
    sink().receive(b);
  }

  public void write(byte b[], int off, int len) throws IOException {
    sink().receive(b, off, len);
  }

  /**
   * Wakes a reader waiting for bytes.
   */
  public void flush() throws IOException {
    PipedInputStream s = sink;
    if (s != null) {
      synchronized (s) {
        s.notifyAll();
      }
    }
  }

  /**
   * Tells the reader that no more bytes come: it reads what is left, then end of stream.
   */
  public void close() throws IOException {
    PipedInputStream s = sink;
    if (s != null) {
      s.sourceClosed();
      synchronized (s) {
        s.notifyAll();
      }
    }
  }
}
