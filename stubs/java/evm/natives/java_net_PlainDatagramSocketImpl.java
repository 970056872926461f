/*
 * Stand-in for the embedded VM's native code of java.net.PlainDatagramSocketImpl: UDP sockets
 * through JDK DatagramChannels. A datagram taken by peek is kept for the next receive.
 */
package evm.natives;

import evm.Vm;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketOptions;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.MembershipKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class java_net_PlainDatagramSocketImpl {
    private java_net_PlainDatagramSocketImpl() {}

    private static final Map<FileDescriptor, DatagramPacket> peeked = new ConcurrentHashMap<>();
    private static final Map<String, MembershipKey> groups = new ConcurrentHashMap<>();

    public static FileDescriptor createSocket(Object impl) throws IOException {
        return Net.register(DatagramChannel.open(StandardProtocolFamily.INET));
    }

    public static int bind(Object impl, FileDescriptor fd, int address, int lport) throws IOException {
        DatagramChannel ch = Net.channel(fd, DatagramChannel.class);
        ch.bind(new InetSocketAddress(Net.toJdk(address), lport));
        return Net.localPort(ch);
    }

    public static boolean close(Object impl, FileDescriptor fd) {
        if (fd != null)
            peeked.remove(fd);
        return Net.close(fd);
    }

    public static void send(Object impl, FileDescriptor fd, byte[] buf, int address, int port, int off, int len)
            throws IOException {
        Net.channel(fd, DatagramChannel.class)
                .send(ByteBuffer.wrap(buf, off, len), new InetSocketAddress(Net.toJdk(address), port));
    }

    /** The next datagram (timeout ms, 0 for ever), or the one peek kept. */
    private static DatagramPacket next(FileDescriptor fd, int timeout) throws IOException {
        DatagramPacket p = peeked.remove(fd);
        if (p != null)
            return p;
        DatagramSocket s = Net.channel(fd, DatagramChannel.class).socket();
        p = new DatagramPacket(new byte[65536], 65536);
        s.setSoTimeout(timeout);
        s.receive(p);
        return p;
    }

    /** Fills packet's buffer, length and port; answers the sender's address. */
    public static int receive(Object impl, FileDescriptor fd, Object packet, byte[] buf, int off, int len,
            int timeout) throws IOException {
        DatagramPacket p = next(fd, timeout);
        int n = Math.min(len, p.getLength());
        System.arraycopy(p.getData(), 0, buf, off, n);
        Vm.set(packet, "length", n);
        Vm.set(packet, "port", p.getPort());
        return Net.toInt(p.getAddress());
    }

    /** Sets sender's address to that of the next datagram, kept for receive; answers its port. */
    public static int peek(Object impl, FileDescriptor fd, Object sender, int timeout) throws IOException {
        DatagramPacket p = next(fd, timeout);
        peeked.put(fd, p);
        Vm.set(sender, "address", Net.toInt(p.getAddress()));
        return p.getPort();
    }

    public static void changeGroups(Object impl, FileDescriptor fd, int group, boolean join) throws IOException {
        DatagramChannel ch = Net.channel(fd, DatagramChannel.class);
        String key = System.identityHashCode(fd) + "/" + group;
        if (!join) {
            MembershipKey k = groups.remove(key);
            if (k == null)
                throw new SocketException("Not a member of " + Net.toJdk(group).getHostAddress());
            k.drop();
            return;
        }
        NetworkInterface ni = ch.getOption(StandardSocketOptions.IP_MULTICAST_IF);
        if (ni == null)
            ni = NetworkInterface.networkInterfaces().filter(i -> {
                try {
                    return i.isUp() && i.supportsMulticast();
                } catch (SocketException e) {
                    return false;
                }
            }).findFirst().orElse(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
        groups.put(key, ch.join(Net.toJdk(group), ni));
    }

    /** SO_REUSEADDR on/off; IP_MULTICAST_IF to the interface of address value. */
    public static void setOption(Object impl, FileDescriptor fd, int opt, boolean on, int value) throws IOException {
        DatagramChannel ch = Net.channel(fd, DatagramChannel.class);
        switch (opt) {
        case SocketOptions.SO_REUSEADDR:
            ch.setOption(StandardSocketOptions.SO_REUSEADDR, on);
            return;
        case SocketOptions.IP_MULTICAST_IF:
            NetworkInterface ni = NetworkInterface.getByInetAddress(Net.toJdk(value));
            if (ni == null)
                throw new SocketException("No interface with address " + Net.toJdk(value).getHostAddress());
            ch.setOption(StandardSocketOptions.IP_MULTICAST_IF, ni);
            return;
        default:
            throw new SocketException("Unknown option " + opt);
        }
    }

    /** The local address (SO_BINDADDR) or the multicast interface's address (IP_MULTICAST_IF, 0 if unset). */
    public static int getOption(Object impl, FileDescriptor fd, int opt) throws IOException {
        DatagramChannel ch = Net.channel(fd, DatagramChannel.class);
        switch (opt) {
        case SocketOptions.SO_BINDADDR:
            return Net.localAddress(ch);
        case SocketOptions.IP_MULTICAST_IF:
            NetworkInterface ni = ch.getOption(StandardSocketOptions.IP_MULTICAST_IF);
            if (ni != null)
                for (InetAddress a : java.util.Collections.list(ni.getInetAddresses()))
                    if (a instanceof Inet4Address)
                        return Net.toInt(a);
            return 0;
        default:
            throw new SocketException("Unknown option " + opt);
        }
    }

    public static void setTimeToLive(Object impl, FileDescriptor fd, int ttl) throws IOException {
        Net.channel(fd, DatagramChannel.class).setOption(StandardSocketOptions.IP_MULTICAST_TTL, ttl);
    }
}
