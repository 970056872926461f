/*
 * Stand-in for the embedded VM's debugger hook (native code of com.dratelio.vm.JVMDI): no debugger
 * is attached on this host, so a user event goes nowhere and the call returns.
 */
package evm.natives;

public final class com_dratelio_vm_JVMDI {
    private com_dratelio_vm_JVMDI() {}

    public static void userEvent(Object data, int etag) {}
}
