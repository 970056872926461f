/*
 * Stand-in for the embedded VM's native code of java.io.ObjectStreamClass: a class's fields, methods
 * and constructors by reflection (the VM read its own class tables), as memberInfo entries with the
 * names, modifiers and signatures the VM gives, so library java.* types appear under their VM
 * (java.*) names, without the stand-in's "evm." prefix.
 */
package evm.natives;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import evm.EvmLoader;
import evm.Vm;

public final class java_io_ObjectStreamClass {
    private java_io_ObjectStreamClass() {}

    /** The modifiers the VM reports for fields, and for methods and constructors. */
    private static final int FIELD_MODS = Modifier.PUBLIC | Modifier.PRIVATE | Modifier.PROTECTED
            | Modifier.STATIC | Modifier.FINAL | Modifier.VOLATILE | Modifier.TRANSIENT;
    private static final int METHOD_MODS = Modifier.PUBLIC | Modifier.PRIVATE | Modifier.PROTECTED
            | Modifier.STATIC | Modifier.FINAL | Modifier.SYNCHRONIZED | Modifier.NATIVE
            | Modifier.ABSTRACT | Modifier.STRICT;

    public static void init() {}

    /**
     * Sets the descriptor's fields to the class's declared fields; when the class declares a static
     * final long serialVersionUID, sets svuid to it and answers true.
     */
    public static boolean getClassFields(Object osc, Class<?> cl) {
        Field[] declared = cl.getDeclaredFields();
        Object fields = null;
        if (declared.length > 0) {
            fields = Array.newInstance(memberInfo(), declared.length);
            for (int i = 0; i < declared.length; i++)
                Array.set(fields, i, member(declared[i].getName(), declared[i].getModifiers() & FIELD_MODS,
                        signature(declared[i].getType())));
        }
        Vm.set(osc, "fields", fields);
        for (Field f : declared) {
            int mask = Modifier.STATIC | Modifier.FINAL;
            if (f.getName().equals("serialVersionUID") && (f.getModifiers() & mask) == mask
                    && f.getType() == long.class) {
                long svuid;
                try {
                    f.setAccessible(true);
                    svuid = f.getLong(null);
                } catch (IllegalAccessException e) {
                    throw new IllegalAccessError(e.getMessage());
                } catch (InaccessibleObjectException e) {
                    // A class of a JDK module: its module stays closed; the JDK's serialization reads the field.
                    java.io.ObjectStreamClass jdk = java.io.ObjectStreamClass.lookup(cl);
                    if (jdk == null)
                        throw e;
                    svuid = jdk.getSerialVersionUID();
                }
                Vm.set(osc, "svuid", svuid);
                return true;
            }
        }
        return false;
    }

    /** The class's methods and constructors, and its static initializer if it has one. */
    public static Object getClassMethods(Object osc, Class<?> cl) {
        List<Object> members = new ArrayList<>();
        Set<String> marked = classFileMarks(cl);
        if (marked.contains("<clinit>()V"))
            members.add(member("<clinit>", Modifier.STATIC, "()V"));
        for (Constructor<?> c : cl.getDeclaredConstructors())
            members.add(member("<init>", c.getModifiers() & METHOD_MODS, signature(c.getParameterTypes(), void.class)));
        for (Method m : cl.getDeclaredMethods()) {
            String signature = signature(m.getParameterTypes(), m.getReturnType());
            int modifiers = m.getModifiers() & METHOD_MODS;
            members.add(member(m.getName(), marked.contains(m.getName() + signature) ? modifiers | Modifier.NATIVE
                    : modifiers, signature));
        }
        if (members.isEmpty())
            return null;
        Object methods = Array.newInstance(memberInfo(), members.size());
        for (int i = 0; i < members.size(); i++)
            Array.set(methods, i, members.get(i));
        return methods;
    }

    private static Class<?> memberInfo() {
        return Vm.libClass("java.io.ObjectStreamClass$memberInfo");
    }

    private static Object member(String name, int modifiers, String signature) {
        try {
            Constructor<?> c = memberInfo().getDeclaredConstructor();
            c.setAccessible(true);
            Object m = c.newInstance();
            Vm.set(m, "name", name);
            Vm.set(m, "modifiers", modifiers);
            Vm.set(m, "signature", signature);
            return m;
        } catch (ReflectiveOperationException e) {
            throw new InternalError(e);
        }
    }

    private static String signature(Class<?> type) {
        return EvmLoader.vmName(type.descriptorString());
    }

    private static String signature(Class<?>[] params, Class<?> ret) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : params)
            sb.append(p.descriptorString());
        return EvmLoader.vmName(sb.append(')').append(ret.descriptorString()).toString());
    }

    /**
     * Reflection shows neither <clinit> nor the native bit that the loader's binding removed: the
     * name and descriptor of each such method, read from the class file.
     */
    private static Set<String> classFileMarks(Class<?> cl) {
        String resource = EvmLoader.vmName(cl.getName()).replace('.', '/') + ".class";
        ClassLoader loader = cl.getClassLoader();
        Set<String> found = new HashSet<>();
        try (InputStream in = loader != null ? loader.getResourceAsStream(resource)
                : ClassLoader.getSystemResourceAsStream(resource)) {
            if (in == null)
                return found;
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc, String signature,
                        String[] exceptions) {
                    if (name.equals("<clinit>") || (access & Opcodes.ACC_NATIVE) != 0)
                        found.add(name + desc);
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return found;
    }
}
