/*
 * Stand-in for the embedded VM's diagnostic channel (native code of com.dratelio.vm.Diagnostic):
 * this host has no VM log, so each message goes to standard error.
 */
package evm.natives;

public final class com_dratelio_vm_Diagnostic {
    private com_dratelio_vm_Diagnostic() {}

    public static void sendMsg(String message) {
        System.err.println(message);
    }
}
