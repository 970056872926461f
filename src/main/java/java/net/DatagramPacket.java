/*
 * Holds a datagram's buffer, the count of bytes in use, and the remote address and port. The
 * socket classes read and write these fields directly while holding the packet's lock. The
 * four-argument constructor and setPort reject ports outside 0..65535, and the length is never
 * allowed past the buffer's end.
 */
package java.net;

public
final
class DatagramPacket
{
    public DatagramPacket(byte ibuf[], int ilength) {
 this(ibuf, ilength, null, 0);
 // A receive-only packet ends up with port -1, a value the four-argument constructor would reject,
 // and keeps it until a received datagram fills in the sender.
 port = -1;    
    }
    public DatagramPacket(byte ibuf[], int ilength, InetAddress iaddr,
     int iport) {
 if (iport < 0 || iport > 0xFFFF) {
     throw new IllegalArgumentException();
 }
 if ((ibuf == null) || (ilength > ibuf.length)) {
     throw new IllegalArgumentException();
 }
 data = ibuf;
 length = ilength;
 ineta = iaddr;
 port = iport;
    }
    public synchronized InetAddress getAddress() {
 return ineta;
    }
    public synchronized byte[] getData() {
 return data;
    }
    public synchronized int getLength() {
 return length;
    }
    public synchronized int getPort() {
 return port;
    }
    static private native void init();
    public synchronized void setAddress(InetAddress iaddr) {
 ineta = iaddr;
    }
    public synchronized void setData(byte ibuf[]) {
 data = ibuf;
 // The length never exceeds the buffer, as setLength requires.
 if (length > ibuf.length) {
     length = ibuf.length;
 }
    }
    public synchronized void setLength(int ilength) {
 if (data.length < ilength) {
     throw new IllegalArgumentException();
 }
 length = ilength;
    }
    public synchronized void setPort(int iport) {
 if (iport < 0 || iport > 0xFFFF) {
     throw new IllegalArgumentException();
 }
 port = iport;
    }
    InetAddress ineta;
    int port;
    byte[] data;
    int length;
    static { InetAddress.init(false); init(); }
}
