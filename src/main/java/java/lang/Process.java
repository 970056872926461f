package java.lang;

import com.dratelio.SysProps;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public abstract class Process {
    private static Process processModel = null;

    static {
		String model = SysProps.getLibProperty("ProcessModel");
		String classname = "java.lang.Process$" + model;
		try {
	    	processModel = (Process) Class.forName(classname).newInstance();
		}
		catch (Exception ex) {
	    	throw new ExceptionInInitializerError(ex);
		}
    }

    Process createProcess(String[] cmdarray, String[] envp, File dir) throws Exception {
        throw new SecurityException("process model not supported");
    }

    public abstract void destroy();

    static Process exec(String[] cmdarray, String[] envp, File dir) throws IOException {
		try {
	    	return processModel.createProcess(cmdarray, envp, dir);
		}
		catch (RuntimeException ex) {
	    	throw ex;
		}
		catch (IOException ex) {
	    	throw ex;
		}
		catch (Exception ex) {
	    	throw new IOException(ex.toString());
		}
    }

    public abstract int exitValue();

    public abstract InputStream getErrorStream();

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

    public abstract int waitFor() throws InterruptedException;

	static final class NONE extends Process {
		public NONE() {
		}
		
		public void destroy() {
			throw new SecurityException();
		}
		
		public int exitValue() {
			throw new SecurityException();
		}
		
		public InputStream getErrorStream() {
			throw new SecurityException();
		}

		public InputStream getInputStream() {
			throw new SecurityException();
		}
		
		public OutputStream getOutputStream() {
			throw new SecurityException();
		}
		
		public int waitFor() throws InterruptedException {
			throw new SecurityException();
		}
	}

    abstract static class ProcessInstance extends Process {
        private OutputStream out;
        private InputStream in;
        private InputStream err;

		public ProcessInstance() {
		}

        public InputStream getErrorStream() {
            return err;
		}

        public InputStream getInputStream() {
            return in;
		}

        public OutputStream getOutputStream() {
            return out;
		}

        void setIO(final FileDescriptor out, final FileDescriptor in, 
			final FileDescriptor err) {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    ProcessInstance.this.out = new FileOutputStream(out);
                    ProcessInstance.this.in = new FileInputStream(in);
                    ProcessInstance.this.err = new FileInputStream(err);
                    return null;
                }
            });
        }
    }

    static final class Unix extends ProcessInstance {
        WaitPid waitpid;
        int status;

		public Unix() {
		}

        private Unix(final String[] argv, final String[] envp, final String cwd) throws Exception {
		    try {
		        AccessController.doPrivileged(new PrivilegedExceptionAction() {
		            public Object run() throws Exception {
		                new WaitPid(argv, envp, cwd);
		                return null;
		            }
		        });
		    }
		    catch (PrivilegedActionException pea) {
		        throw pea.getException();
		    }
		}

        Process createProcess(final String[] cmdarray, final String[] envp, 
			final File dir) throws Exception {
            String dirPath = null;
            if (dir != null) {
                dirPath = dir.getPath();
            }
            return new Unix(cmdarray, envp, dirPath);
        }

        public void destroy() {
            WaitPid wp = waitpid;
            if (wp != null) {
                synchronized (wp) {
                    if (waitpid != null) {
                        wp.kill();
                    }
                }
            }
        }

        public int exitValue() {
            if (waitpid != null) {
                throw new IllegalThreadStateException();
            }
            return status;
        }

        public int waitFor() throws InterruptedException {
            WaitPid wp = waitpid;
            if (wp != null) {
                synchronized (wp) {
                    if (waitpid != null) {
                        wp.wait(0);
                    }
                }
            }
            return status;
        }

        class WaitPid extends Thread {
            private final Unix unix = Unix.this;
            private int pid;
            private String[] argv;
            private String[] envp;
            private String cwd;
            private Throwable ex = null;

            WaitPid(String[] argv, String[] envp, String cwd) 
				throws Exception {
                super(Thread.currentThread().getThreadGroup(), "ProcessWait");
                super.setDaemon(true);
                this.argv = argv;
                this.envp = envp;
                this.cwd = cwd;
                synchronized (this) {
                    start();
                    if (!super.isAlive()) {
                        throw new IOException("thread creation failed");
                    }
                    super.wait(0);
                    Throwable ex = this.ex;
                    this.ex = null;
                    if (ex != null) {
                        if (ex instanceof Exception)
                            throw (Exception) ex;
                        throw (Error) ex;
                    }
                }
            }

            private native int createUnixProcess(Unix unix, 
				String[] argv, String[] envp, String dir) throws Exception;

            void kill() { kill(pid); }

            private native void kill(int pid);

            private synchronized void notifyExit(int status) {
                unix.status = status;
                unix.waitpid = null;
                super.notifyAll();
            }

            public void run() {
                try {
                    pid = createUnixProcess(unix, argv, envp, cwd);
                    unix.waitpid = this;
                    synchronized (this) {
                        super.notify();
                    }
                }
                catch (Throwable ex) {
                    this.ex = ex;
                    notifyExit(0);
                    return;
                }
                argv = null;
                envp = null;
                cwd = null;
                notifyExit(waitpid(pid));
            }

            private native int waitpid(int pid);
        }
    }

    static final class Win32 extends ProcessInstance {
    	int handle = 0;

		public Win32() {
		}

        private Win32(final String cmd, final String env, final String dir) throws Exception {
            handle = createWinProcess(cmd, env, dir);
        }

        private native void close(int handle);

        Process createProcess(final String[] cmdarray, final String[] envp, 
			final File dir) throws Exception {
            StringBuffer sb = new StringBuffer(80);
            for (int i = 0; i < cmdarray.length; i++) {
                String str = cmdarray[i];
                if (i > 0) {
                    sb.append(' ');
                }
                if ((str.indexOf(' ') < 0) && (str.indexOf('\t') < 0)) {
                    sb.append(str);
                }
                else if (str.charAt(0) != '"') {
                    sb.append('"').append(str).append('"');
                }
                else if (str.endsWith("\"")) {
                    sb.append(str);
                }
                else {
                    throw new IllegalArgumentException();
                }
            }
            String cmd = sb.toString();

            String env = null;
            if (envp != null) {
                sb.setLength(0);
                for (int i = 0; i < envp.length; i++) {
                    sb.append(envp[i]).append('\u0000');
                }
                env = sb.toString();
            }

            String dirPath = null;
            if (dir != null) {
                try {
            	    dirPath = (String) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                        public Object run() throws IOException {
                            return dir.getCanonicalPath();
                        }
                    });
				}
                catch (PrivilegedActionException e) {
                    throw e.getException();
				}
			}
            
            return new Win32(cmd, env, dirPath);
        }

        private native int createWinProcess(String cmd, String env, 
			String dir) throws Exception;

        public void destroy() {
            destroy(handle);
        }

        private native void destroy(int handle);

        public int exitValue() {
            long code = exitValue(handle);
            if (code == -1) {
                throw new IllegalThreadStateException();
            }
            return (int) code;
        }

        private native long exitValue(int handle);

        protected void finalize() {
            close(handle);
        }

        public int waitFor() throws InterruptedException {
            if (!waitFor(handle)) {
                throw new InterruptedException();
            }
            return exitValue();
        }

        private native boolean waitFor(int handle);
    }
}
