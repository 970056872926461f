package java.net;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a connected socket through its descriptor. Closing the stream closes the socket.
 */
class SocketOutputStream extends FileOutputStream {
    private PlainSocketImpl impl;
    SocketOutputStream(PlainSocketImpl impl) throws IOException {
 super(SocketInputStream.descriptor(impl));
 this.impl = impl;
    }
    /**
     * Runs the check the stream's constructor ran, for a later caller handed the same stream.
     */
    void checkAccess() throws IOException {
 SecurityManager security = System.getSecurityManager();
 if (security != null) {
     security.checkWrite(SocketInputStream.descriptor(impl));
 }
    }
    public void close() throws IOException {
 impl.close();
    }
}
