package java.io;

    /**
     * A piped input stream should be connected 
    * to a piped output stream; when placed into a pipe, any data written to the output end will 
    * automatically be rerouted into the input stream.
    * Normally, the two ends of the pipe should be operated by different threads; otherwise, 
    * there is a deadlock and a possibility that the thread operating the stream fails. 
     * This class itself does not do anything when it is handed from one thread to another; if such 
     * is desired, some other mechanism should be used.
     */

    // - A pipe holds at most PIPE_SIZE bytes.
    // - Implements circular array in and out indices. A full buffer 
    //   s.t. (in == out). The buffer has one extra byte at its end,
    //   which read() uses to fetch a single byte.
    // - If in == -1, the pipe is empty. Note that out == 0 for such a case.   

public class PipedInputStream extends InputStream {
  /**
   * True if the pipe is connected.
   */
  private boolean connected = false;

  /**
   * True if the source has closed.
   */
  private boolean closedAtSource  = false;

  /**
   * thread that has written to the pipe last.
   */
  private Thread lastWriter = null;

  /**
   * thread that has read from the pipe last.
   */
  private Thread lastReader = null;

  /**
   * Buffer to hold data in transit.
   */
  protected byte buffer[] = null;

  /**
   * The index of the position in the array where the 
   * next byte will be stored. -1 if empty.
   */
  protected int in = -1;

  /**
   * The index of the position in the array where the next byte
   * will be read from. 
   */
  protected int out = 0;
  /**
   * The pipe size.
   */
  protected static final int PIPE_SIZE = 1024;

  /**
   *  Constructs a PipedInputStream that is not yet connected to any 
   *  pipedOutputStream
   * @see PipedInputStream#connect(PipedOutputStream)
   */
  public PipedInputStream()
  {}

  /**
  * Constructs a PipedInputStream and immediately connects it to a PipedOutputStream
  * @see PipedInputStream#connect(PipedOutputStream)
  */
  public PipedInputStream(PipedOutputStream source) throws IOException
  {
    connect(source); 
  }

  public synchronized int available() throws IOException
  {
    int i;
    // Returns 0 when in is -1. Otherwise it returns in - out, or capacity plus that when it is not
    // positive (the wrap case); in == out means full. Example with capacity 1024: in = 10, out =
    // 1000 gives 34.
    return (i = in) == -1 ? 0 : ((i -= out) > 0 ? i : ((buffer != null && buffer.length > 0 ? (buffer.length - 1) : PIPE_SIZE) + i));
  }

  /**
  * Severs the connection with the output stream if in one. Waiting threads will notice that the 
  * IO on this stream is no longer accessible. Bytes still in the pipe are discarded.
  */
  public synchronized void close() throws IOException
  {
    if(!connected) return;
    // With closedAtSource cleared and the buffer gone, later reads throw instead of returning -1.
    // connected stays true, so the stream cannot be connected again.
    closedAtSource = false;
    if(buffer != null) dismantlePipe(); // Calling dismantlePipe could cancel someone else's read. 
  }

  /**
  * Causes this PipedInputStream to be connected to the specified source PipedOutputStream 
  * The two streams will then operate as pipes. 
  * @exception IOException do not connect a PipedInputStream to multiple
  * PipedOutputStream, and vice versa.
  */

  public synchronized void connect(PipedOutputStream source) throws IOException
  {
    if(connected) throw new IOException();
    // Locks this stream and then the source. The byte beyond PIPE_SIZE is read()'s landing slot
    // and is never part of the ring.
    synchronized(source){
      if(source.sink != null) throw new IOException();
      if(buffer == null || buffer.length <= PIPE_SIZE) buffer = new byte[PIPE_SIZE + 1];
      connected = true;
      source.sink = this;
    }
  }

  /**
  * Dismantles the pipe and resets the state. 
  */

  private void dismantlePipe() throws IOException { 
    buffer = null;
    out = 0;
    in = -1;
  }

  /**
  * Reads the next byte of the data from this piped input stream. The value byte is 
  * returned as an int in the range 0 to 255. If no byte is available because the end of the 
  * stream has been reached, the value -1 is returned. This method blocks until input data is 
  * available, end of file is detected, or an exception is thrown.
  *
  * @exception IOException: stream is broken. (eg. source writer thread dies)
  */
  public synchronized int read() throws IOException
  {
    byte x[];    
    // read() passes the buffer's spare last byte as the destination, so a single byte needs no
    // separate array.
    int i = (x = buffer) == null ? PIPE_SIZE : x.length - 1;
    if(recv(x, i, 1) == -1) return -1; // x is non-null after a successful recv()   
    return x[i] & 0xff;
  }

  /**
  * @exception IOException 
  */
  public synchronized int read(byte b[], int off, int len) throws IOException
  {
    // Any negative value sets the sign bit, so one test rejects a negative off or len, an
    // overflowing off + len (e.g. off = 1, len = Integer.MAX_VALUE), and a range past the end of
    // b.
    if((off | len | (off + len) | (b.length - (off + len))) < 0) throw new ArrayIndexOutOfBoundsException();
    return recv(b, off, len);
  }

  /**
  * @exception IOException 
  */
  protected synchronized void receive(int b) throws IOException
  {
    // The byte travels in b1 with b null; send reads b only when it is non-null.
    send(null, (byte)b, 0, 1);
  }

  /**
  * @exception IOException 
  */
  synchronized void receive(byte b[] , int offset , int length) throws IOException 
  {
    if((offset | length | (offset + length) | (b.length - (offset + length))) < 0) 
      throw new ArrayIndexOutOfBoundsException();
    send(b, (byte)0, offset, length);
  }

  private int recv(byte[] b, int offset, int len) throws IOException 
  {
    // A zero-length read returns 0 even at end of stream. The writer thread is checked only while
    // the pipe is empty.
    if(!verifyReadablePipe()) return len == 0 ? 0 : -1;
    if(in == -1 && !closedAtSource) verifyIntactPipe(lastWriter);
    lastReader = Thread.currentThread();                 
    if(len == 0) return 0;
    // Waits in one-second slices so a dead writer is noticed without a notify. An interrupt
    // reports 0 bytes transferred.
    while(in == -1){
      notifyAll();  /* wake a writer waiting for room */ 
      try{
		  wait(1000);
      }catch(InterruptedException e){
        InterruptedIOException e0;
        (e0 = new InterruptedIOException()).bytesTransferred = 0;
        throw e0;
      }
      if(!verifyReadablePipe()) return -1;
      if(in == -1 && !closedAtSource) verifyIntactPipe(lastWriter);
    }    
    byte buffer[] = this.buffer;
    int out = this.out;
    int last = buffer.length - 1;
    int copyln;
    if(len == 1){
      b[offset] = buffer[out++];
      copyln = 0;
    } else {
      int avl;
      if(len > (avl = available()))
        len = avl;
      // Copies up to the ring's end, then wraps to index 0. copyln ends as the wrapped count,
      // which becomes the new out. Example with last = 1024: out = 1000, len = 50 copies 24 then
      // 26, leaving out = 26.
      if( (copyln = last - out) > len) copyln = len;
      System.arraycopy(buffer, out, b, offset, copyln);
      out += copyln;
      copyln = len - copyln;
      if(copyln > 0)
        System.arraycopy(buffer, 0, b, offset + (len - copyln), copyln);
    }    
    if (out >= last) out = copyln;
    // Once drained, the pipe is kept empty as in = -1 and out = 0, or dismantled if the source has
    // closed so the next read returns -1.
    if (out == in){
      if(closedAtSource) dismantlePipe();
      else in = -1;
      this.out = 0;
    }else this.out = out;
    return len;
  }

  private void send(byte[] b, byte b1, int offset, int len) throws IOException
  {
    // Writing after sourceClosed throws. Writing after the reader closed returns silently and
    // drops the bytes.
    if(closedAtSource) throw new IOException(); 
    if(buffer == null) return;
    lastWriter = Thread.currentThread();
    if(len == 0) return;
    if(len == 1 && b != null) b1 = b[offset];

    byte buffer[];
    int remains = len;
    do{
      verifyIntactPipe(lastReader);  
      int in, out;
      // in == out means full. An empty pipe (in = -1, out = 0) never matches, and writing then
      // starts at index 0.
      if((in = this.in) != (out = this.out)){
        buffer = this.buffer;
        int last = buffer.length - 1;
        if(in == -1) in = 0;
        if(len == 1){  // optimize the usual case
	        buffer[in++] = b1;
          remains = 0;
          // out is set to 0 so that an in reaching last wraps to 0.
          out = 0;
        }else{
	        // Free space is capacity minus available. Bytes fill to the ring's end and the rest
	        // wrap to 0, with out holding the wrapped count for the wrap of in.
	        int l = last - available();
                l = l < remains ? l : remains;
	        remains -= l; 
	        if((out = last - in) > l) out = l; // out is just a tmp variable here. 
          System.arraycopy(b, offset, buffer, in, out);
          offset += out;
          in += out;
	        out = l - out;   // out is just a tmp variable here.          
          if(out > 0){
		          System.arraycopy(b, offset, buffer, 0, out);
            offset += out;
          }
        }
        if(in >= last) in = out;
        this.in = in;
      }
      if(remains == 0) return; /* everything has been written */
      // Wakes the reader and waits up to a second for room; an interrupt reports the bytes already
      // written. The loop also ends without error if the reader dismantles the pipe, dropping what
      // remains.
      notifyAll();    // informs reader             
      try{
        wait(1000); // wait for the reader to make room
      }catch(InterruptedException e){
        InterruptedIOException e0;
        (e0 = new InterruptedIOException()).bytesTransferred = len - remains;
        throw e0;
      }
      if(closedAtSource) throw new IOException();
    }while(this.buffer != null);
  }

  /**
  * Called by the connected source to indicate that it has closed.
  */
  synchronized void sourceClosed() throws IOException
  {
    // Only the first call on a live pipe counts. An empty pipe is dismantled now; otherwise recv
    // dismantles it once drained.
    if(! (buffer == null || closedAtSource)){
      closedAtSource = true;
      if(in < 0) dismantlePipe(); /* nothing left to read */
    }
  }

  /*
  * Throws if the thread on the other end of the pipe has died.
  */
  private void verifyIntactPipe(Thread t) throws IOException {
    // A null thread, meaning no read or write yet, counts as intact.
    if(t != null && !t.isAlive()) throw new IOException();
  }

  /**
   * Returns true while a buffer exists and false for end of stream (source closed and drained).
   * Otherwise the pipe was never connected or was closed by the reader, so it throws.
   */
  private boolean verifyReadablePipe() throws IOException{
    if(buffer != null) return true;
    if(closedAtSource) return false;
    throw new IOException();
  }
}
