/*
 * Static numeric helpers: the transcendental and rounding primitives are native and bound by
 * registerNatives in the static initializer, while abs, max, min, round and random are written in
 * Java. The float and double max and min handle NaN and signed zero using cached bit patterns of
 * -0.0, and random lazily creates one shared Random.
 */
package java.lang;

import java.util.Random;

public final class Math {
    private Math() {}

    public static final double E = 2.718281828459045;

    public static final double PI = 3.141592653589793;

	private static Random randomNum = null;
	/**
	 * Bit patterns of negative zero are kept because -0.0 == 0.0 is true, so a plain comparison
	 * cannot tell the two zeros apart.
	 */
	private static int negativeZeroFloatBits  = Float.floatToIntBits(-0.0f);
	private static long negativeZeroDoubleBits = Double.doubleToLongBits(-0.0d);

	static {
		registerNatives();
	}

    public static native double IEEEremainder(double d1, double d2);

    public static double abs(double d) {
		// Using <= and subtracting from 0.0 turns -0.0 into 0.0, because 0.0 - -0.0 is 0.0; a NaN
		// fails the test and is returned unchanged.
		return (d <= 0.0d) ? 0.0d - d : d;
    }

    public static float abs(float f) {
		return (f <= 0.0f) ? 0.0f - f : f;
    }

    public static int abs(int a) {
		// Negating Integer.MIN_VALUE overflows back to itself, so that input comes back negative.
		return (a < 0) ? -a : a;
    }

    public static long abs(long a) {
		return (a < 0) ? -a : a;
    }

    public static native double acos(double a);

    public static native double asin(double a);

    public static native double atan(double a);

    public static native double atan2(double a, double b);

    public static native double ceil(double a);

    public static native double cos(double a);

    public static native double exp(double a);

    public static native double floor(double a);

	/* Creates the shared generator on first use. */
	private static synchronized void initRandomNum() {
		if (randomNum == null)
			randomNum = new Random();
	}
	
    public static native double log(double a);

    public static double max(double a, double b) {
		// a != a holds only for NaN; if b alone is NaN, a >= b is false and b is returned, so a
		// NaN in either argument gives NaN.
		if (a != a)
			return a;
		// With two zeros, a being -0.0 returns b, so max(-0.0, 0.0) is 0.0; when a is 0.0 the
		// final comparison returns a.
		if (a == 0.0d && b == 0.0d
			&& Double.doubleToLongBits(a) == negativeZeroDoubleBits)
			return b;
		return (a >= b) ? a : b;
    }

    public static float max(float a, float b) {
		if (a != a)
			return a;
		if (a == 0.0f && b == 0.0f
			&& Float.floatToIntBits(a) == negativeZeroFloatBits)
			return b;
		return (a >= b) ? a : b;
    }

    public static int max(int a, int b) {
		return (a < b) ? b : a;
    }

    public static long max(long a, long b) {
		return (a < b) ? b : a;
    }

    public static double min(double a, double b) {
		if (a != a)
			return a;
		// min mirrors max: min(0.0, -0.0) returns b, -0.0, and min(-0.0, 0.0) returns a through
		// the a <= b comparison.
		if (a == 0.0d && b == 0.0d
			&& Double.doubleToLongBits(b) == negativeZeroDoubleBits)
			return b;
		return (a <= b) ? a : b;
    }

    public static float min(float a, float b) {
		if (a != a)
			return a;
		if (a == 0.0f && b == 0.0f
			&& Float.floatToIntBits(b) == negativeZeroFloatBits)
			return b;
		return (a <= b) ? a : b;
    }

    public static int min(int a, int b) {
		return (a > b) ? b : a;
    }

    public static long min(long a, long b) {
		return (a > b) ? b : a;
    }

    public static native double pow(double a, double b);

    public static double random() {
		// The unlocked check is repeated under the class lock inside initRandomNum, so concurrent
		// first calls create only one Random.
		if (randomNum == null)
			initRandomNum();
		return randomNum.nextDouble();
    }

	private static native void registerNatives();

    public static native double rint(double a);

    public static long round(double d) {
		// Adding 0.5 and then flooring rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
		return (long) floor(d + 0.5d);
    }

    public static int round(float f) {
		// f + 0.5f is widened to double for floor and then cast to int.
		return (int) floor(f + 0.5f);
    }

    public static native double sin(double a);

    public static native double sqrt(double a);

    public static native double tan(double a);
}
