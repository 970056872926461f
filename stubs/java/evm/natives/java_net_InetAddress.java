/* Stand-in for the embedded VM's native code of java.net.InetAddress: IPv4 lookups through the JDK's resolver. */
package evm.natives;

import java.lang.reflect.Array;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public final class java_net_InetAddress {
    private java_net_InetAddress() {}

    public static void init(boolean initialize) {
        // nothing to set up: the resolver is the JDK's
    }

    private static List<Integer> lookup(String host) throws UnknownHostException {
        List<Integer> found = new ArrayList<>();
        for (InetAddress a : InetAddress.getAllByName(host))
            if (a instanceof Inet4Address && !found.contains(Net.toInt(a)))
                found.add(Net.toInt(a));
        if (found.isEmpty())
            throw new UnknownHostException(host);
        return found;
    }

    /** The library's InetAddress[] of every IPv4 address of host. */
    public static Object getAllByNamex(String host) throws UnknownHostException {
        List<Integer> found = lookup(host);
        Object all = Array.newInstance(evm.Vm.libClass("java.net.InetAddress"), found.size());
        for (int i = 0; i < found.size(); i++)
            Array.set(all, i, Net.libAddress(host, found.get(i)));
        return all;
    }

    /** The name of an address by reverse lookup, or null when it has none. */
    public static String getHostFromIP(int address) {
        InetAddress a = Net.toJdk(address);
        String name = a.getHostName();
        return name.equals(a.getHostAddress()) ? null : name;
    }

    /** The first IPv4 address of host; of the local host when host is null. */
    public static int getHostIP(String host) throws UnknownHostException {
        return lookup(host == null ? getLocalHostName() : host).get(0);
    }

    public static String getLocalHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }
}
