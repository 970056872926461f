/* Stand-in for the embedded VM's native code of java.lang.Double: the bits of a double, every NaN as the one canonical value. */
package evm.natives;

public final class java_lang_Double {
    private java_lang_Double() {}

    public static long doubleToLongBits(double value) { return Double.doubleToLongBits(value); }
    public static double longBitsToDouble(long bits) { return Double.longBitsToDouble(bits); }
}
