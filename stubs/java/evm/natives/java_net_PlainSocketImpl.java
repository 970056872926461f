/*
 * Stand-in for the embedded VM's native code of java.net.PlainSocketImpl: TCP sockets through JDK
 * channels (a SocketChannel, turned into a ServerSocketChannel on the same address by listen).
 */
package evm.natives;

import evm.Vm;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOptions;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.channels.NetworkChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public final class java_net_PlainSocketImpl {
    private java_net_PlainSocketImpl() {}

    public static void init() {
        // nothing to set up
    }

    /** A stream socket; the flag is ignored: the library makes stream sockets only. */
    public static FileDescriptor createSocket(Object impl, boolean stream) throws IOException {
        return Net.register(SocketChannel.open(StandardProtocolFamily.INET));
    }

    /** Binds to address:lport and answers the local port. */
    public static int bind(Object impl, FileDescriptor fd, int address, int lport) throws IOException {
        SocketChannel ch = Net.channel(fd, SocketChannel.class);
        ch.setOption(StandardSocketOptions.SO_REUSEADDR, true);
        ch.bind(new InetSocketAddress(Net.toJdk(address), lport));
        return Net.localPort(ch);
    }

    /** A SocketChannel cannot listen: a ServerSocketChannel takes over its local address and fd. */
    public static void listen(Object impl, FileDescriptor fd, int backlog) throws IOException {
        SocketChannel old = Net.channel(fd, SocketChannel.class);
        SocketAddress local = old.getLocalAddress();
        ServerSocketChannel ch = ServerSocketChannel.open(StandardProtocolFamily.INET);
        try {
            ch.setOption(StandardSocketOptions.SO_REUSEADDR, true);
            old.close();
            ch.bind(local, backlog);
        } catch (IOException e) {
            ch.close();
            throw e;
        }
        Net.attach(fd, ch);
    }

    /** Waits (timeout ms, 0 for ever), fills s's fd and port, answers the peer's address. */
    public static int accept(Object impl, FileDescriptor fd, Object s, int timeout) throws IOException {
        ServerSocketChannel ch = Net.channel(fd, ServerSocketChannel.class);
        ch.socket().setSoTimeout(timeout);
        SocketChannel peer = ch.socket().accept().getChannel();
        InetSocketAddress remote = (InetSocketAddress) peer.getRemoteAddress();
        Vm.set(s, "fd", Net.register(peer));
        Vm.set(s, "port", remote.getPort());
        return Net.toInt(remote.getAddress());
    }

    /** Connects to address:port and answers the local port. */
    public static int connect(Object impl, FileDescriptor fd, int address, int port, int localport)
            throws IOException {
        SocketChannel ch = Net.channel(fd, SocketChannel.class);
        ch.connect(new InetSocketAddress(Net.toJdk(address), port));
        return Net.localPort(ch);
    }

    public static int available(Object impl, FileDescriptor fd) throws IOException {
        NetworkChannel ch = Net.channel(fd, NetworkChannel.class);
        return ch instanceof SocketChannel ? ((SocketChannel) ch).socket().getInputStream().available() : 0;
    }

    public static boolean close(Object impl, FileDescriptor fd) {
        return Net.close(fd);
    }

    /** TCP_NODELAY on/off; SO_LINGER on with value seconds, or off. */
    public static void setOption(Object impl, FileDescriptor fd, int opt, boolean on, int value)
            throws SocketException {
        NetworkChannel ch = Net.channel(fd, NetworkChannel.class);
        try {
            switch (opt) {
            case SocketOptions.TCP_NODELAY:
                ch.setOption(StandardSocketOptions.TCP_NODELAY, on);
                return;
            case SocketOptions.SO_LINGER:
                ch.setOption(StandardSocketOptions.SO_LINGER, on ? value : -1);
                return;
            default:
                throw new SocketException("Unknown option " + opt);
            }
        } catch (SocketException e) {
            throw e;
        } catch (IOException | UnsupportedOperationException e) {
            throw new SocketException(e.toString());
        }
    }

    /** -1 for an option that is off, else its value; SO_BINDADDR gives the local address. */
    public static int getOption(Object impl, FileDescriptor fd, int opt) throws SocketException {
        NetworkChannel ch = Net.channel(fd, NetworkChannel.class);
        try {
            switch (opt) {
            case SocketOptions.TCP_NODELAY:
                return ch.getOption(StandardSocketOptions.TCP_NODELAY) ? 1 : -1;
            case SocketOptions.SO_LINGER:
                return ch.getOption(StandardSocketOptions.SO_LINGER);
            case SocketOptions.SO_BINDADDR:
                return Net.localAddress(ch);
            default:
                throw new SocketException("Unknown option " + opt);
            }
        } catch (SocketException e) {
            throw e;
        } catch (IOException | UnsupportedOperationException e) {
            throw new SocketException(e.toString());
        }
    }
}
