package java.util.zip;

/** Computes Adler-32 checksums. */
public class Adler32 implements Checksum {
private int adler;
private static final int BASE = 65521;
private static final int NMAX = 3854;

/** Constructs an Adler-32 checksum. */
public Adler32() {
	reset();
}

/** Returns the checksum. */
public long getValue() {
	// Masking with 0xffffffffL keeps a set top bit of s2 from making the returned long negative.
	return adler & 0xffffffffL;
}

/** Resets the checksum. */
public void reset() {
	// Adler-32 starts with s1 = 1 and s2 = 0, packed as s2 << 16 | s1.
	adler = 1;
}

/** Updates the checksum with the given byte. */
public void update(int b) {
	int s1 = adler & 0xffff;
	int s2 = adler >>> 16;

	s1 += b & 0xff;
	s2 += s1;
	s1 %= BASE;
	s2 %= BASE;
	adler = (s2 << 16) | s1;
}

/** Updates the checksum with the given byte array. */
public void update(byte[] b) {
	update(b, 0, b.length);
}

/** 
 * Updates the checksum with the given region of the given byte array.
 * @param b The byte array.
 * @param off The offset in <code>b</code> of the first byte to update with.
 * @param len The number of bytes to update with.
 */
public void update(byte[] b, int off, int len) {
	if (len + off > b.length || len < 0 || off < 0) {
		throw new ArrayIndexOutOfBoundsException();
	}

	int s1 = adler & 0xffff;
	int s2 = adler >>> 16;

	while (len > 0) {
		// 3854 is the largest run for which s2 cannot overflow a signed int before the modulo:
		// 65520 + 3854*65520 + 255*3854*3855/2 = 2146868775.
		int n = len < NMAX ? len : NMAX;
		len -= n;
		while (n-- != 0) {
			s1 += b[off++] & 0xff;
			s2 += s1;
		}
		s1 %= BASE;
		s2 %= BASE;
	}
	adler = (s2 << 16) | s1;
}
}
