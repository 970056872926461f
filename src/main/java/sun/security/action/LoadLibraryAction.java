package sun.security.action;

import java.security.PrivilegedAction;

/**
 * Loads a native library when run, e.g.
 * AccessController.doPrivileged(new LoadLibraryAction("net")).
 */
public class LoadLibraryAction implements PrivilegedAction {
    private String theLib;
    public LoadLibraryAction(String theLib) {
 this.theLib = theLib;
    }
    public Object run() {
 System.loadLibrary(theLib);
 return null;
    }
}
