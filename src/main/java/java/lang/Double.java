package java.lang;

import jdk.internal.math.FloatingDecimal;

/**
 * The members of Double that the rest of the library calls: raw bit conversions, and the parsing
 * and formatting that Float shares. A type of 'f' works in float precision, any other in double.
 */
public final class Double {
    private Double() {}

    public static native long doubleToLongBits(double value);

    public static native double longBitsToDouble(long bits);

    static double parseValueOf(String s, char type) throws NumberFormatException {
		return (type == 'f') ? FloatingDecimal.parseFloat(s) : FloatingDecimal.parseDouble(s);
    }

    static String formatDigits(double d, char type) {
		return (type == 'f') ? FloatingDecimal.toJavaFormatString((float) d)
			: FloatingDecimal.toJavaFormatString(d);
    }
}
