package java.util.zip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ZipFile implements ZipConstants {
    /**
     * Constructs a new ZipFile object representing the specified file.
     * If a zip file with the specified pathname represented by file
     * exists in the file system, open it for reading.  If the file
     * does not exist or is not a zip file, this constructor will
     * throw a IOException.  The directory of the zip file is read.
     *
     * @param file the zip file to be represented by this object
     */
    public ZipFile(File file) throws ZipException, IOException {
	this(file.getPath());
    }

    /**
     * Constructs a new ZipFile object representing the specified file.
     * If a zip file with the specified filename exists in the file
     * system, open it for reading.  If the file does not exist or is
     * not a zip file, this constructor will throw an IOException.
     * The directory of the zip file is read.
     *
     * @param name the filename of the zip file
     */
    public ZipFile(String name) throws IOException {
	// The stream may be a reused cached one. The finally block hands it back to the cache rather
	// than closing the descriptor.
	ZipFileInputStream f = ZipFileInputStream.open(name);
	try {
	    // Read the directory
	    // Build an open-addressed hash table of the entries; duplicate names are rejected

	    int n = f.openDir();
	    ZipEntry[] entries = new ZipEntry[n];
	    ZipEntry[] table = new ZipEntry[n];

	    for(int i = 0; i < n; i++) {
		ZipEntry e = f.readDirEntry();
		entries[i] = e;
		// The probe starts at the name's hash with the sign bit cleared, so the slot lies in
		// 0..n-1. Collisions step forward one slot and wrap to 0. There are n slots for n entries,
		// so a free slot always exists and the loop ends.
		for (int x = (e.name.hashCode()&0x7FFFFFFF)%n;;) {
		    ZipEntry old = table[x];
		    if (old == null) {
			table[x] = e;
			break;
		    }
		    // Two directory records with the same name make the archive invalid.
		    if (old.name.equals(e.name)) {
			throw new ZipException();
		    }
		    x += 1;
		    if (x >= n) {
			x = 0;
		    }
		}
	    }
	    f.closeDir();

	    // Add table and entries to zip file
            zipEntries = entries;
            zipHash = table;
            zipName = name;
	} catch(FileNotFoundException ex) {
            throw new ZipException(new StringBuffer("not found: ").
                                   append(name).toString());
	} catch(IllegalArgumentException ex) {
            // An IllegalArgumentException raised while reading the directory is reported as a
            // ZipException.
            throw new ZipException();
	} finally {
	    // Returns the stream to the stream cache
	    f.close();
	}
    }

    /**
     * Close the zip file.
     *
     * @exception IOException if an I/O error has occurred
     */
    public void close() throws IOException {
        // Only references are dropped here. The file stream was already returned to the cache when
        // the constructor finished.
        zipEntries = null;
        zipHash = null;
        zipName = null;
    }

    /**
     * Return an enumeration of ZIP file entries.
     */
    public Enumeration entries() {
	// Entries come back in central-directory order.
	return new Enumeration() {
	    private int n = 0;
            public boolean hasMoreElements() {
                return n < zipEntries.length;
            }
	    public Object nextElement() throws NoSuchElementException {
		if (n >= zipEntries.length)
		    throw new NoSuchElementException();
		return zipEntries[n++];
	    }
	};
    }

    /**
     * Return the ZIP file entry of a specified name.
     *
     * @param name the name of the zip file entry (this is not the
     *             filename of the zip file)
     * @return the zip file entry with the specified name, or null if
     *         not found
     */
    public ZipEntry getEntry(String name) {
	int n = zipEntries.length;
	if (n == 0) {
	    return null;
	}
	int hash = (name.hashCode() & 0x7FFFFFFF) % n;
	ZipEntry[] table = zipHash;
	// After construction every slot holds an entry, so the probe never meets null. At most n slots
	// are tried before the name counts as absent.
	for(int x = n; x > 0; x--) {
	    ZipEntry e = table[hash];
	    if (e.name.equals(name)) {
		return e;
	    }
	    hash += 1;
	    if (hash >= n)
		hash = 0;
	}
	return null;
    }

    /**
     * Return an input stream of a specified ZIP file entry from the
     * zip file.
     *
     * @param ze a zip file entry
     * @return an input stream with zip file decompression
     */
    public InputStream getInputStream(ZipEntry ze) throws IOException {
        // Lookup goes by name, so ze need not come from this file; any entry with a matching name
        // finds the stored one.
        ZipEntry e = getEntry(ze.name);
        if (e == null) {
            throw new FileNotFoundException();
        }
	return new ZipEntryInputStream(zipName, e);
    }

    /**
     * Return the zip filename, as given to the constructor.
     *
     * @return the filename of the zip file
     */
    public String getName() {
	return zipName;
    }

    private String zipName;
    private ZipEntry[] zipEntries;
    private ZipEntry[] zipHash;
}
