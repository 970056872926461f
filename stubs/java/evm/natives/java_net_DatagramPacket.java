/* Stand-in for the embedded VM's native code of java.net.DatagramPacket: the VM cached field ids; nothing to do here. */
package evm.natives;

public final class java_net_DatagramPacket {
    private java_net_DatagramPacket() {}

    public static void init() {
        // fields are reached by reflection when a packet is received
    }
}
