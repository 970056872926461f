/* Stand-in for the embedded VM's native code of java.lang.Math: the JDK's StrictMath does the work. */
package evm.natives;

/**
 * Each math native returns StrictMath's result, so values are the same bit for bit on every host;
 * registerNatives does nothing here and returns.
 */
public final class java_lang_Math {
    private java_lang_Math() {}

    public static void registerNatives() {}

    public static double IEEEremainder(double a, double b) { return StrictMath.IEEEremainder(a, b); }
    public static double acos(double a) { return StrictMath.acos(a); }
    public static double asin(double a) { return StrictMath.asin(a); }
    public static double atan(double a) { return StrictMath.atan(a); }
    public static double atan2(double a, double b) { return StrictMath.atan2(a, b); }
    public static double ceil(double a) { return StrictMath.ceil(a); }
    public static double cos(double a) { return StrictMath.cos(a); }
    public static double exp(double a) { return StrictMath.exp(a); }
    public static double floor(double a) { return StrictMath.floor(a); }
    public static double log(double a) { return StrictMath.log(a); }
    public static double pow(double a, double b) { return StrictMath.pow(a, b); }
    public static double rint(double a) { return StrictMath.rint(a); }
    public static double sin(double a) { return StrictMath.sin(a); }
    public static double sqrt(double a) { return StrictMath.sqrt(a); }
    public static double tan(double a) { return StrictMath.tan(a); }
}
