/* Stand-in for the embedded VM's native code of java.io.DataInputStream: a String of the first
 * chars of a decoded buffer. */
package evm.natives;

public final class java_io_DataInputStream {
    private java_io_DataInputStream() {}

    public static String newString(char[] chars, int length) { return new String(chars, 0, length); }
}
