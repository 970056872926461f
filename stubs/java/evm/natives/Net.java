/*
 * Stand-in for the embedded VM's socket layer, shared by the java.net natives: each library socket
 * is a JDK channel, and the FileDescriptor handed to the library holds the channel's real OS
 * descriptor (so FileInputStream/FileOutputStream on it read and write the socket).
 */
package evm.natives;

import evm.Vm;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.Channel;
import java.nio.channels.NetworkChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Net {
    private Net() {}

    private static final Map<FileDescriptor, NetworkChannel> channels = new ConcurrentHashMap<>();

    /** A new descriptor for the library, holding the channel's OS descriptor. */
    static FileDescriptor register(NetworkChannel ch) throws IOException {
        FileDescriptor fd = new FileDescriptor();
        attach(fd, ch);
        return fd;
    }

    /** Points fd at the channel (listen turns a stream socket into a server channel). */
    static void attach(FileDescriptor fd, NetworkChannel ch) throws IOException {
        try {
            setFd(fd, (Integer) Class.forName("sun.nio.ch.SelChImpl").getMethod("getFDVal").invoke(ch));
        } catch (ReflectiveOperationException e) {
            ch.close();
            throw new IOException("no OS descriptor for " + ch, e);
        }
        channels.put(fd, ch);
    }

    static <T> T channel(FileDescriptor fd, Class<T> type) throws SocketException {
        NetworkChannel ch = fd == null ? null : channels.get(fd);
        if (ch == null || !ch.isOpen())
            throw new SocketException("Socket closed");
        if (!type.isInstance(ch))
            throw new SocketException("Wrong kind of socket for this operation");
        return type.cast(ch);
    }

    static boolean close(FileDescriptor fd) {
        Channel ch = fd == null ? null : channels.remove(fd);
        try {
            if (ch != null)
                ch.close();
        } catch (IOException e) {
            return false;
        }
        if (fd != null)
            setFd(fd, -1);
        return true;
    }

    private static void setFd(FileDescriptor fd, int value) {
        try {
            Vm.field(FileDescriptor.class, "fd").setInt(fd, value);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    /** An address as the library holds it: IPv4, in an int, first byte highest. */
    static int toInt(InetAddress a) {
        byte[] b = a.getAddress();
        if (b.length != 4)
            throw new IllegalArgumentException("not an IPv4 address: " + a);
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
    }

    static InetAddress toJdk(int a) {
        try {
            return InetAddress.getByAddress(new byte[] {(byte) (a >> 24), (byte) (a >> 16), (byte) (a >> 8), (byte) a});
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
    }

    static int localAddress(NetworkChannel ch) throws IOException {
        InetSocketAddress local = (InetSocketAddress) ch.getLocalAddress();
        return local == null ? 0 : toInt(local.getAddress());
    }

    static int localPort(NetworkChannel ch) throws IOException {
        return ((InetSocketAddress) ch.getLocalAddress()).getPort();
    }

    /** A library java.net.InetAddress with this name and address. */
    static Object libAddress(String host, int address) {
        try {
            Constructor<?> c = Vm.libClass("java.net.InetAddress").getDeclaredConstructor();
            c.setAccessible(true);
            Object a = c.newInstance();
            Vm.set(a, "hostName", host);
            Vm.set(a, "address", address);
            return a;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
