package java.io;

/**
 * A data output stream lets an application write
 * primitive Java data types to an output stream in a portable way.
 * An application can then use a data input stream to read the data back
 * in.
 *
 * @see     java.io.DataInputStream
 */
public
class DataOutputStream extends FilterOutputStream implements DataOutput {
    /**
     * The number of bytes written to this data output stream so far.
     */
    protected int written;

    /*
     * buffer used by the various write* methods to encode
     * their requisite amounts of data.
     */
    private byte bbuf[] = new byte[8];

    /**
     * Creates a new data output stream to write data to the specified
     * underlying output stream.
     *
     * @param      out   the underlying output stream, to be saved for later
     *                   use.
     * @see        java.io.FilterOutputStream#out
     */
    public DataOutputStream(OutputStream out) {
	// FilterOutputStream keeps out, and every write method passes its bytes straight on to it. No
	// bytes are held in this class between calls.
	super(out);
    }

    /**
     * Invokes the flush() method of the underlying output stream.
     *
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     * @see        java.io.OutputStream#flush()
     */
    public void flush() throws IOException {
	out.flush();
    }

    /**
     * Increase the written size by delta. In the event that the
     * bytes written counter overflows the size will be frozen at
     * Integer.MAX_VALUE.
     */
    private void moreWritten(int delta) {
	// Both values are non-negative, so a negative sum can only come from int overflow. The counter
	// then sticks at Integer.MAX_VALUE instead of wrapping; for example, MAX_VALUE - 1 plus 4
	// gives MAX_VALUE.
	int neww = written + delta;
	if (neww < 0) {
	    neww = Integer.MAX_VALUE;
	}
	written = neww;
    }

    /**
     * Returns the current value of the counter <code>written</code>,
     * the number of bytes written to this data output stream so far.
     * If the counter overflows, it will be wrapped to Integer.MAX_VALUE.
     *
     * @return     the value of the <code>written</code> field.
     * @see        java.io.DataOutputStream#written
     */
    public final int size() {
	return written;
    }

    /**
     * Writes the specified byte (the low eight bits of the argument
     * <code>b</code>) to the underlying output stream. If no exception
     * is thrown, the counter <code>written</code> is incremented by
     * <code>1</code>.
     * <p>
     * Implements the <code>write</code> method of <code>OutputStream</code>.
     *
     * @param      b   the <code>byte</code> to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public void write(int b) throws IOException {
	out.write(b);
	// The counter moves only after out.write returns, so an IOException leaves size() unchanged.
	moreWritten(1);
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array 
     * starting at offset <code>off</code> to the underlying output stream. 
     * If no exception is thrown, the counter <code>written</code> is 
     * incremented by <code>len</code>.
     *
     * @param      b     the data.
     * @param      off   the start offset in the data.
     * @param      len   the number of bytes to write.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public void write(byte b[], int off, int len) throws IOException {
	out.write(b, off, len);
	moreWritten(len);
    }

    /**
     * Writes a <code>boolean</code> to the underlying output stream as 
     * a 1-byte value. The value <code>true</code> is written out as the 
     * value <code>(byte)1</code>; the value <code>false</code> is written 
     * out as the value <code>(byte)0</code>. If no exception is thrown, 
     * the counter <code>written</code> is incremented by <code>1</code>.
     *
     * @param      v   a <code>boolean</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeBoolean(boolean v) throws IOException {
	out.write(v ? 1 : 0);
	moreWritten(1);
    }

    /**
     * Writes out a <code>byte</code> to the underlying output stream as 
     * a 1-byte value. If no exception is thrown, the counter 
     * <code>written</code> is incremented by <code>1</code>.
     *
     * @param      v   a <code>byte</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeByte(int v) throws IOException {
	out.write(v);
	moreWritten(1);
    }

    /**
     * Writes out the string to the underlying output stream as a 
     * sequence of bytes. Each character in the string is written
     * out, in sequence, by discarding its high eight bits. If no 
     * exception is thrown, the counter <code>written</code> is 
     * incremented by the length of <code>s</code>.
     *
     * @param      s   a string of bytes to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeBytes(String s) throws IOException {
	byte[] bytes;
	int len = s.length();
	// Strings of up to 8 chars reuse the shared 8-byte bbuf; longer ones get their own array. bbuf
	// is shared by every write* method on this stream.
	if (len <= 8) {
	    bytes = bbuf;
	} else {
	    bytes = new byte[len];
	}
	s.getBytes(0, len, bytes, 0);
	out.write(bytes, 0, len);
	moreWritten(len);
    }

    /**
     * Writes a <code>char</code> to the underlying output stream as a 
     * 2-byte value, high byte first. If no exception is thrown, the 
     * counter <code>written</code> is incremented by <code>2</code>.
     *
     * @param      v   a <code>char</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeChar(int v) throws IOException {
	// High byte first: 'A' (0x0041) becomes 0x00 then 0x41.
	bbuf[0] = (byte)(v >> 8);
	bbuf[1] = (byte)v;
	out.write(bbuf, 0, 2);
	moreWritten(2);
    }

    /**
     * Writes a string to the underlying output stream as a sequence of 
     * characters. Each character is written to the data output stream 
     * as if by the <code>writeChar</code> method. If no exception is 
     * thrown, the counter <code>written</code> is incremented by twice 
     * the length of <code>s</code>.
     *
     * @param      s   a <code>String</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.DataOutputStream#writeChar(int)
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeChars(String s) throws IOException {
	OutputStream out = this.out;
	int len = s.length();
	byte[] buf = this.bbuf;

	int pos = 0;
	// Packs four chars (8 bytes) into bbuf before each write. pos only ever holds even values, so
	// it reaches exactly 8.
	for (int i = 0; i < len; i++) {
	    int v = s.charAt(i);
	    buf[pos++] = (byte)(v >> 8);
	    buf[pos++] = (byte)v;
	    if (pos == 8) {
		out.write(buf, 0, pos);
		pos = 0;
	    }
	}
	// Writes the last partial group. An empty string writes nothing and adds 0 to the counter.
	if (pos > 0) {
	    out.write(buf, 0, pos);
	}
	moreWritten(len<<1);
    }

    /**
     * Converts the double argument to a <code>long</code> using the 
     * <code>doubleToLongBits</code> method in class <code>Double</code>,
     * and then writes that <code>long</code> value to the underlying 
     * output stream as an 8-byte quantity, high byte first. If no 
     * exception is thrown, the counter <code>written</code> is 
     * incremented by <code>8</code>.
     *
     * @param      v   a <code>double</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.lang.Double#doubleToLongBits(double)
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeDouble(double v) throws IOException {
	// The bits go out through writeLong, which adds the 8 to the counter.
	writeLong(Double.doubleToLongBits(v));
    }

    /**
     * Converts the float argument to an <code>int</code> using the 
     * <code>floatToIntBits</code> method in class <code>Float</code>,
     * and then writes that <code>int</code> value to the underlying 
     * output stream as a 4-byte quantity, high byte first. If no 
     * exception is thrown, the counter <code>written</code> is 
     * incremented by <code>4</code>.
     *
     * @param      v   a <code>float</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.lang.Float#floatToIntBits(float)
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeFloat(float v) throws IOException {
	writeInt(Float.floatToIntBits(v));
    }

    /**
     * Writes an <code>int</code> to the underlying output stream as four
     * bytes, high byte first. If no exception is thrown, the counter 
     * <code>written</code> is incremented by <code>4</code>.
     *
     * @param      v   an <code>int</code> to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeInt(int v) throws IOException {
	byte[] buf = bbuf;
	// Big-endian: 0x12345678 goes out as 12 34 56 78.
	buf[0] = (byte)(v >> 24);
	buf[1] = (byte)(v >> 16);
	buf[2] = (byte)(v >> 8);
	buf[3] = (byte)v;
	out.write(buf, 0, 4);
	moreWritten(4);
    }

    /**
     * Writes a <code>long</code> to the underlying output stream as eight
     * bytes, high byte first. In no exception is thrown, the counter 
     * <code>written</code> is incremented by <code>8</code>.
     *
     * @param      v   a <code>long</code> to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeLong(long v) throws IOException {
	byte[] buf = bbuf;
	buf[0] = (byte)(v >> 56);
	buf[1] = (byte)(v >> 48);
	buf[2] = (byte)(v >> 40);
	buf[3] = (byte)(v >> 32);
	buf[4] = (byte)(v >> 24);
	buf[5] = (byte)(v >> 16);
	buf[6] = (byte)(v >> 8);
	buf[7] = (byte)v;
	out.write(buf, 0, 8);
	moreWritten(8);
    }

    /**
     * Writes a <code>short</code> to the underlying output stream as
     * two bytes, high byte first. If no exception is thrown, the counter 
     * <code>written</code> is incremented by <code>2</code>.
     *
     * @param      v   a <code>short</code> to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeShort(int v) throws IOException {
	bbuf[0] = (byte)(v >> 8);
	bbuf[1] = (byte)v;
	out.write(bbuf, 0, 2);
	moreWritten(2);
    }

    /**
     * Writes a string to the underlying output stream using 
     * <code>UTF-8</code> encoding in a machine-independent manner. 
     * <p>
     * First, two bytes are written to the output stream as if by the 
     * <code>writeShort</code> method giving the number of bytes to 
     * follow. This value is the number of bytes actually written out, 
     * not the length of the string. Following the length, each character 
     * of the string is output, in sequence, using the UTF-8 encoding 
     * for each character. If no exception is thrown, the counter 
     * <code>written</code> is incremented by the total number of 
     * bytes written to the output stream. This will be at least two 
     * plus the length of <code>str</code>, and at most two plus 
     * thrice the length of <code>str</code>.
     *
     * @param      str   a string to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.DataInputStream#readUTF(java.io.DataInput)
     */
    public final void writeUTF(String str) throws IOException {
	OutputStream out = this.out;
	int strlen = str.length();
	int encodedlen = 0;

	for (int i = 0; i < strlen; i++) {
	    int c = str.charAt(i);
	    if ((c >= 0x0001) && (c <= 0x007F)) {
		encodedlen++;
	    } else if (c > 0x07FF) {
		encodedlen += 3;
	    } else {
		encodedlen += 2;
	    }
	}

	// The header holds only 16 bits. More than 65535 encoded bytes throws here, before any byte is
	// written or counted.
	if ((encodedlen & 0xffff) != encodedlen) {
	    throw new UTFDataFormatException();
	}

	byte buf[] = bbuf;
	buf[0] = (byte)((encodedlen >> 8) & 0xFF);
	buf[1] = (byte)((encodedlen >> 0) & 0xFF);

	// outslop counts the bytes pending in bbuf. It starts at 2 for the header already placed
	// there.
	int outslop = 2;

	for (int i = 0; i < strlen; i++) {
	    int c = str.charAt(i);
	    if ((c >= 0x0001) && (c <= 0x007F)) {
		// Each threshold leaves room in the 8-byte bbuf for the bytes that follow. A 1-byte char
		// flushes at 8, a 3-byte char at 6 or more, and a 2-byte char at 7 or more.
		if (outslop >= 8) {
		    out.write(buf, 0, outslop);
		    outslop = 0;
		}
		buf[outslop++] = (byte) c;
	    } else if (c > 0x07FF) {
		if (outslop >= 6) {
		    out.write(buf, 0, outslop);
		    outslop = 0;
		}
		// Three-byte form 1110xxxx 10xxxxxx 10xxxxxx: 0x4E2D becomes E4 B8 AD.
		buf[outslop++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
		buf[outslop++] = (byte)(0x80 | ((c >>  6) & 0x3F));
		buf[outslop++] = (byte)(0x80 | ((c >>  0) & 0x3F));
	    } else {
		if (outslop >= 7) {
		    out.write(buf, 0, outslop);
		    outslop = 0;
		}
		// Two-byte form 110xxxxx 10xxxxxx: 0x00E9 becomes C3 A9, and 0x0000 becomes C0 80, so no
		// zero byte appears.
		buf[outslop++] = (byte)(0xC0 | ((c >>  6) & 0x1F));
		buf[outslop++] = (byte)(0x80 | ((c >>  0) & 0x3F));
	    }
	}
	// This write always happens; an empty string writes only the header 00 00.
	out.write(buf, 0, outslop);
	// The count includes the 2 header bytes.
	moreWritten(encodedlen + 2);
    }
}
