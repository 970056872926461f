/*
 * Abstract contract for a datagram socket's native side. create must come first, then bind. After
 * that, send, receive, peek, multicast join and leave, TTL and option calls act on the descriptor
 * held in fd. localPort starts at 0, and the shown subclass sets it from bind's result.
 */
package java.net;

import java.io.FileDescriptor;
import java.io.IOException;

public
abstract class DatagramSocketImpl implements SocketOptions {
    protected abstract void create() throws SocketException;
    protected abstract void bind(int lport, InetAddress laddr)
    throws SocketException;
    protected int localPort = 0;
    protected abstract void send(DatagramPacket p) throws IOException;
    protected abstract int peek(InetAddress i) throws IOException;
    protected abstract void receive(DatagramPacket p)
 throws IOException;
    protected abstract void join(InetAddress inetaddr) throws IOException;
    protected abstract void leave(InetAddress inetaddr) throws IOException;
    protected abstract void close();
    protected FileDescriptor fd;
    protected FileDescriptor getFileDescriptor() {
 return fd;
    }
    protected int getLocalPort() {
 return localPort;
    }
    public abstract void setOption(int optID, Object value)
 throws SocketException;
    public abstract Object getOption(int optID) throws SocketException;
    protected abstract void setTTL(byte ttl) throws IOException;
    protected abstract byte getTTL() throws IOException;
}
