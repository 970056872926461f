/*
 * Implements the stream socket contract over native calls on the descriptor. When the
 * socksProxyHost property is set, connect adds a SOCKS version 4 handshake. Connect resolves the
 * host and opens either the target or the proxy; on an I/O failure it closes the socket before
 * rethrowing. One input stream and one output stream are created lazily per socket and are dropped
 * when close succeeds. The timeout lives in a field and is passed to the native accept.
 */
package java.net;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;

import sun.security.action.GetPropertyAction;

final
class PlainSocketImpl extends SocketImpl
{
    /**
     * The version byte and the CONNECT command code that open a SOCKS4 request header.
     */
    private static final byte SOCKS_VERSION = 4;
    private static final byte SOCKS_CONNECT = 1;
    private native int available(FileDescriptor fd) throws IOException;
    private native int accept(FileDescriptor fd, SocketImpl s,
         int timeout) throws IOException;
    private native int bind(FileDescriptor fd, int address, int lport)
 throws IOException;
    private native boolean close(FileDescriptor fd) throws IOException;
    private native FileDescriptor createSocket(boolean stream)
 throws IOException;
    private native void listen(FileDescriptor fd, int backlog)
 throws IOException;
    private native int connect(FileDescriptor fd, int address, int port,
          int localport) throws IOException;
    private native void setOption(FileDescriptor fd, int opt, boolean on,
     int value) throws SocketException;
    private native int getOption(FileDescriptor fd, int opt)
 throws SocketException;
    int timeout = 0;
    private SocketInputStream in;
    private SocketOutputStream out;
    protected int available() throws IOException {
 return available(fd);
    }
    protected synchronized void accept(SocketImpl s) throws IOException {
 // The native accept returns the peer address as an int, which goes through the address cache. The
 // new socket reports this socket's local port.
 s.address = InetAddress.lookupInetAddress(null, accept(fd, s, timeout));
 s.localport = this.localport;
    }
    protected synchronized void bind(InetAddress host, int lport)
 throws IOException {
 this.localport = bind(fd, host.address, lport);
 this.address = host;
    }
    protected void close() throws IOException {
 // Copying fd to a local avoids locking on null if another close clears the field first.
 // Rechecking the field under the lock lets only one caller run the native close. On failure, fd
 // stays set and IOException is thrown.
 FileDescriptor fd = this.fd;
 if (fd == null) {
     return;
 }
        synchronized (fd) {
     if (this.fd != null) {
  if (close(fd)) {
      this.fd = null;
      in = null;
      out = null;
  } else {
      throw new IOException();
  }
     }
 }
    }
    protected void connect(String host, int port)
 throws IOException
    {
 try {
     connect(InetAddress.getByName(host), port);
        } catch (IOException e) {
     close();
     throw e;
 }
    }
    protected void connect(InetAddress address, int port) throws IOException {
 int lport;
        try {
            // Failures in the proxy handshake also arrive here, so a failed SOCKS negotiation
            // closes the socket as well.
            lport = connect(address, port, localport);
        } catch (IOException e) {
     close();
     throw e;
 }
 this.address = address;
 this.port = port;
 // A local port already set by bind is kept; otherwise the port reported by the native connect is
 // recorded.
 if (this.localport == 0) {
     this.localport = lport;
 }
    }
    private int connect(InetAddress address, int port, int localport)
        throws IOException {
 String proxyHost = (String)AccessController.doPrivileged(
     new GetPropertyAction("socksProxyHost"));
 if (proxyHost == null) {
     return connect(fd, address.address, port, localport);
 } else {
     int proxyPort = 0;
     try {
  // The proxy port defaults to 1080, and unparsable text becomes a SocketException.
  proxyPort = Integer.parseInt((String)
          AccessController.doPrivileged(
           new GetPropertyAction("socksProxyPort", "1080")));
     } catch (NumberFormatException e) {
  throw new SocketException();
     }
     InetAddress proxy = InetAddress.getByName(proxyHost);
     int r = connect(fd, proxy.address, proxyPort, localport);
     OutputStream out = getOutputStream();
     InputStream in = getInputStream();
     String name = (String)AccessController.doPrivileged(
  new GetPropertyAction("user.name"));
     // The user id is the user.name property, converted by the deprecated getBytes, which keeps
     // the low eight bits of each char.
     int len = name.length();
     byte buf[] = new byte[len];
     name.getBytes(0, len, buf, 0);
     // SOCKS4 connect request: header, destination address, user id, NUL
     byte portHi = (byte) (port >> 8);
     byte portLo = (byte) (port & 0xff);
     byte hdr[] = { SOCKS_VERSION, SOCKS_CONNECT, portHi, portLo };
     byte ip[] = address.getAddress();
     out.write(hdr, 0, hdr.length);
     out.write(ip, 0, ip.length);
     out.write(buf, 0, buf.length);
     out.write(0);
     int version = in.read();
     int result = in.read();
     // The reply's first byte must be 0 or 4, and its second must be 90, the SOCKS4 code for a
     // granted request.
     if (result != 90 || (version != 0 && version != 4)) {
  throw new SocketException();
     }
     // Drops the six remaining reply bytes, the port and address fields, so that later reads start
     // at application data. The socket's skip returns 0 only at end of stream, which fails.
     for (int i = 6; i > 0; ) {
  long skipped = in.skip(i);
  if (skipped <= 0) {
      throw new SocketException();
  }
  i -= skipped;
     }
     // Returns the native connect result for the proxy connection, which the caller may record as
     // the local port.
     return r;
 }
    }
    protected synchronized void create(boolean stream) throws IOException {
 // Does nothing when a descriptor already exists, so repeated calls open no extra sockets.
 if (fd == null) {
     fd = createSocket(stream);
 }
    }
    protected void finalize() {
 try {
     close();
 } catch(IOException e) {
 }
    }
    protected synchronized InputStream getInputStream() throws IOException {
 if (in == null) {
     in = new SocketInputStream(this);
 } else {
     // An existing stream is handed out again only after its checkAccess call returns.
     in.checkAccess();
 }
 return in;
    }
    public Object getOption(int optID) throws SocketException {
 int tmp = 0;
 switch (optID) {
 case SO_LINGER:
 case TCP_NODELAY:
     tmp = getOption(fd, optID);
     switch (optID) {
     case SO_LINGER:
  // A native result of -1 means off. Linger then reads as Boolean.FALSE and otherwise as the
  // linger time. TCP_NODELAY always maps to a Boolean.
  return  (tmp == -1) ? (Object)Boolean.FALSE : new Integer(tmp);
     case TCP_NODELAY:
  return (tmp == -1) ? Boolean.FALSE : Boolean.TRUE;
     }
     break;
 case SO_TIMEOUT:
     return new Integer(timeout);
 case SO_BINDADDR:
     tmp = getOption(fd, optID);
     if (tmp == 0) {
  return InetAddress.INADDR_ANY;
     }
     if (tmp == 0x7f000001) {
  return InetAddress.LOOPBACK;
     }
     InetAddress tmpaddr = new InetAddress();
     tmpaddr.address = tmp;
     return tmpaddr;
 }
 throw new SocketException();
    }
    protected synchronized OutputStream getOutputStream() throws IOException {
 if (out == null) {
     out = new SocketOutputStream(this);
 } else {
     out.checkAccess();
 }
 return out;
    }
    private static native void init();
    protected synchronized void listen(int backlog) throws IOException {
 listen(fd, backlog);
    }
    public void setOption(int optID, Object value)
 throws SocketException {
 boolean on = true;
 int tmp = 0;
 switch (optID) {
 case SO_LINGER:
     // A Boolean of either value disables linger. An Integer enables it; negative values are
     // rejected, and values above 65535 are capped at 65535.
     if (value instanceof Boolean) {
  on = false;
     } else {
  tmp = ((Integer) value).intValue();
  if (tmp < 0)
      throw new IllegalArgumentException();
         if (tmp > 65535)
             tmp = 65535;
     }
     break;
 case SO_TIMEOUT:
     // Stored only in the field, with no native call; later accepts pass it to the native side.
     int to = ((Integer) value).intValue();
     if (to < 0) {
  throw new IllegalArgumentException();
     }
     timeout = to;
     return;
 case TCP_NODELAY:
     on = ((Boolean)value).booleanValue();
     break;
 default:
     throw new SocketException();
 }
 setOption(fd, optID, on, tmp);
    }
    static {
 InetAddress.init(false);
 init();
    }
}
