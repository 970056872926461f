/*
 * Constructors check the port range and, when a security manager is installed, the connect right,
 * then create a stream socket and connect it. Every getter, option setter and stream request
 * afterwards goes straight to impl, so a Socket keeps no state beyond it.
 */
package java.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A client socket: connects at construction and hands its work on to a PlainSocketImpl.
 */
public
class Socket {
    /**
     * Package-visible so ServerSocket.accept can hand this impl to its own impl's accept, which
     * fills in the accepted connection.
     */
    SocketImpl impl;
    /**
     * An unconnected socket for ServerSocket.accept to fill.
     */
    Socket() {
 impl = new PlainSocketImpl();
    }
    public Socket(String host, int port)
 throws UnknownHostException, IOException {
 // The name is resolved before the port is checked, so an unknown host fails with
 // UnknownHostException even when the port is out of range.
 this(InetAddress.getByName(host), port);
    }
    public Socket(InetAddress address, int port) throws IOException {
 this();
 if (port < 0 || port > 0xFFFF) {
     throw new IllegalArgumentException();
 }
 SecurityManager security = System.getSecurityManager();
 if (security != null) {
     security.checkConnect(address.getHostAddress(), port);
 }
 try {
     impl.create(true);
     impl.connect(address, port);
 } catch (IOException e) {
     // Closes the half-made socket so a failed connect leaves no descriptor open, then rethrows
     // the original error.
     impl.close();
     throw e;
 }
    }
    public void close() throws IOException {
 impl.close();
    }
    public InetAddress getInetAddress() {
 return impl.address;
    }
    public InputStream getInputStream() throws IOException {
 return impl.getInputStream();
    }
    public int getLocalPort() {
 return impl.localport;
    }
    public OutputStream getOutputStream() throws IOException {
 return impl.getOutputStream();
    }
    public int getPort() {
 return impl.port;
    }
    /**
     * The linger time, or -1 when lingering is off.
     */
    public int getSoLinger() throws SocketException {
 Object o = impl.getOption(SocketOptions.SO_LINGER);
 // Any value that is not an Integer, such as the Boolean.FALSE that setSoLinger(false, ...)
 // stores, reads back as -1.
 return (o instanceof Integer) ? ((Integer) o).intValue() : -1;
    }
    public int getSoTimeout() throws SocketException {
 return ((Integer) impl.getOption(SocketOptions.SO_TIMEOUT)).intValue();
    }
    public boolean getTcpNoDelay() throws SocketException {
 return ((Boolean) impl.getOption(SocketOptions.TCP_NODELAY)).booleanValue();
    }
    public void setSoLinger(boolean on, int linger) throws SocketException {
 impl.setOption(SocketOptions.SO_LINGER,
         on ? (Object) new Integer(linger) : Boolean.FALSE);
    }
    public void setSoTimeout(int timeout) throws SocketException {
 impl.setOption(SocketOptions.SO_TIMEOUT, new Integer(timeout));
    }
    public void setTcpNoDelay(boolean on) throws SocketException {
 impl.setOption(SocketOptions.TCP_NODELAY, on ? Boolean.TRUE : Boolean.FALSE);
    }
    public String toString() {
 return "Socket[addr=" + impl.address + ",port=" + impl.port
     + ",localport=" + impl.localport + "]";
    }
}
