package java.io;

/**
 * A buffered character-input stream that keeps track of line numbers.  This
 * class defines methods <code>{@link #setLineNumber(int)}</code> and
 * <code>{@link #getLineNumber()}</code> for setting and getting the current
 * line number, respectively.
 *
 * <p> By convention, a line is considered to be terminated by any one of a
 * line feed (<code>'\n'</code>), a carriage return (<code>'\r'</code>), or a
 * carriage return followed immediately by a linefeed. <p>
 *
 * @see InputStreamReader
 * @see FileReader
 */

public class LineNumberReader extends BufferedReader {

    /* Max size of skip buffer. */
    private static final int MAX_SKIP_BUF_SIZE = 64;
    
    private int         lineNo      = 0;
    /**
     * mark and reset save and restore these three fields. The held-back char and a pending CR live
     * outside the buffer that super.reset() rewinds.
     */
    private int         markedLineNo; // Saved line number
    /**
     * -1 means nothing is held back. Otherwise this is the one char read past a CR to look for an
     * LF, and the next read returns it before the underlying stream.
     */
    private int         nextc       = -1;
    private int         markedNextc;
    /**
     * True when an array read ended on CR and the LF after it is held in nextc. That line is not
     * yet counted; completeCRNL counts it when the next read starts.
     */
    private boolean     splitCRNL   = false;
    private boolean     markedSplitCRNL;
    private char        skipBuf[]   = null;

    /**
     * Create a new line number reader that uses the default input buffer size.
     *
     * <p> This constructor initializes the underlying <code>{@link
     * java.io.BufferedReader#BufferedReader(Reader)}</code> with an in input
     * buffer of a default size.  The input buffer is neither specifically
     * allocated nor managed by this object.
     *
     * @param in  An input character stream
     */
    public LineNumberReader(Reader in) {
	super(in);
    }


    /**
     * Create a new line number reader that uses the given input buffer size.
     *
     * <p> This constructor initializes the underlying <code>{@link
     * java.io.BufferedReader#BufferedReader(Reader, int)}</code> with the
     * character stream and the given buffer size.  The input buffer is neither
     * specifically allocated nor managed by this object.
     *
     * @param in  An input character stream
     * @param sz  An input buffer size
     */
    public LineNumberReader(Reader in, int sz) {
	super(in, sz);
    }

    /**
     * Counts the line ended by a split CR-LF and drops any held LF.
     */
    private void completeCRNL() {
	splitCRNL = false;
	nextc = -1;
	++lineNo;
    }

    /**
     * Reads one char past a CR. An LF is consumed as part of the same terminator; anything else,
     * including -1 at end, is held in nextc.
     */
    private void discardNextcIfNL() throws IOException  {
	int c = super.read();
	nextc = (c == '\n' ? -1 : c);
    }

    /**
     * Get the current line number.
     *
     * @return The current line number
     */
    public int getLineNumber() {
	return lineNo;
    }

    /**
     * Mark the present position in the stream.  Subsequent calls to reset()
     * will attempt to reposition the stream to this point, and will restore
     * the line number that was in effect when the mark was set.
     *
     * @param readAheadLimit Limit on the number of characters that may be
     *                       read while still preserving the mark. After
     *                       reading this many characters, attempting to
     *                       reset the stream may fail.
     * @exception IOException If the stream cannot be marked
     */
    public void mark(int readAheadLimit) throws IOException {
	synchronized (lock) {
	    super.mark(readAheadLimit);
	    markedLineNo = lineNo;
	    markedNextc = nextc;
	    markedSplitCRNL = splitCRNL;
	}
    }

    private int nextC() throws IOException {
	int c;

	if (nextc == -1) {
	    return super.read();
	} else {
	    c = nextc;
	    nextc = -1;
	    return c;
	}
    }

    /**
     * Read a single character.
     *
     * @return The character read, or -1 if the end of the stream has been
     *         reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    public int read() throws IOException {
	synchronized (lock) {
	    if (splitCRNL) {
		completeCRNL();
	    }
	    int c = nextC();
	        // CR, LF and CR-LF are each returned as a single '\n' and counted once.
	        if (c == '\r') {
		    discardNextcIfNL();
		    c = '\n';
		}
	        if (c == '\n') {
		    lineNo++;
		}
	        return c;
	    }
    }

    /**
     * Read characters into a portion of an array.
     *
     * @param      cbuf     Destination buffer
     * @param      off      Offset at which to start writing characters
     * @param      len      Maximum number of characters to read
     *
     * @return     The number of characters read, or -1 if the end of the
     *             stream has already been reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    public int read(char cbuf[], int off, int len) throws IOException {
    synchronized (lock) {
    // A character pushed back by an earlier read goes first.
    int pushed = 0;
    if ((len > 0) && (nextc != -1)) {
	cbuf[off] = (char) nextc;
	nextc = -1;
	pushed = 1;
    }
    int n = super.read(cbuf, off + pushed, len - pushed);
    if (pushed > 0) {
	// If a held char was delivered and the stream is at end, the result is 1 rather than -1.
	n = pushed + (n > 0 ? n : 0);
    }
    if (n > 0) {
	int i, j;
	char c;
	i = off + n;
	j = off;
        boolean sawCR = false;
	// The first char here is the held LF of a split CR-LF, already counted by completeCRNL, so j
	// skips it. The LF still stays in cbuf for the caller.
	if (splitCRNL) {
	    completeCRNL();
	    j++;
	}
	while (j < i) {
	    c = cbuf[j++];
	    // A CR is counted when the next char is seen. An LF right after it is skipped so CR-LF
	    // counts once; for example, "a\r\nb\n" adds 2.
	    if (sawCR) { // previous character was CR
		lineNo++;
		if (c == '\n') {
		    sawCR = false;
		    continue; // discard
		}
	    }
	    sawCR = (c == '\r');
	    if (!sawCR && (c == '\n')) {
		lineNo++;
	    }
	}
	// The chunk ended on CR, so one char is read ahead. For an LF, the count waits until the next
	// read; for any other char or -1, it is counted now. Either way the char is held for the next
	// call.
	if (sawCR) {
	    int next;
	    if ((next = nextC()) == '\n') {
		splitCRNL = true;
	    } else {
		lineNo++;
	    }
	    nextc = next;
	}
    }
    return n;
    }
    }

    /**
     * Read a line of text.  A line is considered to be terminated by any
     * one of a line feed ('\n'), a carriage return ('\r'), or a carriage
     * return followed immediately by a linefeed.
     *
     *
     * @return     A String containing the contents of the line, not including
     *             any line-termination characters, or null if the end of the
     *             stream has been reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    public String readLine() throws IOException {
	synchronized (lock) {
	    if (splitCRNL) {
		completeCRNL();
	    }
	    StringBuffer sb = null;
	    int c;
	    // Terminators are not included in the result. A CR-LF is consumed as one terminator.
	    while ((c = nextC()) != -1) {
		if (c == '\r') {
		    discardNextcIfNL();
		    break;
		} else if (c == '\n') {
		    break;
		}
		if (sb == null) {
		    sb = new StringBuffer(80);
		}
		sb.append((char)c);
	    }
	    // null only at end of stream with nothing read. An empty line returns "" and still counts,
	    // as does a last line with no terminator.
	    if ((sb == null) && (c == -1)) {
		return null;
	    } else {
		lineNo++;
		return (sb != null ? sb.toString() : "");
	    }
	}
    }

    /**
     * Reset the stream to the most recent mark.
     *
     * @exception IOException If the stream has not been marked,
     *                               or if the mark has been invalidated
     */
    public void reset() throws IOException {
	synchronized (lock) {
	    super.reset();
	    lineNo      = markedLineNo;
	    nextc       = markedNextc;
	    splitCRNL   = markedSplitCRNL;
	}
    }

    /**
     * Set the current line number.
     *
     * @param lineNumber The new line number.
     */
    public void setLineNumber(int lineNumber) {
	synchronized (lock) {
	    this.lineNo = lineNumber;
	}
    }

    /**
     * Skip a specified number of characters.
     *
     * @param n  The number of characters to skip
     *
     * @return   The number of characters actually skipped
     *
     * @exception  IOException  If an I/O error occurs
     */

    public long skip(long n) throws IOException {
	synchronized(lock) {
	    // Allocated on the first skip and reused afterwards.
	    if (skipBuf == null) {
		skipBuf = new char[MAX_SKIP_BUF_SIZE];
	    }
	    long r = n;
	    while (n > 0) {
		// Skipping reads through read(char[],...) in chunks of at most 64, so line counting is the
		// same as for reading. Near end of stream fewer than n chars are skipped, and n <= 0
		// returns 0.
		int nc = (n < skipBuf.length ? (int)n : skipBuf.length);
		nc = read(skipBuf, 0, nc);
		if (nc == -1) {
		    break;
		}
		n -= nc;
	    }
	    return r - n;
	}
    }
}
