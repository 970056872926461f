/*
 * Checks the messages and stored fields of InvalidClassException and WriteAbortedException.
 */
package io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.WriteAbortedException;

import org.junit.jupiter.api.Test;

class ObjectStreamExceptionsTest {
    @Test
    void messagesAndCauses() {
        InvalidClassException named = new InvalidClassException("a.B", "local class incompatible");
        assertEquals("a.B", named.classname);
        // With a class name, getMessage puts it before the reason, separated by "; ".
        assertEquals("a.B; local class incompatible", named.getMessage());
        InvalidClassException plain = new InvalidClassException("no valid constructor");
        // The one-argument form leaves classname null.
        assertNull(plain.classname);
        assertEquals("no valid constructor", plain.getMessage());

        IOException cause = new IOException("disk full");
        WriteAbortedException aborted = new WriteAbortedException("writing aborted", cause);
        assertSame(cause, aborted.detail);
        // The cause's toString, class name included, is appended after "; "; with a null cause the
        // message stays as given.
        assertEquals("writing aborted; java.io.IOException: disk full", aborted.getMessage());
        assertEquals("writing aborted", new WriteAbortedException("writing aborted", null).getMessage());
    }
}
