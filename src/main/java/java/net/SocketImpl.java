package java.net;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What Socket and ServerSocket hand their work on to (PlainSocketImpl here). fd is the socket's
 * descriptor, address and port its remote end, localport its local port.
 */
public
abstract class SocketImpl implements SocketOptions {
    protected FileDescriptor fd;
    protected InetAddress address;
    protected int port;
    protected int localport;
    protected abstract void create(boolean stream) throws IOException;
    protected abstract void connect(InetAddress address, int port)
 throws IOException;
    protected abstract void bind(InetAddress host, int port)
 throws IOException;
    protected abstract void listen(int backlog) throws IOException;
    protected abstract void accept(SocketImpl s) throws IOException;
    protected abstract InputStream getInputStream() throws IOException;
    protected abstract OutputStream getOutputStream() throws IOException;
    protected abstract int available() throws IOException;
    protected abstract void close() throws IOException;
    protected FileDescriptor getFileDescriptor() {
 return fd;
    }
}
