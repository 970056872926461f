/*
 * Tests Float parsing, formatting, bit conversion and bitwise equality.
 */
package lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FloatTest {
    @Test
    void parseFormatAndBits() {
        // Surrounding whitespace is trimmed before parsing.
        Float f = Float.valueOf("  1.1 ");
        assertEquals(1.1f, f.floatValue());
        assertEquals("1.1", f.toString());
        assertEquals("3.4028235E38", Float.toString(Float.MAX_VALUE));
        assertEquals(0x3f800000, Float.floatToIntBits(1.0f));
        assertEquals(-2.0f, Float.intBitsToFloat(0xc0000000));
        // 16777217 is 2^24 + 1 and needs 25 significant bits; a float keeps 24, so it rounds to
        // the even neighbour 16777216.
        assertEquals(16777216.0f, new Float("16777217").floatValue());
        // A trailing float suffix, as in Java source, is accepted.
        assertEquals(1.5f, new Float("1.5f").floatValue());
        assertSame(float[].class.getComponentType(), Float.TYPE);
    }

    @Test
    void equalityFollowsBits() {
        // equals compares bit patterns: NaN equals NaN although NaN == NaN is false, while 0.0 and
        // -0.0 differ.
        assertTrue(new Float(0.0f / 0.0f).equals(new Float(0.0f / 0.0f)));
        assertFalse(new Float(0.0f).equals(new Float(-0.0f)));
        // A zero built from bits, so z / z is computed at run time rather than folded; its NaN
        // must still give the canonical bits 0x7fc00000.
        float z = Float.intBitsToFloat(0);
        assertTrue(new Float(z / z).equals(new Float(Float.NaN)));
        assertEquals(0x7fc00000, Float.floatToIntBits(z / z));
        assertEquals(new Float(2.0).hashCode(), Float.floatToIntBits(2.0f));
        assertTrue(new Float(0.0f / 0.0f).isNaN());
        assertFalse(Float.isNaN(Float.POSITIVE_INFINITY));
        assertTrue(new Float(-1.0f / 0.0f).isInfinite());
        assertEquals("NaN", Float.toString(Float.NaN));
    }

    @Test
    void badInput() {
        assertThrows(NumberFormatException.class, () -> new Float("1.2.3"));
        assertThrows(NullPointerException.class, () -> Float.valueOf(null));
    }
}
