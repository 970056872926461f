/*
 * Tests serialization descriptors: the SerialVer tool's output for declared, computed,
 * Externalizable, native-method, non-serializable and unknown classes, and the fields and
 * writeObject flag that ObjectStreamClass.lookup records. The nested classes are fixtures, and
 * DescriptorPeek reads the descriptor's package-private state.
 */
package io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.DescriptorPeek;
import java.io.PrintStream;
import java.io.Serializable;

import org.junit.jupiter.api.Test;

import com.dratelio.tools.SerialVer;

class ObjectStreamClassTest {
    public static class Declared implements Serializable {
        private static final long serialVersionUID = 42L;
        int a;
    }

    /**
     * Computed, Fields and Nat declare no serialVersionUID, so their expected values derive from
     * their names, modifiers and members; changing any of these changes what serialver prints.
     */
    public static class Computed implements Serializable {
        public int count;
        protected String name;
        double[] values;
        public Computed() {}
        public String describe(Object[] x, long y) { return name; }
    }

    public static class Ext implements Externalizable {
        public int x;
        public Ext() {}
        public void writeExternal(ObjectOutput out) throws IOException { out.writeInt(x); }
        public void readExternal(ObjectInput in) throws IOException { x = in.readInt(); }
    }

    public static class Fields implements Serializable {
        static int instances = 1;
        transient int cache;
        private int hidden;
        long stamp;
        private Object ref;
        Float boxed;
        private void writeObject(ObjectOutputStream out) throws IOException { out.defaultWriteObject(); }
    }

    public static class Nat implements Serializable {
        int x;
        native int peek(int a);
        public String name() { return "n"; }
    }

    public static class NotSer {}

    /** Expected values printed by the JDK's serialver for the classes above. */
    @Test
    void serialVerPrintsTheJdksValues() {
        // Nested classes are named with '$' between outer and inner name, the form Class.forName
        // takes.
        String p = "io.ObjectStreamClassTest$";
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            SerialVer.main(new String[] {p + "Declared", p + "Computed", p + "Ext", p + "Fields",
                    p + "Nat", "java.lang.String", p + "NotSer", p + "Missing"});
        } finally {
            System.setOut(out);
        }
        // Printed lines end with the platform line separator, so the expected text is built with
        // it rather than a literal newline.
        String n = System.getProperty("line.separator");
        // One line per argument, in argument order: the declared 42L, computed values, String's
        // own declared value, and messages in place of a value for the class that is not
        // serializable and for the one that does not exist.
        assertEquals(p + "Declared: static final long serialVersionUID = 42L;" + n
                + p + "Computed: static final long serialVersionUID = -2626797177766372281L;" + n
                + p + "Ext: static final long serialVersionUID = 2220670171008576240L;" + n
                + p + "Fields: static final long serialVersionUID = -6935760002157955220L;" + n
                + p + "Nat: static final long serialVersionUID = -3640870139126034184L;" + n
                + "java.lang.String: static final long serialVersionUID = -6849794470754667710L;" + n
                + p + "NotSer is not serializable" + n
                + "Class " + p + "Missing not found" + n, bytes.toString());
    }

    @Test
    void descriptorFields() {
        ObjectStreamClass fields = ObjectStreamClass.lookup(Fields.class);
        assertSame(fields, ObjectStreamClass.lookup(Fields.class));
        assertSame(Fields.class, fields.forClass());
        // The static field is left out; primitive fields come first, then reference fields by
        // name, so boxed precedes ref although declared after it.
        assertEquals("cache I,hidden I,stamp J,boxed Ljava/lang/Float;,ref Ljava/lang/Object;",
                DescriptorPeek.fields(fields));
        assertTrue(DescriptorPeek.hasWriteObject(fields));
        ObjectStreamClass ext = ObjectStreamClass.lookup(Ext.class);
        // An Externalizable class gets no field list and no writeObject flag, and lookup returns
        // null for a class that is not serializable.
        assertEquals("null", DescriptorPeek.fields(ext));
        assertFalse(DescriptorPeek.hasWriteObject(ext));
        assertNull(ObjectStreamClass.lookup(NotSer.class));
    }
}
