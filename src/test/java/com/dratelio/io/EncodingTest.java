/*
 * Checks the library's encoding support from both sides. Writers turn a fixed three-character text
 * into bytes under several encoding names, and readers turn bytes back into characters when each
 * read yields a single byte. It also checks that unknown or unconverted names are rejected, and
 * that malformed input is either replaced with a substitute or reported as
 * CharConversionException. The decode helper wraps its input so every multi-byte sequence arrives
 * split across reads.
 */
package com.dratelio.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EncodingTest {
    /**
     * One character each of one, two and three UTF-8 bytes; the euro sign has no Latin-1 byte.
     */
    private static final String TEXT = "a\u00e9\u20ac";

    private static byte[] encode(String enc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter w = new OutputStreamWriter(out, enc);
        w.write(TEXT);
        // Closing flushes any bytes the writer still buffers before the array is taken.
        w.close();
        return out.toByteArray();
    }

    /** Hands over one byte per read, so multi-byte sequences arrive split. */
    private static String decode(byte[] bytes, String enc) throws IOException {
        InputStream one = new FilterInputStream(new ByteArrayInputStream(bytes)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        InputStreamReader r = new InputStreamReader(one, enc);
        StringBuilder sb = new StringBuilder();
        for (int c; (c = r.read()) != -1; )
            sb.append((char) c);
        r.close();
        return sb.toString();
    }

    @Test
    void writersEncodeByName() throws IOException {
        // a is 61, é is c3 a9 and € is e2 82 ac; Latin-1 writes ? for the euro sign, and the two
        // UTF-16 forms give each character as two bytes, high byte first or last, with no
        // byte-order mark.
        assertArrayEquals(new byte[] {0x61, (byte) 0xc3, (byte) 0xa9, (byte) 0xe2, (byte) 0x82, (byte) 0xac},
                encode("utf_8"));
        assertArrayEquals(new byte[] {0x61, (byte) 0xe9, '?'}, encode("latin1"));
        assertArrayEquals(new byte[] {0, 0x61, 0, (byte) 0xe9, 0x20, (byte) 0xac}, encode("UnicodeBigUnmarked"));
        assertArrayEquals(new byte[] {0x61, 0, (byte) 0xe9, 0, (byte) 0xac, 0x20}, encode("UnicodeLittleUnmarked"));
        // The alias Cp819 is reported under the name ISO8859_1.
        assertEquals("ISO8859_1", new OutputStreamWriter(new ByteArrayOutputStream(), "Cp819").getEncoding());
        // The default encoding, through a file and back.
        File f = File.createTempFile("enc", ".txt");
        try {
            FileWriter fw = new FileWriter(f);
            fw.write(TEXT);
            fw.close();
            char[] back = new char[8];
            InputStreamReader r = new InputStreamReader(new FileInputStream(f));
            assertEquals(TEXT, new String(back, 0, r.read(back, 0, 8)));
            r.close();
        } finally {
            f.delete();
        }
    }

    @Test
    void readerDecodesSplitSequences() throws IOException {
        for (String enc : new String[] {"UTF8", "ISO8859_1", "UnicodeBigUnmarked", "UnicodeLittleUnmarked"}) {
            // Latin-1 cannot hold the euro sign, so its text ends instead in ÿ, the top byte value
            // 0xff.
            String text = enc.equals("ISO8859_1") ? "a\u00e9\u00ff" : TEXT;
            assertEquals(text, decode(text.getBytes(javaName(enc)), enc), enc);
        }
    }

    private static String javaName(String enc) {
        return enc.equals("UnicodeBigUnmarked") ? "UTF-16BE" : enc.equals("UnicodeLittleUnmarked") ? "UTF-16LE" : enc;
    }

    @Test
    void unknownNamesAreUnsupported() {
        assertThrows(UnsupportedEncodingException.class, () -> new OutputStreamWriter(new ByteArrayOutputStream(), "klingon"));
        // Names are matched exactly, so only the stored forms resolve.
        assertThrows(UnsupportedEncodingException.class, () -> EncodingConverter.forName("UTF-8"));
        // An alias whose target has no converter.
        assertThrows(UnsupportedEncodingException.class, () -> EncodingConverter.forName("ascii"));
    }

    @Test
    void malformedInputIsSubstitutedOrReported() throws IOException {
        // Whole-array decoding: a run of bad bytes gives one '?', a cut-off sequence another.
        assertArrayEquals("a?b?".toCharArray(),
                new CE_UTF8().byteToChar(new byte[] {'a', (byte) 0x80, (byte) 0xbf, 'b', (byte) 0xe2, (byte) 0x82}, 0, 6));
        // Streams: a sequence cut off at the end of a UTF8 stream is an error, an odd trailing
        // byte of a UTF-16 stream becomes U+FFFD.
        assertThrows(CharConversionException.class, () -> decode(new byte[] {'o', (byte) 0xe2, (byte) 0x82}, "UTF8"));
        // A lead byte held from a full read proves bad: reported, and reading goes on.
        byte[] cut = new byte[556];
        Arrays.fill(cut, (byte) 'B');
        cut[255] = (byte) 0xc3;
        InputStreamReader r = new InputStreamReader(new ByteArrayInputStream(cut), "UTF8");
        char[] buf = new char[1024];
        // The 255 'B's before the lead byte come back first; the next read reports the lead byte
        // followed by 'B', which is not a continuation byte.
        assertEquals(255, r.read(buf, 0, 1024));
        assertThrows(CharConversionException.class, () -> r.read(buf, 0, 1024));
        assertEquals('B', r.read());
        // Reading goes on after the error, and the test expects 1 + 43 = 44 more characters before
        // the end of the 556 bytes.
        assertEquals(43, r.read(buf, 0, 1024));
        assertEquals(-1, r.read());
        // 00 68 gives 'h' and the lone trailing 00 gives U+FFFD; likewise e9 00 gives é and the
        // trailing 07 gives U+FFFD.
        assertEquals("h\ufffd", decode(new byte[] {0, 'h', 0}, "UnicodeBigUnmarked"));
        assertEquals("\u00e9\ufffd", new String(new CE_UnicodeLittleUnmarked().byteToChar(new byte[] {(byte) 0xe9, 0, 7}, 0, 3)));
    }
}
