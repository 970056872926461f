/*
 * Opens one archive entry as a stream: a file stream is positioned at the entry's offset, its
 * local header is read and checked through a ZipInputStream, and reads then delegate to it.
 * Inflaters are recycled through a static cache of weak references.
 */
package java.util.zip;

import com.dratelio.ref.Reference;
import com.dratelio.ref.WeakReference;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ZipEntryInputStream extends InputStream {
private ZipInputStream zis;
private static WeakReference[] cachedInflaters = new WeakReference[3];

ZipEntryInputStream(String fileName, ZipEntry entry) throws IOException {
	ZipFileInputStream fis;
	ZipInputStream     zis;
	ZipEntry           e;

	fis = ZipFileInputStream.open(fileName);
	zis = null;
	try {
		fis.setPosition(entry.fileOffset);
		zis = new ZipInputStream(fis, getInflater());
		e = zis.getNextEntry();
		// The local header must name the same entry, and any size or CRC it states must match; -1
		// there means unstated and is not compared.
		if (e == null || !e.name.equals(entry.name)) {
			throw new ZipException();
		}
		if ((e.size != -1L && e.size != entry.size) ||
		    (e.crc != -1L && e.crc != entry.crc) ||
		    (e.compressedSize != -1L && e.compressedSize != entry.compressedSize)) {
			throw new ZipException();
		}
		zis.setZipEntry(entry);
	} catch (IOException ex) {
		// The outermost stream created so far is closed before the exception is rethrown.
		if (zis != null) {
			zis.close();
		} else {
			fis.close();
		}
		throw ex;
	}
	this.zis = zis;
}

public int available() throws IOException {
	ZipInputStream zis;
	long           available;

	if ((zis = this.zis) == null)
		throw new ZipException();

	if ((available = zis.getBytesRemaining()) > Integer.MAX_VALUE)
		available = Integer.MAX_VALUE;
	return (int)available;
}

public void close() throws IOException {
	ZipInputStream zis;
	Inflater       inf;

	zis = this.zis;
	// Clearing the field first makes later reads, skips and available calls throw ZipException.
	this.zis = null;
	if (zis != null) {
		synchronized (zis) {
			// The inflater is detached under the stream's lock before closing, so it can be cached
			// for reuse.
			inf = zis.inf;
			zis.inf = null;
			if (inf != null) {
				encache(inf);
			}
		}
		zis.close();
	}
}

private static void encache(Inflater inf) {
	synchronized (cachedInflaters) {
		// The first empty or cleared slot from the end receives the reset inflater; if all three
		// hold live inflaters, it is ended instead.
		for (int i = cachedInflaters.length - 1; i >= 0; i--) {
			Reference ref = cachedInflaters[i];
			if (ref == null || ref.get() == null) {
				inf.reset();
				cachedInflaters[i] = new WeakReference(inf);
				return;
			}
		}
	}
	inf.end();
}

private static Inflater getInflater() {
	Inflater inf = null;
	WeakReference[] cache = cachedInflaters;
	synchronized (cache) {
		for (int i = cache.length - 1; i >= 0; i--) {
			WeakReference ref = cache[i];
			if (ref != null) {
				inf = (Inflater) ref.get();
				// Each slot visited is emptied, so a cached inflater goes to one caller only.
				cache[i] = null;
				if (inf != null) {
					return inf;
				}
			}
		}
	}
	return new Inflater(true);
}

private static InputStream makeResourceStream(String fileName, String entryName, long fileOffset, int compressionMethod, long size, long compressedSize, long crc) throws IOException {
	ZipEntry entry = new ZipEntry(entryName);
	entry.fileOffset = fileOffset;
	entry.compressionMethod = compressionMethod;
	entry.size = size;
	entry.compressedSize = compressedSize;
	entry.crc = crc;
	return new BufferedInputStream(new ZipEntryInputStream(fileName,entry));
}

public int read() throws IOException {
	InflaterInputStream zis;

	if ((zis = this.zis) == null)
		throw new ZipException();
	return zis.read();
}

public int read(byte[] b, int off, int len) throws IOException {
	ZipInputStream zis;
	
	if ((zis = this.zis) == null)
		throw new ZipException();
	return zis.read(b, off, len);
}

public long skip(long n) throws IOException {
	ZipInputStream zis;

	if ((zis = this.zis) == null)
		throw new ZipException();
	return zis.skip(n);
}
}
