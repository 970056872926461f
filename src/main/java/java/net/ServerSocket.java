package java.net;

import java.io.IOException;

/**
 * A listening socket: bound and listening at construction, handing its work on to a
 * PlainSocketImpl. A null bind address listens on all local addresses.
 */
public
class ServerSocket {
    SocketImpl impl;
    public ServerSocket(int port) throws IOException {
 this(port, 50, null);
    }
    public ServerSocket(int port, int backlog) throws IOException {
 this(port, backlog, null);
    }
    public ServerSocket(int port, int backlog, InetAddress bindAddr)
 throws IOException {
 if (port < 0 || port > 0xFFFF) {
     throw new IllegalArgumentException();
 }
 SecurityManager security = System.getSecurityManager();
 if (security != null) {
     security.checkListen(port);
 }
 if (bindAddr == null) {
     bindAddr = InetAddress.INADDR_ANY;
 }
 impl = new PlainSocketImpl();
 try {
     impl.create(true);
     impl.bind(bindAddr, port);
     impl.listen(backlog);
 } catch (IOException e) {
     impl.close();
     throw e;
 }
    }
    /**
     * Waits for a connection, at most the SO_TIMEOUT time when one is set.
     */
    public Socket accept() throws IOException {
 Socket s = new Socket();
 impl.accept(s.impl);
 SecurityManager security = System.getSecurityManager();
 if (security != null) {
     try {
  security.checkAccept(s.getInetAddress().getHostAddress(), s.getPort());
     } catch (SecurityException e) {
  s.close();
  throw e;
     }
 }
 return s;
    }
    public void close() throws IOException {
 impl.close();
    }
    public InetAddress getInetAddress() {
 return impl.address;
    }
    public int getLocalPort() {
 return impl.localport;
    }
    public int getSoTimeout() throws IOException {
 return ((Integer) impl.getOption(SocketOptions.SO_TIMEOUT)).intValue();
    }
    public void setSoTimeout(int timeout) throws SocketException {
 impl.setOption(SocketOptions.SO_TIMEOUT, new Integer(timeout));
    }
    public String toString() {
 return "ServerSocket[addr=" + impl.address + ",localport=" + impl.localport + "]";
    }
}
