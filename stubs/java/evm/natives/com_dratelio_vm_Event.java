/*
 * Stand-in for the embedded VM's user events (native code of com.dratelio.vm.Event): this host has
 * no event log, so each event is written to standard error as "evm: event TAG [KIND VALUE]".
 */
package evm.natives;

import evm.EvmLoader;

public final class com_dratelio_vm_Event {
    private com_dratelio_vm_Event() {}

    private static void log(int tag, String what) {
        System.err.println("evm: event " + tag + (what == null ? "" : " " + what));
    }

    public static void genUser(int tag) { log(tag, null); }
    public static void genIntUser(int tag, int value) { log(tag, "int " + value); }
    public static void genLongUser(int tag, long value) { log(tag, "long " + value); }
    public static void genStringUser(int tag, String value) { log(tag, "string " + value); }

    public static void genClassUser(int tag, Class<?> c) {
        log(tag, "class " + (c == null ? "null" : EvmLoader.vmName(c.getName())));
    }

    public static void genObjectUser(int tag, Object obj) {
        log(tag, "object " + (obj == null ? "null"
                : EvmLoader.vmName(obj.getClass().getName()) + "@" + Integer.toHexString(System.identityHashCode(obj))));
    }
}
