package java.io;

/**
 * Convenience class for writing character files.  The constructors of this
 * class assume that the default character encoding and the default byte-buffer
 * size are acceptable.  To specify these values yourself, construct an
 * OutputStreamWriter on a FileOutputStream.
 *
 * <p> Whether or not a file is available or may be created depends upon the
 * underlying platform.  Some platforms, in particular, allow a file to be
 * opened for writing by only one <tt>FileWriter</tt> (or other file-writing
 * object) at a time.  In such situations the constructors in this class
 * will fail if the file involved is already open.
 *
 * @see OutputStreamWriter
 * @see FileOutputStream
 */

public class FileWriter extends OutputStreamWriter {

    /**
     * Constructs a FileWriter object given a file name.
     *
     * @param fileName String The system-dependent filename.
     * @exception IOException  if the named file exists but is a directory rather
     *                  than a regular file, does not exist but cannot be
     *                  created, or cannot be opened for any other reason
     */
    public FileWriter(String fileName) throws IOException {
	// append is false, so an existing file is truncated.
	this(fileName, false);
    }

    /**
     * Constructs a FileWriter object given a file name with a boolean
     * indicating whether or not to append the data written.
     *
     * @param fileName String The system-dependent filename.
     * @param append boolean if <code>true</code>, then data will be written
     *   to the end of the file rather than the beginning.
     * @exception IOException  if the named file exists but is a directory rather
     *                  than a regular file, does not exist but cannot be
     *                  created, or cannot be opened for any other reason
     */
    public FileWriter(String fileName, boolean append) throws IOException {
	// The FileOutputStream is opened before the writer exists, so if opening fails no writer is
	// created. OutputStreamWriter(OutputStream) uses the platform default character encoding.
	super(new FileOutputStream(fileName, append));
    }

    /**
     * Constructs a FileWriter object given a File object. If the file
     * exists but is a directory rather than a regular file, does not exist
     * but cannot be  created, or cannot be opened for any other reason then
     * a FileNotFoundException is thrown.
     *
     * @param file  a File object to write to.
     * @exception IOException  if the named file exists but is a directory rather
     *                  than a regular file, does not exist but cannot be
     *                  created, or cannot be opened for any other reason
     */
     public FileWriter(File file) throws IOException {
	// This form always starts at the beginning of the file, truncating it; it has no append
	// option.
	super(new FileOutputStream(file));
    }

   /**
     * Constructs a FileWriter object associated with a file descriptor.
     *
     * @param fd  FileDescriptor object to write to.
     */
     public FileWriter(FileDescriptor fd) {
	// This form declares no IOException. Data goes to whatever the descriptor already refers to.
	super(new FileOutputStream(fd));
    }
}
