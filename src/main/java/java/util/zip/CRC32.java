package java.util.zip;

/** Checksum that uses the 32-bit CRC algorithm */
public class CRC32 implements Checksum {
private int crc32;

/** Polynomial. */
private static final int POLY = -306674912;

/** Table of CRC values. */
private static int[] crc_table = null;

/** Constructs a new checksum object. */
public CRC32() {
	if (crc_table == null) {
		createCRCTable();
	}
	reset();
}

/** Creates the CRC table. */
private static void createCRCTable() {
	int[] table = new int[256];

	for (int n = 0; n < 256; n++) {
		int c = n;
		for (int k = 0; k < 8; k++) {
			if ((c & 1) == 1) {
				// 0xedb88320 is the bit-reversed CRC-32 polynomial, used because bits are
				// processed least significant first.
				c=POLY ^ (c >>> 1);
			} else {
				c >>>= 1;
			}
		}
		table[n] = c;
	}
	// The table is assigned only after all 256 entries are filled.
	crc_table = table;
}

/** Returns the current checksum value. */
public long getValue() {
	// get the crc value
	return (~crc32) & 0xffffffffL;
}

/** Resets the checksum, as if new. */
public void reset() {
	// The register starts as all ones and getValue complements it, so a fresh checksum reads 0.
	crc32 = ~0;
}

/** Updates the checksum with a single byte <code>b</code>. */
public void update(int b) {
	// Only the low 8 bits of b affect the result.
	crc32 = crc_table[(crc32 ^ b) & 0xff] ^ (crc32 >>> 8);
}

/** Updates the checksum from the buffer <code>b</code>. */
public void update(byte[] b) {
	update(b, 0, b.length);
}

/** Updates the checksum from the buffer <code>b</code>. */
public void update(byte[] b, int off, int len) {
	if (len + off > b.length || len < 0 || off < 0) {
		throw new ArrayIndexOutOfBoundsException();
	}

	while (len-- > 0) {
		crc32 = crc_table[(crc32 ^ b[off++]) & 0xff] ^ (crc32 >>> 8);
	}
}
}
