package java.net;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a connected socket through its descriptor. Closing the stream closes the socket.
 */
class SocketInputStream extends FileInputStream {
    private PlainSocketImpl impl;
    SocketInputStream(PlainSocketImpl impl) throws IOException {
 super(descriptor(impl));
 this.impl = impl;
    }
    static FileDescriptor descriptor(SocketImpl impl) throws SocketException {
 FileDescriptor fd = impl.getFileDescriptor();
 if (fd == null) {
     throw new SocketException("Socket closed");
 }
 return fd;
    }
    /**
     * Runs the check the stream's constructor ran, for a later caller handed the same stream.
     */
    void checkAccess() throws IOException {
 SecurityManager security = System.getSecurityManager();
 if (security != null) {
     security.checkRead(descriptor(impl));
 }
    }
    public int available() throws IOException {
 return impl.available();
    }
    // A socket cannot seek: skipped bytes are read and dropped.
    public long skip(long n) throws IOException {
 byte[] buf = new byte[(int) Math.min(n, 512)];
 long left = n;
 while (left > 0) {
     int r = read(buf, 0, (int) Math.min(left, buf.length));
     if (r < 0) {
  break;
     }
     left -= r;
 }
 return n - left;
    }
    public void close() throws IOException {
 impl.close();
    }
}
