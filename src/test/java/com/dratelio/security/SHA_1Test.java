/*
 * Checks SHA_1.digestMessage against the JDK's SHA-1 MessageDigest: a helper turns the five
 * returned words into the usual 20-byte digest, and each case compares it with MessageDigest over
 * the same bytes.
 */
package com.dratelio.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

import com.dratelio.util.ByteConverter;

class SHA_1Test {
    /** The digest words as bytes, least significant first: digestMessage reverses each word. */
    static byte[] sha1(byte[] data, int length) {
        int[] words = SHA_1.digestMessage(data, length, 5);
        byte[] out = new byte[20];
        for (int i = 0; i < 5; i++)
            ByteConverter.intToLSB(words[i], out, 4 * i);
        return out;
    }

    static byte[] expected(byte[] data, int length) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(data, 0, length);
        return md.digest();
    }

    @Test
    void standardDigests() throws Exception {
        byte[] abc = "abc".getBytes("US-ASCII");
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(sha1(abc, 3)));
        // 55 is the longest input whose padding (one 0x80 byte plus the 8-byte length) fits one
        // 64-byte block; 56 spills into a second block, 64 fills a block exactly and 200 spans
        // several.
        for (int n : new int[] {0, 55, 56, 64, 200}) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++)
                data[i] = (byte) (i * 7 + 1);
            assertArrayEquals(expected(data, n), sha1(data.clone(), n), "length " + n);
        }
    }

    @Test
    void roomyArrayIsPaddedInPlace() throws Exception {
        byte[] data = new byte[128];
        java.util.Arrays.fill(data, (byte) 0x5a);
        // Only the first 10 of 128 bytes are hashed, so the 0x5a bytes after them must not reach
        // the padded block.
        assertArrayEquals(expected(data, 10), sha1(data, 10));
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
}
