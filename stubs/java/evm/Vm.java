/*
 * Stand-in for the embedded VM's native interface: what the VM's C code did through JNI (reach an
 * object's fields, find a library class by its VM name), done here by reflection for evm.natives.
 */
package evm;

import java.lang.reflect.Field;

public final class Vm {
    private Vm() {}

    /** The library's class of a VM name, e.g. "java.net.InetAddress". */
    public static Class<?> libClass(String name) {
        try {
            return ((EvmLoader) ClassLoader.getSystemClassLoader()).libClass(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(name);
        }
    }

    /**
     * System.loadLibrary of library code: the VM's native libraries are the evm.natives classes,
     * bound to each native method as its class is defined, so there is nothing left to load.
     */
    public static void loadLibrary(String name) {
    }

    public static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldError(c.getName() + "." + name);
    }

    public static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }
}
