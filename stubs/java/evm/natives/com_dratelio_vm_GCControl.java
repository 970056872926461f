/*
 * Stand-in for the embedded VM's collector controls (native code of com.dratelio.vm.GCControl): the
 * host JDK's collector takes no such settings, so each call does nothing and returns.
 */
package evm.natives;

public final class com_dratelio_vm_GCControl {
    private com_dratelio_vm_GCControl() {}

    public static void compactNext() {}
    public static void gcEnabled(boolean value) {}
    public static void gcSynchronous(boolean value) {}
    public static void compactionControl(int mode) {}
    public static void compactionRate(int rate) {}
    public static void compactionTuning(int reserve, int nobjects, int headmin, int tailmin) {}
}
