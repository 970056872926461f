/*
 * Holds one archive entry's metadata, with -1 in each numeric field meaning not yet known. Names
 * and comments arrive as strings or as raw bytes decoded by bytesToString, and the modification
 * time is kept in packed DOS form.
 */
package java.util.zip;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/** Zip Entry */
public class ZipEntry implements ZipConstants, Cloneable {

/** Compression method: stored. */
public static final int STORED = 0;

/** Compression method: deflated. */
public static final int DEFLATED = 8;

byte[] extra;
int compressionMethod;
int dosTime;
long compressedSize, crc, fileOffset, size;
String name, comment;

/**
 * Constructs a zip entry with the given name.
 * @throws IllegalArgumentException if the name is too long.
 */
public ZipEntry(String name) {
	// 65535 is the largest unsigned 16-bit value; comments and extra data share this cap.
	if (name.length() > 65535) throw new IllegalArgumentException();
	compressedSize = fileOffset = size = crc = -1;
	compressionMethod = dosTime = -1;
	this.name = name;
}

/** Constructs a copy of the specified zip entry. */
public ZipEntry(ZipEntry entry) {
	name = entry.name;
	dosTime = entry.dosTime;
	crc = entry.crc;
	size = entry.size;
	compressedSize = entry.compressedSize;
	compressionMethod = entry.compressionMethod;
	// The extra array is shared with the source entry, unlike clone, which copies it.
	extra = entry.extra;
	comment = entry.comment;
	fileOffset = entry.fileOffset;
}

ZipEntry(byte[] b) {
	this(bytesToString(b));
}

static String bytesToString(byte[] b) {
	String decoded = null;
	for (int i = b.length - 1; i >= 0; i--) {
		// Any byte with its high bit set makes the whole array decode as UTF-8; if none does, each
		// byte becomes one char with a zero high byte.
		if (b[i] < 0) {
			try {
				decoded = new String(b, "UTF8");
			} catch (UnsupportedEncodingException uee) { /* fall through */ }
		}
	}
	if (decoded == null) decoded = new String(b, 0);
	return decoded;
}

public Object clone() {
	ZipEntry clone = null;
	try {
		clone = (ZipEntry)super.clone();
		if (extra != null) {
			clone.extra = (byte[])extra.clone();
		}
	} catch (CloneNotSupportedException e) {
	}
	return clone;
}

private static long dosToJavaTime(int dostime) {
	// Unpacks year (7 bits from bit 25, plus 80 because Date counts from 1900), month (made
	// zero-based), day, hour, minute and two-second units; a seconds field of 29 gives 58 seconds.
	Date d = new Date((((dostime >> 25) & 0x7f) + 80),
		      (((dostime >> 21) & 0x0f) - 1),
		      ((dostime >> 16) & 0x1f),
		      ((dostime >> 11) & 0x1f),
		      ((dostime >> 5) & 0x3f),
		      ((dostime << 1) & 0x3e));
	return d.getTime();
}

public String getComment() {
	return comment;
}

public long getCompressedSize() {
	return compressedSize;
}

public long getCrc() {
	return crc;
}

public byte[] getExtra() {
	return extra;
}

public int getMethod() {
	return compressionMethod;
}

public String getName() {
	return name;
}

public long getSize() {
	return size;
}

public long getTime() {
	if (dosTime != -1) {
		return dosToJavaTime(dosTime);
	}
	return -1;
}

public int hashCode() {
	return name.hashCode();
}

public boolean isDirectory() {
	int n = name.length();
	if (n > 0) {
		return name.charAt(n-1) == '/';
	}
	return false;
}

private static int javaToDosTime(long time) {
	Date d = new Date(time);
	int y = d.getYear() + 1900;
	// Earlier times map to the first representable day: year field 0, month 1, day 1.
	if (y < 1980) {
		// 1 January 1980
		return (1 << 21) | (1 << 16);
	}
	// Seconds are halved, so 59 is stored as 29 and read back as 58.
	return (y - 1980) << 25 | (d.getMonth() + 1) << 21 |
	       d.getDate() << 16 | d.getHours() << 11 | d.getMinutes() << 5 |
	       d.getSeconds() >> 1;
}

public void setComment(String comment) {
	if (comment != null && comment.length() > 65535) {
		throw new IllegalArgumentException();
	}
	this.comment = comment;
}

void setComment(byte[] comment) {   
	setComment(bytesToString(comment));
}

public void setCompressedSize(long compressedSize) {
	this.compressedSize = compressedSize;
}

public void setCrc(long crc) {
	// Only values fitting an unsigned 32-bit field are accepted.
	if (crc < 0 || crc > 0xffffffffL) {
		throw new IllegalArgumentException();
	}
	this.crc = crc;
}

public void setExtra(byte[] extra) {
	if (extra != null && extra.length > 65535) {
		throw new IllegalArgumentException();
	}
	this.extra = extra;
}

public void setMethod(int method) {
	if (method != DEFLATED && method != STORED) {
		throw new IllegalArgumentException();
	}
	this.compressionMethod = method;
}

public void setSize(long size) {
	if (size < 0 || size > 0xffffffffL) {
		throw new IllegalArgumentException();
	}
	this.size = size;
}

public void setTime(long mtim) {
	dosTime = javaToDosTime(mtim);
}

public String toString() {
	return name;
}
}
