/* Stand-in for the embedded VM's native code of java.lang.Float: the bits of a float, every NaN as the one canonical value. */
package evm.natives;

public final class java_lang_Float {
    private java_lang_Float() {}

    public static int floatToIntBits(float value) { return Float.floatToIntBits(value); }
    public static float intBitsToFloat(int bits) { return Float.intBitsToFloat(bits); }
}
