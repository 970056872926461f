package sun.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MessageUtilsTest {
    @Test
    void driverPrintsSubstitution() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            MessageUtils.main(new String[] {"%0 and %1", "a", "b"});
        } finally {
            System.setOut(out);
        }
        assertEquals("> result = a and b" + System.lineSeparator(), buf.toString());
    }

    @Test
    void escapesAndMissingParameters() {
        assertEquals("100% of x", MessageUtils.subst("100%% of %0", "x"));
        assertEquals("a-b-c", MessageUtils.subst("%0-%1-%2", "a", "b", "c"));
        assertEquals("[5] end", MessageUtils.subst("[%5] end%", "x"));
    }
}
