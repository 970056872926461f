/*
 * Stand-in for the embedded VM's class loading: the VM itself is not available here, so this class
 * loader, installed as the system class loader of a JDK 17 run, serves the library, the program and
 * the tests child-first. It defines the library's java.* classes as evm.java.* (the JVM keeps java.*
 * for its own boot loader) and gives every native method a body that calls evm.natives.
 */
package evm;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class EvmLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Where each class of the library and the program lies (internal name to its root). */
    private final Map<String, Path> classes = new HashMap<>();
    /** The roots in search order: the library first, then the program's class path. */
    private final List<Path> roots = new ArrayList<>();
    private final Map<Path, ProtectionDomain> domains = new HashMap<>();
    /** Internal names of the java.* classes defined here, which are renamed to evm.java.*. */
    private final Set<String> relocated = new HashSet<>();
    /** Dotted names, ending in '.', of the packages those classes are in. */
    private final Set<String> packages = new HashSet<>();

    public EvmLoader(ClassLoader parent) {
        super(parent);
        add(System.getProperty("evm.lib"));
        for (String entry : System.getProperty("evm.cp", ".").split(File.pathSeparator))
            add(entry);
    }

    private void add(String entry) {
        if (entry == null || entry.isEmpty())
            return;
        try {
            Path file = Path.of(entry).toAbsolutePath();
            if (!Files.exists(file))
                return;
            Path root = Files.isDirectory(file) ? file
                    : FileSystems.newFileSystem(file, (ClassLoader) null).getPath("/");
            roots.add(root);
            // The VM's class path, the library's and the program's, is trusted: its classes are
            // system classes with all permissions. Code from elsewhere (an RMI codebase) is not.
            PermissionCollection all = new AllPermission().newPermissionCollection();
            all.add(new AllPermission());
            domains.put(root, new ProtectionDomain(new CodeSource(file.toUri().toURL(), (Certificate[]) null), all));
            try (Stream<Path> walk = Files.walk(root)) {
                walk.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                    String name = rel.substring(0, rel.length() - ".class".length());
                    if (classes.putIfAbsent(name, root) == null && name.startsWith("java/")) {
                        relocated.add(name);
                        packages.add(name.substring(0, name.lastIndexOf('/') + 1).replace('/', '.'));
                    }
                });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The library class of a VM name, e.g. "java.util.zip.Inflater" gives evm.java.util.zip.Inflater. */
    public Class<?> libClass(String name) throws ClassNotFoundException {
        return Class.forName(relocated.contains(name.replace('.', '/')) ? "evm." + name : name, true, this);
    }

    /** The name the VM's program sees: the stand-in's "evm." prefix dropped. */
    public static String vmName(String name) {
        return name.replace("evm.java.", "java.").replace("evm/java/", "java/");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                String internal = name.replace('.', '/');
                if (internal.startsWith("evm/java/") && relocated.contains(internal.substring(4)))
                    internal = internal.substring(4);
                else if (internal.startsWith("java/") || !classes.containsKey(internal))
                    return getParent().loadClass(name);
                Path root = classes.get(internal);
                Path file = root.resolve(internal + ".class");
                byte[] b;
                try {
                    // The VM's system classes load with the loader's rights, not the program's.
                    b = AccessController.doPrivileged((PrivilegedExceptionAction<byte[]>) () ->
                            rewrite(Files.readAllBytes(file)));
                } catch (PrivilegedActionException e) {
                    throw new ClassNotFoundException(name, e.getException());
                }
                c = defineClass(name, b, 0, b.length, domains.get(root));
            }
            if (resolve)
                resolveClass(c);
            return c;
        }
    }

    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }

    @Override
    protected URL findResource(String name) {
        for (Path root : roots) {
            Path p = root.resolve(name);
            if (AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> Files.exists(p))) {
                try {
                    return p.toUri().toURL();
                } catch (MalformedURLException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected Enumeration<URL> findResources(String name) {
        URL url = findResource(name);
        return url == null ? Collections.emptyEnumeration() : Collections.enumeration(List.of(url));
    }

    private boolean own(String internal) {
        if (internal.startsWith("evm/java/"))
            internal = internal.substring(4);
        return classes.containsKey(internal);
    }

    byte[] rewrite(byte[] b) {
        ClassReader reader = new ClassReader(b);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        Set<String> keep = jdkSignatureTypes(reader.getSuperName());
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internal) {
                return relocated.contains(internal) && !keep.contains(internal) ? "evm/" + internal : internal;
            }

            @Override
            public Object mapValue(Object value) {
                if (value instanceof String) {
                    String s = (String) value;
                    int nested = s.indexOf('$');
                    String outer = (nested < 0 ? s : s.substring(0, nested)).replace('.', '/');
                    if (s.indexOf('/') < 0 && (relocated.contains(outer) && !keep.contains(outer)
                            || packages.contains(s)))
                        return "evm." + s;
                    return s;
                }
                return super.mapValue(value);
            }
        };
        reader.accept(new ClassRemapper(new NativeBinder(writer, reader.getClassName()), remapper), 0);
        return writer.toByteArray();
    }

    /**
     * Library types in the method signatures of a JDK superclass: a subclass keeps their JDK names,
     * so that its overrides still override and the JDK's objects still fit.
     */
    private Set<String> jdkSignatureTypes(String superName) {
        Set<String> keep = new HashSet<>();
        if (superName == null || own(superName))
            return keep;
        try {
            for (Class<?> c = Class.forName(superName.replace('/', '.'), false, getParent()); c != null;
                    c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    for (Type t : Type.getArgumentTypes(m))
                        keepIfRelocated(t, keep);
                    keepIfRelocated(Type.getReturnType(m), keep);
                }
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // A superclass the JDK does not have: nothing to keep.
        }
        return keep;
    }

    private void keepIfRelocated(Type t, Set<String> keep) {
        if (t.getSort() == Type.ARRAY)
            t = t.getElementType();
        if (t.getSort() == Type.OBJECT && relocated.contains(t.getInternalName()))
            keep.add(t.getInternalName());
    }

    /** Gives each native method a body that calls evm.natives.&lt;class name with _&gt;. */
    private final class NativeBinder extends ClassVisitor {
        private final String owner;
        private final String target;

        NativeBinder(ClassVisitor next, String owner) {
            super(Opcodes.ASM9, next);
            this.owner = owner;
            this.target = "evm/natives/" + owner.replace('/', '_').replace('$', '_');
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String desc, String signature,
                String[] exceptions) {
            if ((access & Opcodes.ACC_NATIVE) == 0)
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, signature, exceptions)) {
                    @Override
                    public void visitMethodInsn(int op, String owner, String name, String desc, boolean itf) {
                        // The VM's own libraries load through the VM (Vm.loadLibrary), not the JDK.
                        if (owner.equals("java/lang/System") && name.equals("loadLibrary"))
                            owner = "evm/Vm";
                        super.visitMethodInsn(op, owner, name, desc, itf);
                    }
                };
            MethodVisitor mv = super.visitMethod(access & ~Opcodes.ACC_NATIVE, name, desc, signature, exceptions);
            boolean isStatic = (access & Opcodes.ACC_STATIC) != 0;
            Type[] args = Type.getArgumentTypes(desc);
            Type ret = Type.getReturnType(desc);
            List<Type> callArgs = new ArrayList<>();
            if (!isStatic)
                callArgs.add(Type.getType(Object.class));
            for (Type a : args)
                callArgs.add(erase(a));
            Type callRet = erase(ret);
            String callDesc = Type.getMethodDescriptor(callRet, callArgs.toArray(new Type[0]));
            mv.visitCode();
            if (bound(name, callDesc)) {
                int slot = 0;
                if (!isStatic)
                    mv.visitVarInsn(Opcodes.ALOAD, slot++);
                for (Type a : args) {
                    mv.visitVarInsn(a.getOpcode(Opcodes.ILOAD), slot);
                    slot += a.getSize();
                }
                mv.visitMethodInsn(Opcodes.INVOKESTATIC, target, name, callDesc, false);
                if (!callRet.equals(ret))
                    mv.visitTypeInsn(Opcodes.CHECKCAST, ret.getInternalName());
                mv.visitInsn(ret.getOpcode(Opcodes.IRETURN));
            } else {
                mv.visitTypeInsn(Opcodes.NEW, "java/lang/UnsatisfiedLinkError");
                mv.visitInsn(Opcodes.DUP);
                mv.visitLdcInsn(owner.replace('/', '.') + "." + name);
                mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/UnsatisfiedLinkError", "<init>",
                        "(Ljava/lang/String;)V", false);
                mv.visitInsn(Opcodes.ATHROW);
            }
            mv.visitMaxs(0, 0);
            mv.visitEnd();
            return null;
        }

        /** Library types, and arrays of them, travel as Object: the natives cannot name them. */
        private Type erase(Type t) {
            Type e = t.getSort() == Type.ARRAY ? t.getElementType() : t;
            return e.getSort() == Type.OBJECT && own(e.getInternalName()) ? Type.getType(Object.class) : t;
        }

        private boolean bound(String name, String callDesc) {
            try {
                Class<?> natives = Class.forName(target.replace('/', '.'), false, getParent());
                for (Method m : natives.getDeclaredMethods())
                    if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())
                            && Type.getMethodDescriptor(m).equals(callDesc))
                        return true;
            } catch (ClassNotFoundException e) {
                // No natives for this class on this host.
            }
            return false;
        }
    }
}
