/*
 * Calls the VM control, profiling, debugging, diagnostic and event entry points with System.err
 * redirected into a buffer, then checks the buffer for the expected lines and for the absence of
 * the failure text.
 */
package com.dratelio.vm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VmControlsTest {
    @Test
    void controlsReturnAndMessagesReachTheVmLog() {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            GCControl.gcEnabled(true);
            GCControl.compactionTuning(1, 2, 3, 4);
            JVMPI.dumpData();
            JVMDI.userEvent("data", 1);
            Diagnostic.printMsg("diagnostic message");
            Event.genStringUser(7, "event text");
            Event.genIntUser(8, 1.0f);
        } finally {
            // Restored in finally so a throwing call cannot leave System.err pointing at the
            // buffer.
            System.setErr(err);
        }
        String log = buf.toString();
        assertTrue(log.contains("diagnostic message"), log);
        assertTrue(log.contains("7 string event text"), log);
        // The int event logs the float's raw bits: 1.0f is 0x3f800000, which concatenation prints
        // as 1065353216.
        assertTrue(log.contains("8 int " + 0x3f800000), log);
        assertFalse(log.contains("Subsytem Failure"), log);
    }
}
