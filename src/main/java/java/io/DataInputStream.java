package java.io;

/**
 * Reads primitives high byte first, as DataOutput writes them. Fixed-size reads throw EOFException
 * if the stream ends early.
 */
public class DataInputStream extends FilterInputStream implements DataInput {
  
  /**
   * Creates a DataInputStream that uses the specified underlying InputStream.
   *
   * @param in   the specified input stream
   */
  public DataInputStream(InputStream in) {
    super(in);
  }

  /**
   * Reads some number of bytes from the contained input stream and stores them into the buffer array b. The number of bytes actually read is returned as an integer. This method blocks until input data is available, end of file is detected, or an exception is thrown.
   *
   * @param   b   the buffer into which the data is read.
   * @return  the number of bytes read, or -1 if the end of the stream has been reached.
   */
  final public int read(byte b[]) throws IOException {
    // Passes straight through and may return fewer bytes than b.length, unlike readFully.
    return in.read(b);
  }

  /**
   * Reads up to len bytes of data from the the contained input stream into an array of bytes.
   * An attempt is made to read as many as len bytes, but a smaller number may be read.... 
   * The number of bytes actually read is returned as an integer.
   *
   * @param   b  the buffer into which the data is read.
   * @param   off  the start offset of the data.
   * @param   len  the maximum number of bytes to read.
   * @return  the number of bytes read, or -1 if the end of the stream has been reached.
   * @exception  IOException  if the first byte cannot be read for any reason other than the end of the file, if the input stream has been closed, or if some other I/O error occurs.
   * @see       java.io.FilterInputStream#in
   */
  final public int read(byte b[], int off, int len) throws IOException {
    return in.read(b,off,len);
  }


  /**
   * Reads one input byte and returns true if that byte is nonzero,false if that byte is zero.
   * This method is suitable for reading the byte written by the writeBoolean method of interface DataOutput.
   *
   * @return the boolean value read.
   * @exception  IOException  if this stream reaches the end before reading all the bytes.
   * @see       java.io.DataOutput#writeBoolean(boolean)
   */
  final public boolean readBoolean() throws IOException {
    // Any nonzero byte reads as true, not only 1.
    return readByte() != 0;
  }

  /**
   * Reads and returns one input byte. 
   * The byte is treated as a signed value in the range -128 through 127, inclusive. 
   * This method is suitable for reading the byte written by the writeByte method of interface DataOutput.
   * @return    the 8-bit value read.
   * @exception  IOException  if this stream reaches the end before reading all the bytes.
   * @see       java.io.DataOutput#writeByte(int)
   */
  final public byte readByte() throws IOException {
    // -1 at end of stream is the only negative result. Values 0 to 255 are cast to a signed byte,
    // so 200 becomes -56.
    int ch = in.read();
    if (ch < 0)
      throw new EOFException();
    return (byte)ch;
  }
  
  /**
   * Reads two input bytes and returns a char value. 
   * Let a be the first byte read and b be the second byte. 
   * The value returned is ( (char)((a << 8) | (b & 0xff)) ).
   * This method is suitable for reading bytes written by the writeChar method of interface DataOutput.
   * @return    the char value read.
   * @exception  IOException  if this stream reaches the end before reading all the bytes.
   * @see       java.io.DataOutput#writeChar(int)
   */
  final public char readChar() throws IOException {
    // The char cast drops the sign of readShort, so bytes FF FE give 0xFFFE.
    return (char) readShort();
  }

  /**
   * Reads eight input bytes and returns a double value.
   * It does this by first constructing a long value in exactly the manner of the readLong method, then converting this long value to a double 
   * in exactly the manner of the method Double.longBitsToDouble. 
   * This method is suitable for reading bytes written by the writeDouble method of interface DataOutput.
   * @return     the double value read.
   * @exception  IOException  if this stream reaches the end before reading all the bytes.
   * @see        java.io.DataOutput#writeDouble(double)
   * @see        java.lang.Double#longBitsToDouble(long)
   */
  final public double readDouble() throws IOException {
    return Double.longBitsToDouble(readLong());
  }

  /**
   * Reads four input bytes and returns a float value. 
   * It does this by first constructing an int value in exactly the manner of the readInt method, then converting this int value to a float in exactly the manner of the method Float.intBitsToFloat. 
   * This method is suitable for reading bytes written by the writeFloat method of interface DataOutput.
   * @return     the float value read.
   * @exception  IOException  if this stream reaches the end before reading all the bytes.
   * @see        java.io.DataOutput#writeFloat(float)
   * @see        java.lang.Float#intBitsToFloat(int)
   */
  final public float readFloat() throws IOException {
    return Float.intBitsToFloat(readInt());
  }

  /**
   * Reads some bytes from an input stream and stores them into the buffer array b. The number of bytes read is equal to the length of b.
   * This method blocks until one of the following conditions occurs: len bytes of input data are available
   * end of file is detected
   * an exception is thrown
   * This method is equivalent to readFully(b, 0, b.length). 
   * @param   b   the buffer into which the data is read.
   * @exception  EOFException  if this stream reaches the end before reading all the bytes.
   * @exception  IOException   if an I/O error occurs.
   * @see        java.io.DataInputStream#readFully(byte[], int, int)
   */
  final public void readFully(byte b[]) throws IOException {
    // 0 and b.length always form a valid range, so the bounds check is skipped.
    readFullyUnchecked(b, 0, b.length);
  }

  /**
   * Reads len bytes from an input stream.
   * This method blocks until one of the following conditions occurs:
   * len bytes of input data are available
   * end of file is detected, or
   * an exception is thrown.
   * @param   b     the buffer into which the data is read.
   * @param   off   an int specifying the offset into the data.
   * @param   len   an int specifying the number of bytes to read.
   * @exception  EOFException  if this stream reaches the end before reading all the bytes.
   * @exception  IOException   if an I/O error occurs.
   * @see        java.io.DataInputStream#in
   * 
   */
  final public void readFully(byte b[], int off, int len) throws IOException {
    // One sign test catches negative off or len, off+len overflowing int, and off+len past
    // b.length.
    if ((off|len|(off+len)|(b.length-(off+len))) < 0) {
      throw new ArrayIndexOutOfBoundsException();
    }
     readFullyUnchecked(b, off, len);
  }
  
  /**
   * Loops because in.read may return fewer bytes than asked. A len of 0 reads nothing.
   */
  private void readFullyUnchecked(byte b[], int off, int len) throws IOException {
    int t;
    while (len > 0) {
      t = in.read(b, off, len);
      if (t < 0) throw new EOFException();
      len -= t;
      off += t;
    }
  }

  /**
   * Scratch space reused by readShort, readInt and readLong. Its contents matter only within a
   * single call.
   */
  private byte[] bbuf = new byte[8];

  /**
   * Reads four input bytes and returns an int value. 
   * Let a be the first byte read, b be the second byte, c be the third byte, and d be the fourth byte. 
   * The value returned is
   * ( (a << 24) | ((b & 0xff) << 16) | ((c & 0xff) << 8) | (d & 0xff) )
   * This method is suitable for reading bytes written by the writeInt method of interface DataOutput.
   * @return    the 32-bit value read.
   * @exception  IOException  if this stream reaches the end before reading all the bytes.
   * @see        java.io.DataOutput#writeInt(int)
   */
  final public int readInt() throws IOException  {
    byte[] b = bbuf;
    readFullyUnchecked(b, 0, 4);

    // Only b[0] keeps its sign. The other bytes are masked with 255 so sign extension cannot set
    // high bits: bytes 00 00 01 FF give 511.
    return (b[0] << 24) |
           ((b[1] & 255) << 16) |
           ((b[2] & 255) << 8) |
           (b[3] & 255);
  }

  /**
   * Reads input bytes until a newline, carriage return, the end of the file, or the end of the stream is found. 
   *
   * @return    the line read, or null if the end of the stream is reached before any byte is read
   * @see        java.io.DataInputStream#in
   */
  final public String readLine() throws IOException {
    StringBuffer rc = new StringBuffer();
    int b;

    // Stops at LF, CR or end of stream. Each byte is widened to a char as is, with no charset
    // decoding.
    while (((b = in.read()) != '\n') &&
           (b != '\r') &&
           (b != -1)) {
      rc.append((char) b);
    }

    // After a CR the next byte is read. CR LF counts as one terminator, and any other byte is
    // pushed back for the next read.
    if (b == '\r') {
      b = in.read();
      if ((b != '\n') &&
          (b != -1)) {
        // Pushing back needs a PushbackInputStream. The wrapper replaces in once, and all later
        // reads go through it.
        InputStream tmp = in;
        if (!(tmp instanceof PushbackInputStream)) {
          tmp = new PushbackInputStream(tmp);
          in = tmp;
        }
        ((PushbackInputStream)tmp).unread(b);
      }
    }

    // Returns null only when the stream ended with nothing read. An empty line, or a last line
    // without a terminator, is returned as a string.
    if ((b == -1) && (rc.length() == 0)) {
      return null;
    }

    return rc.toString();
  }

  /**
   * Reads eight input bytes and returns a long value.
   * Let a be the first byte read, b be the second byte, c be the third byte, ..., and h be the eighth byte. The value returned is
   * ( (a << 56) | (b << 48) | (c << 40) | (d << 32) | (e << 24) | (f << 16) | (g << 8) | h ), each byte but a taken unsigned
   * This method is suitable for reading bytes written by the writeLong method of interface DataOutput.
   * @return     the 64-bit value read.
   * @exception  IOException  if this stream reaches the end before reading all the bytes.
   * @see        java.io.DataOutput#writeLong(long)
   */
  final public long readLong() throws IOException {
    byte[] b = bbuf;
    readFullyUnchecked(b, 0, 8);
    // The high int is shifted into the upper 32 bits. The low int is masked with 0xffffffffL,
    // which binds before the OR, so its sign cannot fill the upper half. Bytes 00 00 00 00 80 00
    // 00 00 give 0x80000000L, a positive value.
    return ((long)((b[0] << 24) |
                   ((b[1] & 255) << 16) |
                   ((b[2] & 255) << 8) |
                   (b[3] & 255)) << 32) |
           ((b[4] << 24) |
            ((b[5] & 255) << 16) |
            ((b[6] & 255) << 8) |
            (b[7] & 255)) & 0xffffffffL;
  }

  /**
   * Reads two input bytes and returns a short value. 
   * Let a be the first byte read and b be the second byte. 
   * The value returned is
   * ( (short)((a << 8) | (b & 0xff)) )
   * @return    the 16-bit value read.
   * @exception  IOException  if this stream reaches the end before reading all the bytes.
   * @see        java.io.DataOutput#writeShort(int)
   */
  final public short readShort() throws IOException {
    byte[] b = bbuf;
    readFullyUnchecked(b, 0, 2);

    // Bytes 80 01 give (short)0x8001, which is -32767.
    return (short)((b[0] << 8) |
                   (b[1] & 0xff));
  }

  /**
   * Reads in a string that has been encoded using a modified UTF-8 format. 
   * The general contract of readUTF is that it reads a representation of a Unicode character string encoded in Java modified UTF-8 format; this string of characters is then returned as a String.
   * First, two bytes are read and used to construct an unsigned 16-bit integer in exactly the manner of the readUnsignedShort method .
   * This integer value is called the UTF length and specifies the number of additional bytes to be read. 
   * These bytes are then converted to characters by considering them in groups.
   * The length of each group is computed from the value of the first byte of the group. 
   * The byte following a group, if any, is the first byte of the next group.
   * If the first byte of a group matches the bit pattern 0xxxxxxx (where x means "may be 0 or 1"), then the group consists of just that byte. 
   * The byte is zero-extended to form a character.
   * If the first byte of a group matches the bit pattern 110xxxxx,
   * then the group consists of that byte a and a second byte b. 
   * If there is no byte b (because byte a was the last of the bytes to be read), or if byte b does not match the bit pattern 10xxxxxx, then a UTFDataFormatException is thrown. 
   * Otherwise, the group is converted to the character:
   * ((a & 0x1F) << 6) | (b & 0x3F) 
   * If the first byte of a group matches the bit pattern 1110xxxx
   * then the group consists of that byte a and two more bytes b and c. 
   * If there is no byte c (because byte a was one of the last two of the bytes to be read), or either byte b or byte c does not match the bit pattern 10xxxxxx, then a UTFDataFormatException is thrown. 
   * Otherwise, the group is converted to the character: 
   * ((a & 0x0F) << 12) | ((b & 0x3F) << 6) | (c & 0x3F) 
   * If the first byte of a group matches the pattern 1111xxxx 
   * or the pattern 10xxxxxx, then a UTFDataFormatException is thrown.
   * If end of file is encountered at any time during this entire process, then an EOFException is thrown. 
   * After every group has been converted to a character by this process, the characters are gathered, in the same order in which their corresponding groups were read from the input stream, to form a String, which is returned. 
   * @return    String
   * @exception  IOException  if this stream reaches the end before reading all the bytes.
   * @see        java.io.DataOutput#writeUTF(String)
   */
  final public String readUTF() throws IOException {
    // This stream serves as the DataInput, so the decoder reads through this object's
    // readUnsignedShort and readByte.
    return readUTF(this);
  }
  
  
  private static native String newString(char[] a, int length);
  
  public final static String readUTF(DataInput in) throws IOException {
    // utflen counts encoded bytes, 0 to 65535. Each char uses at least one byte, so str can never
    // overflow.
    int utflen = in.readUnsignedShort();
    char[] str = new char[utflen];
    int strlen = 0;
    while(utflen > 0) {
      // readByte is signed, but the nibble mask still gives 8 to 15 for bytes 0x80 to 0xFF: 0xC3
      // gives 12.
      int c1 = in.readByte();
      int c = (c1 >> 4) & 0xF;

      // Nibbles 0 to 7 are one-byte characters 0x00 to 0x7F. c1 is nonnegative here, so the cast
      // is exact.
      if (c < 8) {
        utflen--;
        str[strlen++] = (char) c1;
        continue;
      }

      switch(c) {
      case 12:
      case 13:
                
        // The group size is subtracted before reading. A group that would run past utflen throws
        // instead of consuming bytes beyond the string.
        utflen -= 2;
        if (utflen >= 0) {
          int c2 = in.readByte();
          if ((c2 & 0xC0) == 0x80) {
            // Bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
            str[strlen++] = (char) (((c1 & 0x1F) << 6) |
                                    (c2 & 0x3F));
            break;
          }
        }        
        throw new UTFDataFormatException();

      case 14:
                
        utflen -= 3;
        if (utflen >= 0) {
          int c2 = in.readByte();
          int c3 = in.readByte();
          if (((c2 & 0xC0) == 0x80) &&
              ((c3 & 0xC0) == 0x80)) {
            // Bytes E2 82 AC give (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
            str[strlen++] =
            (char) (((c1 & 0x0F) << 12) |
                    ((c2 &  0x3F) << 6) |
                    (c3 & 0x3F));
            break;
          }
        }
        throw new UTFDataFormatException();
        
      // Nibbles 8 to 11 are continuation bytes with no lead byte, and 15 would start a four-byte
      // group. Both throw.
      default:
        throw new UTFDataFormatException();
      }
    }
    // The number of chars produced may be less than utflen
    return newString(str, strlen);
  }
  

  /**
   * Reads one input byte, zero-extends it to type int, and returns the result, which is therefore in the range 0 through 255. 
   * This method is suitable for reading the byte written by the writeByte method of interface DataOutput if the argument to writeByte was intended to be a value in the range 0 through 255.
   * @return    the unsigned 8-bit value read.
   * @exception  IOException  if this stream reaches the end before reading all the bytes.
   * @see        java.io.DataOutput#writeByte(int)
   */
  
  final public int readUnsignedByte() throws IOException {
    // The mask undoes sign extension, so byte -1 becomes 255.
    return readByte() & 0xff;
  }

  /**
   * Reads two input bytes and returns an int value. 
   * Let a be the first byte read and b be the second byte. 
   * The value returned is
   * ( ((a & 0xff) << 8) | (b & 0xff) )
   * This method is suitable for reading the bytes written by the writeShort method of interface DataOutput if the argument to writeShort was intended to be a value in the range 0 through 65535.
   * @return    the unsigned 16-bit value read.
   * @exception  IOException  if this stream reaches the end before reading all the bytes.
   * @see        java.io.DataOutput#writeShort(int)
   */
  final public int readUnsignedShort() throws IOException {
    // The mask undoes sign extension, so short -1 becomes 65535.
    return readShort() & 0xffff;
  }

  /**
   * Makes an attempt to skip over n bytes of data from the input stream. 
   * This method will skip fewer bytes or no bytes at all if n is not positive or end of file is encountered before n bytes have been skipped. 
   * The actual number of bytes skipped is returned. 
   *
   * @param  n  the number of bytes to be skipped.
   * @return     the actual number of bytes skipped.
   * @exception  IOException  if in.skip throws an IOException.
   * @see        java.io.FilterInputStream#in
   */
  final public int skipBytes(int n) throws IOException {
    // A zero or negative n skips nothing and never calls in.skip.
    if (n <= 0) {
      return 0;
    }
    int r = n;
    while (r > 0) {
      // Loops because skip may stop short. A return of 0 ends the loop, so the count can be less
      // than n.
      int d = (int)in.skip(r);
      if (d == 0)
        break;
      r -= d;
    }
    return n-r;
  }

}
