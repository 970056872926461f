/*
 * Boxes a float and supplies its constants, narrowing conversions, and string parsing and
 * formatting, which go through Double's parseValueOf and formatDigits with 'f'. equals and
 * hashCode both use the bit pattern from floatToIntBits, so a NaN with the same bits equals itself
 * and 0.0f does not equal -0.0f.
 */
package java.lang;

public final class Float extends Number {
    private static final long serialVersionUID = -2671257302660747028L;

    public static final float MAX_VALUE = 3.4028235e+38f;

    public static final float MIN_VALUE = 1.4e-45f;

    /**
     * Float division by zero gives IEEE special values instead of throwing: 0/0 is NaN and ±1/0
     * are the infinities.
     */
    public static final float NaN = 0.0f / 0.0f;

    public static final float NEGATIVE_INFINITY = -1.0f / 0.0f;

    public static final float POSITIVE_INFINITY = 1.0f / 0.0f;

	/**
	 * TYPE is the primitive float class, reached as the component type of float[].
	 */
	public static final Class TYPE = float[].class.getComponentType();

    private float value;

    public Float(double value) {
		this.value = (float) value;
    }

    public Float(float value) {
		this.value = value;
    }

    public Float(String s) throws NumberFormatException {
        value = (float) Double.parseValueOf(s, 'f');
    }

    public byte byteValue() {
		return (byte) value;
    }

    public double doubleValue() {
		return value;
    }

    public boolean equals(Object obj) {
		if (!(obj instanceof Float))
			return false;
		return floatToIntBits(value) == floatToIntBits(((Float) obj).value);
    }

    public static native int floatToIntBits(float value);

    public float floatValue() {
		return value;
    }

    public int hashCode() {
		return floatToIntBits(value);
    }

    public static native float intBitsToFloat(int bits);

    public int intValue() {
		return (int) value;
    }

    public boolean isInfinite() {
		return isInfinite(value);
    }

    public static boolean isInfinite(float v) {
		return v == POSITIVE_INFINITY || v == NEGATIVE_INFINITY;
    }

    public boolean isNaN() {
		return isNaN(value);
    }

    public static boolean isNaN(float v) {
		int bits = floatToIntBits(v);
		// Under IEEE 754 a NaN has an all-ones exponent (0x7f800000) and a nonzero fraction;
		// infinity has the same exponent with a zero fraction, so 0x7f800000 is infinity and
		// 0x7fc00000 is NaN.
		return ((bits & 0x7f800000) == 0x7f800000 && (bits & 0x7fffff) != 0);
    }

    public long longValue() {
		return (long) value;
    }

    public short shortValue() {
		return (short) value;
    }

    public String toString() {
		return toString(value);
    }

    public static String toString(float f) {
		return Double.formatDigits(f, 'f');
    }

    public static Float valueOf(String s) throws NumberFormatException {
		// valueOf trims surrounding whitespace before parsing; the String constructor does not.
		return new Float(s.trim());
    }
}
