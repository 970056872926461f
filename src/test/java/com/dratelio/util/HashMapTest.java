/*
 * Tests the package's own HashMap and the ByteConverter byte-order helpers. A Key with a chosen
 * hash code forces collisions, so removal is checked against keys that share or neighbour a
 * bucket; other cases cover growth from a small capacity, replacement, clearing, rejected
 * arguments and null keys.
 */
package com.dratelio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HashMapTest {
    /** A key whose hash code is chosen, so that keys collide on purpose. */
    static final class Key {
        final String name;
        /**
         * Returned as is by hashCode, while equals looks only at name, so keys can collide without
         * being equal.
         */
        final int hash;

        Key(String name, int hash) {
            this.name = name;
            this.hash = hash;
        }

        public int hashCode() {
            return hash;
        }

        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).name.equals(name);
        }
    }

    @Test
    void putGetRemoveAndRehash() {
        // From capacity 3, the 100 puts make the table grow repeatedly; a new key returns null
        // from put and a replaced key returns its old value.
        HashMap map = new HashMap(3);
        for (int i = 0; i < 100; i++)
            assertNull(map.put("k" + i, "v" + i));
        assertEquals(100, map.size());
        assertEquals("v42", map.get("k42"));
        assertEquals("v42", map.put("k42", "new"));
        assertEquals("new", map.get("k42"));
        assertEquals("v7", map.remove("k7"));
        assertNull(map.get("k7"));
        assertNull(map.remove("k7"));
        assertEquals(99, map.size());
        map.clear();
        assertTrue(map.isEmpty());
        assertNull(map.get("k1"));
    }

    @Test
    void removeKeepsCollidingChainsReachable() {
        HashMap map = new HashMap(11, 1.0f);
        // a and b share hash 9, c has the next value and d a negative hash; removing a must leave
        // the other three reachable.
        Key a = new Key("a", 9), b = new Key("b", 9), c = new Key("c", 10), d = new Key("d", -2);
        map.put(a, "A");
        map.put(b, "B");
        map.put(c, "C");
        map.put(d, "D");
        assertEquals("A", map.remove(a));
        assertEquals("B", map.get(b));
        assertEquals("C", map.get(c));
        assertEquals("D", map.get(d));
        assertEquals(3, map.size());
        map = new HashMap();
        // Both keys use Integer.MAX_VALUE, the largest hash code, in a default-sized map.
        Key e = new Key("e", Integer.MAX_VALUE), f = new Key("f", Integer.MAX_VALUE);
        map.put(e, "E");
        map.put(f, "F");
        assertEquals("E", map.remove(e));
        assertEquals("F", map.get(f));
    }

    @Test
    void badArguments() {
        assertThrows(IllegalArgumentException.class, () -> new HashMap(0));
        assertThrows(IllegalArgumentException.class, () -> new HashMap(4, 0.0f));
        assertThrows(NullPointerException.class, () -> new HashMap().put(null, "x"));
    }

    @Test
    void byteOrders() {
        byte[] b = new byte[4];
        // Least significant byte first: 0x04030201 becomes 1, 2, 3, 4, and reading those bytes
        // most significant first gives 0x01020304.
        ByteConverter.intToLSB(0x04030201, b, 0);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, b);
        assertEquals(0x01020304, ByteConverter.MSBToInt(b, 0));
        ByteConverter.intToMSB(0x80FF0102, b, 0);
        assertEquals(0x80FF0102, ByteConverter.MSBToInt(b, 0));
        // The bytes 80 FF 01 02 read the other way give 0x0201FF80; 0x80 and 0xFF are negative as
        // Java bytes, so these values show they do not sign-extend into neighbouring bytes.
        assertEquals(0x0201FF80, ByteConverter.LSBToInt(b, 0));
        ByteConverter.shortToLSB((short) 0xFF80, b, 0);
        assertEquals((short) 0xFF80, ByteConverter.LSBToShort(b, 0));
        ByteConverter.shortToMSB((short) 0x80FF, b, 2);
        assertEquals((short) 0x80FF, ByteConverter.MSBToShort(b, 2));
    }
}
