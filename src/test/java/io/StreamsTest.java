package io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UTFDataFormatException;

import org.junit.jupiter.api.Test;

class StreamsTest {
    @Test
    void dataStreamsRoundTrip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(-2);
        out.writeLong(0x80000000L);
        out.writeShort(0x8001);
        out.writeChar(0x20ac);
        out.writeDouble(-0.25);
        out.writeUTF("h\u00e9\u4e2d\u0000");
        out.writeBytes("one\r\ntwo\rthree");
        assertEquals(bytes.size(), out.size());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(-2, in.readInt());
        assertEquals(0x80000000L, in.readLong());
        assertEquals(-32767, in.readShort());
        assertEquals('\u20ac', in.readChar());
        assertEquals(-0.25, in.readDouble());
        assertEquals("h\u00e9\u4e2d\u0000", in.readUTF());
        assertEquals("one", in.readLine());
        assertEquals("two", in.readLine());
        assertEquals("three", in.readLine());
        assertNull(in.readLine());
        assertThrows(EOFException.class, in::readByte);
        // A lead byte whose continuation is missing.
        assertThrows(UTFDataFormatException.class,
                () -> new DataInputStream(new ByteArrayInputStream(new byte[] {0, 2, (byte) 0xc3, 'x'})).readUTF());
    }

    @Test
    void inMemoryAndBufferedStreams() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(0);
        BufferedOutputStream buffered = new BufferedOutputStream(bytes, 4);
        buffered.write(new byte[] {1, 2, 3}, 0, 3);
        buffered.write(4);
        buffered.write(5);
        assertEquals(4, bytes.size());
        buffered.flush();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, bytes.toByteArray());

        CharArrayWriter chars = new CharArrayWriter(0);
        chars.write("hello world");
        chars.write('!');
        CharArrayReader r = new CharArrayReader(chars.toCharArray(), 2, 7);
        assertEquals('l', r.read());
        // No mark yet: back to the start of the part.
        r.reset();
        assertEquals('l', r.read());
        r.mark(0);
        assertEquals(3, r.skip(3));
        assertEquals('w', r.read());
        r.reset();
        char[] rest = new char[10];
        assertEquals(0, r.read(rest, 0, 0));
        assertEquals(6, r.read(rest, 0, 10));
        assertEquals("lo wor", new String(rest, 0, 6));
        assertEquals(-1, r.read(rest, 0, 10));

        StringReader s = new StringReader("abcdef");
        assertEquals(2, s.skip(2));
        s.mark(0);
        assertEquals(4, s.skip(9));
        s.reset();
        StringWriter w = new StringWriter();
        w.write(rest, 0, s.read(rest, 0, 10));
        assertEquals("cdef", w.toString());
    }

    @Test
    void lineNumbersAcrossTerminators() throws IOException {
        LineNumberReader lines = new LineNumberReader(new StringReader("one\ntwo\rthree\r\n\nfive"));
        String[] expected = {"one", "two", "three", "", "five"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], lines.readLine());
            assertEquals(i + 1, lines.getLineNumber());
        }
        assertNull(lines.readLine());
        // Array reads: a CR-LF split between two reads still counts once.
        LineNumberReader chunks = new LineNumberReader(new StringReader("a\r\nb\rc\n"));
        char[] buf = new char[2];
        while (chunks.read(buf, 0, 2) != -1)
            ;
        assertEquals(3, chunks.getLineNumber());
    }

    @Test
    void pipeBetweenThreads() throws Exception {
        PipedOutputStream source = new PipedOutputStream();
        PipedInputStream sink = new PipedInputStream(source);
        Thread writer = new Thread(() -> {
            try {
                DataOutputStream out = new DataOutputStream(source);
                for (int i = 0; i < 1000; i++) // more than the pipe holds
                    out.writeInt(i);
                out.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        DataInputStream in = new DataInputStream(sink);
        long sum = 0;
        for (int i = 0; i < 1000; i++)
            sum += in.readInt();
        assertEquals(499500L, sum);
        assertEquals(-1, in.read());
        writer.join();
        assertThrows(IOException.class, () -> new PipedOutputStream(sink));
    }
}
