/*
 * Stand-in for the embedded VM's native code of java.util.zip.ZipFileInputStream: the file
 * position and length of the stream, through its FileChannel.
 */
package evm.natives;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public final class java_util_zip_ZipFileInputStream {
    private java_util_zip_ZipFileInputStream() {}

    public static void registerNatives() {}

    public static long getFilePointer(Object stream, FileDescriptor fd) throws IOException {
        return ((FileInputStream) stream).getChannel().position();
    }

    public static long length(Object stream, FileDescriptor fd) throws IOException {
        return ((FileInputStream) stream).getChannel().size();
    }

    public static void seek(Object stream, FileDescriptor fd, long pos) throws IOException {
        ((FileInputStream) stream).getChannel().position(pos);
    }
}
