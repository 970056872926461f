/*
 * Stand-in for the embedded VM's profiler hooks (native code of com.dratelio.vm.JVMPI): no profiler
 * is attached on this host, so both calls do nothing and return.
 */
package evm.natives;

public final class com_dratelio_vm_JVMPI {
    private com_dratelio_vm_JVMPI() {}

    public static void dumpData() {}
    public static void resetData() {}
}
