package sun.rmi.server;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;

import sun.security.action.GetPropertyAction;

public 
class MarshalOutputStream extends ObjectOutputStream
{
    static private String codebase;

    static {
        codebase = (String)
            AccessController.doPrivileged(new GetPropertyAction("java.rmi.server.codebase"));
	if (codebase != null) {
	    try {
		new URL(codebase);
	    } catch (MalformedURLException _e) {	
		codebase = null;
	    }
	}
    }

    public MarshalOutputStream(OutputStream out)
	throws IOException
    {
        super(out);
        AccessController.doPrivileged(new PrivilegedAction() {
	    public Object run() {
		privilegedEnableReplaceObject();
		return null;
	    }
	});
    }

    protected void annotateClass(final Class cl)
        throws IOException
    {
	String remoteCodeBase = null;
	// Check if the class is in a local resource (core Java or ext).
	if (!cl.getName().startsWith("java.")) {
	    ClassLoader ldr = cl.getClassLoader();
	    /*
	     * If the defining loader of the class to be marshalled
	     * was an RMIClassLoader instance, then use the codebase
	     * of that loader; otherwise, if there is a security
	     * manager installed with a non-null security context,
	     * use the code source location of the class's protection
	     * domain; if an annotation hasn't been determined yet,
	     * then just use the codebase specified by
	     * java.rmi.server.codebase.
	     */
	    if (ldr != null) {
		if (ldr instanceof RMIClassLoader) {
		    remoteCodeBase =
			((RMIClassLoader)ldr).getCodeBase().toExternalForm();
		} else {
		    SecurityManager smgr = System.getSecurityManager();
		    if (smgr != null) {
			Object context = smgr.getSecurityContext();
			if (context != null) {
			    ProtectionDomain defaultPd =
				cl.getProtectionDomain();
			    if (defaultPd != null &&
				defaultPd.getCodeSource() != null &&
				defaultPd.getCodeSource().getLocation() != null) {
				remoteCodeBase = defaultPd.
				    getCodeSource().
				    getLocation().toExternalForm();
			    }
			}
		    }
		}
	    }
	    if (remoteCodeBase == null) {
		remoteCodeBase = this.codebase;
	    }
	}
	writeObject(remoteCodeBase);
    }

    private void privilegedEnableReplaceObject() {
        enableReplaceObject(true);
    }

    protected Object replaceObject(final Object obj) throws IOException
    {
        Object result;
        if (obj instanceof Remote) {
            result = RemoteProxy.getProxy((Remote) obj);
        } else {
            result = obj;
        }
	return result;
    }
}
