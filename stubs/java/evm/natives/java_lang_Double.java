/* Stand-in for the embedded VM's native code of java.lang.Double: the raw bits of a double. */
package evm.natives;

public final class java_lang_Double {
    private java_lang_Double() {}

    public static long doubleToLongBits(double value) { return Double.doubleToRawLongBits(value); }
    public static double longBitsToDouble(long bits) { return Double.longBitsToDouble(bits); }
}
