/*
 * Tests Math's native functions, rounding, the range of random, and how max, min and abs treat
 * signed zeros and NaN.
 */
package lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MathTest {
    @Test
    void nativeFunctionsAndHelpers() {
        assertEquals(1.4142135623730951, Math.sqrt(2.0), 0.0);
        assertEquals(1024.0, Math.pow(2.0, 10.0), 0.0);
        assertEquals(1.0, Math.sin(Math.PI / 2), 1e-15);
        assertEquals(-3.0, Math.floor(-2.5), 0.0);
        assertEquals(7, Math.abs(-7));
        assertEquals(3L, Math.round(2.5));
        // round adds 0.5 and floors: -2.5 + 0.5 = -2, so halves round upward, unlike floor(-2.5) =
        // -3 above.
        assertEquals(-2L, Math.round(-2.5));
        assertEquals(3, Math.round(2.5f));
        double r = Math.random();
        assertTrue(r >= 0.0 && r < 1.0);
    }

    @Test
    void signedZerosAndNaN() {
        // These compare bits, since 0.0 == -0.0 holds and could not tell which zero came back.
        assertEquals(0L, Double.doubleToLongBits(Math.max(-0.0, 0.0)));
        assertEquals(Double.doubleToLongBits(-0.0), Double.doubleToLongBits(Math.min(0.0, -0.0)));
        assertEquals(0, Float.floatToIntBits(Math.max(-0.0f, 0.0f)));
        assertEquals(0L, Double.doubleToLongBits(Math.abs(-0.0)));
        // A result unequal to itself is NaN, so NaN in either argument must win.
        assertTrue(Math.max(1.0, 0.0 / 0.0) != Math.max(1.0, 0.0 / 0.0));
        assertTrue(Math.min(0.0f / 0.0f, 1.0f) != Math.min(0.0f / 0.0f, 1.0f));
    }
}
