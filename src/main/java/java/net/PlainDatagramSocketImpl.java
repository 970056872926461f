/*
 * Implements the datagram socket contract with native calls on the descriptor returned by
 * createSocket, so create must run before bind, send or receive. The receive timeout and the TTL
 * are kept in fields. The timeout is passed to every native receive and peek, and getTTL returns
 * the last value set rather than querying the socket. Addresses are handed to the native side as
 * raw ints, and incoming senders come back as ints that receive maps through the shared address
 * cache.
 */
package java.net;

import java.io.FileDescriptor;
import java.io.IOException;

final
class PlainDatagramSocketImpl extends DatagramSocketImpl
{
    private int timeout = 0;
    private byte ttl = 1;
    private native boolean close(FileDescriptor fd);
    private native int bind(FileDescriptor fd, int address, int lport)
 throws SocketException;
    private native FileDescriptor createSocket()
 throws SocketException;
    private native int peek(FileDescriptor fd, InetAddress sender,
       int timeout) throws IOException;
    private native int receive(FileDescriptor fd, DatagramPacket packet,
          byte cbuf[], int off, int len, int timeout)
 throws IOException;
    private native void send(FileDescriptor fd, byte cbuf[], int address,
        int port, int off, int len)
 throws IOException;
    private native void changeGroups(FileDescriptor fd, int group, boolean join)
 throws IOException;
    private native void setOption(FileDescriptor fd, int opt, boolean on,
     int value) throws SocketException;
    private native int getOption(FileDescriptor fd, int opt)
 throws SocketException;
    private native void setTimeToLive(FileDescriptor fd, int ttl);
    protected void bind(int lport, InetAddress laddr)
 throws SocketException {
 localPort = bind(fd, laddr.address, lport);
    }
    protected void close() {
 // fd is cleared only when the native close reports success, so after a failed close the
 // descriptor remains for a later close or finalize.
 if (close(fd)) {
     fd = null;
 }
    }
    protected void create() throws SocketException {
 fd = createSocket();
    }
    protected void finalize() {
 close();
    }
    public Object getOption(int optID) throws SocketException {
 switch (optID) {
 case SO_TIMEOUT:
     return new Integer(timeout);
 // Both options come back as ints. 0 and 0x7f000001 map to the shared constants, and any other
 // value becomes a new object with no host name.
 case SO_BINDADDR:
 case IP_MULTICAST_IF:
     int tmp = getOption(fd, optID);
     if (tmp == 0) {
  return InetAddress.INADDR_ANY;
     }
     if (tmp == 0x7f000001) {
  return InetAddress.LOOPBACK;
     }
     InetAddress tmpaddr = new InetAddress();
     tmpaddr.address = tmp;
     return tmpaddr;
 default:
     throw new SocketException();
 }
    }
    protected byte getTTL() throws IOException {
 return ttl;
    }
    protected void join(InetAddress addr) throws IOException {
 changeGroups(fd, addr.address, true);
    }
    protected void leave(InetAddress addr) throws IOException {
 changeGroups(fd, addr.address, false);
    }
    protected int peek(InetAddress i) throws IOException {
 return peek(fd, i, timeout);
    }
    protected void receive(DatagramPacket p) throws IOException {
 // The native receive fills p's buffer with up to p.length bytes and returns the sender's address
 // as an int. That int is resolved through the cache with no name lookup.
 p.ineta = InetAddress.lookupInetAddress(null,
          receive(fd, p, p.data, 0,
           p.length, timeout));
    }
    protected void send(DatagramPacket p) throws IOException {
 send(fd, p.data, p.ineta.address, p.port, 0, p.length);
    }
    public void setOption(int optID, Object value)
 throws SocketException {
 boolean on = true;
 int value2 = 0;
 switch (optID) {
 case SO_TIMEOUT:
     int to = ((Integer)value).intValue();
     // The timeout is only stored here, with no native call, and takes effect on the next receive
     // or peek.
     if (to < 0) {
  throw new IllegalArgumentException();
     }
     timeout = to;
     return;
 case IP_MULTICAST_IF:
     value2 = ((InetAddress) value).address;
     break;
 case SO_REUSEADDR:
     // Any nonzero Integer turns the option on, so the -1 passed by DatagramSocket enables it.
     on = ((Integer) value).intValue() != 0;
     break;
 default:
     throw new SocketException();
 }
 setOption(fd, optID, on, value2);
    }
    protected void setTTL(byte ttl) throws IOException {
 // Masking passes the byte as unsigned, so a ttl byte of -1 reaches the native call as 255.
 setTimeToLive(fd, ttl & 0xFF);
 this.ttl = ttl;
    }
    static {
 InetAddress.init(false);
    }
}
