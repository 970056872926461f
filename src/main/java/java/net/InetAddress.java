/*
 * Represents an IPv4 address as one int whose high byte is the first octet, with a host name that
 * is filled in lazily. getByName and getAllByName parse dotted-decimal text directly and otherwise
 * fall back to native name lookup after a security check. Results pass through a small shared
 * most-recently-used cache, which the socket implementations also use for peer addresses. The
 * cache size is read from a system property at class load, and a size of 0 makes every lookup
 * build a new object. Equality and hashCode use only the address.
 */
package java.net;

import java.io.Serializable;
import java.security.AccessController;

import sun.security.action.GetIntegerAction;
import sun.security.action.GetPropertyAction;
import sun.security.action.LoadLibraryAction;

public final
class InetAddress implements Serializable {
    private static final long serialVersionUID = 3286316764910316507L;
    private String hostName;
    int address;
    private int family = 2;
    static final InetAddress INADDR_ANY = new InetAddress(null, 0);
    static final InetAddress LOOPBACK = new InetAddress(null, 0x7f000001);
    private static int MAX_CACHE_SIZE = 6;
    private static boolean cacheLocalIP = false;
    private static InetAddress localHost = null;
    static class CacheEntry {
 CacheEntry(InetAddress i) {
     ineta = i;
 }
 InetAddress ineta;
 CacheEntry next, prev;
    }
    private static CacheEntry MRU = null;
    private static int cacheSize = 0;
    static {
 AccessController.doPrivileged(new LoadLibraryAction("net"));
 init(true);
 // cacheLocalIP is true for any property value other than "false", ignoring case.
 cacheLocalIP = !"false".equalsIgnoreCase((String)
     AccessController.doPrivileged(
     new GetPropertyAction("com.jeode.evm.net.cacheLocalHost", "")));
 int size = ((Integer) AccessController.doPrivileged(
     new GetIntegerAction("com.jeode.evm.net.ipAddressCacheSize",
     MAX_CACHE_SIZE))).intValue();
 // A negative configured size is ignored, which keeps the default of 6.
 if (size >= 0) {
     MAX_CACHE_SIZE = size;
 }
 // the cache is a circular list, seeded with the loopback address
 if (MAX_CACHE_SIZE > 0) {
     // A single entry whose next and prev point back to itself, so lookups always have a head to
     // start from. cacheSize counts this entry.
     MRU = new CacheEntry(LOOPBACK);
     MRU.next = MRU;
     MRU.prev = MRU;
     cacheSize = 1;
 }
    }
    InetAddress() {
    }
    private InetAddress(String hostName, int addr) {
 this.address = addr;
 this.hostName = hostName;
    }
    private static void checkAccess(String host) {
 SecurityManager security = System.getSecurityManager();
 if (security != null) {
     security.checkConnect(host, -1);
 }
    }
    public boolean equals(Object obj) {
 if (!(obj instanceof InetAddress)) {
     return false;
 }
 return this.address == ((InetAddress)obj).address;
    }
    /**
     * Splits the int big-endian. For example, 0x0A000102 gives buf {10, 0, 1, 2}, and octets above
     * 127 appear as negative bytes.
     */
    public byte[] getAddress() {
 int addr = address;
 byte[] buf = new byte[4];
 buf[3] = (byte) addr;
 buf[2] = (byte) (addr >> 8);
 buf[1] = (byte) (addr >> 16);
 buf[0] = (byte) (addr >> 24);
 return buf;
    }
    public static InetAddress[] getAllByName(String host)
 throws UnknownHostException {
 if (host == null || host.equals("")) {
     throw new UnknownHostException();
 }
 // Only text starting with a digit is tried as dotted-decimal. If parsing throws, the text falls
 // through to the name lookup.
 char ch = host.charAt(0);
 if (ch >= '0' && ch <= '9') {
     try {
         return new InetAddress[] {
      lookupInetAddress(null, parseIPAddress(host))};
     } catch (NumberFormatException ex) {
     }
 }
 checkAccess(host);
 return getAllByNamex(host);
    }
    static native InetAddress[] getAllByNamex(String host)
 throws UnknownHostException;
    public static InetAddress getByName(String host)
  throws UnknownHostException {
 // A null or empty host yields LOOPBACK here, whereas getAllByName throws for the same input.
 if (host == null || host.equals("")) {
     return LOOPBACK;
 }
 char ch = host.charAt(0);
 if (ch >= '0' && ch <= '9') {
     try {
         return lookupInetAddress(null, parseIPAddress(host));
     } catch (NumberFormatException ex) {
     }
 }
 checkAccess(host);
 return lookupInetAddress(host, 0, false);
    }
    /**
     * Masking after each shift removes sign extension. For example, 0xC0000001 >> 24 is negative,
     * and & 0xff turns it into 192.
     */
    public String getHostAddress() {
 int addr = address;
 return new StringBuffer().append((addr >> 24) & 0xff).append('.')
     .append((addr >> 16) & 0xff).append('.').append((addr >> 8) & 0xff)
     .append('.').append(addr & 0xff).toString();
    }
    private static native String getHostFromIP(int address);
    private static native int getHostIP(String host)
 throws UnknownHostException;
    public String getHostName() {
 return getHostName(true);
    }
    /**
     * A reverse-lookup result is stored in hostName and reused on later calls. When no name is
     * found, or the security check rejects it, the dotted address is returned instead. Passing
     * false skips the check.
     */
    String getHostName(boolean check) {
 if (hostName == null) {
     hostName = getHostFromIP(address);
 }
 if (hostName != null) {
     try {
         if (check) {
             checkAccess(hostName);
         }
         return hostName;
     } catch (SecurityException ex) {
     }
 }
 return getHostAddress();
    }
    /**
     * With cacheLocalIP set, the first result is stored in localHost and reused; otherwise the
     * native lookups run on every call. If the security manager refuses the local name, LOOPBACK
     * is returned.
     */
    public static InetAddress getLocalHost()
 throws UnknownHostException {
 InetAddress local = localHost;
 if ( local == null ) {
     int address = getHostIP(null);
     String host = getLocalHostName();
     if (cacheLocalIP) {
  local = lookupInetAddress(host, address);
  localHost = local;
     } else {
  local = new InetAddress(host, address);
     }
 }
 try {
     checkAccess(local.hostName);
     return local;
 } catch (SecurityException ex) {
     return LOOPBACK;
 }
    }
    private static native String getLocalHostName();
    public int hashCode() {
 return address;
    }
    static native void init(boolean initialize);
    public boolean isMulticastAddress() {
 return ((address & 0xf0000000) == 0xe0000000);
    }
    static InetAddress lookupInetAddress(String host, int ip)
 throws UnknownHostException
    {
 return lookupInetAddress(host, ip, true);
    }
    /**
     * Cache of at most MAX_CACHE_SIZE addresses in a circular doubly linked ring, with MRU as its
     * head. With a host, entries match by name, and also by ip when ipKnown is true. Without
     * a host, they match by ip alone. A hit elsewhere rotates the ring so that it becomes MRU. A
     * miss resolves the name when ipKnown is false and puts the new address at the head.
     */
    private synchronized static
 InetAddress lookupInetAddress(String host, int ip, boolean ipKnown)
 throws UnknownHostException
    {
 // With caching disabled, the address is resolved if needed and returned without being stored.
 if (MAX_CACHE_SIZE == 0) {
     if (!ipKnown)
  ip = getHostIP(host);
     return new InetAddress(host, ip);
 }
 CacheEntry entry = MRU;
 InetAddress ineta;
 if (host != null) {
     // The scan starts at MRU and stops after one full lap. A hit at the head returns at once; a
     // hit elsewhere breaks with entry pointing at it.
     do {
  ineta = entry.ineta;
  if (host.equals(ineta.hostName)) {
      if (!ipKnown || (ip == ineta.address)) {
   if (entry == MRU) {
       return ineta;
   } else {
       break;
   }
      }
  }
  entry = entry.next;
     } while (entry != MRU);
 } else {
     do {
  ineta = entry.ineta;
  if (ip == ineta.address) {
      if (entry == MRU) {
   return ineta;
      } else {
   break;
      }
  }
  entry = entry.next;
     } while (entry != MRU);
 }
 // Moving the head pointer rotates the ring without relinking. The entry just before the hit
 // becomes the tail, which is the next slot to be reused.
 if (entry != MRU) {
     MRU = entry;
     return entry.ineta;
 } else {
     if (!ipKnown)
  ip = getHostIP(host);
     InetAddress addr = new InetAddress(host, ip);
     // When the ring is full, stepping back one makes the tail slot the head. Its address is then
     // overwritten, evicting that entry.
     if (cacheSize >= MAX_CACHE_SIZE) {
  MRU = MRU.prev;
  MRU.ineta = addr;
  return addr;
     } else {
  // Links the new entry between the tail and the old head, then makes it the head. For example, a
  // ring A, B becomes new, A, B.
  CacheEntry newEntry = new CacheEntry(addr);
  ++cacheSize;
  newEntry.next = MRU;
  newEntry.prev = MRU.prev;
  MRU.prev.next = newEntry;
  MRU.prev = newEntry;
  MRU = newEntry;
  return newEntry.ineta;
     }
 }
    }
    private static int parseIPAddress(String host)
 throws NumberFormatException {
 char[] arr = host.toCharArray();
 int i = 0, len = arr.length, ip = 0, part = -1, n = 0;
 while (i <= len) {
     char c = (i < len) ? arr[i] : '.';
     if (c >= '0' && c <= '9') {
  part = (part == -1) ? 0 : (part * 10);
  if ((part += (c - '0')) > 255) {
      throw new NumberFormatException();
  }
  i++;
     } else if (c == '.') {
  if (part == -1) {
      throw new NumberFormatException();
  } else {
      ip = (ip << 8) | part;
      ++n;
      part = -1;
      ++i;
  }
     } else {
  throw new NumberFormatException();
     }
 }
 if (n != 4) {
     throw new NumberFormatException();
 }
 return ip;
    }
    public String toString() {
 return getHostName() + "/" + getHostAddress();
    }
}
