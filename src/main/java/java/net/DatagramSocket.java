/*
 * Opens a UDP endpoint by instantiating a socket implementation class chosen once at class load,
 * then creating and binding it. Close, timeout and local address and port queries are forwarded to
 * that implementation. When a security manager is installed, send checks the packet's destination
 * before handing the packet over. Receive then reads into a scratch packet, drops datagrams whose
 * sender the manager rejects, and copies an accepted one into the caller's packet.
 */
package java.net;

import java.io.IOException;
import java.security.AccessController;

import sun.security.action.GetPropertyAction;

public
class DatagramSocket
{
    private static Class implClazz = null;
    DatagramSocketImpl impl;
    static {
 // The class name is built as "java.net." plus the impl.prefix property (default "Plain") plus
 // "DatagramSocketImpl". If that class can't be loaded, the plain implementation is tried. If both
 // fail, class initialization fails with the last exception.
 Exception e = null;
 try {
     String implName = (String)
  AccessController.doPrivileged(
  new GetPropertyAction("impl.prefix", "Plain"));
     implClazz = Class.forName("java.net."+implName+"DatagramSocketImpl");
 } catch (Exception ex) {
     e = ex;
 }
 if (implClazz == null) {
     try {
  implClazz = Class.forName("java.net.PlainDatagramSocketImpl");
     } catch (Exception ex) {
  e = ex;
     }
 }
 if (implClazz == null) { 
     throw new ExceptionInInitializerError(e);
 }
    }
    public DatagramSocket() throws SocketException {
 this(0, null, false);
    }
    public DatagramSocket(int port) throws SocketException {
 this(port, null, false);
    }
    public DatagramSocket(int port, InetAddress laddr)
 throws SocketException {
 this(port, laddr, false);
    }
    /**
     * A port of 0 is passed to bind unchanged, and a null address binds to INADDR_ANY. When
     * explicitPort is true, SO_REUSEADDR is set before binding.
     */
    DatagramSocket(int port, InetAddress laddr, boolean explicitPort)
 throws SocketException {
 if (port < 0 || port > 0xFFFF) {
     throw new IllegalArgumentException();
 }
 SecurityManager security = System.getSecurityManager();
 if (security != null) {
     security.checkListen(port);
 }
 DatagramSocketImpl newImpl = null;
 try {
     newImpl = (DatagramSocketImpl) implClazz.newInstance();
 } catch (Exception e) {
     throw new SocketException();
 }
 try {
     newImpl.create();
     if (explicitPort) {
  newImpl.setOption(SocketOptions.SO_REUSEADDR,
        new Integer(-1));
     }
     if (laddr == null) {
  laddr = InetAddress.INADDR_ANY;
     }
     newImpl.bind(port, laddr);
     impl = newImpl;
 } finally {
     // impl is assigned only after a successful bind. If create, setOption or bind throws, the
     // half-built implementation is closed here rather than left holding its descriptor.
     if (impl == null && newImpl != null) {
  newImpl.close();
     }
 }
    }
    public void close() {
 impl.close();
    }
    /**
     * If reading the bound address fails, or the security manager refuses it, INADDR_ANY is
     * returned instead of throwing.
     */
    public InetAddress getLocalAddress() {
 InetAddress a;
 try {
     a = (InetAddress) impl.getOption(SocketOptions.SO_BINDADDR);
     SecurityManager security = System.getSecurityManager();
     if (security != null) {
  security.checkConnect(a.getHostAddress(), -1);
     }
 } catch (Exception e) {
     a = InetAddress.INADDR_ANY;
 }
 return a;
    }
    public int getLocalPort() {
 return impl.getLocalPort();
    }
    public int getSoTimeout() throws SocketException {
 return ((Integer)impl.getOption(SocketOptions.SO_TIMEOUT)).intValue();
    }
    /**
     * Locks the socket and then the packet, so only one receive runs per socket and no other
     * thread changes the packet's fields while it is filled.
     */
    public synchronized void receive(DatagramPacket p)
 throws IOException {
 synchronized (p) {
     SecurityManager security = System.getSecurityManager();
     if (security != null) {
  int maxsize = p.length;
  // The scratch buffer is p.length bytes, so accepted data never exceeds what the caller allowed;
  // for example, p.length 100 gives a 100-byte buffer. The loop re-reads the security manager on
  // every pass and stops filtering if it has been removed.
  DatagramPacket tmp = new DatagramPacket(new byte[maxsize], maxsize);
  // discard packets from senders the security manager rejects
  while (true) {
      impl.receive(tmp);
      SecurityManager checker = System.getSecurityManager();
      if (checker == null) {
   break;
      }
      try {
   checker.checkConnect(tmp.ineta.getHostAddress(), tmp.port);
   break;   
      } catch (SecurityException se) {       
      }
  }
  int size = tmp.length;
  System.arraycopy(tmp.data, 0, p.data, 0, size);
  p.length = size;
  p.ineta = tmp.ineta;
  p.port = tmp.port;
     } else {
  impl.receive(p);
     }     
 }
    }
    public void send(DatagramPacket p) throws IOException {
 SecurityManager security = System.getSecurityManager();
 synchronized (p) {
     if (security != null) {
  InetAddress address = p.ineta;
  if (address.isMulticastAddress()) {
      security.checkMulticast(address);
  } else {
      security.checkConnect(address.getHostAddress(), p.port);
  }
     }
     impl.send(p);
 }
    }
    public void setSoTimeout(int timeout) throws SocketException {
 impl.setOption(SocketOptions.SO_TIMEOUT, new Integer(timeout));
    }
}
