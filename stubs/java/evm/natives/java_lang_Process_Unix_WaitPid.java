/*
 * Stand-in for the embedded VM's native code of java.lang.Process$Unix$WaitPid: the child is started
 * with the JDK's ProcessBuilder on OS pipes made here, and the library gets FileDescriptors holding
 * the pipes' real descriptors through setIO; waitpid and kill hand on to the JDK process's waitFor
 * and destroy. (The pipes are the stand-in's own, not the JDK's Process streams, which drain and
 * close their descriptors when the child exits.)
 */
package evm.natives;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.Channel;
import java.nio.channels.Pipe;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import evm.Vm;

public final class java_lang_Process_Unix_WaitPid {
    private java_lang_Process_Unix_WaitPid() {}

    /** The running children by pid, until waitpid has reaped them. */
    private static final Map<Integer, Process> children = new ConcurrentHashMap<>();

    public static int createUnixProcess(Object waitPid, Object unix, String[] argv, String[] envp, String dir)
            throws Exception {
        ProcessBuilder pb = new ProcessBuilder(argv);
        if (envp != null) {
            Map<String, String> env = pb.environment();
            env.clear();
            for (String s : envp) {
                int eq = s.indexOf('=');
                if (eq >= 0)
                    env.put(s.substring(0, eq), s.substring(eq + 1));
            }
        }
        if (dir != null)
            pb.directory(new File(dir));
        Pipe in = Pipe.open(), out = Pipe.open(), err = Pipe.open();
        Process p;
        try {
            // The child's ends reach it through their /proc names (the JDK opens and dup2s them).
            p = pb.redirectInput(ProcessBuilder.Redirect.from(proc(in.source())))
                    .redirectOutput(ProcessBuilder.Redirect.to(proc(out.sink())))
                    .redirectError(ProcessBuilder.Redirect.to(proc(err.sink())))
                    .start();
        } catch (IOException | RuntimeException e) {
            in.sink().close();
            out.source().close();
            err.source().close();
            throw e;
        } finally {
            in.source().close();
            out.sink().close();
            err.sink().close();
        }
        int pid = (int) p.pid();
        children.put(pid, p);
        Method setIO = Vm.libClass("java.lang.Process$ProcessInstance").getDeclaredMethod("setIO",
                FileDescriptor.class, FileDescriptor.class, FileDescriptor.class);
        setIO.setAccessible(true);
        setIO.invoke(unix, fd(in.sink(), "getFD"), fd(out.source(), "getFD"), fd(err.source(), "getFD"));
        return pid;
    }

    public static int waitpid(Object waitPid, int pid) {
        Process p = children.get(pid);
        while (true) {
            try {
                int status = p.waitFor();
                children.remove(pid);
                return status;
            } catch (InterruptedException e) {
                // waitpid(2) on the VM was not interrupted by Java: wait on.
            }
        }
    }

    public static void kill(Object waitPid, int pid) {
        Process p = children.get(pid);
        if (p != null)
            p.destroy();
    }

    private static File proc(Channel ch) throws IOException {
        return new File("/proc/self/fd/" + fd(ch, "getFDVal"));
    }

    /** The channel's FileDescriptor or descriptor number (sun.nio.ch.SelChImpl, exported in jvm.args). */
    private static Object fd(Channel ch, String method) throws IOException {
        try {
            return Class.forName("sun.nio.ch.SelChImpl").getMethod(method).invoke(ch);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            throw new IOException("no descriptor for " + ch, e);
        }
    }
}
